/*
 * Supplies the rows of the find page list in MainActivity. The row count depends on which page the
 * activity is showing. Each new row inflates find_list_item1, and its widgets are cached in a
 * ListItemView held in the view's tag.
 */
package com.synevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevel.sevencar.MainActivity;
import com.raldevia.sevencar.R;

import java.util.List;
import java.util.Map;

/**
 * 主页，查找界面列表适配数据
 */
public class FindPageListItemAdapter extends BaseAdapter {

	private List<Map<String, Object>>  mShopListData;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public FindPageListItemAdapter(Context context, List<Map<String, Object>> listItem){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mShopListData = listItem;
	}
	
	@Override
	public int getCount() {
		
		// The context must be a MainActivity or this cast throws; page 1 gives nine rows whatever
		// the list holds, and any other page gives an empty list.
		if (((MainActivity)mContext).mCurPage == 1) {
			return 9;
		} else {
			// 其他页面不显示列表
			return 0;
		}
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
		
		// Widgets are found once per inflated row and kept in the tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_list_item1, null);
			ListItemView listItemView = new ListItemView();
			listItemView.shop_pic = (ImageView) convertView.findViewById(R.id.find_item_shoppic_iv);
			listItemView.credit_pic = (ImageView) convertView.findViewById(R.id.find_item_credit_iv);
			listItemView.shop_name = (TextView) convertView.findViewById(R.id.find_item_shopname_tv);
			listItemView.volumes = (TextView) convertView.findViewById(R.id.find_item_volumns_tv);
			listItemView.address = (TextView) convertView.findViewById(R.id.find_item_address_tv);
			listItemView.distance = (TextView) convertView.findViewById(R.id.find_item_distance_tv);
			convertView.setTag(listItemView);
		} else {
			ListItemView	listItemView = (ListItemView) convertView.getTag();
		}
		
		
		return convertView;
	}
	
	/**
	 * Inner non-static class, so each holder keeps a reference to its adapter.
	 */
	public class ListItemView{
		ImageView shop_pic;
		ImageView credit_pic;
		TextView shop_name;
		TextView volumes;
		TextView address;
		TextView distance;
	}

}
