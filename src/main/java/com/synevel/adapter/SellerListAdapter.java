/*
 * Binds an ArrayList of SellerData to rows built from the find_list_item1 layout, one row per
 * element. Widgets are cached in a SellerView stored as the row's tag when the row is first
 * inflated, and recycled rows read them back from that tag. Each bind loads the row image with
 * Picasso from mImageUrl, or shows a default drawable when there is no usable URL.
 */
package com.synevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synevel.config.SellerData;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 车源列表的数据适配器，采用BaseAdapter，
 * 自己完成convertView的设计。
 */
public class SellerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	
	private ArrayList<SellerData> mData;
	private ListView mListView;
	
	/**
	 * Package-private, so only classes in com.synevel.adapter can create this adapter.
	 */
	SellerListAdapter(Context context, ArrayList<SellerData> data,
			ListView listView){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = data;
		mListView = listView;
	}
	
	@Override
	public int getCount() {
		// Row count follows the list size, and a null list throws here.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Fetched first because the new-row branch tags the image view with this item's URL.
		SellerData data = mData.get(position);
		SellerView sellerView;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_list_item1, null);
			sellerView = new SellerView();
			sellerView.mImageIv = (ImageView) convertView.findViewById(R.id.find_item_shoppic_iv);
			sellerView.mCreditImageIv = (ImageView) convertView.findViewById(R.id.find_item_credit_iv);
			sellerView.mNameTv = (TextView) convertView.findViewById(R.id.find_item_shopname_tv);
			sellerView.mCountTv = (TextView) convertView.findViewById(R.id.find_item_volumns_tv);
			sellerView.mDistanceTv = (TextView) convertView.findViewById(R.id.find_item_distance_tv);
			sellerView.mAddress = (TextView) convertView.findViewById(R.id.find_item_address_tv);
			sellerView.mImageIv.setTag(data.mImageUrl);
			convertView.setTag(sellerView);
		} else {
			sellerView = (SellerView)convertView.getTag();
		}
	
		// 图片加载用picasso
		if (data.mImageUrl!=null && data.mImageUrl.length()>1) {
			Picasso.with(mContext)
			.load(data.mImageUrl)
			.into(sellerView.mImageIv);
		} else {
			// Cancels any load still pending on this recycled image view, so a finishing request
			// for an earlier row cannot replace the default image.
			Picasso.with(mContext).cancelRequest(sellerView.mImageIv);
			sellerView.mImageIv.setImageResource(R.drawable.my_headpic_default);
		}
		
		return convertView;
	}

}
