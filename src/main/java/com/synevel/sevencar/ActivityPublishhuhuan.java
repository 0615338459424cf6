/*
 * Lets the user compose or edit a post: a title, an address, a time, a map marker at the user's
 * current city, and a list of description entries that can be text, images or voice clips. Each
 * entry is added to mMessages at once as pending and uploaded on its own through mPost. mHandler
 * receives every reply and tells them apart by message code: 1 publish, 2 load an existing post, 3
 * entry acknowledged, 4 entry deleted. QuyuListAdapter draws mMessages straight from the list.
 * Voice clips are recorded to one shared file while the button is held and uploaded when it is
 * released; tapping a clip plays it back through a single reused MediaPlayer.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.synevel.allphoto.AllphotoMain;
import com.synevel.config.Distancecalcu;
import com.synevel.config.MySession;
import com.synevel.config.WindowManVoice;
import com.synevel.httputil.MyHttpPost;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the player's buffering and prepared listener, so playback of a
 * tapped clip starts in onPrepared once the asynchronous prepare finishes.
 */
public class ActivityPublishhuhuan extends Activity  implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener {
	/**
	 * Request code for DateTimeActivity; onActivityResult tells it apart from the picture codes 1
	 * to 3 below.
	 */
	public static final int GET_DATE_TIME = 4;
	/**
	 * Gallery request code; onActivityResult treats its result the same way as SELECT_MY_CAMER, by
	 * reading the "imgpath" extra.
	 */
	int SELECT_PICTURE =1;
	/**
	 * Request code used only by getImageFromCamera.
	 */
	int SELECT_CAMER = 2;
	/**
	 * Request code for ActivityTakePic; its result carries the image path in the "imgpath" extra.
	 */
	int SELECT_MY_CAMER = 3;

	private LayoutInflater mInflater;
	private ImageView imageViewA;

	private ImageView imageViewB;
	private ImageView imageView_dizhi;
	private Button imageView_shijianb;
	private LinearLayout id_content;

	private ImageView mImg1,volume;

	Bitmap bmp;
	private View mPublishView,rcChat_popup;
	private RelativeLayout mReturnBt;
	private TextView mPubBt;
	private String mContent;
	/**
	 * Set to 1 in onCreate and to 1 or 2 by button2 and button3; it is only written and saved in
	 * the instance state, never read back.
	 */
	private int mType;
	private String mUsersn;
	
