/*
 * Shows the signed-in user's name, phone and avatar from MySession, and lets the user rename,
 * change the password, log out or replace the avatar. A new avatar comes from either
 * ActivityTakePic or AllphotoMain and returns an "imgpath" extra. That path goes to
 * ClipPictureActivity, and the clipped path comes back under CLIP_IMG. postMyPic then uploads it,
 * and mHandler handles the reply. A successful upload stores the new URL in the session and sets
 * mbNeedUpdate, which is handed back to the caller as "needupdate" when the user leaves.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.allphoto.AllphotoMain;
import com.synevel.clipimg.ClipPictureActivity;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.ImageUtil;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyinfoMoreActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; their distinct values let onActivityResult tell
	 * the returning screens apart.
	 */
	public static final int SELECT_PICTURE = 3;
	public static final int REQUEST_RENAME = 1;
	public static final int REQUEST_CHANGE_PASSWORD = 2;
	public static final int SELECT_CAMER = 4;
	public static final int CLIP_IMG = 5;
	public static final int SELECT_MY_CAMER = 6;
	Bitmap bmp;
	private LinearLayout mParentView;
	private RelativeLayout mHeadPicBt;
	private RelativeLayout mUserNameBt;
	private RelativeLayout mChangePasswordBt;
	private Button mExitLoginBt;
	private RelativeLayout mReturnIv;

	private TextView mUsernameTv;
	private TextView mPhoneNumTv;

	private ImageView mHeadPicIv;

	/**
	 * One listener serves both the page rows and the popup buttons, branching on the clicked
	 * view's id.
	 */
	private MyOnclick onclick = new MyOnclick();
	/**
	 * Created anew each time the avatar row is tapped; the popup buttons and key listener act on
	 * the latest instance.
	 */
	PopupWindow mPopWnd;

	/**
	 * User serial sent with the avatar upload.
	 */
	private String mUsersn;
	/**
	 * Set only after a successful upload; returned as "needupdate" when the return row is tapped.
	 */
	private boolean mbNeedUpdate = false;

	/**
	 * Keeps the last response, which mHandler reads back through getResponse.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	private String mMyHeadImgUrl;

	private Uri photoUri;
	private String mCapturePicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MySession.getInstance().usersn != null) {
			mUsersn = MySession.getInstance().usersn;
		}
		// Saved state is applied after the session value, so a restored serial overrides the
		// session's.
		if (savedInstanceState != null) {
			mUsersn = savedInstanceState.getString("usersn");
		}
		setContentView(R.layout.activity_myinfo_more);

		mParentView = (LinearLayout) findViewById(R.id.myinfomore_parent);
		mHeadPicBt = (RelativeLayout) findViewById(R.id.rl1);
		mUserNameBt = (RelativeLayout) findViewById(R.id.rl2);
		mPhoneNumTv = (TextView) findViewById(R.id.myinfo_phone_num);
		mChangePasswordBt = (RelativeLayout) findViewById(R.id.rl3);
		mExitLoginBt = (Button) findViewById(R.id.rename_bt);
		mHeadPicBt.setOnClickListener(onclick);
		mUserNameBt.setOnClickListener(onclick);
		mChangePasswordBt.setOnClickListener(onclick);
		mExitLoginBt.setOnClickListener(onclick);
		mPhoneNumTv.setText(MySession.getInstance().mobile);
		mUsernameTv = (TextView) findViewById(R.id.myinfo_username_tv);
		mHeadPicIv = (ImageView) findViewById(R.id.imageView1);
		if (MySession.getInstance().username != null) {
			mUsernameTv.setText(MySession.getInstance().username);
		}
		mReturnIv = (RelativeLayout) findViewById(R.id.return_rl);
		mReturnIv.setOnClickListener(onclick);
		String imgrul = MySession.getInstance().mHeadImgUrl;
		// Picasso is skipped when the URL is null, empty or the literal text "null", leaving the
		// layout's default image.
		if(imgrul!=null&&imgrul.length()>0&&!imgrul.equals("null"))
		{
			Picasso.with(this) 
	  		  		.load(imgrul)
	    	        .into(mHeadPicIv);
		}
	}

	class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rl1) {
				LayoutInflater menuInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View menuView = menuInflater.inflate(
						R.layout.popup_set_mypic, null, true);
				RelativeLayout bt1 = (RelativeLayout) menuView.findViewById(R.id.pop_bt1);
				RelativeLayout bt2 = (RelativeLayout) menuView.findViewById(R.id.pop_bt2);
				RelativeLayout bt3 = (RelativeLayout) menuView.findViewById(R.id.pop_bt3);
				bt1.setOnClickListener(onclick);
				bt2.setOnClickListener(onclick);
				bt3.setOnClickListener(onclick);
				menuView.setFocusableInTouchMode(true);
				// While the popup shows, any key event dismisses it and is consumed; otherwise the
				// key passes on.
				menuView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						boolean bKeyProcessed = false;
						if (mPopWnd != null) {
							if (mPopWnd.isShowing()) {
								mPopWnd.dismiss();
								bKeyProcessed = true;
							}
						}
						return bKeyProcessed;
					}
				});

				// Full-screen and focusable, so the popup's view receives the key events handled
				// above.
				mPopWnd = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				mPopWnd.update();
				mPopWnd.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			} else if (id == R.id.rl2) {
				Intent it = new Intent(MyinfoMoreActivity.this,
						ActivityRename.class);
				startActivityForResult(it, REQUEST_RENAME);
			} else if (id == R.id.rl3) {
				Intent it = new Intent(MyinfoMoreActivity.this,
						ActivityChangePassword.class);
				// Started without a result, so nothing on this page is refreshed afterwards.
				startActivity(it);
			} else if (id == R.id.rename_bt) {
				// Logging out clears the session, then reports exitlogin and needupdate as true
				// through this activity's own intent.
				MySession.getInstance().exitLogin(getApplicationContext());
				Intent it = getIntent();
				Bundle bd = new Bundle();
				bd.putBoolean("exitlogin", true); // 表示用户选择退出登录
				bd.putBoolean("needupdate", true);
				it.putExtras(bd);
				setResult(RESULT_OK, it);
				finish();
			}else if(id==R.id.return_rl){
				// Leaving normally reports exitlogin false and passes on whether an avatar upload
				// succeeded.
				Intent it = getIntent();
				Bundle bd = new Bundle();
				bd.putBoolean("exitlogin", false);
				bd.putBoolean("needupdate", mbNeedUpdate);
				it.putExtras(bd); 
				setResult(RESULT_OK, it);
				finish();
			} 
			else if (id == R.id.pop_bt1) {
				// The photo comes back to onActivityResult under SELECT_MY_CAMER.
				getImageFromTakePic();
				mPopWnd.dismiss();
			} else if (id == R.id.pop_bt2) {
				Intent it = new Intent(MyinfoMoreActivity.this,
						AllphotoMain.class);
				startActivityForResult(it, SELECT_PICTURE);
				mPopWnd.dismiss();
			} else if (id == R.id.pop_bt3) {
				if (mPopWnd != null) {
					mPopWnd.dismiss();
				}
			}
		}
	}

	/**
	 * Builds the request envelope: "id" is a timestamp and "sign" is derived from that same id.
	 * The payload carries the user serial and the image data from ImageUtil.getImageStr. The
	 * suffix is fixed at ".jpg". The reply is delivered to mHandler with what = 1.
	 */
	private void postMyPic(String imgPath) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", mUsersn);
			data.put("avatarData", ImageUtil.getImageStr(imgPath));
			data.put("avatarSuffix", ".jpg");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/user/uploadAvatar", json, mHandler, 1);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and touch fields.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					// The body is read from mPost, not from the message. Only code "200000" counts
					// as success; any other code is ignored without notice.
					JSONObject obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000"))
					{
						// The "data" field holds the new avatar URL. Saving it in the session lets
						// onCreate load it with Picasso next time.
						mMyHeadImgUrl = obj.getString("data");
						MySession.getInstance().mHeadImgUrl = mMyHeadImgUrl;
						mbNeedUpdate = true;
						Toast.makeText(getApplicationContext(), "上传头像成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	protected void getImageFromTakePic() {
		// ActivityTakePic is expected to return the captured file path in an "imgpath" extra.
		Intent it = new Intent(MyinfoMoreActivity.this, ActivityTakePic.class);
		startActivityForResult(it, SELECT_MY_CAMER);
	}

	protected void getImageFromCamera() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, SELECT_CAMER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the session's current serial, which onCreate reads back after recreation.
		outState.putString("usersn", MySession.getInstance().usersn);
	}

	/**
	 * 收到 "close" 广播时关闭页面
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the "close" action finishes this page.
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered at the first resume only: it stays while the screens opened from here,
		// which send to it, are on top, and goes at destroy.
		if (mReceiverRegistered) {
			return;
		}
		mReceiverRegistered = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * Guards against registering twice and lets onDestroy unregister only what was registered.
	 */
	private boolean mReceiverRegistered;

	@Override
	protected void onDestroy() {
		// The flag check matters because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if (mReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other non-OK results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_RENAME) {// 修改用户名返回
				if (data != null) {
					// The rename screen updates the session itself, so the label is refreshed from
					// the session and not from the returned intent.
					mUsernameTv.setText(MySession.getInstance().username);
				}
			} else if (requestCode == CLIP_IMG) {

				if (data != null) {
					String imgpath = data.getExtras().getString("imgpath");
					//上传照片并显示
					Toast.makeText(getApplicationContext(), "正在上传照片", Toast.LENGTH_SHORT).show();
					// The upload starts first, and the clipped file then shows at once, whatever
					// the server later answers.
					postMyPic(imgpath);
					mHeadPicIv.setImageBitmap(ImageUtil.getDiskBitmap(imgpath));
				}
			}

			else if (requestCode == SELECT_MY_CAMER || requestCode == SELECT_PICTURE) {// 拍照或相册
				//调用裁剪图片activity
				if (data != null) {
					// Both capture and album results take the same route to clipping, and the
					// clipped path returns here under CLIP_IMG.
					String imgpath = data.getExtras().getString("imgpath");
					Intent it = new Intent(MyinfoMoreActivity.this,
							ClipPictureActivity.class);
					Bundle bd = new Bundle();
					bd.putString("imgpath", imgpath);
					it.putExtras(bd);
					startActivityForResult(it, CLIP_IMG);
				}

			}

		}
	}
}
