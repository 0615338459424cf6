/*
 * Shows one service order fetched from the server and lets the user cancel it, pay for it or go on
 * to rate it. onCreate reads the order number, status and pay way from the launching Intent, binds
 * the views and decides which buttons and sections show, then calls getUserOrders. That request
 * and cancelUserOrders share mPost and both report back through mHandler, with message code 1 for
 * the order details and 2 for a cancel. The handler then fills in the views, the service list, the
 * star rating and, for status 4, a QR image made by createBitmap. The chosen next screen and the
 * result code returned to the caller depend on mOrderStatus and on whether the order is paid
 * online.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field below starts empty and is filled first by onCreate from the Intent, then overwritten
 * in mHandler when the server answer arrives.
 */
public class ActivityLookOrderDetails extends Activity {

	private RelativeLayout mReturnIv;
	private LayoutInflater mInflater;

	private TextView mSellerNameTv; // 送装名字
	private TextView mCarNameTv; // 车型
	private TextView mCarNumTv; // 车牌号
	private TextView mOrderTimeTv;
	private LinearLayout mOrderContainer;

	private TextView mOrdersnTv;
	private TextView mPzmTv;
	private RelativeLayout mR1; // 凭证码部分
	private RelativeLayout mR2;// 支付方式部分
	private Button mCancelBt;
	private Button mConfirmBt; // 取消和实付

	Intent mIt;

	String mTime;
	String mCarName;
	String mCarNumStr;
	String mPzm;
	String mSellerName;
	String mOrdersn;
	int mShopId;
	String mPayWay;
	double mTotalPrice = 0.0;
	String mTotalMoney;

	String mOrderNumber;
	String mOrderPayWay;
	/**
	 * Set from the Intent in onCreate, then replaced by the server's "status" in mHandler, so the
	 * confirm button acts on the newer value once details have loaded.
	 */
	int mOrderStatus;
	int mCarId;

	boolean mbOnline = false;
	boolean mbOrderOver = false;
	boolean canshow = false;

	/**
	 * One shared request object: mHandler reads mPost.getResponse() for both message codes, so the
	 * response it reads is the one this object holds when the message is handled.
	 */
	MyHttpPost mPost = new MyHttpPost();

	// 星星 text
	private TextView text_pingjia;
	/**
	 * Holds exactly five stars, which is why mHandler caps the grade at 5 before lighting them.
	 */
	private ImageView[] mStar = new ImageView[5];
	private RelativeLayout pingjia_xingxing;
	
