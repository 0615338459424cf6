/*
 * Lets a signed-in user compose a message of one of three types, with text and up to nine images,
 * and publish it to a chosen visibility region. onCreate inflates two layouts, shows the region
 * list first and requests the regions; picking a row switches to the compose layout. Publishing
 * runs as a chain on the shared mPost: the publish response returns a message id, then postImg
 * uploads one image at a time, and each successful response starts the next upload until an empty
 * slot or the ninth slot ends the chain with RESULT_OK. The image paths, the slot index, the type
 * and the text survive recreation through onSaveInstanceState.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.allphoto.AllphotoMain;
import com.synevel.config.CityQuyu;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.ImageUtil;
import com.raldevia.sevencar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublish extends Activity {
	private View mPublishView;
	private View mQuyuView;
	private ListView mQuyuListView;
	private ImageView mReturnQy;
	private Button mBuyBt;
	private Button mSellBt; 
	private Button mCryBt;
	private RelativeLayout mReturnBt;
	private Button mPubBt; 
	private TextView mHeadText;
	private EditText mEdt;
	private ImageView mImg1;
	private LayoutInflater mInflater;
	private String mTypeStr;
	/**
	 * Message type 1, 2 or 3; setPublishType maps it to the header text and to the dataType string
	 * sent in the publish request.
	 */
	private int mType;
	private String mUsersn;
	int mMsgId;
	Bitmap bmp ;
	/**
	 * Request codes for startActivityForResult; onActivityResult stores an image only for results
	 * from SELECT_PICTURE and SELECT_MY_CAMER.
	 */
	int SELECT_PICTURE = 1;
	int SELECT_CAMER = 2;
	int SELECT_MY_CAMER = 3;
	private Uri photoUri;
	private MyHttpPost mPost = new MyHttpPost();
	private ArrayList<CityQuyu> mCityQuyu = new ArrayList<CityQuyu>();
	private String mContent;
	private MyOnclick onclick = new MyOnclick();
	/**
	 * Nine parallel slots: mImgs holds the thumbnail views and mImgPaths the picked file paths,
	 * and a null path means an empty slot.
	 */
	private ImageView[]mImgs = new ImageView[9];
	private String[] mImgPaths = new String[9];
	/**
	 * Slot that the next picked image fills; it is set from the clicked view's tag and advanced in
	 * onActivityResult.
	 */
	int mCurIndex = 0;
	/**
	 * Index of the next image to upload in the postImg chain; it is reset to 0 when an upload
	 * fails.
	 */
	int postImgIndex = 0;
	int mImgCount = 0;
	/**
	 * Set once the publish request is posted and cleared on any failure, so a second tap while a
	 * request is running only shows a toast.
	 */
	boolean mIsPublish = false;
	ProgressDialog mProgressDialog = null;
	/**
	 * -1 leaves the field out of the publish request: mQuyuId -1 sends no regionId and mCityId -1
	 * sends no cityId.
	 */
	private int mQuyuId = -1;
	private int mCityId = -1;
	private QuyuListAdapter mAdapter = new QuyuListAdapter();
	/**
	 * Dispatches on the what code passed with each mPost.postData call: 1 for the publish
	 * response, 2 for an image upload and 3 for the region list. Every branch reads the body from
	 * the same mPost through getResponse and treats code 200000 as success.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						mMsgId = obj.getInt("data");
						// Every image upload needs the server's message id, so images are sent
						// only after this response arrives.
						if(mImgCount>0){
							postImg(mMsgId);
						}else{
							mProgressDialog.dismiss();
							setResult(RESULT_OK);
							 finish();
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
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					// A successful upload starts the next one; postImg itself ends the chain once
					// no images remain.
					if(obj.getString("code").equals("200000")){
						postImg(mMsgId);
					}else{
						mIsPublish = false;
						postImgIndex = 0;
						mProgressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mIsPublish = false;
					postImgIndex = 0;
					mProgressDialog.dismiss();
				}
				
			}else if(msg.what==3){
				JSONObject obj;
				try {
					obj = new JSONObject(mPost.getResponse());
					if(obj.getString("code").equals("200000")){
						// Rows 0 and 1 are synthetic entries placed ahead of the server regions.
						// Their ids of 0 are never sent, because the item click handler maps
						// positions 0 and 1 to -1 instead.
						JSONArray quyu = (JSONArray) obj.get("data");
						CityQuyu qy = new CityQuyu();
						qy.id = 0;
						qy.cityId = 0;
						qy.name = "全国可见";
						mCityQuyu.add(qy);
						CityQuyu qy1 = new CityQuyu();
						qy1.id = 0;
						qy1.cityId = 0;
						qy1.name = "本市可见";
						mCityQuyu.add(qy1);
						for(int i=0;i<quyu.length();i++){
							JSONObject tempjs = (JSONObject) quyu.get(i);
							CityQuyu qy2 = new CityQuyu();
							qy2.id = tempjs.getInt("id");
							qy2.cityId = tempjs.getInt("cityId");
							qy2.name = tempjs.getString("name");
							mCityQuyu.add(qy2);
						}
						mAdapter.notifyDataSetChanged();
					}else{
						// Without a region list the user goes straight to the compose layout,
						// keeping the session city and no region.
						Toast.makeText(getApplicationContext(), "获取区域失败", Toast.LENGTH_SHORT).show();
						setPublishView();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取区域失败", Toast.LENGTH_SHORT).show();
					setPublishView();
				}
				
			}
		}
	};
	private void setQuyuView() {
		setContentView(mQuyuView);
		mReturnQy = (ImageView) mQuyuView.findViewById(R.id.imageView1);
		mReturnQy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Leaving the region list ends the activity without setting a result.
				finish();
			}
			
		});
		mQuyuListView = (ListView) mQuyuView.findViewById(R.id.listView1);
		mQuyuListView.setAdapter(mAdapter);
		mQuyuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: position 0 clears both ids, so neither cityId nor regionId is sent.
				// Position 1 keeps the session city from onCreate and clears only the region.
				// Position 3 sends the id of the second region the server returned.
				if(position==0){
					mCityId = -1;
					mQuyuId = -1;
				}else if(position==1){
					mQuyuId = -1;
				}else{
					mQuyuId = mCityQuyu.get(position).id;
				}
				setPublishView();
			}
			
		});
	}
	/**
	 * Confirms before the draft is dropped: the positive button finishes with RESULT_CANCELED, and
	 * the negative button only closes the dialog.
	 */
	private void showmyeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在发布信息");	
		builder.setMessage("是否真的放弃？");	
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			} 

			
		}).setNegativeButton("否", new DialogInterface.OnClickListener() { 	
			public void onClick(DialogInterface dialog, int which) {	
			}
			
		}); 
		
		builder.show();

	}
	/**
	 * Slot 0 and the slot after each restored image get a click listener here. Later slots are
	 * enabled one by one in onActivityResult, so picked images stay contiguous from index 0.
	 */
	private void setPublishView() {
		setContentView(mPublishView);
		mBuyBt = (Button) findViewById(R.id.button2);
		mSellBt = (Button) findViewById(R.id.button3);
		mCryBt = (Button) findViewById(R.id.button4);
		mBuyBt.setOnClickListener(onclick);
		mSellBt.setOnClickListener(onclick);
		mCryBt.setOnClickListener(onclick);
		mImg1 = (ImageView) findViewById(R.id.imageView2);
		mReturnBt = (RelativeLayout) findViewById(R.id.return_pub);
		mReturnBt.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				showmyeDialog();
			}
			
		});
		mPubBt = (Button)findViewById(R.id.button1);
		mPubBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The dialog is created after publish() and only when mIsPublish is true, so a
				// missing login, which returns before the flag is set, shows no dialog.
				mContent = mEdt.getText().toString();
				if(mContent!=null){
					publish();
					if(mIsPublish){
						mProgressDialog = new ProgressDialog(ActivityPublish.this);
						mProgressDialog.setTitle("发布信息");
						mProgressDialog.setMessage("正在发布请稍等");
						mProgressDialog.show();
					}
				}
			}
			
		});
		mEdt = (EditText)findViewById(R.id.editText1);
		mEdt.clearFocus();
		mHeadText = (TextView)findViewById(R.id.name);
		mImgs[0] = (ImageView)findViewById(R.id.imageView2);
		mImgs[1] = (ImageView)findViewById(R.id.imageView3);
		mImgs[2] = (ImageView)findViewById(R.id.imageView4);
		mImgs[3] = (ImageView)findViewById(R.id.imageView5);
		mImgs[4] = (ImageView)findViewById(R.id.imageView6);
		mImgs[5] = (ImageView)findViewById(R.id.imageView7);
		mImgs[6] = (ImageView)findViewById(R.id.imageView8);
		mImgs[7] = (ImageView)findViewById(R.id.imageView9);
		mImgs[8] = (ImageView)findViewById(R.id.imageView10);
		// These tags are the slot indexes that MyOnclick reads back into mCurIndex.
		mImgs[0].setTag(0);
		mImgs[1].setTag(1);
		mImgs[2].setTag(2);
		mImgs[3].setTag(3);
		mImgs[4].setTag(4);
		mImgs[5].setTag(5);
		mImgs[6].setTag(6);
		mImgs[7].setTag(7);
		mImgs[8].setTag(8);
		mImgs[0].setOnClickListener(onclick);
		// Restores thumbnails after recreation and stops at the first empty path. Example: with
		// paths in slots 0 and 1, both slots show thumbnails, and slot 2 gets a listener and the
		// add icon.
		for(int i=0;i<mImgPaths.length&&mImgPaths[i]!=null;i++){
			mImgs[i].setImageBitmap(ImageUtil.getSmallBitmap(mImgPaths[i]));
			if(i<8){
				mImgs[i+1].setOnClickListener(onclick);
				mImgs[i+1].setImageResource(R.drawable.addgreen);
			}
		}
		// mContent holds text restored from saved state or read at the last publish tap.
		if(mContent!=null)
			mEdt.setText(mContent);
		setPublishType();
		// Types 2 and 3 are applied by simulating a click on their button, which also sets the
		// highlight on all three buttons; type 1 gets no simulated click.
		if(mType!=1)
			onclick.onClick(mType==2?mSellBt:mCryBt);
	}
	
	/**
	 * A type value other than 1, 2 or 3 leaves both the header and mTypeStr unchanged.
	 */
	private void setPublishType() {
		if(mType==1){
			mHeadText.setText("发布买信息");
			mTypeStr = "BUY";
		}else if(mType==2){
			mHeadText.setText("发布卖信息");
			mTypeStr = "SELL";
		}else if(mType==3){
			mHeadText.setText("发布呼唤信息");
			mTypeStr = "CHANGE";
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
        mPublishView = mInflater.inflate(R.layout.activity_publish, null);
        mQuyuView = mInflater.inflate(R.layout.activity_publish_quyu, null);
        // The session city is the default cityId for both the region request and the publish
        // request.
        mCityId = MySession.getInstance().getCityInfo(this).id;
        setQuyuView();
		Intent it = getIntent();
		Bundle bd = it.getExtras(); 
		// The type defaults to 1 unless saved state holds another value; the usersn extra from the
		// launching intent is the one sent with the publish request.
		mType = 1;
		mUsersn = bd.getString("usersn");
		if(savedInstanceState!=null){
			mType = savedInstanceState.getInt("type", 1);
			mContent = savedInstanceState.getString("content");
			mCurIndex = savedInstanceState.getInt("curindex");
			for(int i=0;i<mImgPaths.length;i++){
				mImgPaths[i] = savedInstanceState.getString("img"+i);
			}
		}
		// Region rows arrive in the handler's what-3 branch, which fills mCityQuyu and refreshes
		// the list that setQuyuView shows.
		postGetCityQuyu();
	}
	
	void postGetCityQuyu(){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			// Every request shares this envelope: a timestamp id, a fixed caller name, and a sign
			// that MySession derives from that id.
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(id));
			data.put("devicesn",MySession.getInstance().devicesn);
			data.put("cityId",mCityId);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/city/region", json, mHandler, 3);
	}
	void postImg(int msgid){
		// Ends the chain at the first empty slot or after slot 8, then reports success and
		// finishes; the last successful upload reaches this path too.
		if(postImgIndex>=9||mImgPaths[postImgIndex]==null){
			Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
			setResult(RESULT_OK);
			finish();
			return;
		}
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign",MySession.getSign(idd));
			data.put("messageId", msgid);
			// imageIndex is 1-based, so slot 0 is sent as 1.
			data.put("imageIndex", postImgIndex+1);
			data.put("imageData", getImageStr(mImgPaths[postImgIndex]));
			data.put("imageSuffix", ".jpg");
			json.put("data",data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/message/uploadImage", json, mHandler, 2);
		// Incremented after posting, so the next what-2 success uploads the following slot.
		postImgIndex++;
	}
	void publish(){
		// Login is checked on the session, but the usersn sent is the one taken from the launching
		// intent.
		if(MySession.getInstance().usersn==null){
			Toast.makeText(getApplicationContext(), "未登陆，请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mIsPublish){
			Toast.makeText(getApplicationContext(), "正在发布中，请稍等", Toast.LENGTH_SHORT).show();
		}else{
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign",MySession.getSign(idd));
				data.put("usersn", mUsersn);
				data.put("dataType", mTypeStr);
				data.put("content", mContent);
				// In org.json, putting a null value removes the key, so no address field is sent.
				data.put("address", null);
				if(mCityId!=-1)
					data.put("cityId",mCityId );
				if(mQuyuId!=-1)
					data.put("regionId",mQuyuId );
				// mImgCount is sent as imageSize, and the what-1 handler uses it to decide whether
				// uploads follow the publish response.
				mImgCount = 0;
				for(int i=0;i<9;i++){
					if(mImgPaths[i]!=null){
						mImgCount++;
					}
				}
				data.put("imageSize", mImgCount);
				json.put("data",data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/message/publish", json, mHandler, 1);
			mIsPublish = true;
		}
		
		
	}
	
	public void showPhtoes() {
		// Item 0 opens the in-app album picker and the other item opens ActivityTakePic;
		// onActivityResult reads the path each one returns from the imgpath extra.
		CharSequence[] items = { "相册","相机" };
		new AlertDialog.Builder(this).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){
							Intent it = new Intent(ActivityPublish.this,AllphotoMain.class);
							startActivityForResult(it, SELECT_PICTURE);
						}else{
							getImageFromTakePic();
						}
					  
					}
				}).create().show();
	}
	protected void getImageFromTakePic(){
		Intent it = new Intent(this,ActivityTakePic.class);
        startActivityForResult(it, SELECT_MY_CAMER);
	}
	/**
	 * Inserts an empty MediaStore image row titled with the current time and asks the camera app
	 * to write into it; the row's uri is kept in photoUri.
	 */
	protected void getImageFromCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, SELECT_CAMER);
	}
	
	/**
	 * Returns null when the file does not exist or decoding throws.
	 */
	private Bitmap getDiskBitmap(String pathString){
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if(file.exists()){
				
				file.length();
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Takes the smaller of the rounded height and width ratios. Example: an image 1920 wide and
	 * 2560 high, against 480 by 800, gives heightRatio round(3.2)=3 and widthRatio 4, so the
	 * result is 3. An image within both limits keeps 1. A very narrow, tall image can round one
	 * ratio to 0, which BitmapFactory treats as 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds set, only fills outWidth and
	 * outHeight, and the second decodes at the computed sample size.
	 */
	public Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	public String getImageStr(String filePath) {
		// 压缩到指定质量
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 40, then Base64 with flags 0, the DEFAULT mode, which wraps the output
		// into lines.
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return Base64.encodeToString(baos.toByteArray(),0);
	}
	 @Override 	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Image paths are stored under the keys "img0", "img1" and so on, one for each of the
		// nine slots.
		outState.putInt("type", mType);
		outState.putString("usersn", mUsersn);
		outState.putInt("imgcount", mImgCount);
		  for(int i=0;i<mImgPaths.length;i++){ 
			  String str = "img";
			  str+=i;
			  outState.putString(str, mImgPaths[i]);
		  }
		  // Prefers the live edit text so that unsent typing survives; mContent is used only if
		  // the compose layout was never bound.
		  outState.putString("content", mEdt!=null?mEdt.getText().toString():mContent);
		  outState.putInt("curindex", mCurIndex);
	}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == Activity.RESULT_OK){
				// Both picker activities return the chosen file's path in the imgpath extra. The
				// path is stored before the null view check, so it is kept even when the compose
				// layout is not bound yet.
				if((requestCode == this.SELECT_MY_CAMER||requestCode==this.SELECT_PICTURE)&&data!=null){
					Bundle ext = data.getExtras();
					String imgpath = ext.getString("imgpath");
					mImgPaths[mCurIndex] = imgpath;
					if(mImgs[mCurIndex]==null)
						return;
					mImgs[mCurIndex].setImageBitmap(ImageUtil.getSmallBitmap(imgpath));
					// Slot 8 is the last one. Only earlier slots with an empty next slot advance and
					// show the add icon on it, which also makes that slot clickable.
					if(mCurIndex<8&&mImgPaths[mCurIndex+1]==null){
						mCurIndex++;
						mImgs[mCurIndex].setOnClickListener(onclick);
						mImgs[mCurIndex].setImageResource(R.drawable.addgreen);
					}
				}
			}else{
				// Any result other than RESULT_OK, including a cancelled pick, shows the retry
				// toast.
				Toast.makeText(this,"请重新选择图片",Toast.LENGTH_SHORT).show();
			}
		}
	class MyOnclick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Any view other than the three type buttons is an image slot, and its Integer tag is
			// the slot index.
			int id = view.getId();
			if(id==R.id.button2){
				mType = 1;
				setPublishType();
				mBuyBt.setBackgroundResource(R.drawable.selbutton);
				mSellBt.setBackgroundResource(R.drawable.selbutton_white);
				mCryBt.setBackgroundResource(R.drawable.selbutton_white);
			}else if(id == R.id.button3){
				mType = 2;
				setPublishType();
				mSellBt.setBackgroundResource(R.drawable.selbutton);
				mBuyBt.setBackgroundResource(R.drawable.selbutton_white);
				mCryBt.setBackgroundResource(R.drawable.selbutton_white);
			}else if(id==R.id.button4){
				mType = 3;
				setPublishType();
				mCryBt.setBackgroundResource(R.drawable.selbutton);
				mSellBt.setBackgroundResource(R.drawable.selbutton_white);
				mBuyBt.setBackgroundResource(R.drawable.selbutton_white);
			}else{
				mCurIndex = (Integer) view.getTag();
				  showPhtoes();
			}
		}
		
	}
	/**
	 * Lists mCityQuyu by name; each row's TextView is kept in the row's tag, so reused rows skip
	 * findViewById.
	 */
	class QuyuListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCityQuyu.size();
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
			TextView tv;
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.city_item, null);
				tv = (TextView) convertView.findViewById(R.id.city_item_tv);
				convertView.setTag(tv);
			}else{
				tv = (TextView) convertView.getTag();
			}
			tv.setText(mCityQuyu.get(position).name);
			return convertView;
		}
		
		
	}
}
