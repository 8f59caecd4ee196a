/*
 * Plain holder of the three string fields the activation reply carries.
 */
package com.braroria.vehicle.models;

/**
 * 激活信息: the activeDevice reply.
 */
public class ActiveInfo {
	public String id;
	public String name;
	public String devid;
}