	//支付方式显示
	private TextView textView2;
	//凭证码二维码
	private ImageView order_detail_erweima;
	/**
	 * Pixel size of the generated QR bitmap, used by createBitmap for both encoding and the pixel
	 * buffer.
	 */
	private static int QR_WIDTH = 150;
	private static int QR_HEIGHT = 150;
	String shopPicUrl;
		
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		JSONObject obj;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				try {
					obj = new JSONObject(mPost.getResponse());
					// Only "200000" counts as success; any other code shows a toast with that code
					// and leaves the page unfilled.
					if (obj.getString("code").equals("200000")) {
						JSONObject jobj = obj.getJSONObject("data");
						mTime = jobj.getString("planToTime");
						mCarName = jobj.getString("carBsm");
						mCarNumStr = jobj.getString("carLicense");
						mSellerName = jobj.getString("shopName");
						mOrderStatus = jobj.getInt("status");

						String contentString = jobj.getString("content");
						int grade = jobj.getInt("grade");

						// 状态5或8时按钮改为去评价
						if (mOrderStatus == 5 || mOrderStatus == 8) {
							mConfirmBt.setText("去评价");
						}

						// 已评价
						if (mOrderStatus == 9) {
							text_pingjia.setVisibility(View.VISIBLE);
							pingjia_xingxing.setVisibility(View.VISIBLE);
							// Caps the grade so the loop never indexes past mStar[4]; a grade of 7
							// lights all five stars, while zero or a negative grade lights none.
							if (grade > 5) {
								grade = 5;
							}

							text_pingjia.setText("评    价:" + contentString);
							for (int k = 0; k < grade; k++) {
								mStar[k].setImageResource(R.drawable.lstar_good);
							}

						}

						mOrdersn = jobj.getString("ordersn");
						mPzm = jobj.getString("orderCode");
						mTotalMoney = jobj.getString("totalMoney");
						// org.json's getString returns the text "null" for a JSON null, so this
						// skips parsing then and mTotalPrice keeps 0.0, which is what
						// ConfirmOrdersActivity would receive.
						if (mTotalMoney != null && !mTotalMoney.equals("null")) {
							mTotalPrice = Double.parseDouble(mTotalMoney);
						}
						mPayWay = jobj.getString("payWay");
						// 支付方式显示
						if (mPayWay.equals("ONLINE")) {
							textView2.setText("线上支付");
						
						}

						// 设置页面
						mSellerNameTv.setText(mSellerName + "   " + mTotalMoney
						        + "元");
						mCarNameTv.setText("车辆选择：" + mCarName);
						mCarNumTv.setText("车牌号：" + mCarNumStr);
						mOrderTimeTv.setText("预约时间：" + mTime);
						mOrdersnTv.setText("订单号：" + mOrdersn);
						if (mPzm != null && !mPzm.equals("null")) {
							mPzmTv.setText("凭证码：" + mPzm);
						}
						
						// Only status 4 gets a QR code of the voucher code; the image was hidden
						// in onCreate and is only made visible when createBitmap returns a bitmap.
						if (mOrderStatus == 4)
						{
							
							Bitmap bitmap = createBitmap(mPzm.toString());
							if (bitmap != null)
							{
								int ww = bitmap.getWidth();
								int hh = bitmap.getHeight();
								order_detail_erweima.setImageBitmap(bitmap);
								order_detail_erweima.setVisibility(View.VISIBLE);
							}
						}
					

						// 服务列表
						JSONArray jary = jobj.getJSONArray("services");
						for (int i = 0; i < jary.length(); i++) {
							JSONObject oo = jary.getJSONObject(i);
							String sname = oo.getString("name");
							// Each row shows quantity times unit price, formatted with at most two
							// decimals and no trailing zeros: 2 × 12.5 gives "25", and 3 × 10.333
							// = 30.999 gives "31".
							double spirce = oo.getDouble("pp");
							int shuliang = oo.getInt("shuliang");
							String jiageString = new DecimalFormat("##.##")
									.format((shuliang * spirce));
							// Rows are appended to mOrderContainer, so each successful response
							// with code 1 adds another full set of rows.
							View v = mInflater.inflate(
							        R.layout.order_detail_item, null);
							TextView v1 = (TextView) v
							        .findViewById(R.id.order_item_name);
							TextView v2 = (TextView) v
							        .findViewById(R.id.order_item_price);
							v1.setText(sname);
							v2.setText(jiageString + "元");
							mOrderContainer.addView(v);

						}

						View vv = mInflater.inflate(R.layout.order_detail_item,
						        null);
						TextView vv1 = (TextView) vv
						        .findViewById(R.id.order_item_name);
						TextView vv2 = (TextView) vv
						        .findViewById(R.id.order_item_price);
						vv1.setText("预计服务时长");

						vv2.setText(" ");

					} else {

						// 其它错误
						Toast.makeText(getApplicationContext(),
						        "提交订单post请求出错代码" + obj.getString("code"), Toast.LENGTH_SHORT)
						        .show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析提交订单json错误",
					        Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				try {
					obj = new JSONObject(mPost.getResponse());
					// On success the launching Intent is handed back with result code 1 before
					// closing; a non-success code gives no message.
					if (obj.getString("code").equals("200000")) {
						Toast.makeText(getApplicationContext(), "成功取消订单",
						        Toast.LENGTH_SHORT).show();
						setResult(1, mIt);
						finish();

					} 
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析取消订单json错误",
					        Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
	/**
	 * Encodes the text as a QR matrix with UTF-8 and a one-module margin, then copies it into a
	 * 150×150 ARGB bitmap, black where a module is set and opaque white elsewhere. Returns null if
	 * encoding throws a WriterException.
	 */
	private Bitmap createBitmap(String bma)
	{
		Bitmap bitmap = null;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(bma,
			        BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_HEIGHT; y++) {

				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index into the flat buffer: with width 150, pixel (x=3, y=2)
						// goes to 2*150+3 = 303.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}

			}

			bitmap = Bitmap
			        .createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals QR_WIDTH because the buffer rows are packed with no padding.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

	/**
	 * 取消订单 是/否 对话框
	 */
	private void showmyeDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("取消订单");
		builer.setMessage("是否要取消订单？");
		builer.setPositiveButton("是",
		        new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        cancelUserOrders();
			        }
		        }).setNegativeButton("否",
		        new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {

			        }
		        });
		builer.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_order_details);

