/*
 * Shows the logged-in user's orders in a pull-to-refresh XListView, fetched a page at a time from
 * a server endpoint. onCreate wires the list and requests page 1 through getOrderOkList. The
 * poster reports back to mHandler, which parses the orders into mListData, the list object the
 * adapter also holds. The pull listener and onActivityResult set mCurPage, mbLoadMore and mbNoMore
 * before each new request, and the handler reads those flags to decide between replacing and
 * appending rows. Tapping a row opens a detail screen, and rows with status 5 or 8 also show a
 * button that opens a comment screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.XListView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderOkList extends Activity {
    
    private RelativeLayout mReturnBt;
    private XListView mListView;
    private UnorderListAdapter mAdapter;
    /**
     * The adapter holds this same list object, so the handler's clear and add calls followed by
     * notifyDataSetChanged are all the list needs to redraw.
     */
    private ArrayList<ListItemData> mListData = new ArrayList<ActivityOrderOkList.ListItemData>();
    
    /**
     * One poster serves every page request, and the handler reads its latest reply through
     * getResponse.
     */
    private MyHttpPost mPost = new MyHttpPost();
    /**
     * Sent as pageNumber. It starts at 1, is raised by load-more, and is reset to 1 by refresh and
     * by onActivityResult.
     */
    private int mCurPage = 1;
    private boolean mbLoadMore = false; // 是否追加
    /**
     * Set when a page comes back with no orders. While it is set, load-more stops advancing
     * mCurPage, and the list view is told through setNoMore.
     */
    private boolean mbNoMore = false;
    
    /**
     * One parsed order row, filled field by field from one element of the response's orders array.
     */
    class ListItemData{
        String ordersn;
        double totalMoney;
        String orderTime;
        String shopname;
        String shopPicUrl;
        String payWay;
        int status;
    }
    
    /**
     * Reacts only to message code 1, the code getOrderOkList passes to postData, and ignores any
     * other what.
     */
    Handler mHandler = new Handler(){
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    String code = obj.getString("code");
                    // Only the success code changes the rows; any other code leaves them as they
                    // were, but the indicators are still stopped below.
                    if(code.equals("200000")){
                        // A refresh replaces the rows and a load-more appends them. The append
                        // flag is cleared here, so the next response replaces the rows unless
                        // load-more sets the flag again.
                        if(!mbLoadMore){
                            mListData.clear();
                        }else{
                            mbLoadMore = false;
                        }
                        JSONArray tempArray = obj.getJSONObject("data").getJSONArray("orders");
                        // An empty page, such as page 3 after pages 1 and 2 held every order,
                        // marks the end so that further pulls stop advancing the page.
                        if(tempArray.length()==0){
                            mbNoMore = true;
                            mListView.setNoMore(mbNoMore);
                        }
                        for (int i = 0; i < tempArray.length(); i++) {
                            JSONObject tobj = tempArray.getJSONObject(i);
                            ListItemData dd = new ListItemData();
                            // getString, getInt and getDouble throw JSONException on a missing
                            // key, which ends the loop; rows already added stay in the list.
                            dd.orderTime = tobj.getString("orderTime");
                            dd.ordersn = tobj.getString("ordersn");
                            dd.payWay = tobj.getString("payWay");
                            dd.shopname = tobj.getString("shopName");
                            dd.shopPicUrl = tobj.getString("shopPicUrl");
                            dd.status = tobj.getInt("status");

                            dd.totalMoney = tobj.getDouble("totalMoney");
                            mListData.add(dd);
                        }
                    }
                    stopListViewLoad();
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopListViewLoad();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    
/**
 * Ends both the pull-down and pull-up indicators and sets the last-refresh label. It runs after
 * every response and also when the user is not logged in.
 */
private void stopListViewLoad(){
        
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        
    }
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_list_ok);
        
        mReturnBt = (RelativeLayout)findViewById(R.id.unorder_return_bt);
        mListView = (XListView)findViewById(R.id.unorder_lv);
        mAdapter = new UnorderListAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListViewListener());
        // Enables the pull-up footer that drives onLoadMore.
        mListView.setPullLoadEnable(true);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // positions are offset by one for the list header
                ListItemData lid = mListData.get(arg2-1);
                Intent it = new Intent(ActivityOrderOkList.this, ActivityLookOrderDetails.class);
                Bundle bd = new Bundle();
                bd.putBoolean("isorderover", false);
                bd.putString("ordernum", lid.ordersn);
                bd.putInt("status", lid.status);
                bd.putString("payWay", lid.payWay);
                bd.putString("servicetime", lid.orderTime);
                bd.putBoolean("canshow", false);
                bd.putString("headurl", lid.shopPicUrl);
                it.putExtras(bd);
                // Status 5 or 8 rows open for a result with request code 1, so coming back
                // triggers the reload in onActivityResult; other rows open without a result.
                if(lid.status == 5 || lid.status == 8){
                    ActivityOrderOkList.this.startActivityForResult(it, 1);
                }else{
                    ActivityOrderOkList.this.startActivity(it);
                }
            }
        });

        mReturnBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the first page, since mCurPage still holds its initial 1.
        getOrderOkList();
    }
    
    /**
     * View holder stored as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    class ListItemView{
        ImageView headPic;
        TextView name;
        TextView status;
        TextView status2;
        TextView number;
        TextView money;
        TextView time;
        RelativeLayout commentBt;
        Button button_gopingjia;
    }
    
    /**
     * getItem and getItemId return placeholders, so the row click listener reads mListData by
     * position instead.
     */
    class UnorderListAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<ListItemData> mData;
        
        public UnorderListAdapter(Context context, ArrayList<ListItemData> data){
            mContext = context;
            mData = data;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ListItemView view;
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.orderok_list_item, null);
                view = new ListItemView();
                view.headPic = (ImageView)convertView.findViewById(R.id.unorder_sellerpic);
                view.name = (TextView)convertView.findViewById(R.id.unorder_seller_name);
                view.number = (TextView)convertView.findViewById(R.id.unorder_number);
                view.money = (TextView)convertView.findViewById(R.id.unorder_money);
                view.status = (TextView)convertView.findViewById(R.id.unorder_status);
                view.status2 = (TextView)convertView.findViewById(R.id.textView8);
                view.time = (TextView)convertView.findViewById(R.id.unorder_time);
                view.button_gopingjia = (Button)convertView.findViewById(R.id.button_gopingjia);
                convertView.setTag(view);
            }else {
                view = (ListItemView)convertView.getTag();
            }
            
            ListItemData lid = mData.get(arg0);
            view.number.setText(lid.ordersn);
            view.name.setText("店名："+lid.shopname);
            // Double.toString renders 12.5 as 12.5 and 12 as 12.0, and the currency suffix is
            // appended after it.
            view.money.setText("" + Double.toString(lid.totalMoney)+"元");
            view.time.setText(lid.orderTime);
            // A recycled row may still show the button from an earlier row, so it is hidden first
            // and made visible again only for status 5 or 8.
            view.button_gopingjia.setVisibility(View.GONE);
            if(lid.payWay.equals("OFFLINE")){
                view.status.setText("到店支付");
            }else{
                view.status.setText("在线支付");
            }
            // A status with no branch, such as 0 or 10, leaves whatever text the recycled row last
            // showed.
            if(lid.status == 1){
                view.status2.setText("待支付");
            }else if(lid.status == 2){
                view.status2.setText("待确认");
            }else if(lid.status == 3){
                view.status2.setText("已取消");
            }else if(lid.status == 4){
                view.status2.setText("未消费");
            }else if(lid.status == 5 || lid.status == 8){
                view.button_gopingjia.setVisibility(View.VISIBLE);
                view.status2.setText("已消费");
            }else if(lid.status == 6){
                view.status2.setText("退费中");
            }else if(lid.status == 7){
                view.status2.setText("退款成功");
            }else if(lid.status == 9){
                view.status2.setText("已评价");
            }
            // A URL of length 0 or 1 counts as missing. Cancelling first stops a pending load for
            // an earlier row from replacing the default picture.
            if(lid.shopPicUrl != null && lid.shopPicUrl.length()>1){
                Picasso.with(ActivityOrderOkList.this).load(lid.shopPicUrl).into(view.headPic);
            }else{
                Picasso.with(ActivityOrderOkList.this).cancelRequest(view.headPic);
                view.headPic.setImageResource(R.drawable.my_headpic_default);
            }
            // The bound item rides on the button's tag, and the listener reads it back from the
            // clicked view.
            view.button_gopingjia.setTag(lid);
            view.button_gopingjia.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ListItemData lid = (ListItemData) v.getTag();
                    // Checks the status again before opening the comment screen, whose return with
                    // request code 1 reloads the list.
                    if(lid.status == 5 || lid.status == 8){
                        Intent it = new Intent(ActivityOrderOkList.this, ActivityOrderComment.class);
                        Bundle bd = new Bundle();
                        bd.putString("ordersn", lid.ordersn);
                        bd.putString("headurl", lid.shopPicUrl);
                        bd.putString("name", lid.shopname);
                        it.putExtras(bd);
                        ActivityOrderOkList.this.startActivityForResult(it, 1);
                    }
                }
            });
            return convertView;
        }
        
    }
    
    
    /**
     * Builds the request envelope: id is a timestamp, sign is derived from that id, and data
     * carries usersn and the current page. When the user is not logged in, it only shows a toast
     * and stops the indicators, and no request is sent.
     */
    void getOrderOkList(){
        if(MySession.getInstance().getIsLogin()==false) {
            Toast.makeText(getApplicationContext(), "您还没有登录", Toast.LENGTH_SHORT).show();
            stopListViewLoad();
        }else {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            String idd = MySession.getTimeStamp();
            try {
                json.put("id", idd);
                json.put("caller", "UserAndroid");
                json.put("sign", MySession.getSign(idd));
                
                data.put("usersn" , MySession.getInstance().usersn);
                data.put("pageNumber" , mCurPage);
                json.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPost.postData("/user/order/filledList", json, mHandler, 1);
        }
    }
    
    
    /**
     * Pull callbacks from the list view. Each sets the page and append state before calling
     * getOrderOkList, and the handler then reads that state.
     */
    class XListViewListener implements XListView.IXListViewListener{

        @Override
        public void onRefresh() {
            // Refresh clears the end-of-list state and returns to page 1. For example, after
            // paging to 4, the next request asks for page 1 and replaces the rows.
            mbLoadMore = false;
            mbNoMore = false;
            mCurPage = 1;
            mListView.setNoMore(mbNoMore);
            getOrderOkList();
        }
        @Override
        public void onLoadMore() {
            // Once the end is reached, the page number stays put, so the request asks for the last
            // page again with the append flag set.
            if(!mbNoMore){
                mCurPage++;
            }
            mbLoadMore = true;
            getOrderOkList();
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a request-code-1 screen reloads from page 1 without the append flag, so the
        // list is rebuilt from the first page and paging can resume.
        if(requestCode == 1){
            mbLoadMore = false;
            mbNoMore = false;
            mCurPage = 1;
            mListView.setNoMore(mbNoMore);
            getOrderOkList();
        }
    }
    
}
