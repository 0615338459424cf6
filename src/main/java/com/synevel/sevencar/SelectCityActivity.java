/*
 * Shows the cities the server reports and lets the user pick one. onCreate binds CityItemAdapter
 * to mCityData and calls getCityInfo, which posts to /city/openList with reply tag 1; mHandler
 * parses that reply into mCityData and refreshes the list. Tapping an open city saves it in
 * MySession, returns it with RESULT_OK and finishes, while a closed city only shows a toast.
 * getCityQuyu posts to /city/region with tag 2, and the handler then rebuilds the session's region
 * list.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.CityInfo;
import com.synevel.config.CityQuyu;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity {
	private RelativeLayout mReturnBt;
	private ListView mCityLv;
	/**
	 * Shared by reference with CityItemAdapter; it is filled only in mHandler on tag 1, which
	 * appends to whatever is already there.
	 */
	Vector<CityInfo> mCityData = new Vector<CityInfo>();
	private CityItemAdapter mAdapter;
	private MyHttpPost mPost = new MyHttpPost();
	
	private Handler mHandler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the tag passed to postData: 1 for the city list, 2 for regions. Both
            // branches parse the reply text held by mPost and treat code 200000 as success.
            if(msg.what == 1){
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if(obj.getString("code").equals("200000")){
                        JSONArray tempJArray = (JSONArray) obj.get("data");
                        for (int i = 0; i < tempJArray.length(); i++) {
                        	final JSONObject city = tempJArray.getJSONObject(i);
                            CityInfo ci = new CityInfo();
                            ci.firstLetter = city.getString("firstLetter");
                            ci.name = city.getString("name");
                            ci.id = city.getInt("id");
                            ci.openFlag = city.getBoolean("openFlag");
                            ci.spelling = city.getString("spelling");
                            // Center coordinates are narrowed from double to float, which keeps
                            // only about seven significant digits.
                            ci.jindu = (float) city.getDouble("cjd");
                            ci.weidu = (float) city.getDouble("cwd");
                            mCityData.add(ci);
                        }	
                    }else{
                        // Any other code shows the server's message, and the list below is
                        // refreshed unchanged.
                        Toast.makeText(SelectCityActivity.this.getApplicationContext(), "获取城市列表："+obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON or a missing key stops parsing at that point; cities appended
                    // before it stay in mCityData, but the list is not refreshed.
                    Toast.makeText(SelectCityActivity.this.getApplicationContext(), "解析城市列表json错误", Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what == 2){
            	try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if(obj.getString("code").equals("200000")){
                    	JSONArray tempJArray = (JSONArray) obj.get("data");
                    	// The session's regions are replaced only on success. The new list starts
                    	// with 全部, which has id -1 and the current session city id, followed by
                    	// the server's regions in order.
                    	MySession.getInstance().mCityQuyu = new ArrayList<CityQuyu>();
                    	
                    	CityQuyu tempp = new CityQuyu();
                    	tempp.cityId = MySession.getInstance().getCityInfo(SelectCityActivity.this).id;
                    	tempp.name = "全部";
                    	tempp.id = -1;
                    	MySession.getInstance().mCityQuyu.add(tempp);
                    	
                    	for (int i = 0; i < tempJArray.length(); i++) {
                    		final JSONObject tempjs = (JSONObject) tempJArray.get(i);
                    		CityQuyu temp = new CityQuyu();
                    		temp.id = tempjs.getInt("id");
                    		temp.cityId = tempjs.getInt("cityId");
                    		temp.name = tempjs.getString("name");
                    		MySession.getInstance().mCityQuyu.add(temp);
                    	} 
                    }
            	} catch (JSONException e) {
            	}
            }
        }    
    };
	/**
	 * Builds the request envelope: id is a timestamp, sign is derived from that id, and data
	 * carries the device serial. If a put fails, the request is still sent with the fields set so
	 * far.
	 */
	void getCityInfo(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
        try {
        	json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(id));
			
			data.put("devicesn", MySession.getInstance().devicesn);
			
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/city/openList", json, mHandler, 1);
	}
	
	/**
	 * Uses the same envelope as getCityInfo, with cityId added to data; the reply arrives as tag
	 * 2.
	 */
	private void getCityQuyu(int cityid){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
        try {
        	json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(id));
			
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("cityId", cityid);
			
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/city/region", json, mHandler, 2);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		
		mReturnBt = (RelativeLayout)findViewById(R.id.return_bt);
		mCityLv = (ListView)findViewById(R.id.city_lv);
		
		mAdapter = new CityItemAdapter(SelectCityActivity.this, mCityData);
		mCityLv.setAdapter(mAdapter);
		
		mReturnBt.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            // Back returns RESULT_CANCELED with no intent data.
		            setResult(RESULT_CANCELED, null);
		            finish();
		        }
		    });
		
		mCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only cities whose openFlag is true can be chosen. The result reuses the intent that
            // started this activity, with cityid and name extras, and the city is written to the
            // session before finishing.
            if(mCityData.get(position).openFlag){
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("cityid", mCityData.get(position).id);
                bundle.putString("name", mCityData.get(position).name);
                intent.putExtras(bundle);
                MySession.getInstance().setCityInfo(SelectCityActivity.this, mCityData.get(position));
                setResult(RESULT_OK,intent);
                
                MySession.getInstance().mIsUserSelectCity = true;
                finish();
            }else{
                Toast.makeText(SelectCityActivity.this.getApplicationContext(), "该城市还未开放，敬请期待", Toast.LENGTH_SHORT).show();
            }
        }});
		
		// Requested after the adapter is bound, so the handler's notifyDataSetChanged has a list
		// to refresh.
		getCityInfo();
	}
	
	/**
	 * Draws one city name per row from the shared vector. getItem and getItemId return
	 * placeholders, and the click listener reads mCityData by position instead.
	 */
	public class CityItemAdapter extends BaseAdapter {
    	private Context mContext;
        private LayoutInflater mInflater;
        private Vector<CityInfo> mListData;
         
        public CityItemAdapter(Context c, Vector<CityInfo> listdata){
            mContext = c;
            mListData = listdata;
            mInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            return mListData.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder city_holder;
            // Inflates a row only when no recycled view is given, keeping its TextView in a
            // ViewHolder tag for reuse.
            if(convertView == null){
            	convertView = mInflater.inflate(R.layout.city_item, null);
            	city_holder = new ViewHolder();
                city_holder.mCityTV = (TextView)convertView.findViewById(R.id.city_item_tv);
                convertView.setTag(city_holder);
            }else{
            	city_holder = (ViewHolder)convertView.getTag();
            }
            String str;
            str = mListData.get(position).name;
            city_holder.mCityTV.setText(str);
            return convertView;
        }
    }
    /**
     * Row cache stored in each list row's tag.
     */
    static class ViewHolder {
        public TextView mCityTV;
    }
}
