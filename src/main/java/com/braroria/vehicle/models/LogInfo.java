/*
 * Plain holder of one log row with its level and its user.
 */
package com.braroria.vehicle.models;

/**
 * 日志: one row of the Log table.
 */
public class LogInfo {
	public String logId;
	public String level;
	public String content;
	public String userId;
	public String userName;
}