	private ImageView mReturnQy;//select区域
	private ListView mMessageListView;
	private EditText editText_b;
	private TextView t_xuxianmiaoshu;
	private TextView  t_name;
	/**
	 * Shared between the upload methods, mHandler and the adapter; rows are appended as pending,
	 * then updated or removed when the server replies.
	 */
	private ArrayList<Mymessagelist> mMessages=new ArrayList<Mymessagelist>();
	/**
	 * One description entry. zhuangtai is 0 while sending, 1 once confirmed and -1 while a delete
	 * is pending. huichuanid is the local sequence that matches an upload to its reply. detailid
	 * is the server id that delete uses. shichang is the voice length in milliseconds.
	 */
	private class Mymessagelist{
		//leixing: 1文字，2图片，3声音
		public int zhuangtai,leixing,huhuanid,detailid,huichuanid,shichang;
		public String text,sendtime,timelong="",username="";
	}
	/**
	 * One listener for most buttons on the screen, including the popup's buttons; the branches
	 * below pick the action by view id.
	 */
	private MyOnclick onclick=new MyOnclick();
	class MyOnclick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			int id=arg0.getId();
			// Opens the date-time picker; the result comes back under GET_DATE_TIME and fills
			// editText_shijian.
			if(id==R.id.imageView_shijianb){

				Intent it = new Intent(ActivityPublishhuhuan.this,DateTimeActivity.class);
				Bundle bd =new Bundle();
				bd.putString("biaoqian", "设置时间");
				bd.putString("flag","2");
				it.putExtras(bd);
				startActivityForResult(it,GET_DATE_TIME);
			}else
			 if(id==R.id.btn_xuqiu)	
		 {
			  // Title tab: selects it, highlights it and shows the title area instead of the
			  // description area, then moves focus and the keyboard to the title field.
			  btn_xuqiu.setSelected(true);
		        btn_miaoshu.setSelected(false);
		        btn_xuqiu.setTextColor(ActivityPublishhuhuan.this.getResources().getColor(R.color.menuitem_pressed_color));
		        btn_miaoshu.setTextColor(ActivityPublishhuhuan.this.getResources().getColor(R.color.btn_weixin_color));
		        
		        contain_xuqiu.setVisibility(View.VISIBLE);
				contain_miaoshu.setVisibility(View.GONE);
				 editText_gsmc.requestFocus();
				 OpenInput(getApplicationContext(),editText_gsmc);
		 }else
			 if(id==R.id.btn_miaoshu)	
		 {
			 // Description tab: clears the text input and forces text mode by hand (voice button
			 // hidden, mshengyin 0) without going through Shengyinqiehuan, so the keyboard opened
			 // at the end of this branch is not hidden again.
			 btn_xuqiu.setSelected(false);
		        btn_miaoshu.setSelected(true);
		        btn_miaoshu.setTextColor(ActivityPublishhuhuan.this.getResources().getColor(R.color.menuitem_pressed_color));
		        btn_xuqiu.setTextColor(ActivityPublishhuhuan.this.getResources().getColor(R.color.btn_weixin_color));
		       
		        contain_xuqiu.setVisibility(View.GONE);
				contain_miaoshu.setVisibility(View.VISIBLE);
				editText_b.setText("");
				editText_b.requestFocus();
				shengying_b.setVisibility(View.GONE);
				editText_b.setVisibility(View.VISIBLE);
				t_xuxianmiaoshu.setVisibility(View.VISIBLE);
				imageViewA.setImageResource(R.drawable.voice_ico);
				 mshengyin=0;
				OpenInput(getApplicationContext(),editText_b);
		 }else if(id==R.id.imageView_dizhi){//地址
			 
		 }else if(id==R.id.button2)	{
			mType = 1;
			scrollView1.setVisibility(View.VISIBLE);
			contain_xuqiu.setVisibility(View.VISIBLE);
		}
		else if(id==R.id.button3)	{
			// Same as button2 but also resets to text input through Shengyinqiehuan, which hides
			// the keyboard.
			mType = 2;
			scrollView1.setVisibility(View.VISIBLE);
			contain_xuqiu.setVisibility(View.VISIBLE);
			mshengyin=0;
			Shengyinqiehuan(0);
		}else if(id==R.id.imageViewA){//快捷条显示切换
			// Flips between text input (0) and hold-to-talk voice input (1).
			if(mshengyin==0){
				mshengyin=1;
				Shengyinqiehuan(mshengyin);
			}else{
				mshengyin=0;
				Shengyinqiehuan(mshengyin);
			}
		}else if(id==R.id.imageViewB){//发送按钮
			// The tag is kept by editText_b's text watcher: "0" while the field has text (send
			// mode), "1" while it is empty (attach-picture mode).
			if(imageViewB.getTag().toString().equals("0")){
				// Empty text is never sent; the field is cleared only after postDangemessage has
				// taken its contents.
				if(editText_b.getText().length()>=1){
					if(mMessageListView.getCount()>1){
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
					};
					postDangemessage(1,editText_b.getText().toString());
					editText_b.setText("");
				}
			}else{
				// Builds a full-screen popup of three choices. Its buttons share the onclick
				// listener, so each choice comes back through the pop_bt branches below.
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View menuView = inflater.inflate(R.layout.popup_set_mypictouming,null, true);
				RelativeLayout bt1 = (RelativeLayout)menuView.findViewById(R.id.pop_bt1);
				RelativeLayout bt2 = (RelativeLayout)menuView.findViewById(R.id.pop_bt2);
				RelativeLayout bt3 = (RelativeLayout)menuView.findViewById(R.id.pop_bt3);
				LinearLayout beijing_line=(LinearLayout)menuView.findViewById(R.id.beijing_line);
				bt1.setOnClickListener(onclick);
				bt2.setOnClickListener(onclick);
				bt3.setOnClickListener(onclick);
				// Alpha 220 of 255 leaves the popup background slightly see-through.
				beijing_line.getBackground().setAlpha(220);
				menuView.setFocusableInTouchMode(true);
				// A touch anywhere on the popup closes it. Returning false lets the touch still
				// reach the child buttons.
				menuView.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(mPopWnd!=null&&mPopWnd.isShowing()){
							mPopWnd.dismiss();
							mPopWnd=null;
						};
						return false;
					}
					
				});
				// While the popup is showing, any key, including back, only closes it and is
				// consumed.
				menuView.setOnKeyListener(new OnKeyListener(){

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(mPopWnd!=null&&mPopWnd.isShowing()){
							mPopWnd.dismiss();
							return true;
						}
						return false;
					}
					
				});
				// Focusable, so the popup receives the key events that the listener above handles.
				mPopWnd = new PopupWindow(menuView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
				mPopWnd.update();
				mPopWnd.showAtLocation(mPublishView, Gravity.CENTER, 0, 0);
				hideInput(getApplicationContext(), editText_b);
			}
		}else if(id==R.id.pop_bt2){

			// Scrolls to the last entry first, so the image added on return appears at the bottom
			// of the list.
			mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
			Intent it = new Intent(ActivityPublishhuhuan.this,AllphotoMain.class);
			startActivityForResult(it, SELECT_PICTURE);
			if(mPopWnd!=null)mPopWnd.dismiss();
		}else if(id==R.id.pop_bt1){
			// ActivityTakePic answers with SELECT_MY_CAMER, which onActivityResult uploads like a
			// gallery pick.
			mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
			getImageFromTakePic();
			if(mPopWnd!=null)mPopWnd.dismiss();
		}else if(id==R.id.pop_bt3){
			if(mPopWnd!=null)mPopWnd.dismiss();
		}else {
			// Any other view that uses this listener must carry an Integer tag; it becomes
			// mCurIndex before the picture-source dialog opens.
			mCurIndex = (Integer)arg0.getTag();
			showPhtoes();
		}
		}
	
	}
	/**
	 * Opens an image entry full screen; the image's url or path travels in the clicked view's tag,
	 * set by getView.
	 */
	class MyimageOnclick implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// For image rows the tag is the entry's text, which holds either the local file path
			// or the value the server returned.
			String url = (String) arg0.getTag();
			 Intent it=new Intent(ActivityPublishhuhuan.this,ActivityLookImg.class);//浏览原始的图片
			 Bundle bd=new Bundle();
			 bd.putString("url",url);
			 it.putExtras(bd);
				startActivity(it);
			  overridePendingTransition(R.anim.img_scale_in,R.anim.img_scale_out); 
		}}
	private MyimageOnclick imgonclick = new MyimageOnclick();
	/**
	 * Plays a voice entry. The clicked view's tag must be the row's ViewHolder, which getView sets
	 * for voice rows.
	 */
	class MyshengyinOnclick implements OnClickListener{

		@Override
		public void onClick(View v) {
			ViewHolder temp = (ViewHolder)v.getTag();
			if(temp.indexsy>=0){
				// indexsy is the row position from getView, used here to check that the entry
				// really is a voice clip.
				Mymessagelist bb = mMessages.get(temp.indexsy);
				if(bb.leixing==3){
					// Remembered so that the completion listener and the playback animation change
					// the icon of this row.
					holderPlaying=temp;
					String url = holderPlaying.urltporsy;
					try {
						holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing_f1);
						holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
						// reset brings the shared player back to idle from any state, so a new
						// clip can be loaded while another is playing or has finished.
						mPlayer.reset();
						mPlayer.setDataSource(url);
			            // Returns at once; onPrepared starts playback when the clip is ready.
			            mPlayer.prepareAsync();
			        } catch (IllegalArgumentException e) {
			            e.printStackTrace();
			        } catch (SecurityException e) {
			            e.printStackTrace();
			        } catch (IllegalStateException e) {
			            e.printStackTrace();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
				}
			}
		}}
	private MyshengyinOnclick shengyinonclick=new MyshengyinOnclick();
	 /**
	  * Row of the clip most recently tapped.
	  */
	 private ViewHolder holderPlaying = null;
	 /**
	  * Row whose playback animation was last started; onPrepared resets its icon when a different
	  * row starts playing.
	  */
	 private ViewHolder holderBofang = null;
	 private LinearLayout contain_xuqiu, contain_miaoshu,scrollView1,search_linear;//按钮区域1，2
	 private Button btn_xuqiu, btn_miaoshu,shengying_b;
	 int mCurIndex = 0;
	/**
	 * Incremented only by postWav; nothing in this class reads it.
	 */
	int  postImgIndex =0;
	int  mImgCount = 0;
	boolean   mIsPublish=false;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", mType);
		outState.putString("usersn", mUsersn);
		outState.putInt("imgcount", mImgCount);
		// mImgCount must stay at most 9, the length of mImgPaths, or this loop goes out of bounds.
		for(int i = 0;i<mImgCount;i++){
			String str = "img"+i;
			outState.putString(str, mImgPaths[i]);
		}
		outState.putString("content", mContent);
		outState.putInt("curindex", mCurIndex);
		outState.putInt("huhuanidmain", huhuanidmain);
	}

	/**
	 * Binds and wires every view of mPublishView. onCreate must inflate mPublishView first, and
	 * every other method here assumes this has run.
	 */
	private void setPublishView(){
		   setContentView(mPublishView);
		contain_xuqiu = (LinearLayout) findViewById(R.id.contain_xuqiu);
		contain_miaoshu = (LinearLayout) findViewById(R.id.contain_miaoshu);
		scrollView1 = (LinearLayout) findViewById(R.id.scrollView1);
		search_linear=(LinearLayout)findViewById(R.id.search_linear);
		id_content=(LinearLayout)findViewById(R.id.content);
		// Every recording goes to this one file and overwrites the last one, so stopRecord uploads
		// it right away.
		FileName = Environment.getExternalStorageDirectory().getAbsolutePath();
    	FileName += "/audiorecordtest.mp3";
    	btn_xuqiu = (Button) findViewById(R.id.btn_xuqiu);
    	btn_miaoshu = (Button) findViewById(R.id.btn_miaoshu);
    	btn_xuqiu.setOnClickListener(onclick);
    	btn_miaoshu.setOnClickListener(onclick);
    	//播放
    	  try {  
              // A single player is created here and reused for every clip through reset; onDestroy
              // releases it.
              mPlayer = new MediaPlayer();  
              mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
              mPlayer.setOnBufferingUpdateListener(this);  
              mPlayer.setOnPreparedListener(this);  
              // This anonymous listener is the one registered for completion, so the activity's
              // own onCompletion is not called by this player. It restores the idle icon and the
              // duration text of the row that was playing.
              mPlayer.setOnCompletionListener(new OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer arg0) {
					  if(holderPlaying!=null){
							holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing);
							holderPlaying.tv_chatcontent.setText(holderPlaying.timelong);
						}
				}});
          } catch (Exception e) { 
          	Log.e("mediaPlayer", "error", e);  
          } 
    	scrollView1.setVisibility(View.VISIBLE);
    	scrollView1.setVisibility(View.VISIBLE);
		contain_xuqiu.setVisibility(View.VISIBLE);
		contain_miaoshu.setVisibility(View.GONE);
		 editText_b = (EditText) findViewById(R.id.editText_b);
		 shengying_b = (Button) findViewById(R.id.shengying_b);
		 // A long press starts recording: isLongClick tells MyClickListener to stop it on release,
		 // startTime is taken once the recorder has started, and updateMicStatus begins polling
		 // the microphone level for the popup.
		 shengying_b.setOnLongClickListener(new OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					 flag="talk";
					 System.out.println("长按。。。。。。。。。。。");
					 mMessageListView.setVisibility(View.VISIBLE);
					 isLongClick = true;
		    	    	startRecord();
		    	    	startTime = System.currentTimeMillis();
		    	    	WindowManVoice.createVoiceView(rcChat_popup, getApplicationContext(), "window");
		    	    	 updateMicStatus();
					return true;
				}});
		 // MyClickListener returns false for every event, so the button still detects the long
		 // press above.
		 shengying_b.setOnTouchListener(new MyClickListener());
		t_xuxianmiaoshu = (TextView) findViewById(R.id.t_xuxianmiaoshu);
		imageViewA = (ImageView) findViewById(R.id.imageViewA);
		imageViewB = (ImageView) findViewById(R.id.imageViewB);
		imageView_dizhi = (ImageView) findViewById(R.id.imageView_dizhi);
		imageView_shijianb = (Button) findViewById(R.id.imageView_shijianb);
		imageView_shijianb.setOnClickListener(onclick);
		// Starts in attach-picture mode, matching the empty text field.
		imageViewB.setImageResource(R.drawable.photograph_ico);
		imageViewB.setTag("1");
		
		
		mMessageListView = (ListView)  findViewById(R.id.listView1);
		// The adapter reads mMessages itself, so each later notifyDataSetChanged shows the list's
		// current contents.
		mMessageListView.setAdapter(mAdapter);
		mAdapter.setData(mMessages);
		mMessageListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			}});

		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();
		editText_b.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Swaps imageViewB between the camera icon with tag "1" and the send icon with tag
				// "0"; onclick's imageViewB branch checks this tag.
				if(cs.length()<=0){
					
					imageViewB.setImageResource(R.drawable.photograph_ico);
					imageViewB.setTag("1");
				}else{
					 mMessageListView.setVisibility(View.VISIBLE);
					//快捷按钮状态变化
					imageViewB.setImageResource(R.drawable.btnsend);
					imageViewB.setTag("0");
				}
			}});
		
		editText_gsmc = (EditText) findViewById(R.id.editText_gsmc);
		editText_dizhi = (EditText) findViewById(R.id.editText_dizhi);
		editText_shijian = (EditText) findViewById(R.id.editText_shijian);
		
		// Fills the time field with the current time in getDate's unpadded format.
		editText_shijian.setText(getDate());
		editText_dizhi.setVisibility(View.VISIBLE);
		// Defaults the address to the user's current address kept in MySession.
		editText_dizhi.setText(MySession.getInstance().mUserCurCity.myadrress);
		mMapView = (MapView)findViewById(R.id.bmapView);
		

		
		imageViewA.setOnClickListener(onclick);
		imageViewB.setOnClickListener(onclick);
		imageView_dizhi.setOnClickListener(onclick);
		//地图显示在这

		
		mMap = mMapView.getMap();
		
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMap.setMyLocationEnabled(true);
		// Centres the map on the session's current city and drops a marker there.
		setmapInithua();
		// Gives the list a context menu with a single delete item.
		ItemOnLongClick1();
		//=======标题================
		mReturnBt = (RelativeLayout) findViewById(R.id.return_pub);
		t_name=(TextView) findViewById(R.id.t_name);
		
		// Leaving asks for confirmation once the title or any entry has changed; otherwise it
		// closes at once.
		mReturnBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(haschanged_boo){
					showmyeDialog();
				}else finish();
			}
		});
		mPubBt = (TextView)findViewById(R.id.button1);
		mPubBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Checks run in order: at least one entry, a non-empty title, then an address;
				// only the first failure is shown.
				if(mMessages.size()<1){
					Toast.makeText(getApplicationContext(), "描述不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(editText_gsmc.getText().toString().length()<1){
						Toast.makeText(getApplicationContext(), "需求标题不能为空", Toast.LENGTH_SHORT).show();
					}else{
						// An empty address is replaced by the session address. The coordinates are
						// then taken from the session in every case, since the two lines after
						// this block run regardless.
						if(editText_dizhi.getText().toString().length()<1){
							Toast.makeText(getApplicationContext(), "将用当前位置做发布地址", Toast.LENGTH_SHORT).show();
							editText_dizhi.setText(MySession.getInstance().mUserCurCity.myadrress);
							longtitude = MySession.getInstance().mUserCurCity.jindu;
							latitude = MySession.getInstance().mUserCurCity.weidu;
						}
						longtitude = MySession.getInstance().mUserCurCity.jindu;
						latitude = MySession.getInstance().mUserCurCity.weidu;
						
						 // publish shows its own toast and returns if the user is not logged in;
						 // the check after it keeps the progress dialog from opening in that case.
						 publish();
						 if(MySession.getInstance().usersn==null) return;
						 mProgressDialog = new ProgressDialog(ActivityPublishhuhuan.this);
						 mProgressDialog.setTitle("发布信息");
						 mProgressDialog.setMessage("正在发布请稍等");
						 mProgressDialog.show();
					}
				}
			}
		});
		//=======End标题================
		Shengyinqiehuan(0);
		
		editText_gsmc.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Any edit to the title counts as a change, including setText calls made in code.
				haschanged_boo=true;
			}});
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are inflated and wired before the intent extras are read. A failure anywhere in
		// this block is shown as a toast and does not stop onCreate.
		super.onCreate(savedInstanceState);
		try{
		mInflater = LayoutInflater.from(this);
		mPublishView = mInflater.inflate(R.layout.activity_publish_huhuan, null);
		// Popup shown while recording; volume is its level icon, which updateDisplay changes.
		rcChat_popup = mInflater.inflate(R.layout.voice_rcd_hint_window, null);
		volume = (ImageView) rcChat_popup.findViewById(R.id.volume);
		
		mCityId = MySession.getInstance().getCityInfo(this).id;
		setPublishView();
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		mType = 1;
		// huhuanid is 0 when the extra is missing, which opens a new post rather than editing one.
		mUsersn = bd.getString("usersn");
		huhuanidmain= bd.getInt("huhuanid");
		// A saved id wins over the intent's, so an id the server assigned during this session (see
		// the code 3 reply) survives a restart of the activity.
		if(savedInstanceState!=null) huhuanidmain = savedInstanceState.getInt("huhuanidmain", huhuanidmain);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		editText_b.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					 mMessageListView.setVisibility(View.VISIBLE);
				}
			}
		});
		editText_b.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}});
		editText_dizhi.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		editText_gsmc.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		editText_gsmc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}});
		editText_dizhi.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
			}});
		editText_gsmc.requestFocus();
		search_linear.setVisibility(View.VISIBLE);
		// The entry list stays hidden until the description field gets focus, text is typed or a
		// recording starts.
		mMessageListView.setVisibility(View.GONE);

		// A positive id means editing: the existing post is loaded through the code 2 reply and
		// the button reads "confirm" instead of "publish".
		if(huhuanidmain>0){
		mPubBt.setText("确定");
		postGetMyhuhuanbyid();
		t_name.setText("修改呼唤");
		}
		else{
			
			mPubBt.setText("发布");
			t_name.setText("我要呼唤");
		};
		// Opens the title tab. haschanged_boo is cleared afterwards so that nothing done during
		// setup counts as a user edit.
		btn_xuqiu.performClick();
		haschanged_boo=false;
	}
	/**
	 * Set by title edits and by every entry upload or delete; cleared after a post is loaded. The
	 * return button reads it.
	 */
	private Boolean haschanged_boo=false;
	private String flag;
	/**
	 * Loads an existing post and its entries; the reply arrives on mHandler as code 2. Like every
	 * request here, the envelope carries a timestamp id, a fixed caller and a signature of that
	 * id.
	 */
	void postGetMyhuhuanbyid(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("devicesn", MySession.getInstance().devicesn);
			data.put("huhuanid", huhuanidmain);
		
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/huhuanmessage/getByMainid", json, mHandler, 2);
	}
	/**
	 * Adds a pending image entry holding the local path and uploads the picture as base64 JPEG.
	 * The code 3 reply finds the entry again by huichuanid. The list is not refreshed here; the
	 * row shows the next time the adapter is notified.
	 */
	void postImage(String filenames){

		int     huichuanid= nextHuichuanid();
		Mymessagelist qy=new Mymessagelist();
		qy.zhuangtai=0;
		qy.leixing=2;
		qy.text=filenames;
		qy.huhuanid=huhuanidmain;
		qy.detailid=0;
		qy.huichuanid=huichuanid;
		qy.sendtime=getDate();
		qy.username= MySession.getInstance().username;
		mMessages.add(qy);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("huichuanid", huichuanid);
			data.put("huhuanidmain", huhuanidmain);
			// imageIndex carries the same value as huichuanid.
			data.put("imageIndex", huichuanid);
			// Scaled down and compressed by getImageStr before being encoded.
			data.put("imageData", getImageStr(filenames));
			data.put("imageSuffix", ".jpg");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		haschanged_boo=true;
		mPost.postData("/huhuanmessage/uploadImage", json, mHandler, 3);
	}
	/**
	 * Same flow as postImage for a recorded clip; shichang is its length in milliseconds as
	 * measured by stopRecord.
	 */
	void postWav(String filenames, int shichang){
		int     huichuanid= nextHuichuanid();
		Mymessagelist qy=new Mymessagelist();
		qy.zhuangtai=0;
		qy.leixing=3;
		qy.text=filenames;
		qy.huhuanid=huhuanidmain;
		qy.detailid=0;
		qy.shichang=shichang;
		qy.huichuanid=huichuanid;
		qy.sendtime=getDate();
		qy.username= MySession.getInstance().username;
		mMessages.add(qy);
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			
			data.put("usersn", MySession.getInstance().usersn);
			data.put("huichuanid", huichuanid);
			data.put("huhuanidmain", huhuanidmain);
			data.put("imageIndex", huichuanid);
			data.put("imageData", getWavStr(filenames));
			data.put("shichang", shichang);
			data.put("imageSuffix", ".mp3");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		haschanged_boo=true;
		mPost.postData("/huhuanmessage/uploadWav", json, mHandler, 3);
		postImgIndex++;
	}
	/**
	 * Shortens the address, then posts the title, address, coordinates and post id; the reply
	 * arrives on mHandler as code 1.
	 */
	void publish(){
		String addr = editText_dizhi.getText().toString();
		// Example: "中国广东省深圳市" loses its leading two characters to become "广东省深圳市"; "省" is then at
		// index 2, so everything up to it goes, leaving "深圳市". Each step shows the result in a
		// toast. A "省" at index 0 is kept.
		int ind = addr.indexOf("中国");
        if(ind==0){
        	addr = addr.substring(2);
        	Toast.makeText(getApplicationContext(), addr, Toast.LENGTH_SHORT).show();
        }
        ind = addr.indexOf("省");
        if(ind>0){
        	addr = addr.substring(ind+1,addr.length());
        	Toast.makeText(getApplicationContext(), addr, Toast.LENGTH_SHORT).show();
        }
		// The login check runs after trimming, so the toasts above can appear even when the user
		// is not logged in.
		if(MySession.getInstance().usersn==null){
		   	Toast.makeText(getApplicationContext(), "未登陆，请先登录", Toast.LENGTH_SHORT).show();
		   	return;
		}
		// Blocks a second publish while one is in flight. An error code, an unparsable reply or a
		// mismatched id clears the flag.
		if(mIsPublish){
			Toast.makeText(getApplicationContext(), "正在发布中，请稍等", Toast.LENGTH_SHORT).show();
		}else{
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				// The user id comes from the intent extra, while entry uploads use the session's
				// usersn.
				data.put("usersn", mUsersn);
				data.put("dataType", "1");
				data.put("content", editText_gsmc.getText().toString());
				data.put("address", addr);
				data.put("jindu", longtitude);
				data.put("weidu", latitude);
				// 0 for a new post; it becomes the server's id once any entry upload has been
				// acknowledged.
				data.put("huhuanid", huhuanidmain);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/huhuanmessage/publish", json, mHandler, 1);
			mIsPublish = true;
		}
	}
	/**
	 * Dialog choice 0 opens the gallery; any other choice opens ActivityTakePic. Both results are
	 * handled in onActivityResult.
	 */
	public void showPhtoes(){
		CharSequence[] items={"相册","相机"};
		new AlertDialog.Builder(this).setTitle("选择图片来源")
		.setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int which) {
				if(which==0){
					Intent it = new Intent(ActivityPublishhuhuan.this,AllphotoMain.class);
					startActivityForResult(it, SELECT_PICTURE);
				}else{
					getImageFromTakePic();
				}}}).create().show();	
	}
	/**
	 * "Yes" returns RESULT_CANCELED, hides the keyboard and closes the screen; "No" only closes
	 * the dialog.
	 */
	private void showmyeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在发布信息");
		builder.setMessage("是否真的放弃？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				setResult(RESULT_CANCELED);
				hideInput(getApplicationContext(), editText_b);
				finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void hideInput(Context context, View view){
		InputMethodManager inputMethodManager=
				(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	private void OpenInput(Context context, View view){
		InputMethodManager m=
				(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
		// hideInput.
		m.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * 0 means text input, 1 means the hold-to-talk button.
	 */
	private int mshengyin=0;
	/**
	 * Post id: 0 for a new post. It comes from the intent, the saved state or the mainid of a code
	 * 3 reply.
	 */
	private int huhuanidmain=0;
	private void Shengyinqiehuan(int shengyin){
		InputMethodManager imm;  
	    imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);  
	    // isActive with no arguments is true when any view is the input target; the keyboard is
	    // then hidden before the input mode changes.
	    boolean isOpen = imm.isActive();
	    if (isOpen) {
	    	hideInput(getApplicationContext(), editText_b);
	    }
		// Voice mode hides the text field and its hint and shows the hold-to-talk button; the
		// toggle icon then offers the keyboard instead.
		if(shengyin==1){
			//声音键
			shengying_b.setVisibility(View.VISIBLE);
			editText_b.setVisibility(View.GONE);
			t_xuxianmiaoshu.setVisibility(View.GONE);
			imageViewA.setImageResource(R.drawable.keyboard_ico);
		}
		else{
			shengying_b.setVisibility(View.GONE);
			editText_b.setVisibility(View.VISIBLE);
			t_xuxianmiaoshu.setVisibility(View.VISIBLE);
			
			imageViewA.setImageResource(R.drawable.voice_ico);
			
		}
	}

	/**
	 * ActivityTakePic returns the saved picture's path in the "imgpath" extra.
	 */
	protected void getImageFromTakePic(){
		Intent it =  new Intent(this, ActivityTakePic.class);
		startActivityForResult(it, SELECT_MY_CAMER);
		
	}
	/**
	 * Inserts an empty image row named after the current time so that the camera app writes its
	 * picture into that MediaStore entry.
	 */
	protected void getImageFromCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 SimpleDateFormat timeStampFormat=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		 String filename = timeStampFormat.format(new Date());
		 ContentValues values = new ContentValues();  
		 values.put(MediaStore.Images.Media.TITLE, filename);
		 photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
		  startActivityForResult(intent, SELECT_CAMER);
	}
	private Uri photoUri;
	/**
	 * Returns null when the file does not exist or decoding throws.
	 */
	private Bitmap getDiskBitmap(String pathString)  
    {  
        Bitmap bitmap = null;  
        try  
        {  
            File file = new File(pathString);  
            if(file.exists())  
            {  
                long l = file.length();
                bitmap = BitmapFactory.decodeFile(pathString);  
            }  
        } catch (Exception e)  
        {  
        }  
          
        return bitmap;  
    }
	/**
	 * Picks a whole-number shrink factor from the bounds read in the first pass. Example: a
	 * 3264×2448 image against 480 wide and 800 high gives a height ratio of round(3.06) = 3 and a
	 * width ratio of round(6.8) = 7; the smaller one, 3, is used. Images already within both
	 * limits get 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) { // 图片压缩
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
					final int heightRatio = Math.round((float) height / (float) reqHeight);
					final int widthRatio = Math.round((float) width / (float) reqWidth);
					inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
					} return inSampleSize; }
				/**
				 * Decodes in two passes: the first reads only the size, the second decodes pixels
				 * at the computed sample size, so the full image never has to be loaded into
				 * memory.
				 */
				public Bitmap getSmallBitmap(String filePath) {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, options);
					// Calculate
					options.inSampleSize = calculateInSampleSize(options,
					480, 800);
					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false; return BitmapFactory.decodeFile(filePath,
					options); }
	/**
	 * Written nowhere in this class; read only by onSaveInstanceState.
	 */
	private String[] mImgPaths = new String[9];
	/**
	 * Scales the picture with getSmallBitmap, encodes it as JPEG at quality 40 and returns the
	 * bytes as Base64 text for the JSON body.
	 */
	public String getImageStr(String filePath) {
		Bitmap bm = getSmallBitmap(filePath); //调用上面定义的方法获取小图
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG,40, baos); //可根据需求调整图片压缩质量及格式
		byte[] bytes = baos.toByteArray(); //转换为字节数组
		return Base64.encodeToString(bytes, Base64.DEFAULT); }

	
	/**
	 * Reads the whole file in 4096-byte chunks and returns it as Base64 text. Returns null if the
	 * file is missing or a read fails; in that case the stream is not closed.
	 */
	public String getWavStr(String filePath) {
		
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int n = 0;
            try {
				while (-1 != (n = is.read(buffer))) {
				        outputStream.write(buffer, 0, n);
				}
				is.close();
				return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			}
          
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
		return null; 
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored.
		if(resultCode==RESULT_OK){
		if(requestCode==GET_DATE_TIME){
			if(data !=null){
			 String mOrderDateTimeStr=data.getExtras().getString("datetime");
			// Keeps the first 16 characters, so the returned value must be at least that long.
			editText_shijian.setText(mOrderDateTimeStr.substring(0,16));
			}
		}else 
		if(requestCode==SELECT_MY_CAMER||requestCode==SELECT_PICTURE){
			if(data !=null){
		    	String imgpath = data.getExtras().getString("imgpath");
		        postImage(imgpath);
		    	
		    	}
		}
		}
	}
	
	private EditText editText_gsmc = null;
	private EditText editText_dizhi = null;
	private EditText editText_shijian = null;
	
	private BaiduMap mMap;
	private MapView mMapView = null;
	private LatLng point;
	BitmapDescriptor mBd;
	/**
	 * Filled from the session's jindu and weidu on publish and sent with it.
	 */
	double longtitude = 0;
	double latitude = 0;

	/**
	 * Clears the map and drops a fixed marker at the session city. It centres there, then animates
	 * a zoom to 16 and a recentre.
	 */
	private void setmapInithua() {
		//在地图上添加点
		mMap.clear();
		mBd = BitmapDescriptorFactory
				.fromResource(R.drawable.map91);	//添加位置图片
		//经度和纬度
		point = new LatLng(MySession.getInstance().mUserCurCity.weidu,MySession.getInstance().mUserCurCity.jindu);
		OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
		//在地图上添加Marker，并显示
		mMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mMap.setMapStatus(u);

		MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(16).build();
		MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		mMap.animateMapStatus(u1);
		mMap.animateMapStatus(u);
	}
	/**
	 * Highest huichuanid handed out so far.
	 */
	private int mHuichuanSeq = 0;
	/**
	 * Raises the counter to the largest id in mMessages, then adds one. Example: entries with 3
	 * and 7 and a counter at 5 give 8. This also avoids ids that the code 2 load numbered 1 to n.
	 */
	private int nextHuichuanid(){
		for(Mymessagelist m: mMessages){
			if(m.huichuanid>mHuichuanSeq) mHuichuanSeq=m.huichuanid;
		}
		return ++mHuichuanSeq;
	}
	/**
	 * Adds a pending entry of type leixin and posts it; the code 3 reply marks it confirmed.
	 * Unlike the image and voice uploads, it refreshes the list at once so the pending row
	 * appears.
	 */
	public void postDangemessage(int leixin, String messagetext){
		// Local sequence number, one above any number used so far, so it never repeats.
		int     huichuanid= nextHuichuanid();
		Mymessagelist qy=new Mymessagelist();
		qy.zhuangtai=0;
		qy.leixing=leixin;
		qy.text=messagetext;
		qy.huhuanid=huhuanidmain;
		qy.detailid=0;
		qy.huichuanid=huichuanid;
		qy.sendtime=getDate();
		qy.username= MySession.getInstance().username;
		mMessages.add(qy);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("huhuanid", huhuanidmain);
			data.put("huichuanid", huichuanid);
			data.put("messagetext", messagetext);
			data.put("leixin", leixin);
			json.put("data", data);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();
		haschanged_boo = true;
		mPost.postData("/huhuanmessage/postmessage", json, mHandler, 3);
	}
	//删除消息
	private void postDeletemessage(int index){
		// Out-of-range indexes do nothing. Otherwise the entry is marked -1, so its row shows the
		// deleting label until the code 4 reply removes it.
		if(mMessages.size()>0&&mMessages.size()-1>=index){
			
		Mymessagelist qy = mMessages.get(index);
		qy.zhuangtai=-1;
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("huhuanid", huhuanidmain);
			// The server's detailid is sent under the huichuanid key, and the code 4 reply is
			// matched against detailid.
			data.put("huichuanid", qy.detailid);
			data.put("messagetext", "");
			data.put("leixin", "1");
			json.put("data", data);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();
		haschanged_boo = true;
		mPost.postData("/huhuanmessage/deletemessage", json, mHandler, 4);}
	}
	int mMsgId;
	PopupWindow mPopWnd;
	/**
	 * True from the long press that starts recording until the finger lifts; it picks which branch
	 * of MyClickListener runs.
	 */
	boolean isLongClick=false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Publish reply: "data" is the id of the post.
			if(msg.what==1){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						mMsgId = obj.getInt("data");
                        // Publishing closes the screen only when the returned id equals
                        // huhuanidmain. Any other success id dismisses the progress dialog and
                        // allows another publish.
                        if(mMsgId==huhuanidmain){
						mProgressDialog.dismiss();
						setResult(RESULT_OK);
						finish();
                        }else{
						mIsPublish = false;
						mProgressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "发布信息参数有误", Toast.LENGTH_SHORT).show();
                        }
					}else{
						mIsPublish = false;
						mProgressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "发布信息参数有误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mIsPublish = false;
					mProgressDialog.dismiss();
				}
			}else if(msg.what==2){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONObject huhuanzhuti=(JSONObject)obj.get("data");
						 JSONObject mainhuhuan=huhuanzhuti.getJSONObject("huhuanmainb");
						 JSONArray bb=huhuanzhuti.getJSONArray("huhuandetails");
						 
						 mMessages.clear();
						 editText_gsmc.setText(mainhuhuan.getString("zhuti"));
						 // Keeps only the first 16 characters of the server time.
						 editText_shijian.setText(mainhuhuan.getString("shijian").substring(0, 16));
						 // The setText on the title above fires its watcher, which sets the flag;
						 // it is cleared here so a freshly loaded post does not count as changed.
						 haschanged_boo = false;
						 for(int i=0;i<bb.length();i++){
							 Mymessagelist qy=new Mymessagelist();
							JSONObject c =bb.getJSONObject(i);
							qy.zhuangtai=1;
							qy.leixing=c.getInt("miaoshutype");
							qy.text=c.getString("miaoshu");
							qy.huhuanid=huhuanidmain;
							qy.detailid=c.getInt("id");
							// Numbered 1, 2, 3 … in list order; nextHuichuanid continues above the
							// highest of these.
							qy.huichuanid=mMessages.size()+1;
							qy.shichang=c.getInt("shichang");
							qy.sendtime=c.getString("shijian");
							// Holds the replying user's numeric id as text, not a name.
							qy.username= String.valueOf(c.getInt("huifuuserid"));
							mMessages.add(qy);
						 }
						
						mAdapter.setData(mMessages);
						mAdapter.notifyDataSetChanged();
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==3){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONObject replyData=(JSONObject)obj.get("data");
						int huichuanid=replyData.getInt("huichuanidmsgid");
						Mymessagelist qy=new Mymessagelist();
						for(Mymessagelist qyS: mMessages){
							if(qyS.huichuanid==huichuanid){
								qy=qyS;
								qy.zhuangtai=1;
								// Adopting mainid means that later uploads and the final publish
								// refer to the post the server created for the first entry.
								huhuanidmain= replyData.getInt("mainid");
								qy.leixing=replyData.getInt("miaoshutype"); 
								qy.text=replyData.getString("miaoshu"); 
								qy.huhuanid=huhuanidmain; 
								qy.detailid=replyData.getInt("id"); 
								qy.zhuangtai=1; 
								break;
							}
						}
						mAdapter.setData(mMessages);
						mAdapter.notifyDataSetChanged();
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}else if(msg.what==4){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						JSONObject replyData=(JSONObject)obj.get("data");
						int huichuanid=replyData.getInt("huichuanidmsgid");
						for(Mymessagelist qyS: mMessages){
							if(qyS.detailid==huichuanid){
								mMessages.remove(qyS);
								break;	
							}
						}
						
						mAdapter.setData(mMessages);
						mAdapter.notifyDataSetChanged();
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
	};
	
	MyHttpPost mPost = new MyHttpPost();
	ProgressDialog mProgressDialog = null;
	private int mQuyuId = -1;
	/**
	 * Set from the session in onCreate.
	 */
	private int mCityId = -1;
	private QuyuListAdapter mAdapter = new QuyuListAdapter();
	/**
	 * Draws mMessages. Every call inflates a new row and ignores convertView, so each row gets a
	 * fresh ViewHolder and listeners.
	 */
	class QuyuListAdapter extends BaseAdapter{ 

		@Override  
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * Has no effect; the adapter always reads mMessages directly.
		 */
		public void setData(ArrayList<Mymessagelist> mMessagesCC){
		}
		@Override
		public int getCount() {
			// Reads mMessages directly, so changes to that list show after notifyDataSetChanged.
			return mMessages.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns null and 0, so nothing may rely on getItem or getItemId.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			MySession session = MySession.getInstance();
			String url="";
			if(session.mHeadImgUrl!=null&&session.mHeadImgUrl.length()>0&&!session.mHeadImgUrl.equals("null"))
				url = MySession.getInstance().mHeadImgUrl;
			
			View view = mInflater.inflate(R.layout.chatting_item_fabu, null);
			ViewHolder holder = new ViewHolder();
			view.setTag(holder);
			String sendtime="";
			sendtime=Distancecalcu.getDateBetweenLong(mMessages.get(position).sendtime);
			// The position is what long click and voice playback use to index mMessages. It holds
			// only until the list changes.
			holder.indexsy=position;
			holder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
			holder.tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
			holder.imageView_delete = (ImageView) view.findViewById(R.id.imageView_delete);
			holder.image_shengyin= (ImageView) view.findViewById(R.id.image_shengyin);
			
			// Reads the ViewHolder from the content view's tag, which each entry-type branch below
			// sets.
			holder.tv_chatcontent.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {
					ViewHolder v = (ViewHolder) arg0.getTag();
					int suoyin= v.indexsy;
					// Saved for onContextItemSelected, which uses it rather than the menu's adapter
					// position: the list's showContextMenu gives the row at its top.
					choosed_postion=suoyin;
					canshowMemu=true;
					mMessageListView.showContextMenu();
					return true;
				}});

			holder.imageView_delete.setVisibility(View.GONE);
			holder.tv_sendtime.setText(sendtime);

			// Text entry: only the text is shown.
			if(mMessages.get(position).leixing==1){
				holder.tv_chatcontent.setText(mMessages.get(position).text);
				holder.imageView_delete.setVisibility(View.GONE);
				holder.image_shengyin.setVisibility(View.GONE);
				holder.image_shengyin.setOnClickListener(null);
				holder.tv_chatcontent.setOnClickListener(null);
				holder.tv_chatcontent.setTag(holder);
			}else		if(mMessages.get(position).leixing==2){
				holder.tv_chatcontent.setText(mMessages.get(position).text);
				holder.tv_chatcontent.setVisibility(View.GONE);
				holder.imageView_delete.setVisibility(View.VISIBLE);
				holder.imageView_delete.setTag(mMessages.get(position).text);
				holder.imageView_delete.setOnClickListener(imgonclick);
				Picasso.with(ActivityPublishhuhuan.this).load(mMessages.get(position).text).into(holder.imageView_delete);
				holder.image_shengyin.setVisibility(View.GONE);
				holder.urltporsy = mMessages.get(position).text;
				holder.tv_chatcontent.setOnClickListener(null);
				holder.image_shengyin.setOnClickListener(null);
				holder.tv_chatcontent.setTag(holder);
			}else	if(mMessages.get(position).leixing==3){
				holder.tv_chatcontent.setText(mMessages.get(position).text);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				holder.imageView_delete.setVisibility(View.VISIBLE);
				holder.imageView_delete.setTag(mMessages.get(position).text);
				holder.imageView_delete.setOnClickListener(shengyinonclick);
				holder.imageView_delete.setImageResource(R.drawable.shengyin);
				holder.image_shengyin.setVisibility(View.VISIBLE);
				holder.image_shengyin.setOnClickListener(shengyinonclick);
				holder.imageView_delete.setVisibility(View.GONE);
				holder.tv_chatcontent.setOnClickListener(shengyinonclick);
				
				holder.urltporsy = mMessages.get(position).text;
				// Any failure while formatting the duration leaves the row without its holder
				// tags, so tapping it does not start playback.
				try{
				String timelong = Distancecalcu.GetTimeLong(mMessages.get(position).shichang,1);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				holder.timelong=timelong;
				holder.tv_chatcontent.setText(timelong);
				// Cached on the entry as well as the holder; the completion listener restores the
				// row text from the holder.
				mMessages.get(position).timelong = timelong;
				
				holder.image_shengyin.setTag(holder);
				holder.tv_chatcontent.setTag(holder);
				}catch(Exception e){}
				
				}
			// A pending or deleting status replaces the time label.
			if(mMessages.get(position).zhuangtai==0){
				holder.tv_sendtime.setText("正在发送");
				holder.tv_sendtime.setVisibility(View.VISIBLE);
				}else if(mMessages.get(position).zhuangtai<0){
					holder.tv_sendtime.setText("正在删除..");
				holder.tv_sendtime.setVisibility(View.VISIBLE);
				}
			
			view.setTag(holder);
			return view;
		}
	}
	/**
	 * Per-row view references plus the entry's position, media url and duration text, kept in the
	 * row's tags for the click listeners.
	 */
	public final class ViewHolder {
		TextView tv_chatcontent;//内容
		ImageView imageView_delete;
		ImageView  image_shengyin;
		TextView tv_sendtime;//用来做状态
		String timelong="";//播放时长
		String urltporsy="";//图片地址，声音地址
		int indexsy=0;//序号
	}
	private String FileName = null;
	private static final String LOG_TAG = "AudioRecordTest";
	private MediaRecorder mRecorder = null;

	private final Handler mHandler_luyin = new Handler();
	private MediaPlayer mPlayer = null;
	private final Handler mHandler_bofang = new Handler();
	private int bofangcnt = 0;
	/**
	 * Records from the microphone as MPEG-4 with AAC into FileName. If prepare fails, the recorder
	 * is released and nulled, so updateMicStatus and stopRecord then do nothing.
	 */
	public void startRecord() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFile(FileName);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}
        
    	mRecorder.start();
   
	}
	private long startTime;
	private long endTime;
	 /**
	  * Stops and releases the recorder and measures the clip from startTime. Example: 1900 ms
	  * gives (int)1900/1000 = 1, which is under 2, so only a "too short" toast appears; 2500 ms
	  * gives 2 and is uploaded with shichang 2500.
	  */
	 public void stopRecord() {
	    	if(mRecorder!=null){
	    		
	    		mRecorder.stop();
	    		endTime = System.currentTimeMillis();
	    		
	    		mRecorder.release();
	    		mRecorder = null;
	    		long shichang=endTime-startTime;
	    
                  if((int)(endTime-startTime)/1000<2){
	    			Toast.makeText(getApplicationContext(), "录音太短", Toast.LENGTH_SHORT).show();
	    		}else{
	    			postWav(FileName,(int)shichang);
	    		};
	    	}
	    }
		@Override
		public void onPrepared(MediaPlayer arg0) {
			if(arg0.equals(mPlayer)){
				mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
				if(holderBofang!=null&&holderBofang!=holderPlaying)
					holderBofang.image_shengyin.setImageResource(R.drawable.chatto_voice_playing);
				holderBofang=holderPlaying;
				bofangcnt=0;
				arg0.start();
				updateMicStatusBOfang();
			}
			leng_mplayer = arg0.getDuration();
			Log.e("mediaPlayer", "onPrepared");  
		}
	//播放
		@Override
		public void onCompletion(MediaPlayer arg0) {
			 Log.e("mediaPlayer", "onCompletion");  
		}
		@Override
		protected void onDestroy() {
			// Stops the playback animation before the player is released, so the timer never runs
			// against a released player.
			mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
			if(mPlayer!=null){
				mPlayer.release();
				mPlayer=null;
			}
			super.onDestroy();
		}
		private int leng_mplayer=0;
		@Override
		public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
			// Playback position as a percentage of the clip length, logged together with the
			// buffering percentage.
			double currentProgress=100.0*mPlayer.getCurrentPosition()/mPlayer.getDuration();   
	        Log.e(currentProgress+"% play", bufferingProgress + "% buffer");   
			
		}
		//删除
		private int choosed_postion=-1;
		private boolean canshowMemu=false;
		private void ItemOnLongClick1(){
			// The menu has one item, id 0, for deleting an entry.
			mMessageListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu arg0, View arg1, ContextMenuInfo arg2) {
						arg0.add(0, 0, 0, "删除");
						}
					});}
		@Override
		public boolean onContextItemSelected(MenuItem item) { 
			switch (item.getItemId()) { 
			
			case 0:
				AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				// A position saved by a long click wins; otherwise the menu's adapter position is
				// used. With neither, the item is not handled.
				if (itemInfo != null && choosed_postion < 0) {
					choosed_postion = itemInfo.position;
				} else if (choosed_postion < 0) {
					return false;
				}
				
					postDeletemessage(choosed_postion);
				
				//拿着ID删除
				canshowMemu=false;
				// Reset to -1 so the next menu cannot reuse this entry.
				choosed_postion=-1;
				return super.onContextItemSelected(item);
			default:
				return super.onContextItemSelected(item);
			}
		}
	/**
	 * Handles touches on the hold-to-talk button. While recording, lifting or cancelling stops the
	 * recording, uploads it and removes the popup; otherwise only the button label changes.
	 * Returning false keeps the long press detectable.
	 */
	class MyClickListener implements OnTouchListener {  
		  
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
       	 if(isLongClick){

       	 switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
         break;  
        case MotionEvent.ACTION_MOVE:  
            
         break;  
        // A cancelled gesture ends the recording the same way a lift does, so the recorder is
        // never left running.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:  
        	shengying_b.setText("按住 说话");
       		flag="listen";
       		System.out.println("抬起。。。。。。。。。。。。。。。。");
       		 stopRecord();
       		 isLongClick = false;
       		 WindowManVoice.removeVoiceView(rcChat_popup, getApplicationContext(), "window");
         break;  
		default:
			break;}  
       	 }else {
       		switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
            	shengying_b.setText("松开 结束");
           	 break;  
            case MotionEvent.ACTION_MOVE:  
                
             break;  
            case MotionEvent.ACTION_UP:  
            	shengying_b.setText("按住 说话");
       		 break;  
    		default:
    			break;
            }
       	 }
            return false;  
        }

		}
	
	/**
	 * Builds a year-month-day hour:minute:second text without zero padding; for example 9 h 5 min
	 * 3 s becomes "9:5:3".
	 */
	private String getDate(){
		Calendar c = Calendar.getInstance();
		String year =String.valueOf(c.get(Calendar.YEAR));
		String month =String.valueOf(c.get(Calendar.MONTH)+1);
		String day =String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour=String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins=String.valueOf(c.get(Calendar.MINUTE));
		String sec=String.valueOf(c.get(Calendar.SECOND));
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year+"-"+ month + "-"+ day +" "+hour+":"+mins+":"+sec);
		return sbBuffer.toString();
	}

	//录音音量与播放动画
	private final Runnable mUpdateMicStatusTimer = new Runnable() {  
	    public void run() {  
	        updateMicStatus();  
	    }  
	};
	/**
	 * Polling loop for the playback animation, cancelled in onPrepared and onDestroy.
	 */
	private final Runnable mUpdateMicStatusTimerBofang = new Runnable() {  
	    public void run() {  
	    	  updateMicStatusBOfang();
	    }  
		};
	

	/**
	 * bofangcnt is incremented before it is tested, so from 0 the frames run f1, f2, f3 and then
	 * wrap, one frame every SPACE ms (a full cycle in 300 ms). When playback stops, the idle icon
	 * is set and the loop stops.
	 */
	private void updateMicStatusBOfang() {
		if(mPlayer!=null){
			if(mPlayer.isPlaying()){
				 bofangcnt++;
				 if(bofangcnt==0||bofangcnt==1){
					holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing_f1);//声音变大1
				}else if(bofangcnt==2){
					holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing_f2);//声音变大2
				}else{
					holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing_f3);//声音变大3
					bofangcnt=0;
				}
        	mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang, SPACE);
			}else{
				holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing);//声音图标
				//动画结束
			}
		}else{
			//动画结束
			holderPlaying.image_shengyin.setImageResource(R.drawable.chatto_voice_playing);
		}
	}
	private void updateMicStatus() {
		if (mRecorder != null) {
				// getMaxAmplitude gives the peak since the previous call. Dividing by 2700 makes
				// the level steps: for example 13500 gives 5, which shows amp3, and 32767 gives
				// 12, which falls to the top icon.
				double ratio = (double)mRecorder.getMaxAmplitude()/2700;
				updateDisplay(ratio);
				mHandler_luyin.postDelayed(mUpdateMicStatusTimer, SPACE);
			}
	}
	
	/**
	 * Polling interval in milliseconds for both the recording level and the playback frames.
	 */
	private int SPACE=100;//间隔取样时间
	/**
	 * Truncates the ratio and maps each pair of levels to one icon: 0–1 amp1, 2–3 amp2, up to
	 * 10–11 amp6; anything higher shows amp7.
	 */
	private void updateDisplay(double signalEMA) {
		 switch ((int) signalEMA) {
		    case 0:
		    case 1:
		    	volume.setImageResource(R.drawable.amp1);
		    break;
		    case 2:
		    case 3:
		    	volume.setImageResource(R.drawable.amp2);

		    break;
		    case 4:
		    case 5:
		    	volume.setImageResource(R.drawable.amp3);
		    break;
		    case 6:
		    case 7:
		    	volume.setImageResource(R.drawable.amp4);
		    break;
		    case 8:
		    case 9:
		    	volume.setImageResource(R.drawable.amp5);
		    break;
		    case 10:
		    case 11:
		    	volume.setImageResource(R.drawable.amp6);
		    break;
		    default:
		    	volume.setImageResource(R.drawable.amp7);
		    break;  
		  }  
		}
}
