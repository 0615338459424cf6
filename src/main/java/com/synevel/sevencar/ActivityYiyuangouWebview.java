/*
 * Hosts the club's web pages in a WebView and bridges them to native screens: onCreate picks a
 * start page from the "name" extra, and page script calls the WebViewFunc methods to open payment
 * confirmation, scanning or code screens. Results come back two ways, through onActivityResult for
 * the payment screen and the file picker, and through broadcasts caught by broadcastReceiver. Both
 * paths end by clearing history and calling SuccessCallback or FailedCallback in the page, or by
 * loading a stored URL. The payment bridge also records a notify URL and a home URL, which the
 * return button and back key use to jump from the notify page to home instead of stepping back.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.synevel.config.MySession;
import com.raldevia.sevencar.R;

@SuppressLint("JavascriptInterface")
public class ActivityYiyuangouWebview extends Activity {

	private RelativeLayout mReturnBt;
	private TextView mtv;
	private WebView wv;
	private int zhaopinid;
	private String mUsersn;
	private ProgressBar p_shuaxin;
	private ImageView img_close;
	/**
	 * Until the page calls the payment bridge, both stay empty, so back handling just steps
	 * through history.
	 */
	private String notify_urlweb = "";
	/**
	 * Set by the scan and apply bridge calls, and loaded when a SAOYISAO_CHENGGONG broadcast
	 * arrives.
	 */
	private String saoyisao_urlweb = "";
	private String home_urlweb = "";
	/**
	 * Request code that separates the file picker's result from REQUEST_ADD_PUBLISH in
	 * onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 11;
	/**
	 * Holds the page's pending file callback from openFileChooser until onActivityResult answers
	 * it and clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * These action strings are also the receiver's filter in onResume, so senders must use exactly
	 * these values.
	 */
	private static final String WEIXIN_SUCCESS = "WEIXIN_SUCCESS";
	private static final String WEIXIN_FAILED = "WEIXIN_FAILED";
    private static final String SAOYISAO_CHENGGONG = "SAOYISAO_CHENGGONG";
	public static final int REQUEST_ADD_PUBLISH = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiyuangou);
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		// The "name" extra selects the start page, so the launching intent must carry extras.
		String type = bd.getString("name");
		
		mtv = (TextView)findViewById(R.id.ueser_xieyi_tv_name);
		p_shuaxin = (ProgressBar)findViewById(R.id.p_shuaxin);
		img_close = (ImageView)findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mReturnBt = (RelativeLayout) findViewById(R.id.user_xieyi_return_bt);
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the WebView has history, the notify page jumps to home, any page other than
				// home steps back, and home closes the screen; with no history, the screen closes.
				if (wv.canGoBack()) {
					// Loading home and then clearing history keeps back from returning to the
					// payment notify page.
					if(wv.getUrl().equals(notify_urlweb))
					{
						wv.loadUrl(home_urlweb);
						wv.clearCache(true);
						wv.clearHistory();
					}else if(!wv.getUrl().equals(home_urlweb))
					{
						wv.goBack();
					}else
					{
						finish();
					}
				}else
				{
					finish();
				}
			}
		});

		
		// wv is assigned after the click listeners above are built, but they only run on a click,
		// after onCreate has finished.
		wv = (WebView) this.findViewById(R.id.user_xieyi_wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 增加了对本地DOM storage API的支持
		wv.getSettings().setDomStorageEnabled(true);
		MJavascriptInterface mJavascriptInterface = new MJavascriptInterface(getApplicationContext());
		// Page script reaches MJavascriptInterface as window.WebViewFunc.
		wv.addJavascriptInterface(mJavascriptInterface, "WebViewFunc");
		wv.setWebChromeClient(new WebChromeClient() {
			
			public void openFileChooser(ValueCallback uploadMsg) {
				// The page's callback is kept here and answered in onActivityResult under
				// FILECHOOSER_RESULTCODE.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback uploadMsg,	String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// This two-argument variant offers any file type; the other two offer images only.
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg,	String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}
			 @SuppressLint("SetJavaScriptEnabled")
		     public boolean onJsAlert(WebView view, String url, String message,
		                              JsResult result) {
		     	 return super.onJsAlert(view,url,message,result);
		     }
			 @Override
			 public void onProgressChanged(WebView view, int progress) {
				 // Hides the bar shown by onCreate and shouldOverrideUrlLoading once a page is
				 // fully loaded.
				 if(progress==100)
					{
					 p_shuaxin.setVisibility(View.GONE);
					}
				 super.onProgressChanged(view, progress);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the page bridge is for the club's own sites: a link to any other site opens in the browser
				String host = Uri.parse(url).getHost();
				// A URL whose host does not end in the club suffix goes to ACTION_VIEW, and so
				// does a URL with no host, such as a tel: link.
				if (host == null || !host.endsWith(".carclub.example")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				p_shuaxin.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				// Returning true in both branches means the WebView never loads the URL on its
				// own; in-app pages load only through the loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		// Each known name sets the title and loads its page with session values in the query; any
		// other name loads nothing.
		if (type.equals("yiyuangou")) {
			mtv.setText("会员云购");
			p_shuaxin.setVisibility(View.VISIBLE);
			wv.loadUrl("http://mall.carclub.example/?/member/user/login/7chehuiauto&usn="+MySession.getInstance().usersn+"&autoclear=t");
		}else if(type.equals("cheliangchaxun"))
		{
			mtv.setText("车辆查询");
			p_shuaxin.setVisibility(View.VISIBLE);
			wv.loadUrl("http://mall.carclub.example/?/mobile/home/userXiaofeichaxun/"+MySession.getInstance().myuserid);
		}else if(type.equals("jieche"))
		{
			mtv.setText("接车");
			p_shuaxin.setVisibility(View.VISIBLE);
			wv.loadUrl("http://portal.carclub.example/Sys/Login?mobile="+MySession.getInstance().mobile);
		}else if(type.equals("aboutus"))
		{
			// "aboutus" only blanks the title and loads no page.
			bd.getInt("id");
			mtv.setText("");
			
		}
		
	}

	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	


	ProgressDialog mProgressDialog = null;

	Handler mHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	
	public class MJavascriptInterface {

		private Context context;

		public MJavascriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void jsCallWebView() {
			Toast.makeText(context, "JS Call Java!", Toast.LENGTH_SHORT).show();
		}
		@JavascriptInterface
		public void jsCallWebViewSaoyiSao(String shopid,String shouquanuid,String saoyisao_urlweb,String aipweburl) {
			Intent it = new Intent(ActivityYiyuangouWebview.this,CaptureActivitynew.class);
			Bundle bd = new Bundle();
			bd.putString("shopid", shopid);
			bd.putString("shouquanuid", shouquanuid);
			ActivityYiyuangouWebview.this.saoyisao_urlweb = saoyisao_urlweb;
			bd.putString("aipweburl", aipweburl);
			it.putExtras(bd);
			startActivity(it);
		}
		@JavascriptInterface
		public void jsCallWebViewShenqing(String shopid,String uid,String saoyisao_urlweb,String aipweburl,String gg) {
			Intent it = new Intent(ActivityYiyuangouWebview.this,ActivityYiyuangouEerweima.class);
			Bundle bd = new Bundle();
			bd.putString("shopid", shopid);
			bd.putString("uid", uid);
			bd.putString("aipweburl", aipweburl);
			bd.putString("gg", gg);
			ActivityYiyuangouWebview.this.saoyisao_urlweb = saoyisao_urlweb;
			it.putExtras(bd);
			startActivity(it);
		}
		@android.webkit.JavascriptInterface
		public void jsCallWebView(String home_url,String payment_type,String notify_url,String return_url,String out_trade_no,String subject,String quantity,String price) {
			// Recorded before the confirmation screen opens, so the back logic can recognize these
			// two pages afterwards.
			notify_urlweb = notify_url;
			home_urlweb = home_url;
			Intent it = new Intent(ActivityYiyuangouWebview.this,ConfirmYiyuangouActivity.class);
			Bundle bd = new Bundle();
			bd.putString("payment_type", payment_type);
			bd.putString("notify_url", notify_url);
			bd.putString("return_url", return_url);
			bd.putString("out_trade_no", out_trade_no);
			bd.putString("subject", subject);
			bd.putString("quantity", quantity);
			// Double.valueOf turns "9.90" into 9.9 and throws NumberFormatException for text that
			// is not a number.
			bd.putDouble("price", Double.valueOf(price));
			it.putExtras(bd);
			// The outcome returns through onActivityResult under REQUEST_ADD_PUBLISH.
			startActivityForResult(it,REQUEST_ADD_PUBLISH);
			overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
		}
	}
	
	// 支付结果及<input type="file">选择内容完毕后的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker hands null to the page so its file input can be used again; a
		// cancelled payment leaves the page untouched.
		if(Activity.RESULT_OK != resultCode){//RESULT_OK = -1
			if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_ADD_PUBLISH:
			// Needs data with extras; a missing "success" reads as false and takes the failure
			// path.
			if(data.getExtras().getBoolean("success"))
			{
				wv.clearCache(true);
				wv.clearHistory();
				// With no format arguments, String.format returns the text unchanged; the
				// javascript: URL runs the page's function.
				wv.loadUrl(String.format("javascript:SuccessCallback()"));
			}else
			{
				wv.clearCache(true);
				wv.clearHistory();
				wv.loadUrl(String.format("javascript:FailedCallback()"));
			}
			break;
		case FILECHOOSER_RESULTCODE:
			if( null != mUploadMessage){
				Uri result = null;
		        if (data != null && resultCode == RESULT_OK) {
		            result = data.getData();
		        }
		        // When the picker returns no Uri, mUploadMessage stays set and is not answered
		        // here.
		        if (result != null){
		        	mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
		        }
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Follows the return button's rules, except that on the home page it finishes and
			// still passes the key to super; the notify and goBack cases consume it.
			if (wv.canGoBack()) {
				if(wv.getUrl().equals(notify_urlweb))
				{
					wv.loadUrl(home_urlweb);
					wv.clearCache(true);
					wv.clearHistory();
					result = true;
					break;
				}else if(!wv.getUrl().equals(home_urlweb))
				{
					wv.goBack();
					result = true;
					break;
				}else
				{
					finish();
				}
			}
			result = super.onKeyDown(keyCode, event);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The same clear-and-callback steps as the payment result in onActivityResult.
			if (intent.getAction().equals(WEIXIN_SUCCESS)) {
				wv.clearCache(true);
				wv.clearHistory();
				wv.loadUrl(String.format("javascript:SuccessCallback()"));
			}else if (intent.getAction().equals(WEIXIN_FAILED)){
				wv.clearCache(true);
				wv.clearHistory();
				wv.loadUrl(String.format("javascript:FailedCallback()"));
			}else if (intent.getAction().equals(SAOYISAO_CHENGGONG)){
				// Loads the URL stored by the last scan or apply bridge call; it is empty if
				// neither has run.
				wv.loadUrl(saoyisao_urlweb);
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Registered at the first resume only: it stays while the screens opened from here,
		// which send to it, are on top, and goes at destroy.
		if (mReceiverRegistered) {
			// Later resumes skip registration, so the receiver is registered only once.
			return;
		}
		mReceiverRegistered = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WEIXIN_SUCCESS);
		intentFilter.addAction(WEIXIN_FAILED);
		intentFilter.addAction(SAOYISAO_CHENGGONG);
		registerReceiver(broadcastReceiver, intentFilter);
	}
	private boolean mReceiverRegistered;

	@Override
	protected void onDestroy() {
		// The flag guards this call, because unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		if (mReceiverRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    	
}
