/*
 * Lists the shops the user has collected and lets them be removed. getMyCollectionList posts a
 * request whose reply reaches mHandler as code 1 and refills mData, and the adapter shares that
 * list by reference. In edit mode each row shows a delete button that calls disCollectSeller,
 * whose reply arrives as code 3. A successful delete removes the local collection row, lowers the
 * session's collect count and fetches the list again. Returning from a shop's detail screen with
 * result data also refetches.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.adapter.SellerView;
import com.synevel.config.MySession;
import com.synevel.config.SellerData;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyCollections extends Activity {

	private RelativeLayout mReturnIv;
	private Button mEditBt;
	private ListView mListLv;
	private SellerListAdapter mAdapter;
	private ArrayList<SellerData> mData = new ArrayList<SellerData>();
	private MyHttpPost mPost = new MyHttpPost();
	/**
	 * Toggled by the edit button and read by getView to show or hide each row's delete button. It
	 * is also cleared when the collect count reaches zero.
	 */
	boolean mIsEdit = false;
	private int mCurPage = 1;
	/**
	 * When true, the next list reply appends to mData instead of replacing it; the handler resets
	 * it after that one reply.
	 */
	private boolean mbLoadMore = false;
	/**
	 * Set once a reply brings an empty array; onLoadMore then does nothing until onRefresh clears
	 * it.
	 */
	private boolean mbNoMore = false;
	/**
	 * -1 means no delete request is pending; any other value is the collectId being deleted.
	 */
	private int mCurDelId = -1;
	/**
	 * Shop id of the pending delete. After a successful reply it is used to remove the matching
	 * row from the local collection table.
	 */
	private int mCurDelShopId;

	Handler mHandler = new Handler() {
		JSONObject obj;

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						// A plain fetch replaces the list, while a load-more reply keeps the
						// existing items and appends to them; e.g. 10 items plus a page of 10
						// gives 20.
						if (!mbLoadMore)
							mData.clear();
						else {
							mbLoadMore = false;
						}

						JSONArray allSellers = (JSONArray) obj.get("data");
						if (allSellers.length() == 0)
							mbNoMore = true;

						for (int i = 0; i < allSellers.length(); ++i) {
							JSONObject seller = allSellers.getJSONObject(i);
							SellerData sd = new SellerData();
							sd.mId = seller.getInt("id");
							sd.mCollectId = seller.getInt("collectId");
							sd.mName = seller.getString("name");
							sd.mImageUrl = seller.getString("shopPicUrl");
							sd.mRegionName = seller.getString("regionName");
							sd.mAddress = seller.getString("address");
							sd.mIsCertification = seller.getBoolean("certification");
							sd.mIsreservation = seller.getBoolean("reservation");
							sd.mGrade = seller.getInt("avgGrade");
							sd.mGoods = seller.getInt("goods");
							sd.mTotalEstimates = seller.getInt("estimates");
							sd.mTotalOrders = seller.getInt("orders");
							mData.add(sd);
						}

						stopListViewLoad();
						// mAdapter holds this same mData list, so this redraws the rows from the
						// updated data.
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				// Cleared before parsing so the delete button works again even when the reply is
				// not a success code or fails to parse.
				mCurDelId = -1;
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
						SQLiteDatabase sdb = dbHelper.getReadableDatabase();
						// The shop id is an int, so concatenation yields e.g. "delete from
						// collection where shopid=42;".
						String sql = "delete from collection where shopid=" + mCurDelShopId + ";";
						try {
							sdb.execSQL(sql);
						} finally {
							dbHelper.close();
						}

						mCurDelId = -1;
						MySession.getInstance().collects--;
						// Clamps the count at zero. With no collections left, edit mode is
						// switched off and the button text is reset.
						if(MySession.getInstance().collects <= 0){
							MySession.getInstance().collects = 0;
		        			mEditBt.setText("编辑");
		        			mIsEdit = false;
		        		}
						// Refetches the list so the deleted shop disappears from the view.
						getMyCollectionList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collections);

		mReturnIv = (RelativeLayout) findViewById(R.id.ser_return_bt);
		mListLv = (ListView) findViewById(R.id.search_lv);

		mReturnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reports RESULT_OK to the caller, the same result the back key gives in
				// onKeyDown.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		mEditBt = (Button) findViewById(R.id.button1);
		mEditBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsEdit) {
					mEditBt.setText("编辑");
					mIsEdit = false;
				} else {
					mEditBt.setText("取消");
					mIsEdit = true;
				}
				// Redraws every row so getView shows or hides the delete buttons for the new mode.
				mAdapter.notifyDataSetChanged();
			}
		});

		mAdapter = new SellerListAdapter(ActivityMyCollections.this, mData,
				mListLv);
		mListLv.setAdapter(mAdapter);
		
		mListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ActivityMyCollections.this, SellerDetailActivity.class);
				Bundle bundle = new Bundle();
				// Looks up the shop by position in mData directly, since the adapter's getItem
				// returns null.
				bundle.putInt("shopid", mData.get(arg2).mId);
				bundle.putBoolean("fromoc", true);
				intent.putExtras(bundle);
				// Request code 1 is matched in onActivityResult, which refetches the list when the
				// detail screen returns result data.
				startActivityForResult(intent, 1);
			}
		});
		
		getMyCollectionList();
	}
	
	void disCollectSeller(int conid) {
		// Without a login, only a toast is shown and no request goes out.
		if (MySession.getInstance().getIsLogin()) {
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String id = MySession.getTimeStamp();
			try {
				json.put("id", id);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(id));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("collectId", conid);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Code 3 routes the reply to the delete branch of mHandler.
			mPost.postData("/collect/myDelete", json, mHandler, 3);
		} else {
			Toast.makeText(getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void getMyCollectionList() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("usersn", MySession.getInstance().usersn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only usersn is sent. The reply is handled by the code 1 branch, which replaces or
		// appends depending on mbLoadMore.
		mPost.postData("collect/myList", json, mHandler, 1);
	}

	private void stopListViewLoad() {

	}

	class XListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Resets paging so the next reply replaces the list and load-more is allowed again; it
			// sends no request itself.
			mbLoadMore = false;
			mbNoMore = false;
			mCurPage = 1;
		}

		@Override
		public void onLoadMore() {
			if (!mbNoMore) {
				// Advances the page and flags the next reply as an append to the current list.
				mCurPage++;
				mbLoadMore = true;
				getMyCollectionList();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class SellerListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<SellerData> mData;
		private LayoutInflater mInflater;
		private ListView mListView;

		SellerListAdapter(Context c, ArrayList<SellerData> data, ListView lv) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
			mListView = lv;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			SellerData data = mData.get(arg0);
			// A new row is inflated on every call and arg1 is not reused. Each row therefore
			// starts from the layout's default images before the code below sets them.
			View view = mInflater.inflate(R.layout.find_list_item1, null);
			SellerView views = new SellerView();
			views.mImageIv = (ImageView) view
					.findViewById(R.id.find_item_shoppic_iv);
			views.mCreditImageIv = (ImageView) view
					.findViewById(R.id.find_item_credit_iv);
			views.mNameTv = (TextView) view
					.findViewById(R.id.find_item_shopname_tv);
			views.mCountTv = (TextView) view
					.findViewById(R.id.find_item_volumns_tv);
			views.mDistanceTv = (TextView) view
					.findViewById(R.id.find_item_distance_tv);
			views.mAddress = (TextView) view
					.findViewById(R.id.find_item_address_tv);
			views.mNeedYyIv = (ImageView) view.findViewById(R.id.need_yy_iv);
			views.mStarIvs[0] = (ImageView) view.findViewById(R.id.lstar1);
			views.mStarIvs[1] = (ImageView) view.findViewById(R.id.lstar2);
			views.mStarIvs[2] = (ImageView) view.findViewById(R.id.lstar3);
			views.mStarIvs[3] = (ImageView) view.findViewById(R.id.lstar4);
			views.mStarIvs[4] = (ImageView) view.findViewById(R.id.lstar5);
			views.mDelBt = (Button) view.findViewById(R.id.button1);
			
			if(mIsEdit){
				views.mDelBt.setVisibility(View.VISIBLE);
				// The row's SellerData is stored on the button tag so the click listener can read
				// which shop to delete.
				views.mDelBt.setTag(data);
				views.mDelBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only one delete request at a time
						if (mCurDelId == -1) {
							SellerData sd = (SellerData)v.getTag();
							// Both ids are recorded before sending. mCurDelId blocks further
							// clicks, and mCurDelShopId is needed for the local delete after the
							// reply.
							mCurDelShopId = sd.mId;
							mCurDelId = sd.mCollectId;
							disCollectSeller(sd.mCollectId);
						}
					}
				});
			} else {
				views.mDelBt.setVisibility(View.INVISIBLE);
			}
			
			views.mImageIv.setTag(data.mImageUrl);
			view.setTag(views);

			views.mNameTv.setText(data.mName);
			views.mCountTv.setText("成交量 " + data.mTotalOrders);
			views.mAddress.setText("【" + data.mRegionName + "】" + data.mAddress);

			views.mDistanceTv.setText(" ");
			if (data.mIsreservation) {
				views.mNeedYyIv.setImageResource(R.drawable.find_need_order);
			}
			// Lights the first grade stars, capped at five; e.g. a grade of 3 sets stars 0 to 2
			// and leaves the rest at the layout default.
			for (int i = 0; i < data.mGrade && i < 5; ++i) {
				views.mStarIvs[i].setImageResource(R.drawable.lstar_good);
			}
			// Picasso is asked to load only URLs longer than one character, so a null or
			// one-character URL leaves the default image.
			if (data.mImageUrl != null && data.mImageUrl.length() > 1) {
				Picasso.with(ActivityMyCollections.this)
						.load(data.mImageUrl)
						.into(views.mImageIv);
			}
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// A null Intent, as when the detail screen sets no result data, skips the refresh.
			if(data != null){
				getMyCollectionList();
			}
		}
	}
}
