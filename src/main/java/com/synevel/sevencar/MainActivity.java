package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tabs (首页, 发现, 更多, 我的). Each page is its own inflated layout in
 * FramePager, and each tab shows one of its pages at a time (mTabView).
 */
public class MainActivity extends Activity {

	/** The tab shown: 0 首页, 1 发现, 2 更多 or 3 我的. */
	public int mCurPage = 0;

	private static final int REQ_CITY = 3;
	private static final int MSG_EXITOUT = 1;
	private static final int MSG_CHAT = 2;
	private static final int[] TAB_NORMAL = {R.drawable.home_normal, R.drawable.find_normal,
			R.drawable.more_normal, R.drawable.myself_normal};
	private static final int[] TAB_SELECTED = {R.drawable.home_selected, R.drawable.find_selected,
			R.drawable.more_selected, R.drawable.myself_selected};

	private FrameLayout mFrame;
	private View[] mTabView = new View[4];
	private ImageView[] mTabIv = new ImageView[4];
	private TextView[] mTabTv = new TextView[4];
	private View mHomeView, mNearsellerView, mFindView, mMmhhView, mMmhhhuhuanView, mIllegalView;

	private HomePage mHomePage;
	private NearsellerPage mNearsellerPage;
	private FindPage mFindPage;
	private FindMmhhPage mFindMmhhPage;
	private FindMmhhhuhuanPage mFindMmhhhuhuanPage;
	private MyselfPage mMyselfPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setCurCity();
		mFrame = (FrameLayout) findViewById(R.id.FramePager);
		mHomeView = addPage(R.layout.activity_homepage);
		mNearsellerView = addPage(R.layout.activity_near_seller);
		mFindView = addPage(R.layout.activity_find);
		mMmhhView = addPage(R.layout.activity_mmhh);
		mMmhhhuhuanView = addPage(R.layout.activity_mmhhhuhuan);
		mIllegalView = addPage(R.layout.activity_illegal_query);
		View moreView = addPage(R.layout.activity_more);
		View myselfView = addPage(R.layout.activity_myself);

