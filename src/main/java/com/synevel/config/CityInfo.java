/*
 * Mutable city record; each new instance starts with preset id, jindu, weidu and radius values.
 */
package com.synevel.config;

/**
 * 城市信息
 * 
 */
public class CityInfo {
	
	// 我的地址
	public String myadrress ;
	
	public int id = 42;
	public String name;
	public String spelling;
	public double jindu = 105.01232147216797;
	public double weidu = 26.112321853637695;
	public double radius = 10;
	
	public String firstLetter;
	public boolean openFlag;

}
