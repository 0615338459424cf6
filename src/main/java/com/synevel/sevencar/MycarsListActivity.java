/*
 * Lists the signed-in user's cars from the "/car/myList" reply in a SlideListView and lets the
 * user pick one or swipe one away. When opened with the boolean extra "b" set to true, it acts as
 * a picker: adding and swiping are off, and a tap returns the car's id and name with result code
 * ADD_CAR. Otherwise a tap saves the car as the session's current car and returns RESULT_OK. A
 * swipe removes the row before the server answers, keeps it in mPendingCar and puts it back if the
 * reply fails. Every reply arrives in mHandler, told apart by msg.what.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MyCarInfo;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.SlideListView;
import com.raldevia.sevencar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycarsListActivity extends Activity {
	
	private LinearLayout mReturnll;
	private LinearLayout mAddCarll;
	private final int MESSAGE_GET_MYCAR_LIST = 1;
	private final int MESSAGE_DELETE_CAR = 2;
	public static final int ADD_CAR = 3;
	/**
	 * Id of the last car the server confirmed as deleted, or -1 until then; the return button
	 * reports RESULT_OK only once it is set.
	 */
	int mDeletedCarId = -1;
	/**
	 * Row removed by the latest swipe, together with its former position below, kept until the
	 * delete reply decides whether it is restored.
	 */
	CarInfo mPendingCar = null;
	int mPendingPos;
	
	MyCarListAdapter mAdapter;
	
	private ArrayList<CarInfo> mMycars = new ArrayList<CarInfo>();
	
	private MyHttpPost mPost = new MyHttpPost();
	
	Handler mHandler = new Handler(){
		
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what == MESSAGE_GET_MYCAR_LIST){
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")){
						JSONArray mycars = (JSONArray) obj.get("data");
						
						MySession.getInstance().getMyCarInfo(getApplicationContext());
						
						if (mycars.length() == 0){
							Toast.makeText(MycarsListActivity.this, "您还没有添加车辆信息，请按右上角添加", Toast.LENGTH_SHORT).show();
						}
						
						MyCarInfo mcif = MySession.getInstance().getMyCarInfo(getApplicationContext());
						
						for (int i = 0; i < mycars.length(); i++){
							JSONObject carinfo = mycars.getJSONObject(i);
							
							CarInfo cf = new CarInfo();
							cf.carid = carinfo.getInt("id");
							cf.carnum = carinfo.getString("license");
							cf.carbrand = carinfo.getString("brandName");
							cf.chexing = carinfo.getString("modelName");
							cf.chexi = carinfo.getString("seriesName");
							cf.chehui = carinfo.getString("clubName");
							cf.carcolor = carinfo.getString("color");
							cf.carimgurl = carinfo.getString("brandLogoUrl");
							cf.remark = carinfo.getString("remark");
							// Position in the list as loaded; postDeleteCar passes it on to
							// postDataWithInt.
							cf.viewindex = i;
							
							// 尚未选择当前车辆时，默认使用列表中的车辆
							if (mcif.mId == -1){
								mcif.mCarbrand = cf.carbrand;// 车品牌
								mcif.mCarchexi = cf.chexi;// 车系
								mcif.mCarchexing = cf.chexing;// 车型
								mcif.mCarclub = cf.chehui;// 车会
								mcif.mCarcolor = cf.carcolor;// 车颜色
								mcif.mCarimageurl = cf.carimgurl;// 车标图片
								mcif.mCarnum = cf.carnum;// 车牌号码
								mcif.mId = cf.carid;// 车辆ID
								MySession.getInstance().setMyCarInfo(getApplicationContext(), mcif);
							}
							
							mMycars.add(cf);
						}
						
						// The adapter holds this same list object, so notifying it is enough to
						// redraw the new rows.
						mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MycarsListActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == MESSAGE_DELETE_CAR){
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")){
						// mPendingCar is the row postDeleteCar removed; recording its id here is
						// what later makes the return button report a change.
						if (mPendingCar != null){
							mDeletedCarId = mPendingCar.carid;
							mPendingCar = null;
						}
						MyCarInfo mcif = MySession.getInstance().getMyCarInfo(getApplicationContext());
						// 删除的是当前车辆时，改用剩余的第一辆车
						if (mcif.mId == mDeletedCarId){
							// mMycars no longer holds the deleted row, so index 0 is the first
							// remaining car; with none left, the session gets a fresh MyCarInfo.
							if (mMycars.size() != 0){
								CarInfo cif = mMycars.get(0);
								mcif.mCarbrand = cif.carbrand;// 车品牌
								mcif.mCarchexi = cif.chexi;// 车系
								mcif.mCarchexing = cif.chexing;// 车型
								mcif.mCarclub = cif.chehui;// 车会
								mcif.mCarcolor = cif.carcolor;// 车颜色
								mcif.mCarimageurl = cif.carimgurl;// 车标图片
								mcif.mCarnum = cif.carnum;// 车牌号码
								mcif.mId = cif.carid;// 车辆ID
							}else{
								mcif = new MyCarInfo();
							}
							
							MySession.getInstance().setMyCarInfo(getApplicationContext(), mcif);
						}
					}else{
						putBackPendingCar();
						Toast.makeText(MycarsListActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					putBackPendingCar();
					e.printStackTrace();
				}
			}else if (msg.what == -1){
				putBackPendingCar();
			}
		}
	};
	
	private void putBackPendingCar(){
		if (mPendingCar != null){
			// Clamped to the list size, so the row goes back at its old position, or at the end if
			// the list has since shrunk; position 4 in a 3-item list inserts at index 3.
			mMycars.add(Math.min(mPendingPos, mMycars.size()), mPendingCar);
			mPendingCar = null;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	SlideListView mMyCarLv;
	
	/**
	 * View holder stored as the row view's tag, so recycled rows skip the findViewById lookups.
	 */
	class CarListViews{
		LinearLayout ll;// 点击整行
		TextView carnum;// 车牌
		TextView carbrand;// 品牌
		TextView carchexi;// 车系
		TextView carch;// 车会
		TextView remark; //备注
	}
	
	class CarInfo{
		String carnum;
		String carbrand;
		String chehui;// 车会
		String chexing;// 车型
		String chexi;// 车系
		String carcolor;
		String carimgurl;
		String remark;
		int carid;
		int viewindex;
	}
	
	class MyCarListAdapter extends BaseAdapter{
		private Context mContext;  
		private ArrayList<CarInfo> mCarData; 
		private LayoutInflater mInflater;
		
		public MyCarListAdapter(Context c,ArrayList<CarInfo> data){
			mContext = c;
			mCarData = data;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mCarData.size();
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
			CarListViews views;
			CarInfo cf = mCarData.get(position);
			// A recycled convertView already carries its CarListViews tag; only new rows are
			// inflated and looked up.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.mycar_list_item, null);
				views = new CarListViews();
				views.ll = (LinearLayout) convertView.findViewById(R.id.list_display_view_container);
				views.carnum = (TextView) convertView.findViewById(R.id.mycar_list_carnum);
				views.carbrand = (TextView) convertView.findViewById(R.id.mycar_list_carbrand);
				views.carchexi = (TextView) convertView.findViewById(R.id.mycar_list_car_cx);
				views.carch = (TextView) convertView.findViewById(R.id.mycar_list_car_ch);
				views.remark = (TextView) convertView.findViewById(R.id.remark_tv);
				convertView.setTag(views);
			}else{
				views = (CarListViews)convertView.getTag();
			}
			views.carnum.setText("车牌："+cf.carnum);
			views.carbrand.setText("品牌："+cf.carbrand);
			views.carchexi.setText("车系："+cf.chexi);
			views.carch.setText("车会："+cf.chehui);
			views.remark.setText("备注："+cf.remark);
			
			return convertView;
		}
		
	}
	
	class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.mycar_return_ll){
				if (mDeletedCarId != -1){
					Intent it = getIntent();
					setResult(RESULT_OK,it);
				}
				finish();
			}else if (id == R.id.mycar_addcar_ll){
				Intent intent = new Intent(MycarsListActivity.this,AddCarActivity.class);
				startActivityForResult(intent, ADD_CAR);
			}
		}
		
	}

	MyOnClick onclick;
	private boolean mIsFromSellerDetail = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycars_list);
		
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		if (bd != null){
			// Defaults to false when the extra is absent, so the list opens in normal mode.
			mIsFromSellerDetail = bd.getBoolean("b",false);
		}
		
		mAddCarll = (LinearLayout)findViewById(R.id.mycar_addcar_ll);
		onclick = new MyOnClick();
		if (!mIsFromSellerDetail){
			mAddCarll.setOnClickListener(onclick);
		}else{
			mAddCarll.setVisibility(View.INVISIBLE);
		}
		
		mReturnll = (LinearLayout)findViewById(R.id.mycar_return_ll);
		mReturnll.setOnClickListener(onclick);
		
		mMyCarLv = (SlideListView) findViewById(R.id.mycars_lv);

		mAdapter = new MyCarListAdapter(MycarsListActivity.this,mMycars);
		mMyCarLv.setAdapter(mAdapter);
		
		if (!mIsFromSellerDetail){
			mMyCarLv.setRemoveListener(new SlideListView.RemoveListener() {
				
				@Override
				public void removeItem(SlideListView.RemoveDirection direction, int position) {
					postDeleteCar(position);
				}
			});
		}else{
			// In picker mode swiping is turned off, so no row can be deleted.
			mMyCarLv.setEnableScrol(false);
		}
		
		mMyCarLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CarInfo ci = mMycars.get(position);
				// Tells the server about the choice in both modes; its reply comes back with what
				// 0, which matches no branch in mHandler and is not inspected.
				modifyCarId(ci.carid);
				if (mIsFromSellerDetail){
					Intent it = getIntent();
					Bundle bd = new Bundle();
					bd.putInt("carid", ci.carid);
					bd.putString("carname", ci.carbrand+ci.chexing+ci.chexi);
					it.putExtras(bd);
					// The caller gets ADD_CAR as the result code here, not RESULT_OK, with "carid"
					// and "carname" in the extras; "carname" is brand, model and series joined
					// with no separator.
					setResult(ADD_CAR,it);
					finish();
				}else{
					MyCarInfo mci = new MyCarInfo();
					mci.mCarbrand = ci.carbrand;// 车品牌
					mci.mCarchexi = ci.chexi;// 车系
					mci.mCarchexing = ci.chexing;// 车型
					mci.mCarclub = ci.chehui;// 车会
					mci.mCarcolor = ci.carcolor;// 车颜色
					mci.mCarimageurl = ci.carimgurl;// 车标图片
					mci.mCarnum = ci.carnum;// 车牌号码
					mci.mId = ci.carid;// 车辆ID
					MySession.getInstance().setMyCarInfo(getApplicationContext(), mci);
					
					Intent it = getIntent();
					setResult(RESULT_OK,it);
					finish();
				}
			}
		});

		getMycarlist();
	}
	
	void getMycarlist(){
		// Without a session usersn, the screen sends the user to LoginActivity and closes itself;
		// no request is made.
		if (MySession.getInstance().usersn == null || MySession.getInstance().usersn.isEmpty()){
			Toast.makeText(MycarsListActivity.this, "您还没登陆 请先登陆", Toast.LENGTH_SHORT).show();
			Intent it = new Intent(MycarsListActivity.this,LoginActivity.class);
			startActivity(it);
			finish();
		}else{
			
			// Cleared first, so reloading after a car is added replaces the list instead of
			// appending to it.
			mMycars.clear();
			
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
			
			mPost.postData("/car/myList", json, mHandler, MESSAGE_GET_MYCAR_LIST);
		}
	}
	
	private void postDeleteCar(int pos){
		CarInfo cf = mMycars.get(pos);
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("carId", cf.carid);
			json.put("data", data);
			mPendingCar = cf;
			mPendingPos = pos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The request is sent and the row then disappears at once; the reply in mHandler either
		// confirms the deletion or puts the row back through putBackPendingCar.
		mPost.postDataWithInt("/car/myDelete", json, mHandler, MESSAGE_DELETE_CAR,cf.viewindex);
		
		mMycars.remove(pos);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_CAR:
			{
				// Reloads whenever AddCarActivity returned an intent, whatever the result code;
				// backing out without data leaves the list as it is.
				if (data != null){
					getMycarlist();
				}
			}
			break;
		default:
			break;
		}
	}
	
	void modifyCarId(long carid){
		// Does nothing when no user is signed in.
		if (MySession.getInstance().usersn == null || MySession.getInstance().usersn.isEmpty()){
			
		}else{
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String id = MySession.getTimeStamp();
			try {
				json.put("id", id);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(id));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("carId", carid);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mPost.postData("/user/modifyCarId", json, mHandler, 0);
		}
	}

}
