/*
 * Plain mutable holder for one car's fields, all public, with no methods.
 */
package com.synevel.config;

public class MyCarInfo {
	public int mId = -1;	// -1 means no car.
	public String mCarbrand;
	public String mCarchexi;
	public String mCarchexing;
	public String mCarnum;
	public String mCarcolor;
	public String mCarclub;
	public String mCarimageurl;
	public String mRemark;
}
