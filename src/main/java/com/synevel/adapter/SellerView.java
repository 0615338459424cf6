package com.synevel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 车源列表的视图中用到的element类
 */
public class SellerView {
	// 图片
	public ImageView mImageIv;
	// 信用icon
	public ImageView mCreditImageIv;
	// 名称
	public TextView mNameTv;
	// 星级显示
	public ImageView[] mStarIvs = new ImageView[5];
	
	// 成交量
	public TextView mCountTv;
	// 距离
	public TextView mDistanceTv;
	// 地址
	public TextView mAddress;
	
	// 是否需要预约
	public ImageView mNeedYyIv;
	// 删除按键
	public Button mDelBt;
}
