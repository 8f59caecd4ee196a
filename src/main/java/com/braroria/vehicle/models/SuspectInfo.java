/*
 * Plain holder of one suspicion record, tied to its car by regId.
 */
package com.braroria.vehicle.models;

/**
 * 违法嫌疑: one T_SUSPECT row.
 */
public class SuspectInfo {
	public String regId;
	public String type;
	public String reporter;
	public String reportTime;
	public String uploadTime;
	public String comment;
}
