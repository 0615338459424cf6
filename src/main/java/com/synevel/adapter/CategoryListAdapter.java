/*
 * Adapter for a list with two modes chosen by mCategory. Category 3 shows a fixed three-row sort
 * picker driven by mSortSelected; any other category shows the names in mData, and category 1 also
 * highlights the row at selectedPos. changeItemViewStatus writes the sort choice, and
 * getNearmeStrForPost, getNearmeStr and getNearmeId each read back the first true slot. The rows
 * only show a new choice when the list next redraws them.
 */
package com.synevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevel.config.CategoryListData;
import com.synevel.config.NearmeView;
import com.raldevia.sevencar.R;

import java.util.ArrayList;

/**
 * 品牌车系列表的Adapter
 * 1、数据适配
 * 2、保存点击选中状态
 */
public class CategoryListAdapter extends BaseAdapter {

	/**
	 * Read only when mCategory is not 3, and then the row count equals its size.
	 */
	public ArrayList<CategoryListData> mData;
	
	/**
	 * 3 selects the sort picker, 1 a name list with a highlighted row, and any other value a plain
	 * name list.
	 */
	public int mCategory;
	
	private Context mContext;
	private LayoutInflater mInflater;

	private String nameslistStr = "";
	/**
	 * sortLabels and nearMeStrForPost are parallel by index and both match the three slots of mSortSelected.
	 * Reordering one without the others pairs a label with the wrong request value.
	 */
	public static String[] sortLabels = {"离我最近", "成交最多",
			"好评优先"};
	public static String[] nearMeStrForPost = {"distance", "orders",
		"avgGrade"};
	
	ArrayList<NearmeView> viewlist = new ArrayList<NearmeView>();
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPos is called; it is used
	 * only when mCategory is 1.
	 */
	private int selectedPos = -1;
	
	/**
	 * One flag per sort option; it is public, so callers can also change slots directly.
	 */
	public boolean[] mSortSelected = null;
	
	public CategoryListAdapter(Context context, ArrayList<CategoryListData> data, int category){
		mContext = context;
		mData = data;
		nameslistStr = "";
		mInflater = LayoutInflater.from(mContext);
		
		mCategory = category;
		
		// Slot 0 starts selected, so before any change the getters give the first entries, for
		// example "distance" for the request value.
		mSortSelected = new boolean[3];
		mSortSelected[0] = true;
		mSortSelected[1] = false;
		mSortSelected[2] = false;
	}
	
	// 在某些列表中用来保存当前的选中位置
	public void setSelectedPos(int pos){
		selectedPos = pos;
	}
	
	// 获取搜索条件：由当前的选中情况来取值
	public String getNearmeStrForPost(){
		// Scans slots from 0 upward and returns the request value of the first true slot, or null
		// if a caller has cleared every slot.
		String temp = null;
		for (int i=0; i<3; i++) {
			if (mSortSelected[i]) {
				temp = nearMeStrForPost[i];
				break;
			}
		}
		return temp;
	}
	
	public String getNearmeStr(){
		String temp = null;
		for (int i=0; i<3; i++) {
			if (mSortSelected[i]) {
				temp = sortLabels[i];
				break;
			}
		}
		return temp;
	}
	
	public int getNearmeId(){
		for (int i=0; i<3; i++) {
			if (mSortSelected[i]) {
				return i;
			}
		}
		// If no slot is true this gives 0, the same as a real first-slot choice, whereas the
		// string getters give null.
		return 0;
	}
	
	/**
	 * pos must be 0 to 2, since larger values throw at mSortSelected[pos]. Afterwards exactly one slot is
	 * true.
	 */
	public void changeItemViewStatus(int pos){
		mSortSelected[pos] = true;
		
		if (pos == 0) {
			mSortSelected[1] = mSortSelected[2] = false;
		} else if (pos == 1) {
			mSortSelected[0] = mSortSelected[2] = false;
		} else if (pos == 2) {
			mSortSelected[1] = mSortSelected[0] = false;
		}
	}
	
	@Override
	public int getCount() {
		// For example, category 3 with ten items in mData still shows exactly 3 rows.
		if (mCategory != 3) {
			return mData.size();
		} else {
			return 3;
		}
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified by position only; no per-row object or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mCategory == 3) {
			NearmeView nv;
			// A new row gets its holder stored as the view tag, so a recycled row reuses it
			// without calling findViewById.
			if (convertView == null) {
				nv = new NearmeView();
				convertView = mInflater.inflate(R.layout.nearme_item1, null);
				nv.tv = (TextView) convertView.findViewById(R.id.name);
				nv.iv = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(nv);
				// Keeps the newest holder at its position: an existing entry is replaced by
				// inserting and then removing the old one shifted to position+1; otherwise the
				// holder is added at position.
				if (viewlist.size()>position) {
					viewlist.add(position, nv);
					viewlist.remove(position+1);
				} else {
					viewlist.add(position, nv);
				}
				
			} else {
				nv = (NearmeView)convertView.getTag();
			}
			
			// position indexes mSortSelected and sortLabels directly, which is why getCount returns 3 here.
			if (mSortSelected[position]){
				// The selected row gets the gougreenl image and green text, and every other row
				// gets gougrayl and gray text.
				nv.iv.setImageResource(R.drawable.gougreenl);
				nv.tv.setText(sortLabels[position]);
				nv.tv.setTextColor(Color.rgb(8, 179,36));
			} else {
				nv.iv.setImageResource(R.drawable.gougrayl);
				nv.tv.setText(sortLabels[position]);
				nv.tv.setTextColor(Color.rgb(100, 100, 100));
			}
			
		} else {
			TextView tv;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearme_item2, null);
				tv = (TextView) convertView.findViewById(R.id.city_item_tv);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			
			if (mCategory == 1) {
				// Both branches set the background because a recycled row may still carry the
				// previous highlight.
				if (selectedPos == position) {
					convertView.setBackgroundResource(R.color.activity_bk_dark);
				} else {
					convertView.setBackgroundResource(R.color.white);
				}	
			}
			
			tv.setText(mData.get(position).name);
			// Appends each name with a newline on every bind, so a row drawn twice adds its name
			// twice.
			nameslistStr += mData.get(position).name + "\n";
		}
		
		return convertView;
	}

}
