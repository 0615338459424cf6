/*
 * Splash screen. On create it loads phone and city data into the session, warns with a long toast
 * if there is no network, and initialises JPush. A background thread then sleeps 1.5 seconds and
 * messages hand, which opens IndexActivity on a first run or MainActivity otherwise, then
 * finishes. The onPause and onResume calls forward the lifecycle to JPush.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.synevel.config.MySession;
import com.synevel.httputil.NetUtil;
import com.raldevia.sevencar.R;

public class StartActivity extends Activity {

	Context context;

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * The handler is created as the activity is constructed, so handleMessage runs on that thread
	 * and can start activities. The message carries no data.
	 */
	Handler  hand = new Handler(){
		public void   handleMessage(Message msg){
			super.handleMessage(msg);
			if (MySession.isFristRun(context)) {
				Intent intent = new Intent(StartActivity.this, IndexActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
			}
			// Finishing removes the splash from the back stack, so back does not return to it.
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MySession.getInstance().getPhoneInfo(this);
		setContentView(R.layout.activity_start);
		LinearLayout ll_first = (LinearLayout)findViewById(R.id.ll_first);
		ll_first.setBackgroundResource(R.drawable.ic_splash_screen);
		boolean netst = NetUtil.isConnect(this);
		// A missing network only produces a warning. The timer and navigation still go ahead.
		if (!netst) {
			Toast.makeText(getApplicationContext(),"网络连接错误",Toast.LENGTH_LONG).show();
		}

		MySession.getInstance().getCityInfo(this);
		// show the splash screen for a moment before moving on
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					// An interruption is only logged, and the message below is still sent.
					e.printStackTrace();
				}
			    Message msg = hand.obtainMessage();
				hand.sendMessage(msg);
			}
		}.start();

      JPushInterface.init(this);
	}
}