		mHomePage = new HomePage(this, mHomeView);
		mNearsellerPage = new NearsellerPage(this, mNearsellerView);
		mFindPage = new FindPage(this, mFindView);
		mFindMmhhPage = new FindMmhhPage(this, mMmhhView);
		mFindMmhhhuhuanPage = new FindMmhhhuhuanPage(this, mMmhhhuhuanView);
		new MorePage(this, moreView);
		mMyselfPage = new MyselfPage(this, myselfView);
		mIllegalView.findViewById(R.id.illegal_return_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFindIllegalView(0);
			}
		});
		// The find tab's unread-chat badge opens the chat list of the call-post page.
		mFindView.findViewById(R.id.text_shuzi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFindpageView(2);
				mFindMmhhhuhuanPage.JinruShowQiatan();
			}
		});

		mTabView = new View[] {mHomeView, mFindView, moreView, myselfView};
		int[] tabs = {R.id.ll_homepage, R.id.ll_find, R.id.ll_more, R.id.ll_myself};
		int[] icons = {R.id.iv_homepage, R.id.iv_find, R.id.iv_more, R.id.iv_myself};
		int[] texts = {R.id.tv_homepage, R.id.tv_find, R.id.tv_more, R.id.tv_myself};
		for (int i = 0; i < 4; i++) {
			final int tab = i;
			mTabIv[i] = (ImageView) findViewById(icons[i]);
			mTabTv[i] = (TextView) findViewById(texts[i]);
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(tab, mTabView[tab]);
				}
			});
		}
		showPage(0, mHomeView);

		mHomePage.mAddressTv.setText(MySession.getInstance().mUserCurCity.name);
		mHomePage.getClubsInfo();
		mFindPage.setHeadText();
		mMyselfPage.initMyselfInfo();
		loadHeadPic();

		IntentFilter filter = new IntentFilter();
		filter.addAction("LIAOTIAN_TIAOZHUAN_A2");
		filter.addAction("LIAOTIAN_TIAOZHUAN_AGRXIANGCHE2");
		filter.addAction("LIAOTIAN_XIUGAI2");
		// This receiver takes only broadcasts from within the app: Android 13 and above accept
		// the export flag, and below that the sender must hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, getPackageName() + ".permission.LIAOTIAN", null);
		}

		if (MySession.getInstance().getIsLogin()) {
			startCheck();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		MySession.getInstance().setCanrun_thread(false);
		super.onDestroy();
	}

	private View addPage(int layout) {
		View v = getLayoutInflater().inflate(layout, mFrame, false);
		mFrame.addView(v);
		return v;
	}

	/** Shows page v as the page of the given tab, and that tab as the current one. */
	private void showPage(int tab, View v) {
		mTabView[tab] = v;
		mCurPage = tab;
		for (int i = 0; i < mFrame.getChildCount(); i++) {
			mFrame.getChildAt(i).setVisibility(View.GONE);
		}
		v.setVisibility(View.VISIBLE);
		for (int i = 0; i < 4; i++) {
			mTabIv[i].setImageResource(i == tab ? TAB_SELECTED[i] : TAB_NORMAL[i]);
			mTabTv[i].setTextColor(getResources().getColor(
					i == tab ? R.color.menuitem_pressed_color : R.color.menuitem_normal_color));
		}
	}

	/** Shows the home page for 0, or for 1 the nearby-seller page, reloaded from its first page. */
	public void setHomepageView(int i) {
		if (i == 1) {
			showPage(0, mNearsellerView);
			mNearsellerPage.setRefreshState();
			mNearsellerPage.new XListViewListener().onRefresh();
		} else {
			showPage(0, mHomeView);
		}
	}

	/** Shows the find page for 0, the buy/sell board for 1 or the call posts (their list, not the chat list) for 2. A board shown is reloaded. */
	public void setFindpageView(int i) {
		showPage(1, i == 1 ? mMmhhView : i == 2 ? mMmhhhuhuanView : mFindView);
		mFindMmhhhuhuanPage.L_tongxunlu.setVisibility(View.GONE);
		mFindMmhhhuhuanPage.mListview.setVisibility(View.VISIBLE);
		refreshFindPage();
	}

	/** Shows the illegal-query view for 1; any other value closes it. */
	public void setFindIllegalView(int i) {
		showPage(1, i == 1 ? mIllegalView : mFindView);
	}

	public void selectedCity() {
		startActivityForResult(new Intent(this, SelectCityActivity.class), REQ_CITY);
	}

	public void serchSeller() {
		startActivity(new Intent(this, SearchActivity.class));
	}

	/** Reloads the board of the find tab that is showing, from its first page. */
	private void refreshFindPage() {
		if (mTabView[1] == mMmhhView) {
			mFindMmhhPage.new XListViewListener().onRefresh();
		} else if (mTabView[1] == mMmhhhuhuanView) {
			mFindMmhhhuhuanPage.new XListViewListener().onRefresh();
		}
	}

	/** The user's place is the chosen city (there is no location service). */
	private void setCurCity() {
		CityInfo ci = MySession.getInstance().getCityInfo(this);
		CityInfo cur = MySession.getInstance().mUserCurCity;
		cur.name = ci.name;
		cur.myadrress = ci.name;
		cur.jindu = ci.jindu;
		cur.weidu = ci.weidu;
	}

	private void loadHeadPic() {
		String url = MySession.getInstance().mHeadImgUrl;
		if (MySession.getInstance().getIsLogin() && url != null && url.length() > 1 && !url.equals("null")) {
			Picasso.with(this).load(url).into(mMyselfPage.mMyHeadPicView);
		} else {
			mMyselfPage.mMyHeadPicView.setImageResource(R.drawable.my_headpic_default);
		}
	}

	/** Shows the pages that depend on the login in the current state. */
	private void refreshLogin() {
		mMyselfPage.initMyselfInfo();
		mHomePage.initCarInfo();
		loadHeadPic();
		if (!MySession.getInstance().getIsLogin()) {
			mFindPage.setHeadTipshuzi(0);
		}
	}

	/** Starts the forced-logout check (every 5 s) and the chat message sync (every 1 s). */
	private void startCheck() {
		MySession.getInstance().setCanrun_thread(true);
		new MyHttpPost().postDataCheck("/user/checkLogin", null, mHandler, MSG_EXITOUT);
		new MyHttpPost().postDataCheckMessageAll(this, "/liaotianmessage/downloadMsgAll",
				MySession.getInstance().myuserid, mHandler, MSG_CHAT);
	}

	private int getUnread() {
		int n = 0;
		SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
		Cursor cursor = db.rawQuery("select sum(zongshu) from cl_yonghuziliao", null);
		if (cursor.moveToFirst()) {
			n = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return n;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_EXITOUT) {
				MySession.getInstance().exitLogin(MainActivity.this);
				refreshLogin();
			} else if (msg.what == MSG_CHAT) {
				mFindMmhhhuhuanPage.ReSetqiatanzhong();
				mFindPage.setHeadTipshuzi(getUnread());
				sendBroadcast(new Intent("GETQIATANMSG"));
			}
		}
	};

	/** Hand-offs of the call-post screens: open the chat, a user's posts or the post editor. */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("LIAOTIAN_TIAOZHUAN_A2")) {
				Intent it = new Intent(MainActivity.this, ActivityPublishliaotian.class).putExtras(intent);
				it.putExtra("usersn", MySession.getInstance().usersn);
				startActivityForResult(it, 8);
			} else if (action.equals("LIAOTIAN_TIAOZHUAN_AGRXIANGCHE2")) {
				startActivity(new Intent(MainActivity.this, Activityhuhuangenduoguding.class).putExtras(intent));
			} else if (action.equals("LIAOTIAN_XIUGAI2")) {
				startActivityForResult(new Intent(MainActivity.this, ActivityPublishhuhuan.class).putExtras(intent), 88);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bd = data == null ? null : data.getExtras();
		switch (requestCode) {
		case 1: // The result of LoginActivity.
			if (bd != null && bd.getBoolean("login")) {
				refreshLogin();
				startCheck();
			}
			break;
		case 2: // The result of MycarsListActivity: the session car may have changed (picked, defaulted or deleted).
			mHomePage.initCarInfo();
			break;
		case 5: // The result of MyinfoMoreActivity: the user logged out, or has a new avatar.
			if (bd != null && (bd.getBoolean("exitlogin") || bd.getBoolean("needupdate"))) {
				refreshLogin();
			}
			break;
		case 6: // The result of ActivityMyBalance.
		case 7: // The result of ActivityMyCollections: the collect count changed.
			mMyselfPage.initMyselfInfo();
			break;
		case 8: // A post was published or a message sent.
		case 9: // A comment was made.
		case 88: // A call post was published.
			if (resultCode == RESULT_OK) {
				refreshFindPage();
			}
			break;
		case 12: // The result of SellerDetailActivity: navigate from the start to the shop.
			mMyselfPage.initMyselfInfo();
			if (resultCode == RESULT_OK) {
				routeplanToNavi(bd.getDouble("stj"), bd.getDouble("stw"), bd.getString("stname"),
						bd.getDouble("edj"), bd.getDouble("edw"), bd.getString("edname"));
			}
			break;
		case REQ_CITY: // The result of SelectCityActivity: the session city is already saved.
			mHomePage.mCitySelectIv.setImageResource(R.drawable.arrow_up);
			if (resultCode == RESULT_OK) {
				setCurCity();
				mHomePage.mAddressTv.setText(MySession.getInstance().mUserCurCity.name);
				mNearsellerPage.resetState();
			}
			break;
		default:
		}
	}

	private void routeplanToNavi(double st_j, double st_w, String st_name, double ed_j, double ed_w, String ed_name) {
		final BNRoutePlanNode sNode = new BNRoutePlanNode(st_j, st_w, st_name, null, CoordinateType.BD09LL);
		BNRoutePlanNode eNode = new BNRoutePlanNode(ed_j, ed_w, ed_name, null, CoordinateType.BD09LL);
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new RoutePlanListener() {
			@Override
			public void onJumpToNavigator() {
				Intent intent = new Intent(MainActivity.this, BNDemoGuideActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("routePlanNode", sNode);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onRoutePlanFailed() {
				Toast.makeText(MainActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mCurPage == 0 && mTabView[0] == mNearsellerView) {
			if (!mNearsellerPage.onBackKey()) {
				setHomepageView(0);
			}
		} else if (mCurPage == 1 && mTabView[1] != mFindView) {
			setFindpageView(0);
		} else {
			super.onBackPressed();
		}
	}
}
