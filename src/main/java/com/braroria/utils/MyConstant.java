/*
 * Shared constants: a list page size, codes for list operations, photo type letters, folder paths
 * relative to one app folder, SQLite file paths, and dictionary table names. MyLog passes DB_LOG
 * to MySqlite to open the log database.
 */
package com.braroria.utils;

public class MyConstant {

	public final static int LIST_PAGE_SIZE = 50; // 默认一页的记录数

	/**
	 * Distinct codes 1 to 7, one for each list operation.
	 */
	public final static int LIST_REFRESH = 1;
	public final static int LIST_LOAD_MORE = 2;
	public final static int LIST_ADD = 3;
	public final static int LIST_EDIT = 4;
	public final static int LIST_DELETE = 5;
	public final static int LIST_QUERY = 6;
	public final static int LIST_UPLOAD = 7;

	/**
	 * Single letters that tell the kinds of photo apart.
	 */
	public final static String HEAD_PHOTO_CAR = "C";
	public final static String HEAD_PHOTO_PERSON = "W";
	public final static String HEAD_PHOTO_SEND = "O";
	public final static String HEAD_PHOTO_ACCIDENT = "A";

	/**
	 * Each path ends in a slash so that names can be appended directly, as TEMP_PATH gives
	 * "HDVehicle/temp/".
	 */
	public final static String APP_PATH = "HDVehicle/";
	public final static String TEMP_PATH = APP_PATH + "temp/";
	public final static String BACKUP_PATH = APP_PATH + "BACKUP/";
	public final static String DB_PATH = APP_PATH + "database/";
	public final static String PHOTO_HISTORY = APP_PATH + "history/";
	public final static String PHOTO_NOW = APP_PATH + "photo/";

	// 数据字典
	public final static String DB_DIC = DB_PATH + "dic.db3";
	public final static String DB_VEHICLE = DB_PATH + "vehicle.db3";
	public final static String DB_REG = DB_PATH + "region.db3";
	public final static String DB_LOG = DB_PATH + "log.db3";

	/**
	 * Table names of the dictionary data.
	 */
	public final static String DIC_CARD_TYPE = "T_CardType";
	public final static String DIC_EDUCATION = "T_Education";
	public final static String DIC_MARRIAGE = "T_Marriage";
	public final static String DIC_NATION = "T_Nation";
	public final static String DIC_REGION = "T_Region";
	public final static String DIC_SEX = "T_Sex";
	public final static String DIC_SUSPECT_TYPE = "T_SuspectType";
	public final static String DIC_BLOOD_TYPE = "T_BloodType";
	public final static String DIC_RANK = "T_Rank";
	public final static String DIC_PART = "T_Part";
	public static final String DIC_COLOR = "T_Color";
	public static final String DIC_LETTER = "T_Letter";
	public static final String DIC_CAR_TYPE = "T_CarType";

}
