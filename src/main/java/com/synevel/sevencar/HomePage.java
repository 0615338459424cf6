/*
 * Binds the home-screen widgets found inside a supplied view, shows the user's first car and loads
 * club entries into the entrance tiles. The constructor gives every clickable tile one shared
 * MyBtOnClick listener and then calls initCarInfo. initCarInfo either shows the car cached in
 * MySession, clears the car area when logged out, or requests the car list. Two MyHttpPost objects
 * post signed JSON requests and report back to a single Handler. The Handler tells the replies
 * apart by message code 1 (clubs) and 2 (cars) and reads each body from the post object that sent
 * it. Navigation, login and city or seller search are passed to the host, so the context must be a
 * MainActivity or the casts fail.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MyCarInfo;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage {
	private Context mContext;
	public TextView mAddressTv;
	private RelativeLayout mSearchBt;
	private ImageView mSerchIv;
	private RelativeLayout mCitySelectBt;
	public ImageView mCitySelectIv;
	private TextView mCarclub;
	private TextView mCarinfo;
	private ImageView mCariv;
	private TextView mCarnum;
	/**
	 * Seven tiles: indexes 0–5 are the member entrance buttons bt1–bt6 and index 6 is the ll4
	 * layout; each tile receives a ClubInfo tag once clubs load.
	 */
	private RelativeLayout[] mEntrance = new RelativeLayout[7];
	/**
	 * Only indexes 0–5 are assigned in the constructor, so mImg[6] stays null and the club loop
	 * must check for it before loading a logo.
	 */
	private ImageView[] mImg = new ImageView[7];
	private LinearLayout mMycarInfoBt;
	private View mView;

	public TextView mTemp;

	public TextView mDzhyTv;
	public TextView mZshyTv;
	/**
	 * Separate post objects keep the car and club replies apart, since the handler reads each
	 * response back from the object that issued the request.
	 */
	private MyHttpPost mPost = new MyHttpPost();
	private MyHttpPost getClubPost = new MyHttpPost();

	/**
	 * The view must contain every id looked up here; initCarInfo runs last because it writes into
	 * the text and image views found above.
	 */
	public HomePage(Context context, View v) {
		mContext = context;
		mView = v;

		MyBtOnClick onclick = new MyBtOnClick();

		mMycarInfoBt = (LinearLayout) mView.findViewById(R.id.homepage_mycarinfo);
		mMycarInfoBt.setOnClickListener(onclick);

		mZshyTv = (TextView) mView.findViewById(R.id.zshy_tv);
		mDzhyTv = (TextView) mView.findViewById(R.id.dzhy_tv);

		mEntrance[0] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_bt1);
		mEntrance[0].setOnClickListener(onclick);
		mEntrance[1] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_bt2);
		mEntrance[1].setOnClickListener(onclick);
		mEntrance[2] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_bt3);
		mEntrance[2].setOnClickListener(onclick);
		mEntrance[3] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_bt4);
		mEntrance[3].setOnClickListener(onclick);
		mEntrance[4] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_bt5);
		mEntrance[4].setOnClickListener(onclick);
		mEntrance[5] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_bt6);
		mEntrance[5].setOnClickListener(onclick);
		// Logo slots for the first six tiles, in the same index order as mEntrance, so club i's
		// logo lands on tile i.
		mImg[0] = (ImageView) v.findViewById(R.id.seller_introduce_return_iv);
		mImg[1] = (ImageView) v.findViewById(R.id.kedi_jf_iv);
		mImg[2] = (ImageView) v.findViewById(R.id.cur_money_iv);
		mImg[3] = (ImageView) v.findViewById(R.id.seller_sc_star_iv);
		mImg[4] = (ImageView) v.findViewById(R.id.zfb_iv);
		mImg[5] = (ImageView) v.findViewById(R.id.wx_iv);

		mEntrance[6] = (RelativeLayout) v.findViewById(R.id.homepage_member_entrance_ll4);
		mEntrance[6].setOnClickListener(onclick);

		mCarnum = (TextView) v.findViewById(R.id.tv_carnum);
		mCariv = (ImageView) v.findViewById(R.id.iv_car_brand);
		mCarinfo = (TextView) v.findViewById(R.id.tv_carbrand);
		mCarclub = (TextView) v.findViewById(R.id.tv_car_party);
		mCitySelectIv = (ImageView) v.findViewById(R.id.nearseller_quyu_iv1);
		mCitySelectBt = (RelativeLayout) v.findViewById(R.id.select_city_bt);
		mCitySelectBt.setOnClickListener(onclick);
		mSerchIv = (ImageView) v.findViewById(R.id.search_nearseller_iv);
		mSearchBt = (RelativeLayout) v.findViewById(R.id.search_bt);
		mSearchBt.setOnClickListener(onclick);
		mAddressTv = (TextView) v.findViewById(R.id.tv_address);

		mTemp = (TextView) v.findViewById(R.id.name);

		initCarInfo();

	}

	/**
	 * Handles both requests: what 1 is the club reply from getClubPost and what 2 is the car list
	 * reply from mPost, matching the codes passed to postData. Only a code of "200000" is acted
	 * on; other codes and unparsable JSON leave the views unchanged.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(getClubPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONArray objdata = obj.getJSONArray("data");
						// Stops at whichever is shorter, the club array or the seven tiles; e.g.
						// ten clubs fill tiles 0–6 and the rest are ignored, while three clubs
						// leave tiles 3–6 untagged.
						for (int i = 0; i < objdata.length() && i < mEntrance.length; i++) {
							ClubInfo ci = new ClubInfo();
							JSONObject objj = objdata.getJSONObject(i);
							ci.id = objj.getInt("id");
							ci.name = objj.getString("name");
							ci.logoUrl = objj.getString("logoUrl");
							ci.sortNo = objj.getInt("sortNo");
							ci.introduce = objj.getString("introduce");
							mEntrance[i].setTag(ci);
							// Skips logos shorter than two characters and tile 6, whose image slot
							// is null.
							if (ci.logoUrl != null && ci.logoUrl.length() > 1 && mImg[i] != null) {
								Picasso.with(mContext).load(ci.logoUrl).into(mImg[i]);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONArray mycars = (JSONArray) obj.get("data");
						MySession.getInstance().getMyCarInfo(mContext);
						// An empty list resets the car area to blanks, the default icon and the
						// add-car prompt, the same state initCarInfo shows when logged out.
						if (mycars.length() == 0) {
							mCarinfo.setText(" ");
							mCarnum.setText(" ");
							mCarclub.setText(" ");
							mTemp.setText("请添加爱车信息");
							mCariv.setImageResource(R.drawable.car_icon);
							return;
						} else {
							// Only the first car in the list is used; it is stored in MySession,
							// so later initCarInfo calls show it without a request.
							JSONObject carinfo = mycars.getJSONObject(0);
							MyCarInfo cf = new MyCarInfo();
							cf.mId = carinfo.getInt("id");
							cf.mCarnum = carinfo.getString("license");
							cf.mCarbrand = carinfo.getString("brandName");
							cf.mCarchexing = carinfo.getString("modelName");
							cf.mCarchexi = carinfo.getString("seriesName");
							cf.mCarclub = carinfo.getString("clubName");
							cf.mCarcolor = carinfo.getString("color");
							cf.mCarimageurl = carinfo.getString("brandLogoUrl");
							MySession.getInstance().setMyCarInfo(mContext, cf);
							mTemp.setText(" ");
							showCarInfo(cf);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Dispatches on view id. All seven entrance tiles call setHomepageView(1) whichever one was
	 * tapped. The car area opens login (request 1) or the car list (request 2) depending on login
	 * state, and the host activity receives the result.
	 */
	class MyBtOnClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.homepage_mycarinfo) {
				if (!MySession.getInstance().getIsLogin()) {
					Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					((MainActivity) mContext).startActivityForResult(intent, 1);

				} else {

					Intent intent = new Intent(mContext, MycarsListActivity.class);
					((MainActivity) mContext).startActivityForResult(intent, 2);
				}

			} else if (id == R.id.homepage_member_entrance_bt1) {
				((MainActivity) mContext).setHomepageView(1);
			} else if (id == R.id.homepage_member_entrance_bt2) {
				((MainActivity) mContext).setHomepageView(1);

			} else if (id == R.id.homepage_member_entrance_bt3) {
				((MainActivity) mContext).setHomepageView(1);

			} else if (id == R.id.homepage_member_entrance_bt4) {
				((MainActivity) mContext).setHomepageView(1);

			} else if (id == R.id.homepage_member_entrance_bt5) {
				((MainActivity) mContext).setHomepageView(1);

			} else if (id == R.id.homepage_member_entrance_bt6) {
				((MainActivity) mContext).setHomepageView(1);

			} else if (id == R.id.homepage_member_entrance_ll4) {
				((MainActivity) mContext).setHomepageView(1);

			} else if (id == R.id.select_city_bt) {
				// Flips the arrow icon before MainActivity opens the city picker.
				mCitySelectIv.setImageResource(R.drawable.arrow_down);
				((MainActivity) mContext).selectedCity();
			} else if (id == R.id.search_bt) {
				((MainActivity) mContext).serchSeller();
			}

		}
	}

	/**
	 * Sends nothing when usersn is null or empty, so the car area keeps what it already shows. The
	 * envelope carries a timestamp id, a fixed caller and a signature derived from that id, with
	 * the user serial inside data.
	 */
	void getMyFirstCar() {
		if (MySession.getInstance().usersn != null && !MySession.getInstance().usersn.isEmpty()) {
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String id = MySession.getTimeStamp();
			try {
				json.put("id", id);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(id));
				data.put("usersn", MySession.getInstance().usersn);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mPost.postData("/car/myList", json, mHandler, 2);
		}

	}

	/**
	 * Unlike getMyFirstCar, this posts regardless of login state and sends both device and user
	 * serials; the reply fills the entrance tiles through the handler's code 1 branch.
	 */
	public void getClubsInfo() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);

			data.put("usersn", MySession.getInstance().usersn);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getClubPost.postData("/car/club", json, mHandler, 1);
	}

	/**
	 * Builds the info line as a leading space followed by series and color, each followed by a
	 * space; e.g. series "A4" and color "white" give " A4 white ". Null plate or club fields keep
	 * their previous text, and the brand logo loads only when its URL is longer than one
	 * character.
	 */
	public void showCarInfo(MyCarInfo info) {
		String carinfo = " ";
		if (info.mCarchexi != null) {
			carinfo += info.mCarchexi;
			carinfo += " ";
		}
		if (info.mCarcolor != null) {
			carinfo += info.mCarcolor;
			carinfo += " ";
		}
		if (info.mCarnum != null) {
			mCarnum.setText(info.mCarnum);
		}
		if (info.mCarclub != null) {
			mCarclub.setText(info.mCarclub);
		}

		mCarinfo.setText(carinfo);
		if (info.mCarimageurl != null && info.mCarimageurl.length() > 1) {
			Picasso.with(mContext).load(info.mCarimageurl).into(mCariv);
		}
	}

	/**
	 * Picks one of three states. Logged out shows blanks and the prompt. Logged in with a cached
	 * car shows that car at once. Logged in with mId -1 calls getMyFirstCar, and the reply reaches
	 * the handler later.
	 */
	public void initCarInfo() {
		MyCarInfo info = MySession.getInstance().getMyCarInfo(mContext);
		boolean islogin = MySession.getInstance().getIsLogin();

		if (!islogin) {
			mCarinfo.setText(" ");
			mCarnum.setText(" ");
			mCarclub.setText(" ");
			mTemp.setText("请添加爱车信息");
			mCariv.setImageResource(R.drawable.car_icon);
		} else {
			// no cached car yet: fetch the first one from the server
			if (info.mId == -1) {
				getMyFirstCar();
			} else {
				mTemp.setText(" ");
				showCarInfo(info);
			}
		}

	}

	/**
	 * Holder for one club entry parsed from the club reply and stored as the matching tile's view
	 * tag.
	 */
	class ClubInfo {
		int id;
		String name;
		String logoUrl;
		int sortNo;
		String introduce;
	}

}
