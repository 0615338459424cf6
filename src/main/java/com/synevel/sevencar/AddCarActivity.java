/*
 * Collects a new car's details and submits them to the server. Tapping the plate prefix opens a
 * popup list of prefixes from Car_Area. The brand, series, club and remark rows each launch a
 * picker activity with a request code, and onActivityResult copies what each picker returns into
 * the m* fields and labels. Choosing a brand leads straight into the series picker and clears any
 * earlier series. addCarInfo checks the form, builds a signed JSON request and posts it; mHandler
 * reads the reply and finishes with RESULT_OK when the code is "200000".
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.Car_Area;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends Activity {
	
	private Button mOkBt;
	private RelativeLayout mBrandBt;
	private RelativeLayout mChexiBt;
	private RelativeLayout mChehuiBt;
	private RelativeLayout mBeizhuBt;
	private RelativeLayout mReturnrl;
	
	TextView mBrandtv;
	TextView mCheXitv;
	TextView mCheHuitv;
	TextView mBeizhutv;
	EditText mCarNumEdt;
	EditText mCarColorEdt;
	TextView mCarNumTv;
	LinearLayout mParentView;
	PopupWindow mPopWnd;
	private String mCarAreaString;
	
	String mBrandName;
	int    mBrandId;
	String mChexiName;
	int    mChexiId;
	String mChexingName;
	int    mChexingId;
	String mChehuiName;
	int    mChehuiId;
	String mBeizhuName;
	
	String mCarColor;
	
	/**
	 * Request codes for the picker activities, matched in onActivityResult; GET_BRAND is also the
	 * message code used for the add-car reply.
	 */
	public static final int GET_BRAND   = 1;
	public static final int GET_CHEXING = 2;
	public static final int GET_CHEXI   = 3;
	public static final int GET_CHEHUI  = 4;
	public static final int GET_BEIZHU  = 5;
	
	MyHttpPost mPost = new MyHttpPost();
	/**
	 * Runs on the main thread, so it can show toasts and finish the activity; it reads the reply
	 * text from the shared mPost rather than from the message.
	 */
	Handler mHandler = new Handler() {
		JSONObject obj;
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// addCarInfo passes GET_BRAND to postData, so this branch handles the add-car reply,
			// not a brand list.
			if(msg.what == GET_BRAND) {
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")) {
						Toast.makeText(getApplicationContext(), "添加车辆成功", Toast.LENGTH_SHORT).show();
						Intent intent = getIntent();
						// Hands the launching intent back unchanged with RESULT_OK so the caller
						// can tell that a car was added.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "添加车辆信息错误："+obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}  catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析添加车辆信息json错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	
	
	/**
	 * Builds a full-screen popup listing the plate prefixes. A tap stores the chosen prefix in
	 * mCarAreaString, shows it in mCarNumTv and closes the popup.
	 */
	void showPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_province_list, null, true);
		ListView lv = (ListView)view.findViewById(R.id.listView1);
		lv.setAdapter(new MySpinnerAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view,
									int position,
									long id) {
				// 车牌号省区
				mCarAreaString = Car_Area.carDataArrayList.get(position);
				mCarNumTv.setText(mCarAreaString);
				mPopWnd.dismiss();
			}
			
		});
		// The popup root must be focusable to receive key events. While the popup is showing, the
		// listener closes it on any key and consumes that key, so Back dismisses the list instead
		// of leaving the activity.
		view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (mPopWnd != null && mPopWnd.isShowing()) {
                    mPopWnd.dismiss();
                    flag = true;
                }
                return flag;
            }
        });
		// The final true makes the window focusable, which is what lets the key listener above see
		// key presses.
		mPopWnd = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true); 
		mPopWnd.update();
        mPopWnd.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcar);
		MyOnClick onclick = new MyOnClick();
		// Fixed default prefix, so a plate can be submitted without opening the popup.
		mCarAreaString = "粤";
		mParentView = (LinearLayout)findViewById(R.id.parent);
		mCarNumEdt = (EditText)findViewById(R.id.car_num_edt);
		mCarColorEdt = (EditText)findViewById(R.id.car_color_edt);
		mReturnrl = (RelativeLayout)findViewById(R.id.return_bt);
		mReturnrl.setOnClickListener(onclick);
		mOkBt = (Button)findViewById(R.id.addcar_ok);
		mOkBt.setOnClickListener(onclick);
		mBrandBt = (RelativeLayout)findViewById(R.id.addcar_brand_rl);
		mBrandBt.setOnClickListener(onclick);
		mChexiBt = (RelativeLayout)findViewById(R.id.addcar_chexi_rl);
		mChexiBt.setOnClickListener(onclick);
		mChehuiBt = (RelativeLayout)findViewById(R.id.addcar_chehui_rl);
		mChehuiBt.setOnClickListener(onclick);
		mBeizhuBt = (RelativeLayout)findViewById(R.id.addcar_beizhu_rl);
		mBeizhuBt.setOnClickListener(onclick);
		
		mBrandtv = (TextView)findViewById(R.id.addcar_brand_tv3);
		mCheXitv = (TextView)findViewById(R.id.addcar_chexi_tv3);
		mCheHuitv = (TextView)findViewById(R.id.addcar_chehui_tv3);
		mBeizhutv = (TextView)findViewById(R.id.beizhu_tv);
		
		mCarNumTv = (TextView)findViewById(R.id.textView1);
		mCarNumTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});

	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back with no repeat reports result code 3 to the caller rather than RESULT_OK or
			// RESULT_CANCELED; held-key repeats fall through to the default handling.
			setResult(3,null);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without extras leave the current selection untouched.
		if(RESULT_OK == resultCode) {
			switch(requestCode){
			case GET_BRAND:
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						mBrandName = bundle.getString("brandname");
						mBrandId   = bundle.getInt("brandid");
						mBrandtv.setText(mBrandName);
						// A new brand makes the old series and model stale, so both are cleared
						// and the series picker opens at once for the new brand id.
						mChexiName = null;
						mChexingName = null;
						mCheXitv.setText("");
						Intent    intent = new Intent(this, ChexiSelectActivity.class);
						Bundle    data2  = new Bundle();
						data2.putInt("brandid", mBrandId);
						intent.putExtras(data2);
						startActivityForResult(intent, GET_CHEXI);	
					}
				}
				break;
			case GET_CHEXI:
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						mChexiName = bundle.getString("chexiname");
						mChexiId   = bundle.getInt("chexiid");
						mCheXitv.setText(mChexiName);
						// Picking a series resets the model name to empty.
						mChexingName = "";
					}
				}
				
				
				break;
			case GET_CHEXING:
				if(data != null) {
					Bundle bundle = data.getExtras();
					if(bundle !=null) {
						mChexingName = bundle.getString("chexingname");
						mChexingId   = bundle.getInt("chexingid");							
					}
				}
				break;
			case GET_CHEHUI:
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						mChehuiName = bundle.getString("chehuiname");
						mChehuiId   = bundle.getInt("chehuiid");
						mCheHuitv.setText(mChehuiName);
					}
				}
				
				break;
			case GET_BEIZHU:
				if(data != null) {
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						mBeizhuName = bundle.getString("beizhustring");
						mBeizhutv.setText(mBeizhuName);
					}
				}
				break;
			}
		}
	}
	/**
	 * Validates plate number, colour, brand and series in that order, stopping at the first gap
	 * with a toast that names it, and only then builds the request. The license is the prefix plus
	 * the typed text: for example, prefix "粤" and "B12345" give "粤B12345".
	 */
	void addCarInfo() {
		String carnum = mCarAreaString;
		String num;
		num = mCarNumEdt.getText().toString();
		if(num == null||num.isEmpty() ){
			Toast.makeText(getApplicationContext(), "请填写车牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		carnum += num;
		
		mCarColor = mCarColorEdt.getText().toString();
		if(mCarColor == null || mCarColor.isEmpty()) {
			Toast.makeText(getApplicationContext(), "请填写车辆颜色", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mBrandName == null || mBrandName.isEmpty()) {
			Toast.makeText(getApplicationContext(), "请选择汽车品牌", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(mChexiName == null || mChexiName.isEmpty()) {
			Toast.makeText(getApplicationContext(), "请选择车系", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The remark is optional; an empty or missing one is sent as a single space.
		if(mBeizhuName == null || mBeizhuName.isEmpty()) {
			mBeizhuName = " ";
		}
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		
		// The timestamp serves as the request id and also as the input to the signature, so both
		// come from the same value.
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("license", carnum);
			data.put("color", mCarColor);
			data.put("brandId", mBrandId);
			data.put("seriesName", mChexiName);
			data.put("modelName", "");
			// mChehuiId stays 0 if no club was ever picked, since int fields start at zero.
			data.put("clubId", mChehuiId);
			data.put("remark", mBeizhuName);
			json.put("data", data);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back to mHandler with what == GET_BRAND.
		mPost.postData("/car/myAdd", json, mHandler, GET_BRAND);
	}
	
	
	/**
	 * Routes every clickable row and button by view id.
	 */
	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.return_bt) {
				finish();
			}
			else if(id == R.id.addcar_ok) {
				addCarInfo();
			}
			else if(id == R.id.addcar_brand_rl) {
				Intent    intent = new Intent(AddCarActivity.this, BrandSelectActivity.class);
				startActivityForResult(intent, GET_BRAND);
			}
			else if(id == R.id.addcar_chexi_rl) {
				// The series picker needs a brand id, so it stays blocked until a brand is chosen.
				if(mBrandName == null){
					Toast.makeText(getApplicationContext(), "请先选择品牌", Toast.LENGTH_SHORT).show();
				} else {
					Intent    intent = new Intent(AddCarActivity.this, ChexiSelectActivity.class);
					Bundle    data2  = new Bundle();
					data2.putInt("brandid", mBrandId);
					intent.putExtras(data2);
					startActivityForResult(intent, GET_CHEXI);
				}
			}
			
			else if(id == R.id.addcar_chehui_rl) {
				Intent    intent = new Intent(AddCarActivity.this, ChehuiSelectActivity.class);
				startActivityForResult(intent, GET_CHEHUI);
			}
			else if(id == R.id.addcar_beizhu_rl) {
				Intent    intent = new Intent(AddCarActivity.this, BeizhuSelectActivity.class);
				startActivityForResult(intent, GET_BEIZHU);
			}

		}
		
	}
	/**
	 * Feeds Car_Area.carDataArrayList to the popup list, one text row per prefix; the row
	 * positions match the indices that onItemClick reads.
	 */
	public class MySpinnerAdapter extends BaseAdapter {
		private Context 		mContext;
		private LayoutInflater 	mInflater;

		
		public MySpinnerAdapter(Context context) {
			mContext  = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return Car_Area.carDataArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return Car_Area.carDataArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// The row's TextView itself is stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView) convertView.findViewById(R.id.city_item_tv);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			if(tv !=null) {
				tv.setText(Car_Area.carDataArrayList.get(position));
			}
			return convertView;
		}

	}

}
