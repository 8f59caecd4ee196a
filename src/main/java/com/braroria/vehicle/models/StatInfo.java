/*
 * Holds the pending counts as strings, each starting at "0" so a count never filled still shows
 * zero.
 */
package com.braroria.vehicle.models;

/**
 * 统计信息: the pending counts the home pages show.
 */
public class StatInfo {
	public String carNoupload = "0";
	public String takeNoupload = "0";
	public String noTake = "0";
	public String workerNoupload = "0";
	public String leaveNoupload = "0";
}
