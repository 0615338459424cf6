package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.raldevia.sevencar.R;
import com.synevel.allphoto.AllphotoMain;
import com.synevel.httputil.MyHttpPost;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a member's QR code for the mall (extras shopid, shouquanuid, aipweburl from the web page).
 * The camera is a device: a picture file stands in for it. The screen opens the image picker
 * (AllphotoMain, request 1) at once, and the QR code is read with zxing from the picked file
 * ("imgpath"). The decoded text is reported, as the own-QR screen's poll
 * (aipweburl/shopid/0/uid, squid 0) expects, to aipweburl/shopid/shouquanuid/0 with the flat body
 * {shopid, squid: shouquanuid, uid: 0, code: text}. A reply code "0" means taken: the screen toasts
 * "扫码成功", broadcasts SAOYISAO_CHENGGONG and closes. Any other reply, no pick or no code gives a
 * toast and closes it.
 */
public class CaptureActivitynew extends Activity {

	private static final int PICK_IMAGE = 1;
	private String mShopid;
	private String mShouquanuid;
	private String mAipweburl;
	private TextView mStateTv;
	private MyHttpPost mPost = new MyHttpPost();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String code = null;
			if (msg.what == 1) {
				try {
					code = new JSONObject(mPost.getResponse()).getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if ("0".equals(code)) {
				Toast.makeText(getApplicationContext(), "扫码成功", Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("SAOYISAO_CHENGGONG"));
			} else {
				Toast.makeText(getApplicationContext(), "扫码失败", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		Bundle bd = getIntent().getExtras();
		mShopid = bd.getString("shopid");
		mShouquanuid = bd.getString("shouquanuid");
		mAipweburl = bd.getString("aipweburl");
		mStateTv = (TextView) findViewById(R.id.saomiaotextview);
		((RelativeLayout) findViewById(R.id.return_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, AllphotoMain.class), PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE) {
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		String text = decode(data.getExtras().getString("imgpath"));
		if (text == null) {
			Toast.makeText(getApplicationContext(), "没有识别到二维码", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mStateTv.setText("正在提交…");
		JSONObject json = new JSONObject();
		try {
			json.put("shopid", mShopid);
			json.put("squid", mShouquanuid);
			json.put("uid", 0);
			json.put("code", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postDataWithAllUrl(mAipweburl + "/" + mShopid + "/" + mShouquanuid + "/" + 0, json, mHandler, 1);
	}

	/**
	 * The image file through a stream that this class closes (BitmapFactory.decodeFile closes its
	 * own through the platform's IoBridge, which the Robolectric host cannot do on JDK 17).
	 */
	private static Bitmap load(String path, BitmapFactory.Options opts) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The text of the QR code in the image file, or null.
	 */
	private static String decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		load(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1600) {
			opts.inSampleSize *= 2;
		}
		Bitmap bm = load(path, opts);
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