		mIt = getIntent();

		//凭证码二维码
		order_detail_erweima = (ImageView) findViewById(R.id.order_detail_erweima);
		mReturnIv = (RelativeLayout) findViewById(R.id.return_rl_od);
		//支付方式显示
		textView2 = (TextView)findViewById(R.id.textView2);
		
		//星星
		text_pingjia = (TextView) findViewById(R.id.text_pingjia);
		pingjia_xingxing = (RelativeLayout) findViewById(R.id.pingjia_xingxing);
		
		// The rating views stay hidden until the server reports status 9.
		text_pingjia.setVisibility(View.GONE);
		pingjia_xingxing.setVisibility(View.GONE);
		mStar[0] = (ImageView) findViewById(R.id.imageView5);
		mStar[1] = (ImageView) findViewById(R.id.imageView6);
		mStar[2] = (ImageView) findViewById(R.id.imageView7);
		mStar[3] = (ImageView) findViewById(R.id.imageView8);
		mStar[4] = (ImageView) findViewById(R.id.imageView9);
		//点击切换二维码大小
		order_detail_erweima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int y = size.y;
				// Integer division runs before the widening to double, so the sizes are truncated:
				// on a 720-pixel-wide screen large is 600, small is 300 and the threshold is 466
				// rather than 466.67.
				double largeSize = width * 900 /1080;
				double smallSize = width * 450 /1080;
				double threshold = width * 700 / 1080;
				//设置该控件的宽高.
				ViewGroup.LayoutParams params = order_detail_erweima.getLayoutParams(); 

