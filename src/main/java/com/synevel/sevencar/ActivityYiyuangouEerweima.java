/*
 * Shows a QR code built from the uid extra plus a random UUID, renders the gg extra as an HTML
 * notice, and polls a server about once a second until it reports that the scan succeeded.
 * onCreate draws the code once and calls updateState. Each reply comes back through mHandler,
 * which either broadcasts SAOYISAO_CHENGGONG and closes the screen, or schedules the next poll on
 * mHandler_bofang after SPACE milliseconds. Tapping the image draws a fresh code with a new UUID.
 * onDestroy sets destroyed and removes the queued poll so the loop stops.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synevel.alipay.Base64new;
import com.synevel.config.EerweiMaCreate;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYiyuangouEerweima extends Activity {
	private RelativeLayout mReturnBt;
	private ImageView image_erweima;
	private WebView txt_gg;
	/**
	 * Delays each next poll; it is separate from mHandler, which receives the replies.
	 */
	private final Handler mHandler_bofang = new Handler();
	private String uid = "";
	private String shopid = "";
	private String aipweburl = "";
	private String gg = "";
	/**
	 * Page template whose @@@@ placeholder receives the notice text.
	 */
	private String htmlData = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'><html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><meta name='format-detection' content='telephone=yes'><meta http-equiv='x-rim-auto-match' content='none'>  </head><body><div class='logo'>@@@@</div> </body> </html>";
	private Runnable mUpdateMicStatusTimerBofang = new Runnable() {
		public void run() {
			updateState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiyuangoueerweima);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
		txt_gg = (WebView) findViewById(R.id.txt_gg);
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_erweima = (ImageView) findViewById(R.id.image_erweima);
		uid = getIntent().getExtras().getString("uid");
		shopid = getIntent().getExtras().getString("shopid");
		aipweburl = getIntent().getExtras().getString("aipweburl");
		gg = getIntent().getExtras().getString("gg");
		// Escaping comes before the newline swap, so the added br tags stay markup while the text
		// from gg is shown as plain text: a<b, a newline, then c becomes a&lt;b<br/>c.
		String newgg = TextUtils.htmlEncode(gg).replace("\n", "<br/>");
		String newhtml = htmlData.replace("@@@@", newgg);
		txt_gg.loadDataWithBaseURL(null, newhtml, "text/html", "UTF-8", null);
		// Each tap repeats the encoding below with a new UUID, so the picture changes on every
		// tap.
		image_erweima.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = UUID.randomUUID().toString();
						String tempid = uid + "aaaa" + s;
						String encoded = Base64new.encode(tempid.getBytes());
						String qian1 = encoded.substring(0, 6);
						String houtou = encoded.substring(6);
						String qian2 = houtou.substring(0, 7);
						String houtou2 = houtou.substring(7);
						String newstr = houtou2 + qian2 + qian1;
						String newstr2 = Base64new.encode(newstr.getBytes());
						Bitmap bitmap = EerweiMaCreate
								.createEerweimaBitmap(newstr2);
						if (bitmap != null) {
							image_erweima.setImageBitmap(bitmap);
							image_erweima.setVisibility(View.VISIBLE);
						}
					}
				});

		// The code text is uid, a literal separator and a random UUID, encoded, then reordered by
		// moving the first 6 and the next 7 characters to the end, then encoded again.
		String s = UUID.randomUUID().toString();
		String tempid = uid + "aaaa" + s;
		String encoded = Base64new.encode(tempid.getBytes());
		String qian1 = encoded.substring(0, 6);
		String houtou = encoded.substring(6);
		String qian2 = houtou.substring(0, 7);
		String houtou2 = houtou.substring(7);
		// For example, an encoded string ABCDEFGHIJKLMNOPQ gives qian1 ABCDEF, qian2 GHIJKLM and
		// houtou2 NOPQ, so newstr is NOPQGHIJKLMABCDEF. The encoded string needs at least 13
		// characters, or substring throws.
		String newstr = houtou2 + qian2 + qian1;
		String newstr2 = Base64new.encode(newstr.getBytes());
		Bitmap bitmap = EerweiMaCreate.createEerweimaBitmap(newstr2);
		// If no bitmap is produced, the image stays as the layout left it.
		if (bitmap != null) {
			image_erweima.setImageBitmap(bitmap);
			image_erweima.setVisibility(View.VISIBLE);
		}
		// Starts the polling loop.
		updateState();
	}

	private MyHttpPost mPost = new MyHttpPost();
	private boolean destroyed = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after finish or destroy are dropped, so no new poll is scheduled
			// then.
			if (msg.what == 1 && !isFinishing() && !destroyed) {
				try {
					// A reply that is not valid JSON reaches the empty catch, schedules nothing,
					// and so ends the polling.
					JSONObject obj = new JSONObject(mPost.getResponse());
					// A code of 0 means the scan went through: the broadcast tells other screens,
					// and closing this one ends the loop.
					if (obj.getString("code").equals("0")) {
						Toast.makeText(getApplicationContext(), "扫码成功", Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent("SAOYISAO_CHENGGONG"));
						finish();
					} else {
						// Any other code schedules the next poll after SPACE ms, which is 1000, so
						// polls run about once a second.
						mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang,
								SPACE);
					}
				} catch (JSONException e) {
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Removing the queued poll keeps updateState from running after the screen is gone.
		mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
		super.onDestroy();
	}

	private int SPACE = 1000;

	private void updateState() {
		JSONObject json = new JSONObject();
		try {
			json.put("shopid", shopid);
			json.put("squid", 0);
			json.put("uid", uid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request goes to aipweburl with shopid, 0 and uid as path segments, the same values
		// as in the body; for example, base B, shop 5 and uid 7 give B/5/0/7.
		mPost.postDataWithAllUrl(
				aipweburl + "/" + shopid + "/" + 0 + "/" + uid, json, mHandler,
				1);
	}
}
