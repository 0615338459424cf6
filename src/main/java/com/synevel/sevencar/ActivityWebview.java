/*
 * Shows one of several web pages chosen by the name extra, sets a matching title, and loads the
 * page in a WebView with JavaScript enabled. The service page also reads an int id extra and
 * appends it to its address. A name that matches none of the five cases leaves the title and the
 * WebView as the layout set them.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synevel.config.MyConfig;
import com.raldevia.sevencar.R;

public class ActivityWebview extends Activity{
	private WebView wv;
	private RelativeLayout mReturnBt;
	private TextView mtv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_xieyi);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String name = extras.getString("name");
		
		mtv = (TextView)findViewById(R.id.ueser_xieyi_tv_name);
		mReturnBt = (RelativeLayout)findViewById(R.id.user_xieyi_return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView)findViewById(R.id.user_xieyi_wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// Loading the URL here and returning true keeps followed links inside this WebView instead
		// of handing them to another app.
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		if(name.equals("xieyi")) {
			mtv.setText("用户协议");
			wv.loadUrl(MyConfig.url_user_xieyi);
		} else if(name.equals("service")) {
			// The id becomes the last path segment of the service address, so id 12 loads page 12
			// under that path.
			int id = extras.getInt("id");
			mtv.setText("服务流程");
			wv.loadUrl("http://api.carservice.example/service/" + id);
		} else if(name.equals("rule")) {
			mtv.setText("积分规则");
			wv.loadUrl(MyConfig.url_jf_rule);
		} else if(name.equals("aboutus")) {
			mtv.setText("关于我们");
			wv.loadUrl(MyConfig.url_about_us);
		} else if(name.equals("contactus")) {
			mtv.setText("联系我们");
			wv.loadUrl(MyConfig.url_contact_us);
		}
	}
}
