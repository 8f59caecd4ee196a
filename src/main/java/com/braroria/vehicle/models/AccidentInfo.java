/*
 * Plain holder for one accident record, tied to its car by regId; every field is a String, the
 * photo path included.
 */
package com.braroria.vehicle.models;

/**
 * 交通事故: one T_ACCIDENT row; photo is a file path.
 */
public class AccidentInfo {
	public String regId;
	public String accidentId;
	public String manageUnit;
	public String part;
	public String reporter;
	public String reportTime;
	public String uploadTime;
	public String comment;
	public String photo;
}
