/*
 * Drives the profile page inside a host view, switching between a logged-in and a logged-out
 * layout and filling in the user's points, balance, order and collection counts and a QR code, all
 * read from the MySession singleton. The constructor binds every view once and attaches one shared
 * MyBtnOnclick to all clickable rows. initMyselfInfo is the refresh entry point: it sets layout
 * visibility first, then writes the texts and the QR bitmap. Clicks are dispatched by view id,
 * each checked against the session login flag before opening another activity. Several branches
 * cast the context to MainActivity, so the page must be built with a MainActivity context.
 */
package com.synevel.sevencar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import com.raldevia.sevencar.R;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class MyselfPage {
	
	private Context mContext;
	private View mPageView;
	private RelativeLayout mAlredyLoginLayout, mNotLoginLayout;
	public ImageView mMyHeadPicView, mMyerweima,myself_7chelogo;
	private Button mLoginBt;
	private TextView mMyMobile, mMoneyTv, mIntegralTv;
	private ImageView mMoreInfoIv;
	private LinearLayout mMyjfBt,mBalanceBt;
	private RelativeLayout mUncomplementOrdersBt,mComplementOrdersBt;
	private RelativeLayout mMymoreinfoBt,mypingzhengma,my_zhifumima_bt;
	private RelativeLayout my_huhuan_bt;
	private RelativeLayout mMyCollectionsBt;
	private TextView mFilledNumTv, mUnfilledNumTv, mCollectNumTv;
	/**
	 * Copy of the session's points value, set on each refresh and reset to 0 when logged out.
	 */
	private double mMyIntegral;
	/**
	 * Copy of the session's balance, handled the same way as mMyIntegral.
	 */
	private double mMyMoney;
	
	/**
	 * Always prints two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00".
	 */
	DecimalFormat doubleFormat = new DecimalFormat("0.00");
	
	/**
	 * QR side length in pixels; it sizes both the encoder output and the pixel buffer, so 300 ×
	 * 300 means 90000 ints.
	 */
	private static int QR_WIDTH = 300;
	private static int QR_HEIGHT = 300;
	
	public MyselfPage(Context context, View view) {
		mPageView = view;
		mContext = context;
		
		mAlredyLoginLayout = (RelativeLayout)mPageView.findViewById(R.id.myself_logined_ll);
		mNotLoginLayout = (RelativeLayout)mPageView.findViewById(R.id.myself_notlogined_ll);
		mMymoreinfoBt=(RelativeLayout)mPageView.findViewById(R.id.myself_rl_btn);
		my_zhifumima_bt = (RelativeLayout)mPageView.findViewById(R.id.my_zhifumima_bt);
		mNotLoginLayout.setBackgroundResource(R.drawable.beijin_logo);
		// One listener instance serves every button; onClick tells them apart by view id.
		MyBtnOnclick mytouchlistener = new MyBtnOnclick();
		mMyHeadPicView = (ImageView)mPageView.findViewById(R.id.myself_myhead_iv);
		mMyerweima = (ImageView)mPageView.findViewById(R.id.myself_7cheerweima);
		myself_7chelogo = (ImageView)mPageView.findViewById(R.id.myself_7chelogo);
		mLoginBt = (Button)mPageView.findViewById(R.id.myself_login_bt);
		mLoginBt.setOnClickListener(mytouchlistener);
		mMyMobile = (TextView)mPageView.findViewById(R.id.myself_mobile_tv);
		mMoneyTv = (TextView)mPageView.findViewById(R.id.myself_money_tv);
		mIntegralTv = (TextView)mPageView.findViewById(R.id.myself_integral_tv);
		
		mMoreInfoIv = (ImageView)mPageView.findViewById(R.id.myself_moreinfo_iv);
		mMoreInfoIv.setOnClickListener(mytouchlistener);
		
		mMyjfBt = (LinearLayout)mPageView.findViewById(R.id.myjifeng_bt_ll);
		mMyjfBt.setOnClickListener(mytouchlistener);
		
		mBalanceBt = (LinearLayout)mPageView.findViewById(R.id.mybalance_bt);
		mBalanceBt.setOnClickListener(mytouchlistener);
		mUncomplementOrdersBt = (RelativeLayout)mPageView.findViewById(R.id.my_uncomplement_orders);
		mComplementOrdersBt = (RelativeLayout)mPageView.findViewById(R.id.my_complement_orders);
		mypingzhengma = (RelativeLayout)mPageView.findViewById(R.id.my_pzm_bt);
		my_huhuan_bt = (RelativeLayout)mPageView.findViewById(R.id.my_huhuan_bt);
		// Hidden when the page is built; its listener is still attached, so its branch only runs
		// if the row is made visible again.
		my_huhuan_bt.setVisibility(View.GONE); 
		mMyCollectionsBt = (RelativeLayout)mPageView.findViewById(R.id.my_collection_bt);
		
		// These three counters use generic ids: "name" shows filled orders, "textView2" unfilled
		// orders, "textView3" collections.
		mFilledNumTv = (TextView)mPageView.findViewById(R.id.name);
		mUnfilledNumTv = (TextView)mPageView.findViewById(R.id.textView2);
		mCollectNumTv = (TextView)mPageView.findViewById(R.id.textView3);
		
		mMyCollectionsBt.setOnClickListener(mytouchlistener);
		mUncomplementOrdersBt.setOnClickListener(mytouchlistener);
		mypingzhengma.setOnClickListener(mytouchlistener);
		my_huhuan_bt.setOnClickListener(mytouchlistener);
		my_zhifumima_bt.setOnClickListener(mytouchlistener);
		mComplementOrdersBt.setOnClickListener(mytouchlistener);
		mMymoreinfoBt.setOnClickListener(mytouchlistener);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hidden layout's space reserved, so the two layouts can
	 * overlap in the same spot.
	 */
	public void initMyselfPageView() {
		if (MySession.getInstance().getIsLogin()) {
			mAlredyLoginLayout.setVisibility(View.VISIBLE);
			mNotLoginLayout.setVisibility(View.INVISIBLE);
		} else {
			mAlredyLoginLayout.setVisibility(View.INVISIBLE);
			mNotLoginLayout.setVisibility(View.VISIBLE);
		}
	}
	// Renders the given text as a black-on-white QR code bitmap, or null on failure
	private Bitmap createBitmap(String str) {
		Bitmap bitmap = null;
		try {
			// The UTF-8 hint lets non-ASCII text be encoded; MARGIN 1 keeps the quiet zone around
			// the code to one module.
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.MARGIN, 1);
			// The writer scales the QR modules to fill the requested 300 × 300 matrix.
			BitMatrix matrix = new QRCodeWriter().encode(str,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// Row-major buffer: pixel (x, y) sits at y * QR_WIDTH + x, e.g. x = 5, y = 2 lands at
			// 605.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black, all other pixels opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// Stride equals QR_WIDTH because each row in the buffer is exactly one bitmap row.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Call this whenever the session changes; it resets visibility before touching any text.
	 */
	public void initMyselfInfo() {
		initMyselfPageView();
		if (MySession.getInstance().getIsLogin()) {
			mMyIntegral = MySession.getInstance().integral;
			mMyMoney = MySession.getInstance().money;
			mMyMobile.setText(MySession.getInstance().username);
			String jf=doubleFormat.format(mMyIntegral);
			mIntegralTv.setText(jf);
			mMoneyTv.setText(doubleFormat.format(mMyMoney));
			// Order and collection counts are ints on the session and are turned into decimal
			// strings.
			mUnfilledNumTv.setText(Integer.toString(MySession.getInstance().unfilledOrders));
			mFilledNumTv.setText(Integer.toString(MySession.getInstance().filledOrders));
			mCollectNumTv.setText(Integer.toString(MySession.getInstance().collects));
			// The QR payload is a colon followed by the user's serial from the session.
			String sn = ":"+MySession.getInstance().usersn;
			Bitmap bitmap = createBitmap(sn.toString());
			// A null bitmap means encoding failed, so the image is cleared and hidden instead of
			// shown.
			if (bitmap != null) {
				mMyerweima.setImageBitmap(bitmap);	
				mMyerweima.setVisibility(View.VISIBLE);
			} else {
				mMyerweima.setImageBitmap(null);
				mMyerweima.setVisibility(View.INVISIBLE);
			}
			
		} else {
			// Logged-out path writes zeros so values from an earlier session are not left on
			// screen.
			mMyMobile.setText("");
			mMoneyTv.setText("0.00");
			mIntegralTv.setText("0.00");
			mMyerweima.setImageBitmap(null);
			mMyerweima.setVisibility(View.INVISIBLE);
			mMyIntegral = 0;
			mMyMoney = 0;
			mUnfilledNumTv.setText(Integer.toString(0));
			mFilledNumTv.setText(Integer.toString(0));
			mCollectNumTv.setText(Integer.toString(0));
		}
	}
	
	public void exitLogin() {
	}
	
	/**
	 * Every branch except the login button requires a logged-in session and otherwise shows a
	 * short "not logged in" toast.
	 */
	private class MyBtnOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int mBtnid = v.getId();
			switch (mBtnid) {
			
			// The numbers passed to startActivityForResult are request codes; results arrive in
			// MainActivity's onActivityResult, so each code must stay distinct there.
			case R.id.myself_rl_btn:
				if (!MySession.getInstance().getIsLogin()) {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext, MyinfoMoreActivity.class);
					((MainActivity) mContext).startActivityForResult(intent, 5);
				}
				break;
				
			// Opening the login screen needs no session check.
			case R.id.myself_login_bt:
				Intent intent = new Intent(mContext, LoginActivity.class);
				((MainActivity) mContext).startActivityForResult(intent, 1);
				break;
			
			// Points screen opens with plain startActivity, so no result comes back.
			case R.id.myjifeng_bt_ll:{
				if(MySession.getInstance().getIsLogin()){
					Intent intent3 = new Intent(mContext, ActivityMyjifeng.class);
					mContext.startActivity(intent3);
				}else{
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
			
			// Balance screen uses request code 6 so the host activity can react when it closes.
			case R.id.mybalance_bt:{
				if(MySession.getInstance().getIsLogin()) {
					Intent intent4 = new Intent(mContext, ActivityMyBalance.class);
					((MainActivity) mContext).startActivityForResult(intent4, 6);
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case R.id.my_complement_orders:{
				if(MySession.getInstance().getIsLogin()) {
					Intent intent5 = new Intent(mContext, ActivityOrderOkList.class);
					mContext.startActivity(intent5);
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.my_uncomplement_orders:{
				if(MySession.getInstance().getIsLogin()) {
					Intent intent5 = new Intent(mContext, ActivityUnOrderList.class);
					mContext.startActivity(intent5);
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// Collections use request code 7, which differs from the balance and profile codes.
			case R.id.my_collection_bt:{
				if(MySession.getInstance().getIsLogin()) {
					Intent intent6 = new Intent(mContext, ActivityMyCollections.class);
					((MainActivity) mContext).startActivityForResult(intent6, 7);
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case R.id.my_pzm_bt:{
				// 跳转我的凭证码
				if (MySession.getInstance().getIsLogin()) {
					Intent it = new Intent(mContext,ActivityMypzmaList.class);
					mContext.startActivity(it);			
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case R.id.my_huhuan_bt:{
				//                                  呼唤更多好友
				if (MySession.getInstance().getIsLogin()) {
					
					Intent it=new Intent(mContext,ActivityhuhuangenduoMouren.class);
					
					// The target activity reads these bundle keys by name, so renaming any key on
					// one side breaks the other.
					Bundle bd=new Bundle();
					bd.putInt("d_userid", MySession.getInstance().myuserid);
					bd.putString("d_leixin", "U");
					bd.putString("d_headpic",MySession.getInstance().mHeadImgUrl);
					bd.putString("d_username", "我");
					bd.putString("usersn", MySession.getInstance().usersn);
					it.putExtras(bd);
					mContext.startActivity(it);
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case R.id.my_zhifumima_bt:{
				if (MySession.getInstance().getIsLogin()) {
					
					Intent itt=new Intent(mContext, ActivitySzmima.class);
					mContext.startActivity(itt);
				} else {
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
				
			// Ids without a branch are ignored.
			default:
				break;
			}
		}
	}
}
