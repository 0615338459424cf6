/*
 * One district record, linked to its city through cityId.
 */
package com.synevel.config;

/**
 * 城市下面的行政区域
 * 
 */
public class CityQuyu {

	public int cityId;
	public int id;
	public String name;
}
