/*
 * Plain holder of one card's fields; sex and nation come both as text and as separate codes.
 */
package com.braroria.vehicle.models;

/**
 * 证件信息: the "idcard" JSON of the card reader and the recognition app.
 */
public class IDCard {
	public String id;
	public String name;
	public String sex;
	public String sexCode;
	public String nation;
	public String nationCode;
	public String birthday;
	public String address;
	public String photoPath;
}
