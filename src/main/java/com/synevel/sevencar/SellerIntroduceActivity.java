/*
 * Shows one shop's details and its customer comments for the shop id passed in the launching
 * intent. onCreate binds the views, wires the dial and navigation buttons, and finally calls
 * getSellerIntroduce, which posts a signed request with mHandler and the code 1. mHandler reads
 * mPost's response, fills mShopDetails and the header stars, inflates one row per comment into
 * mContainer, then calls showShopDetail. The dial and navigation buttons read mShopDetails when
 * tapped, so before a reply arrives they see its defaults: a null contact and coordinates of 0.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.synevel.config.CityInfo;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerIntroduceActivity extends Activity {
	

	/**
	 * A single instance is used for both the post and the read, because the handler takes the
	 * reply from mPost.getResponse() rather than from the Message.
	 */
	MyHttpPost mPost = new MyHttpPost();

	/**
	 * Filled in place by the handler. It is read later by showShopDetail and by the two button
	 * listeners.
	 */
	ShopDetails mShopDetails = new ShopDetails();
	
	Handler mHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Only code 1 is handled, which is the value getSellerIntroduce passes to postData.
			if (msg.what == 1) {
				try {
					JSONObject  obj = new JSONObject(mPost.getResponse());
					// Any other code is ignored without feedback. A JSONException anywhere below
					// jumps to the catch, leaving whatever was already added on screen and
					// skipping showShopDetail.
					if (obj.getString("code").equals("200000")) {
						JSONObject objdata = obj.getJSONObject("data");
						JSONObject shopDetail = objdata.getJSONObject("shopDetail");
						// ShopDetails.getFromJson reads each key on its own, so only a missing or
						// null field keeps its default (0, null).
						mShopDetails.getFromJson(shopDetail);
						// With an avgGrade of 3, stars 0 to 2 get the lit image. The i < 5 bound
						// caps the loop at the five header views, and 0 or less lights none. Stars
						// that are not lit keep the image the layout gives them.
						for (int i = 0;
								i < mShopDetails.avgGrade  && i < 5;  i++) {
							mStarIvs[i].setImageResource(R.drawable.lstar_good);
						}

						// getJSONArray throws if "estimates" is absent, so the shop header is then
						// never shown either.
						JSONArray comments = objdata.getJSONArray("estimates");
						for (int i = 0; i < comments.length(); i++) {
							ShopComment sc = new  ShopComment();
							JSONObject scobj = comments.getJSONObject(i);
							// This uses strict getters, so the first missing key stops that
							// comment's parsing with a toast. The row is still added, with the
							// later fields left null or 0.
							sc.getFromJson(scobj);
	                
							ListItemViews views = new ListItemViews();
							views.mStarIvs = new ImageView[5];
							// Rows are inflated with no parent and appended directly to
							// mContainer, so every comment is built at once rather than through an
							// adapter.
							View itemView = mInflater.inflate(R.layout.seller_comment_list_item,null);
							views.comment = (TextView) itemView.findViewById(R.id.order_item_price);
							views.mStarIvs[0] = (ImageView) itemView.findViewById(R.id.lstar1);
							views.mStarIvs[1] = (ImageView) itemView.findViewById(R.id.lstar2);
							views.mStarIvs[2] = (ImageView) itemView.findViewById(R.id.lstar3);
							views.mStarIvs[3] = (ImageView) itemView.findViewById(R.id.lstar4);
							views.mStarIvs[4] = (ImageView) itemView.findViewById(R.id.lstar5);
							views.head = (ImageView) itemView.findViewById(R.id.myjifeng_rule);
							views.name = (TextView) itemView.findViewById(R.id.order_time_tv);
							views.time = (TextView) itemView.findViewById(R.id.order_detail_time_length);

			              views.comment.setText(sc.content);
							views.time.setText(sc.createTime);
							views.name.setText(sc.username);
							
							// A grade of 0 lights no star. A grade above 5 is capped at five.
							for (int j = 0;
									j < sc.grade && j < 5;  j++) {
								views.mStarIvs[j].setImageResource(R.drawable.lstar_good);
							}
							
							// Also rejects the literal text "null". If none of these pass, the
							// default head picture is set.
							if (sc.headurl != null && 
									!sc.headurl.isEmpty() && !sc.headurl.equals("null") && sc.headurl.length() >= 1) {
								Picasso.with(SellerIntroduceActivity.this)
			 			       .load(sc.headurl).into(views.head);
								
							} else {
								views.head.setImageResource(R.drawable.my_headpic_default);
							}
							
							mContainer.addView(itemView);
						}
						
						// Runs only after every comment row has been added without a parsing
						// error.
						showShopDetail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * A single customer review of the shop, filled from one element of the "estimates" array.
	 */
	public class ShopComment{
		int id;
		int userId;
		String username;
		int shopId;
		int orderId;
		String result;
		int grade;
		String content;
		String createTime;
		String headurl;
		
		/**
		 * The keys are read in a fixed order. An exception leaves every field before the failing
		 * key set and every field after it at its default.
		 */
		void  getFromJson(JSONObject obj) {

			try {
				id = obj.getInt("id");
				userId = obj.getInt("userId");
				username = obj.getString("username");
				shopId = obj.getInt("shopId");
				orderId = obj.getInt("orderId");
				result = obj.getString("result");
				grade = obj.getInt("grade");
				content = obj.getString("content");
				createTime = obj.getString("createTime");
				headurl = obj.getString("avatarUrl");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),"解析客户对商家的评论 json异常",Toast.LENGTH_SHORT).show();
			}

		}

	}
	
	 /**
	  * The shop record parsed from "shopDetail". Only the fields read in getFromJson receive
	  * values.
	  */
	 public class ShopDetails {
			int id;
			String name;
			String address;
			String manager;
			String serviceNames;
			String scapeDesc;
			String introduce;
			String shopPicUrl;
			String contact;
			int  estimates;
			int orders;
			int avgGrade;
			String officeHours;
		    int cityId;
		    int regionId;
		    int goods;
		    int generals;
		    int bads;
		    boolean certification;
		    boolean reservation;
		    double jingdu;
		    double weidu;

		    /**
		     * Each key is read on its own. A missing key leaves only its own field at the default
		     * (0, null), and no toast is shown here.
		     */
		    public void getFromJson(JSONObject obj) {

						id = obj.optInt("id");
						name = obj.optString("name", null);
						address = obj.optString("address", null);
						manager = obj.optString("manager", null);
						scapeDesc = obj.optString("scapeDesc", null);
						serviceNames = obj.optString("serviceNames", null);
						introduce = obj.optString("introduce", null);
						shopPicUrl = obj.optString("shopPicUrl", null);
						contact = obj.optString("contact", null);
						officeHours = obj.optString("officeHours", null);
						estimates = obj.optInt("estimates");
						orders = obj.optInt("orders");
						avgGrade = obj.optInt("avgGrade");
						// A missing coordinate becomes 0, and the navigation button would then
						// route to that point.
						jingdu = obj.optDouble("jingdu", 0);
						weidu = obj.optDouble("weidu", 0);


		    }
	 }
	
	/**
	 * Copies mShopDetails into the header views. It must run on the UI thread, which holds when it
	 * is called from mHandler. A null officeHours is shown as the text "null" by string
	 * concatenation.
	 */
	public void showShopDetail(){
	  mSellerNameTv.setText(mShopDetails.name);
		mSellerVolumeTv.setText("成交量 "+Integer.toString(mShopDetails.orders)); 
		mSellerCommentCountTv.setText("已评价 "+Integer.toString(mShopDetails.estimates)+"条");
		// The estimates count feeds two labels: one with a prefix and one with only the count and
		// unit.
		mSellerCommentNumTv.setText(Integer.toString(mShopDetails.estimates)+"条");
		mSellerTimeTv.setText("营业时间: "+mShopDetails.officeHours);
		mSellerPhoneTv.setText(mShopDetails.contact);
		// Skipping the update leaves the layout's own text in place.
		if (mShopDetails.scapeDesc != null && !mShopDetails.scapeDesc.equals("null")) {
			mSellerEnvTv.setText(mShopDetails.scapeDesc);
		}

		// The leading spaces indent the introduction paragraph.
		mSellerIntroTv.setText("   "+mShopDetails.introduce);
		// A URL of one character or less is skipped, and the layout's picture stays.
		if (mShopDetails.shopPicUrl != null  && mShopDetails.shopPicUrl.length() > 1) {
			Picasso.with(this)
			       .load(mShopDetails.shopPicUrl).into(mSellerPicIv);
		}
		
	}
	
	/**
	 * Builds the request envelope {id, caller, sign, data:{shopId}}. Any reply is delivered only
	 * through mHandler.
	 */
	public void getSellerIntroduce(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		// The timestamp is read once because the same value must be both the request id and the
		// input to the signature.
		String id = MySession.getTimeStamp();

		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("shopId", mShopId);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The code 1 passed here is the only msg.what the handler acts on.
		mPost.postData("/shop/getInfo",json, mHandler, 1);
	}
	
	
	/**
	 * Read from the "shopid" extra in onCreate, and sent as data.shopId.
	 */
	private  int  mShopId ;
	private  RelativeLayout   mReturnBt;
	private  ImageView  mSellerPicIv ;
	private  TextView   mSellerNameTv;
	private  TextView   mSellerVolumeTv;
	private  TextView   mSellerCommentCountTv;
	private  TextView   mSellerCommentNumTv;
	/**
	 * Five header star views, indexed 0 to 4, matching the i < 5 caps.
	 */
	private  ImageView   mStarIvs[] = new ImageView[5] ;
	private  TextView   mSellerTimeTv;  
	private  TextView   mSellerPhoneTv; 
	private  TextView   mSellerEnvTv;   
	private  TextView   mSellerIntroTv;    
	private  RelativeLayout  mPhoneBt;
	private  RelativeLayout  mNavBt;
	/**
	 * Receives one inflated row per comment from the handler.
	 */
	private  LinearLayout mContainer;
	private  LayoutInflater  mInflater;

	
	private MyOnclick onclick = new MyOnclick();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_introduce);
		// The launching intent must carry extras. getInt returns 0 when "shopid" is missing.
		mShopId = getIntent().getExtras().getInt("shopid");
		mReturnBt = (RelativeLayout) findViewById(R.id.return_rl);
		mSellerPicIv = (ImageView) findViewById(R.id.seller_intro_head_pic);
		mReturnBt.setOnClickListener(onclick);
		mSellerNameTv = (TextView) findViewById(R.id.seller_intro_name);
		mSellerVolumeTv = (TextView) findViewById(R.id.seller_intro_volume_tv);
		mSellerCommentCountTv = (TextView) findViewById(R.id.seller_intro_comment_count_tv);
		mSellerCommentNumTv = (TextView)findViewById(R.id.comment_num_tv);
		mStarIvs[0] = (ImageView) findViewById(R.id.lstar1);
		mStarIvs[1] = (ImageView) findViewById(R.id.lstar2);
		mStarIvs[2] = (ImageView) findViewById(R.id.lstar3);
		mStarIvs[3] = (ImageView) findViewById(R.id.lstar4);
		mStarIvs[4] = (ImageView) findViewById(R.id.lstar5);
		mSellerTimeTv = (TextView) findViewById(R.id.seller_sevice_time_tv);
		mSellerPhoneTv = (TextView) findViewById(R.id.seller_phone_tv); 
		mSellerEnvTv = (TextView) findViewById(R.id.seller_env_tv);   
		mSellerIntroTv = (TextView) findViewById(R.id.seller_intro_comment_tv);  
		mPhoneBt = (RelativeLayout) findViewById(R.id.phone_bt);
		mPhoneBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShopDetails.contact != null) {
					// ACTION_DIAL opens the dialer with the number filled in, without placing the
					// call. The null check above makes taps before the reply, or with no contact,
					// do nothing.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +mShopDetails.contact));
					startActivity(intent);
				}
			}
		});

		mNavBt = (RelativeLayout) findViewById(R.id.nav_bt);
		mNavBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The route starts at the session's current city and ends at the shop. For both
				// nodes the values are passed in the same order, as jingdu then weidu.
				CityInfo ci = MySession.getInstance().getMyCurCity();
				double st_j = ci.jindu;
				double st_w = ci.weidu;
				String st_name = ci.name;
				double ed_j = mShopDetails.jingdu;
				double ed_w = mShopDetails.weidu;
				String ed_name = mShopDetails.name;

				routeplanToNavi(st_j,st_w,st_name,ed_j,ed_w,ed_name);
			}

		});

		mContainer = (LinearLayout) findViewById(R.id.container_ll);
		mInflater = LayoutInflater.from(this);
		// The request is sent last because the handler needs mContainer and mInflater, and these
		// are assigned just above.
		getSellerIntroduce();
		
	}
	



    /**
     * Wraps both points as BD09LL nodes in a list, start first and end second, and hands the list
     * to the navigator. The listener keeps only the start node.
     */
    private void routeplanToNavi(double st_j, double st_w,String st_name,double ed_j, double ed_w,String ed_name) {

    	BNRoutePlanNode sNode = new BNRoutePlanNode(st_j,st_w,st_name,null,BNRoutePlanNode.CoordinateType.BD09LL);
		BNRoutePlanNode eNode = new BNRoutePlanNode(ed_j,ed_w,ed_name,null,BNRoutePlanNode.CoordinateType.BD09LL);

    	if (sNode == null || eNode == null) {
    		return;
    	}

    	List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
    	list.add(sNode);
    	list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
	}

	/**
	 * Reacts to the navigator's route planning. On success it opens BNDemoGuideActivity with the
	 * start node as the serializable extra "routePlanNode". On failure it shows a short toast.
	 */
	private class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener{

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node){
			mBNRoutePlanNode = node;
		}

	
		public void onJumpToNavigator() {

			Intent intent = new Intent(SellerIntroduceActivity.this, BNDemoGuideActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
	        intent.putExtras(bundle);
	        startActivity(intent);
		}


		public void onRoutePlanFailed() {
			Toast.makeText(SellerIntroduceActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
		}
	}

	
	
	/**
	 * Holds the views of one comment row. The handler uses it directly, and the adapter stores it
	 * as the row's tag.
	 */
	class  ListItemViews {
        TextView   comment;       // comment text
        ImageView [] mStarIvs;  // the star images
        ImageView   head;         // customer's head pic
        TextView   name;     
        TextView   time;
	}
	
    /**
     * Binds a list of ShopComment to rows. getItem returns null and getItemId returns 0 for every
     * position.
     */
    class  CommentListAdapter extends BaseAdapter{
        Context  mContext;
    	private  LayoutInflater  mInflater;
     	ArrayList<ShopComment> mCommentsData;
        public CommentListAdapter(Context c,ArrayList<ShopComment> data){
        	 mContext = c;
        	 mCommentsData = data;
        	 mInflater = LayoutInflater.from(mContext);
        }
       
      public int getCount() {
    	  return mCommentsData.size();
      }

      public Object getItem(int position) {
    	  return null;
      }

      public long getItemId(int position) {
    	  return 0;
      }
    	  
      /**
       * A recycled convertView already carries its ListItemViews tag, so the lookups by id run
       * only when a row is first inflated.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
            ListItemViews views = null;
            if (convertView == null) {
            	   views = new ListItemViews();
            	   views.mStarIvs = new ImageView[5];
                   convertView = mInflater.inflate(R.layout.seller_comment_list_item,null);
                   views.comment = (TextView) convertView.findViewById(R.id.order_item_price);
                   views.mStarIvs[0] = (ImageView) convertView.findViewById(R.id.lstar1);
                   views.mStarIvs[1] = (ImageView) convertView.findViewById(R.id.lstar2);
                   views.mStarIvs[2] = (ImageView) convertView.findViewById(R.id.lstar3);
                   views.mStarIvs[3] = (ImageView) convertView.findViewById(R.id.lstar4);
                   views.mStarIvs[4] = (ImageView) convertView.findViewById(R.id.lstar5);
                   views.head = (ImageView) convertView.findViewById(R.id.myjifeng_rule);
                   views.name = (TextView) convertView.findViewById(R.id.order_time_tv);
                   views.time = (TextView) convertView.findViewById(R.id.order_detail_time_length);
                   convertView.setTag(views);
            } else {
                   views = (ListItemViews )convertView.getTag();
            }
            ShopComment sc = mCommentsData.get(position);
            views.comment.setText(sc.content);
            views.time.setText(sc.createTime);
            views.name.setText(sc.username);
            
            for (int i = 0; i < sc.grade &&  i < 5; i++) {
                views.mStarIvs[i].setImageResource(R.drawable.lstar_good);
            }
            // Recycled rows may still show stars from an earlier comment, so the stars from grade
            // up to 4 are reset to gray. With a grade of 3, stars 0 to 2 are lit and 3 to 4 are
            // gray.
            for (int i = sc.grade; i < 5; i++) {
                views.mStarIvs[i].setImageResource(R.drawable.lstar_gray);
            }
            // Only a URL longer than one character is loaded.
            if (sc.headurl != null  &&  sc.headurl.length() > 1) {
               Picasso.with(SellerIntroduceActivity.this).load(sc.headurl).into(views.head);
            }
            return convertView;
    } 
 }
	
	
	/**
	 * Handles the return button only, which closes this screen. Any other id is ignored.
	 */
	class MyOnclick implements View.OnClickListener{
  	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.return_rl:
				finish();
        	    break;  

			default:
				break;
		}
  	} 	
   }
}
