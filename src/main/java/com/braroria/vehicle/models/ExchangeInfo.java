/*
 * Holds both halves of one car's handover, keyed by regId: the send fields describe whoever
 * brought the car in, and the take fields, in the same order, describe whoever collected it. The
 * tests fill the send half when they register a car and build the take half separately, so the
 * take fields stay null until a pickup is recorded.
 */
package com.braroria.vehicle.models;

/**
 * 送车人与领取人: one T_EXCHANGE row; sendPhoto is a file path.
 */
public class ExchangeInfo {
	public String regId;
	/**
	 * Coded fields hold a code and then a label, as in "11 身份证" or "1 男" in the tests.
	 */
	public String sendCardType;
	public String sendCardId;
	public String sendName;
	public String sendEnSurname;
	public String sendEnName;
	public String sendSex;
	public String sendNationality;
	public String sendBirthday;
	public String sendRegion;
	public String sendAddress;
	public String sendTel;
	public String sendViseType;
	public String sendVisenNum;
	public String sendStayDate;
	public String sendEntryDate;
	public String sendEntryPort;
	public String sendReceiveOrg;
	public String sendStayWhy;
	public String sendTime;
	public String sendOperator;
	public String sendType;
	public String sendPhoto;
	public String takeCardType;
	public String takeCardId;
	public String takeName;
	public String takeEnSurname;
	public String takeEnName;
	public String takeSex;
	public String takeNationality;
	public String takeBirthday;
	public String takeRegion;
	public String takeAddress;
	public String takeTel;
	public String takeViseType;
	public String takeVisenNum;
	public String takeStayDate;
	public String takeEntryDate;
	public String takeEntryPort;
	public String takeReceiveOrg;
	public String takeStayWhy;
	public String takeTime;
	public String takeOperator;
	public String takeType;
}
