/*
 * Plain holder of one worker's record as strings; the same shape serves both joining and leaving,
 * with isLeave and leaveDate marking the departure.
 */
package com.braroria.vehicle.models;

/**
 * 从业人员: the uploadWorker and uploadLeave payload.
 */
public class WorkerInfo {
	public String workerId;
	public String companyId;
	public String cardId;
	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String region;
	public String address;
	public String nowRegion;
	public String nowAddress;
	public String culture;
	public String marriage;
	public String stature;
	public String bloodType;
	public String rank;
	public String linkTel;
	public String qq;
	public String inDate;
	public String isLeave;
	public String leaveDate;
	public String photo;
}