				// The threshold lies between the two sizes, so each tap toggles between large
				// (largeSize) and small (smallSize). If the layout height starts at or below threshold, the first tap
				// enlarges.
				if (params.height > (int)threshold) {
					
					params.height = (int) smallSize;
					//宽度同样
					params.width = (int) smallSize;
					//设置图片的大小
					order_detail_erweima.setLayoutParams(params);
					
				}else {

					params.height = (int) largeSize;
					//宽度同样
					params.width = (int) largeSize;
					//设置图片的大小
					order_detail_erweima.setLayoutParams(params);
				}
				
				
			}
		});
		mReturnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The return row finishes with result code 1 and no data, unlike the back key,
				// which finishes without setting a result.
				setResult(1, null);
				finish();

			}
		});

		mR1 = (RelativeLayout) findViewById(R.id.r1);
		mR2 = (RelativeLayout) findViewById(R.id.r2);

		mSellerNameTv = (TextView) findViewById(R.id.order_detail_seller_detail_name); // 送装名字
		mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
		mCarNameTv = (TextView) findViewById(R.id.order_detail_car_tv); // 车型
		mCarNumTv = (TextView) findViewById(R.id.textView5); // 车牌号
		mOrderContainer = (LinearLayout) findViewById(R.id.order_detail_container);

		mOrdersnTv = (TextView) findViewById(R.id.ordersn_tv);
		mPzmTv = (TextView) findViewById(R.id.pzm_tv);

		mInflater = LayoutInflater.from(this);

		Intent it = getIntent();
		Bundle bd = it.getExtras();
		// getExtras() is used without a null check, so this screen has to be started with an
		// extras Bundle holding these keys, including "payWay".
		mbOrderOver = bd.getBoolean("isorderover");
		canshow = bd.getBoolean("canshow");
		if (bd.containsKey("headurl"))
		{
			shopPicUrl = bd.getString("headurl");
		}

		// 订单号
		mOrderNumber = bd.getString("ordernum");

		// 订单状态 mOrderStatus
		mOrderStatus = bd.getInt("status");
		// 支付方式
		mOrderPayWay = bd.getString("payWay"); // "OFFLINE","ONLINE"
		
		order_detail_erweima.setImageBitmap(null);
		order_detail_erweima.setVisibility(View.GONE);
		// Online orders hide r2 (the pay-way section) and keep r1 (the voucher section); any other
		// pay way hides r1.
		if (mOrderPayWay.equals("ONLINE")) {
			mbOnline = true;
			mR2.setVisibility(View.GONE);
		} else {
			mbOnline = false;
			mR1.setVisibility(View.GONE);
		}

		mCancelBt = (Button) findViewById(R.id.button1);
		// The cancel button shows only for online orders in status 1 or 8 or offline orders in
		// status 2 or 4, and then only when "canshow" is true. A pay way that is neither string
		// also reaches the last branch.
		if (mOrderPayWay.equals("ONLINE")
		        && (mOrderStatus != 1 && mOrderStatus != 8)) {
			mCancelBt.setVisibility(View.GONE);
		} else if (mOrderPayWay.equals("OFFLINE")
		        && (mOrderStatus != 2 && mOrderStatus != 4)) {
			mCancelBt.setVisibility(View.GONE);
		} else {
			if (!canshow)
				mCancelBt.setVisibility(View.GONE);
			else
				mCancelBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showmyeDialog();

					}
				});
		}

		mConfirmBt = (Button) findViewById(R.id.confirm_orders_bt);
		if (mOrderStatus != 1 && mOrderStatus != 8) {
			mConfirmBt.setText("返回");
		}

		mConfirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Statuses 5 and 8 open the comment screen with request code 1, handled in
				// onActivityResult; because 8 is caught here, the inner status check below passes
				// only for status 1.
				if (mOrderStatus == 5 || mOrderStatus == 8) {
					// 去评价
					Intent it =new Intent(ActivityLookOrderDetails.this,
							ActivityOrderComment.class);
					Bundle bd = new Bundle();
					bd.putString("ordersn", mOrderNumber);
					bd.putString("headurl", shopPicUrl);
					bd.putString("name", mSellerName);
					it.putExtras(bd);
					startActivityForResult(it, 1);
				} else {
					if (mbOnline) {
						if (mOrderNumber != null) {
							if (mOrderStatus == 1 || mOrderStatus == 8) {
								Intent it = new Intent(
								        ActivityLookOrderDetails.this,
								        ConfirmOrdersActivity.class);
								Bundle bd = new Bundle();
								bd.putString("ordernum", mOrderNumber);
								// mTotalPrice is the server's totalMoney if the details have
								// already arrived, otherwise 0.0.
								bd.putDouble("totalprice", mTotalPrice);
								it.putExtras(bd);
								startActivity(it);

								finish();
							} else
								finish();
						}
					} else
						finish();
				}

			}
		});

		getUserOrders();

	}

	public void cancelUserOrders() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		// The timestamp serves as both the request id and the input to MySession.getSign, so each
		// request is signed with its own id.
		String id = MySession.getTimeStamp();

		try {
			// 通过用户订单号取消订单
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));

			data.put("usersn", MySession.getInstance().usersn);
			data.put("ordersn", mOrderNumber);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Code 2 routes the answer to the cancel branch of mHandler.
		mPost.postData("/user/order/cancel", json, mHandler, 2);
	}

	public void getUserOrders() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		String id = MySession.getTimeStamp();

		try {
			// 用户下的订单--依据订单号
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));

			data.put("usersn", MySession.getInstance().usersn);
			data.put("ordersn", mOrderNumber);

			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Code 1 routes the answer to the order-details branch of mHandler, which builds the page.
		mPost.postData("/user/order/show", json, mHandler, 1);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on; repeated key events from holding the key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
		        && (event.getRepeatCount() == 0)) {
			// Finish the activity
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 comes only from the comment screen, so returning from it, with any result
		// code, closes this screen with RESULT_OK.
		if (requestCode == 1)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

}
