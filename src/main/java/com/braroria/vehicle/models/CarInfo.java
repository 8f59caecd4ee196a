/*
 * Plain holder for one registered car, whose flags are strings: the tests set accident and suspect
 * to "1" and isTake and isUpload to "0".
 */
package com.braroria.vehicle.models;

/**
 * 承接车辆: one T_CAR row; photo, photo1 and photo2 are file paths.
 */
public class CarInfo {
	public String regId;
	public String owner;
	public String carId;
	public String vin;
	public String engineId;
	public String type;
	public String brand;
	public String color;
	public String accident;
	public String suspect;
	public String isTake;
	public String takeTime;
	public String isUpload;
	public String uploadTime;
	public String photo;
	public String photo1;
	public String photo2;
}
