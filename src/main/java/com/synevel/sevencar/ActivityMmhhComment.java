/*
 * Two MyHttpPost objects, one for the comment list and one for sending, are paired with message
 * codes 1 and 2 on mHandler. Each branch of mHandler reads the reply from the post object that was
 * given its code. The list request is issued from onCreate and again after every successful
 * comment. The activity result is set at start and reset whenever the count changes, so leaving by
 * any route reports the latest count. mIsSending keeps a second send from starting before the
 * first reply is handled.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;
import com.synevel.config.MySession;
import com.synevel.httputil.MyHttpPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a board post and its comments, and adds one. Its extras are msgid, imgurl, name, cmtnum,
 * zannum, content, createtime, imgcount and the image URLs under "0".."imgcount-1".
 * /message/commentList {usersn, messageId} gives data = [{id, content, pubUsername, avatarUrl, createTime}];
 * /message/comment {usersn, messageId, content, devicesn} gives data = {comments} (the post's new count).
 * Always returns RESULT_OK with extras msgid and cmtnum (the comment count now).
 */
public class ActivityMmhhComment extends Activity {

	private int mMsgId;
	private int mCmtNum;
	private TextView mCmtNumTv;
	private EditText mContentEt;
	private ProgressBar mProgress;
	private boolean mIsSending = false;
	private ArrayList<ItemData> mData = new ArrayList<ItemData>();
	private CommentAdapter mAdapter;
	private MyHttpPost mListPost = new MyHttpPost();
	private MyHttpPost mSendPost = new MyHttpPost();
	/**
	 * The handler is created on the activity's thread at construction, so both replies are handled
	 * on the UI thread, where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(mListPost.getResponse());
					// Only code 200000 counts as success; any other reply leaves the shown list as
					// it was.
					if (obj.getString("code").equals("200000")) {
						JSONArray ar = obj.getJSONArray("data");
						// The list is replaced, not appended to, so reloading after a send does
						// not duplicate rows.
						mData.clear();
						for (int i = 0; i < ar.length(); i++) {
							JSONObject o = ar.getJSONObject(i);
							ItemData dd = new ItemData();
							dd.name = o.getString("pubUsername");
							dd.content = o.getString("content");
							dd.imgurl = o.getString("avatarUrl");
							dd.createTime = o.getString("createTime");
							mData.add(dd);
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				// The send flag and spinner are reset before parsing, so even an unreadable reply
				// lets the user send again.
				mIsSending = false;
				mProgress.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(mSendPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						// The count is taken from the reply instead of incrementing the local
						// value.
						mCmtNum = obj.getJSONObject("data").getInt("comments");
						mCmtNumTv.setText("评论 " + mCmtNum);
						// Refreshes the returned extras so the caller sees the new count.
						setCommentResult();
						mContentEt.setText("");
						Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
						postGetComments();
					} else {
						Toast.makeText(getApplicationContext(), obj.optString("message", "评论失败"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mmhh_comment);
		Bundle bd = getIntent().getExtras();
		mMsgId = bd.getInt("msgid");
		mCmtNum = bd.getInt("cmtnum");
		// Because the result is set before any interaction, the return button or Back still report
		// RESULT_OK with the starting count.
		setCommentResult();
		((RelativeLayout) findViewById(R.id.return_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setHeadPic((ImageView) findViewById(R.id.mmhh_head_pic), bd.getString("imgurl"));
		((TextView) findViewById(R.id.mmhh_name_tv)).setText(bd.getString("name"));
		((TextView) findViewById(R.id.mmhh_content_tv)).setText(bd.getString("content"));
		((TextView) findViewById(R.id.textView2)).setText(bd.getString("createtime"));
		((TextView) findViewById(R.id.zan_tv)).setText("赞 " + bd.getInt("zannum"));
		mCmtNumTv = (TextView) findViewById(R.id.comment_num_tv);
		mCmtNumTv.setText("评论 " + mCmtNum);
		LinearLayout imgs = (LinearLayout) findViewById(R.id.imagesLinearLayout);
		// This is 80 dp in pixels: at density 2, each image is 160 px square with a 10 px right
		// margin.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		int imgcount = bd.getInt("imgcount");
		for (int i = 0; i < imgcount; i++) {
			String url = bd.getString(Integer.toString(i));
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A white placeholder keeps the slot sized while the image loads or when its URL is
			// missing.
			iv.setImageResource(R.color.white);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 16;
			imgs.addView(iv, lp);
			// Only URLs longer than one character are loaded; a missing or one-character extra
			// leaves the placeholder.
			if (url != null && url.length() > 1) {
				Picasso.with(this).load(url).into(iv);
			}
		}
		mAdapter = new CommentAdapter();
		((ListView) findViewById(R.id.listpinglun)).setAdapter(mAdapter);
		mContentEt = (EditText) findViewById(R.id.editText1);
		mProgress = (ProgressBar) findViewById(R.id.p_shuaxin_comment);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, the send stops and the login screen opens; the typed text stays
				// in the field.
				if (!MySession.getInstance().getIsLogin()) {
					Toast.makeText(getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
					startActivityForResult(new Intent(ActivityMmhhComment.this, LoginActivity.class), 1);
					return;
				}
				String content = mContentEt.getText().toString().trim();
				if (content.length() < 1) {
					Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// A tap while a send is pending is ignored.
				if (!mIsSending) {
					mIsSending = true;
					mProgress.setVisibility(View.VISIBLE);
					postComment(content);
				}
			}
		});
		postGetComments();
	}

	private void setCommentResult() {
		Intent it = new Intent();
		it.putExtra("msgid", mMsgId);
		it.putExtra("cmtnum", mCmtNum);
		setResult(RESULT_OK, it);
	}

	private void setHeadPic(ImageView iv, String url) {
		// getString on the board turns a JSON null into "null": no avatar.
		if (url == null || url.equals("null") || url.length() <= 1) {
			iv.setImageResource(R.drawable.my_headpic_default);
		} else {
			Picasso.with(this).load(url).into(iv);
		}
	}

	private JSONObject envelope(JSONObject data) throws JSONException {
		JSONObject json = new JSONObject();
		// The same timestamp goes into id and into the signature, so both are computed together
		// for each request.
		String idd = MySession.getTimeStamp();
		json.put("id", idd);
		json.put("caller", "UserAndroid");
		json.put("sign", MySession.getSign(idd));
		json.put("data", data);
		return json;
	}

	private void postGetComments() {
		JSONObject data = new JSONObject();
		JSONObject json;
		try {
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", mMsgId);
			json = envelope(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Passes code 1, which selects the branch of mHandler that reads mListPost's reply.
		mListPost.postData("/message/commentList", json, mHandler, 1);
	}

	private void postComment(String content) {
		JSONObject data = new JSONObject();
		JSONObject json;
		try {
			data.put("usersn", MySession.getInstance().usersn);
			data.put("messageId", mMsgId);
			data.put("content", content);
			data.put("devicesn", MySession.getInstance().devicesn);
			json = envelope(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Code 2 selects the branch that clears mIsSending.
		mSendPost.postData("/message/comment", json, mHandler, 2);
	}

	/**
	 * Holds one comment row; the comment id from the reply is not kept.
	 */
	static class ItemData {
		String name;
		String content;
		String imgurl;
		String createTime;
	}

	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused; every field is set again, so a reused row shows
			// no stale data.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMmhhComment.this).inflate(R.layout.mmhh_comment_item, parent, false);
			}
			ItemData dd = mData.get(position);
			setHeadPic((ImageView) convertView.findViewById(R.id.headpic), dd.imgurl);
			((TextView) convertView.findViewById(R.id.name)).setText(dd.name);
			((TextView) convertView.findViewById(R.id.content)).setText(dd.content);
			((TextView) convertView.findViewById(R.id.time)).setText(dd.createTime);
			return convertView;
		}
	}
}
