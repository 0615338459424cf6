package com.synevel.config;

public class SellerData {
	public String mImageUrl;// 图片路径
	public String mName;// 名字
	public String mRegionName;// 地区
	public String mCount;// 单位
	public double mJingdu;// 经度
	public double mWeidu;//  纬度
	public String mAddress;// 地址
	public int mId;// 店铺编号
	
	public int mGoods;// 商品
	public int mCollectId;// 如果不等于0则代表已经收藏过
	public int mTotalEstimates;// 总评分
	public int mTotalOrders;// 总订单
	public int mGrade;// 等级
	public String mDistance;
	public boolean mIsreservation;// 是否开启预约
	public boolean mIsCertification;// 是否已经认证
}
