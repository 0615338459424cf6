/*
 * Shows one posted item on a screen with several tabs: its content, a two-party conversation with
 * text, image and voice messages, a price and order panel, and a star rating. onCreate binds the
 * views and parses the item JSON from the mainhuhuan extra into mainhuhuanDATA. It then loads the
 * conversation from the server through downloadMsg, and from a local SQLite table after the check
 * started by sysMsgGO. Each outgoing message is appended to mMessages as a sending row and posted
 * through a MyHttpPost. The reply arrives on mHandler under a what code, and that branch confirms,
 * removes or adds rows and refreshes the list. The recipient, the visible buttons and whose
 * picture fills the header are all chosen by comparing MySession's myuserid with the poster's
 * userid. One MediaPlayer plays every voice row, with holderPlaying naming the row whose icon
 * animates, and one MediaRecorder records each long press into a single file that is uploaded when
 * the finger lifts.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.config.WindowManVoice;
import com.synevel.database.DatabaseHelper;
import com.synevel.httputil.MyHttpPost;
import com.synevel.util.RoundImageView;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player callbacks so the activity itself can be registered on mPlayer.
 * setPublishView registers it only for buffering and prepared events; completion uses a separate
 * anonymous listener, so the onCompletion below only logs if registered elsewhere.
 */
public class ActivityPublishqiatan extends Activity implements MediaPlayer.OnBufferingUpdateListener, OnCompletionListener, MediaPlayer.OnPreparedListener {
	private static final String LOG_TAG = "AudioRecordTest";
	private Uri photoUri;
	/**
	 * Request code for the edit screen opened by btn_xiugai. An OK result from that screen closes
	 * this one in onActivityResult.
	 */
	private static final int REQUEST_ADD_PUBLISHHH = 88;
	private Button b_image_pingjia;
	private Button b_image_tijiao;
	private Button b_image_shuaxin;
	private TextView T_zhuangtai;
	private TextView T_zhuangtai_sm;
	private EditText ezhuangtai_sm;
	private EditText ezhuangtai_pj;
	private RelativeLayout R_pingjia;
	private ImageView image_pj1, image_pj2, image_pj3, image_pj4, image_pj5;
	private LinearLayout contain_xuqiu;
	private TextView comment_num_tvbHH_qiatan;
	private TextView comment_num_tvHH_liulan;
	private TextView xinshoushanglu;
	private TextView zan_tvHH_juli_juli;
	private RelativeLayout btn_xiugai, btn_shanchu;
	private TextView t_btn_xiugai, t_btn_shanchu;
	Bitmap bmp;
	private ImageView mImg1;
	private Button mPubBt;
	private RelativeLayout mReturnBt;

	private Button shengying_b;
	private TextView mHeadText;
	private ImageView imageViewA;
	private ImageView imageViewB;
	private EditText editText_b;
	private ListView listView1_neirong;
	private LinearLayout tupianxuanzhe; // 图片选择
	private ProgressBar p_shuaxin;
	private ProgressBar p_shuaxin_comment;
	private LinearLayout scrollView1;
	private LinearLayout scrollView1_jiaoyi;
	private LinearLayout scrollView1_pingjia;
	private LinearLayout scrollView1_neirong;
	private RelativeLayout btn_zhaopian;// 照片
	private RelativeLayout btn_paizhao;// 拍照

	private RelativeLayout btn_neirong;
	private RelativeLayout btn_qiatan;
	private RelativeLayout btn_jiaoyi;
	private RelativeLayout btn_pingjia;
	private TextView t_btn_neirong;
	private TextView t_btn_qiatan;
	private TextView t_btn_jiaoyi;
	private TextView t_btn_pingjia;
	private LinearLayout contain_miaoshu;
	private ListView mMessageListView;
	private ImageView jian_tou;
	private RoundImageView mmhh_head_pic;
	private TextView mmhh_name_tvmingzi;
	private ImageView mReturnQy;
	private RelativeLayout R_duifanghead;
	/**
	 * Request codes for picture sources. onActivityResult uploads the returned imgpath extra only
	 * for SELECT_PICTURE and SELECT_MY_CAMER.
	 */
	int SELECT_PICTURE = 1;
	int SELECT_CAMER = 2;
	int SELECT_MY_CAMER = 3;
	private LayoutInflater mInflater;
	/**
	 * Input mode toggled by imageViewA and applied by Shengyinqiehuan: 0 shows the text box, 1
	 * shows the hold-to-record button.
	 */
	private int mshengyin = 0;// 0 输入。1 为 按钮
	/**
	 * Id of the item under discussion. setMsgToobject sets it from the intent JSON, and each
	 * confirmed send replaces it with the reply's mainid; nearly every request carries it.
	 */
	private int huhuanidmain=0;
	/**
	 * what codes for mHandler. The other codes are literal: 1 publish, 3 confirm a send, 4 delete
	 * a row, 5 download, 6 status upload, 7 refresh price, 8 set price, 10 order, 11 rating.
	 */
	private static final int MESSAGE_REFRESH_IN = 9;
	private static final int MESSAGE_DELETEMAINID = 99;
	/**
	 * Holder of the voice row last clicked. onPrepared, the animation timer and the completion
	 * listener all change its icons, and updateMicStatusBOfang reads it without a null check, so
	 * it has to be set whenever mPlayer is playing.
	 */
	private ViewHolder holderPlaying = null;// 播放中的视图
	/**
	 * Conversation rows in display order. QuyuListAdapter reads this field directly, so changing
	 * it and calling notifyDataSetChanged is what updates the chat list.
	 */
	private ArrayList<Mymessagelist> mMessages = new ArrayList<Mymessagelist>();
	/**
	 * Content-tab rows, rebuilt by setmMessages_neirong and held by reference in mAdapter_neirong.
	 */
	private ArrayList<Mymessagelist> mMessages_neirong = new ArrayList<Mymessagelist>();

	// listener
	private MyOnclick onclick = new MyOnclick();
	private MyimageOnclick imgonclick = new MyimageOnclick();
	private MyshengyinOnclick shengyinonclick = new MyshengyinOnclick();
	/**
	 * One click handler for most buttons, dispatching on view id. A view with no matching id is
	 * taken as a picture slot: its Integer tag becomes mCurIndex before the source dialog opens,
	 * so such a view must carry an Integer tag.
	 */
	class MyOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imageViewA) {// A 是语音或文字
				if (mshengyin == 0) {// 0 输入。1 为 按钮
					mshengyin = 1;
					Shengyinqiehuan(mshengyin);
				} else {
					mshengyin = 0;
					Shengyinqiehuan(mshengyin);
				}
			} else if (id == R.id.imageViewB) {// 加好 --发送
				// The tag mirrors the face set by the TextWatcher: "0" while the box holds text
				// (send) and "1" while it is empty (toggle the picture panel).
				if (imageViewB.getTag().toString().equals("0")) {// 发送
					if (editText_b.getText().length() >= 1) {
						// postDangemessage copies the text into the new row before the box is
						// cleared, so clearing it afterwards loses nothing.
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount() - 1);
						postDangemessage(1, editText_b.getText().toString());
						editText_b.setText("");
					}
				} else {
					// With the picture panel open, a second tap closes it and brings the keyboard
					// back on the text box; otherwise it opens the panel with the keyboard hidden.
					hideInput(getApplicationContext(), editText_b);
					if (tupianxuanzhe.getVisibility() == View.VISIBLE) {
						tupianxuanzhe.setVisibility(View.GONE);
						editText_b.setText("");
						editText_b.requestFocus();
						OpenInput(getApplicationContext(), editText_b);
					} else {
						tupianxuanzhe.setVisibility(View.VISIBLE);
						hideInput(getApplicationContext(), editText_b);
					}
				}
			} else if (id == R.id.btn_zhaopian) {
				mMessageListView.smoothScrollToPosition(mMessageListView.getCount() - 1);
				// The picker reports its choice through the imgpath extra, which onActivityResult
				// uploads with postImage.
				Intent it = new Intent(ActivityPublishqiatan.this, AllphotoMain.class);
				startActivityForResult(it, SELECT_PICTURE);
			} else if (id == R.id.btn_paizhao) {
				mMessageListView.smoothScrollToPosition(mMessageListView.getCount() - 1);
				getImageFromTakePic();
			}else if (id == R.id.btn_neirong) {
				// The content rows are rebuilt on every click, and setmMessages_neirong clears the
				// list first, so repeated clicks don't duplicate them.
				qudiaohuikk(btn_neirong, scrollView1_neirong, t_btn_neirong);
				try {
					setmMessages_neirong();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}else if (id == R.id.btn_qiatan) {
				qudiaohuikk(btn_qiatan, scrollView1, t_btn_qiatan);
			}else if (id == R.id.btn_jiaoyi) {
				qudiaohuikk(btn_jiaoyi, scrollView1_jiaoyi, t_btn_jiaoyi);
			}else if (id == R.id.btn_pingjia) {
				qudiaohuikk(btn_pingjia, scrollView1_pingjia, t_btn_pingjia);
			}else if (id == R.id.jian_tou) {
				calltelephoe();
			}else if (id == R.id.b_image_shuaxin) {
				shuaxinDingdan();
			}else if (id == R.id.b_image_tijiao) {
				submitJiage();
			}else if (id == R.id.image_pj1) {
				setpingjiaZane(v);
			}else if (id == R.id.image_pj2) {
				setpingjiaZane(v);
			}else if (id == R.id.image_pj3) {
				setpingjiaZane(v);
			}else if (id == R.id.image_pj4) {
				setpingjiaZane(v);
			}else if (id == R.id.image_pj5) {
				setpingjiaZane(v);
			}else if (id == R.id.b_image_pingjia) {
				postPingjia();
			}else if (id == R.id.btn_xiugai) {
				// Opens the edit screen in mode 1 for this item; on an OK result this screen
				// finishes.
				Intent it=new Intent(ActivityPublishqiatan.this,ActivityPublishhuhuan.class);
				Bundle bd=new Bundle();
				bd.putInt("type", 1);
				bd.putInt("huhuanid", huhuanidmain);
				bd.putString("usersn", MySession.getInstance().usersn);
				it.putExtras(bd);
				startActivityForResult(it, REQUEST_ADD_PUBLISHHH);
			}else if (id == R.id.btn_shanchu) {
				showmyeDialogdelete();
			}else{
				// A ClassCastException or NullPointerException here means a view was wired to this
				// listener without an Integer tag.
				mCurIndex = (Integer) v.getTag();
				showPhtoes();
			}
		}
	}

	/**
	 * Chosen star count, 0 meaning none. postPingjia sends it as leixin.
	 */
	private int zan_int=0;
	/**
	 * Sets the rating from the tapped icon's tag, 1 to 5, lighting icons 1..n. Tapping the first
	 * icon while the rating is already 1 clears it to 0. For example, tapping icon 3 lights three
	 * icons; tapping icon 1 then gives 1, and tapping icon 1 again gives 0.
	 */
	void setpingjiaZane(View v){
		String tages = v.getTag().toString();
		int i=Integer.valueOf(tages);
		if (i == 1) {
			if (zan_int == 1) {
				zan_int = 0;
				image_pj1.setImageResource(R.drawable.zan_gray);
				image_pj2.setImageResource(R.drawable.zan_gray);
				image_pj3.setImageResource(R.drawable.zan_gray);
				image_pj4.setImageResource(R.drawable.zan_gray);
				image_pj5.setImageResource(R.drawable.zan_gray);
				return;
			}
		}
		// Every icon is reset to gray before the first i are lit, so lowering the rating also dims
		// the higher stars.
		zan_int=i;
		image_pj1.setImageResource(R.drawable.zan_gray);
		image_pj2.setImageResource(R.drawable.zan_gray);
		image_pj3.setImageResource(R.drawable.zan_gray);
		image_pj4.setImageResource(R.drawable.zan_gray);
		image_pj5.setImageResource(R.drawable.zan_gray);
		if (i == 1) {
			image_pj1.setImageResource(R.drawable.huhuandianzan);
		} else if(i == 2) {
			image_pj1.setImageResource(R.drawable.huhuandianzan);
			image_pj2.setImageResource(R.drawable.huhuandianzan);
		} else if(i == 3) {
			image_pj1.setImageResource(R.drawable.huhuandianzan);
			image_pj2.setImageResource(R.drawable.huhuandianzan);
			image_pj3.setImageResource(R.drawable.huhuandianzan);
		}else if(i == 4) {
			image_pj1.setImageResource(R.drawable.huhuandianzan);
			image_pj2.setImageResource(R.drawable.huhuandianzan);
			image_pj3.setImageResource(R.drawable.huhuandianzan);
			image_pj4.setImageResource(R.drawable.huhuandianzan);
		}else if(i == 5) {
			image_pj1.setImageResource(R.drawable.huhuandianzan);
			image_pj2.setImageResource(R.drawable.huhuandianzan);
			image_pj3.setImageResource(R.drawable.huhuandianzan);
			image_pj4.setImageResource(R.drawable.huhuandianzan);
			image_pj5.setImageResource(R.drawable.huhuandianzan);
		}
	}
	
	/**
	 * Opens the full-size viewer for an image row; getView stores the image address in the view's
	 * tag.
	 */
	class MyimageOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			Intent it = new Intent(ActivityPublishqiatan.this, ActivityLookImg.class);
			Bundle bd = new Bundle();
			bd.putString("url", url);
			it.putExtras(bd);
			startActivity(it);
			overridePendingTransition(R.anim.img_scale_in,
					R.anim.img_scale_out);
		}
	}
	/**
	 * Plays a voice row of mMessages. The clicked view's tag must be that row's ViewHolder.
	 */
	class MyshengyinOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			ViewHolder temp=(ViewHolder)v.getTag();
			// indexsy is the row's position, so the row is looked up again in mMessages to check
			// that it is a voice row before playing.
			if (temp.indexsy>=0) {
				Mymessagelist bb = mMessages.get(temp.indexsy);
				if (bb.leixing==3) {
					holderPlaying=temp;
					String url=holderPlaying.urltporsy;
					// A URL under ten characters is not played; holderPlaying is cleared so no
					// later callback animates this row.
					if (url.length()<10) {
						holderPlaying=null;
					}else{
					try {
						// Shows the first animation frame at once; onPrepared then starts the
						// frame timer.
						holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
						holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
						// reset() returns the shared player to idle so a new source can be set;
						// onPrepared starts playback once the clip is prepared.
						mPlayer.reset();
						mPlayer.setDataSource(url);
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
			}
		}
	}

	/**
	 * Return handling: clears the session's current item id, reports RESULT_CANCELED and closes at
	 * once, with no dialog.
	 */
	private void showmyeDialog() {
				MySession.getInstance().sessionidhuhuan = 0;
				setResult(RESULT_CANCELED);
				finish();
	}
	
	/**
	 * Hides the soft keyboard for the window that holds view.
	 */
	private void hideInput(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Switches the input row between the text box (0) and the hold-to-record button (1). The
	 * keyboard is hidden first if an input connection is active, and imageViewA is resized to 70
	 * or 80 pixels for each icon.
	 */
	private void Shengyinqiehuan(int shengyin) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument reports whether any view in this window holds the input
		// method.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			hideInput(getApplicationContext(), editText_b);
		}
		if (shengyin == 1) {
			shengying_b.setVisibility(View.VISIBLE);
			editText_b.setVisibility(View.GONE);
			imageViewA.setImageResource(R.drawable.zhuti2_ico);
			// 设置图片大小
			ViewGroup.LayoutParams lp = imageViewA.getLayoutParams();
			lp.width = 70;
			lp.height = 70;
			imageViewA.setLayoutParams(lp);

		} else {
			shengying_b.setVisibility(View.GONE);
			editText_b.setVisibility(View.VISIBLE);
			imageViewA.setImageResource(R.drawable.qiatanzhong_ico);
			// 设置图片大小
			ViewGroup.LayoutParams lp = imageViewA.getLayoutParams();
			lp.width = 80;
			lp.height = 80;
			imageViewA.setLayoutParams(lp);
		}

	}

	/**
	 * Set when a long press starts recording. MyClickListener reacts to the finger lifting only
	 * while this is true, so a plain tap never stops a recording.
	 */
	boolean isLongClick = false;
	/**
	 * Frame counter for the playback animation; updateMicStatusBOfang cycles it 1, 2, 3 and then
	 * back to 0.
	 */
	private int bofangcnt = 0;

	/**
	 * Binds every view, creates the shared MediaPlayer, wires the listeners and sets the initial
	 * visibility. It must run before setMsgToobject and the later onCreate steps, which write into
	 * these views.
	 */
	private void setPublishView() {
		T_zhuangtai = (TextView) findViewById(R.id.T_zhuangtai);
		T_zhuangtai_sm = (TextView) findViewById(R.id.T_zhuangtai_sm);
		b_image_shuaxin = (Button) findViewById(R.id.b_image_shuaxin);
		ezhuangtai_sm = (EditText) findViewById(R.id.ezhuangtai_sm);
		b_image_tijiao = (Button) findViewById(R.id.b_image_tijiao);
		ezhuangtai_pj = (EditText) findViewById(R.id.ezhuangtai_pj);
		b_image_pingjia = (Button) findViewById(R.id.b_image_pingjia);
		image_pj1 = (ImageView) findViewById(R.id.image_pj1);
		image_pj2 = (ImageView) findViewById(R.id.image_pj2);
		image_pj3 = (ImageView) findViewById(R.id.image_pj3);
		image_pj4 = (ImageView) findViewById(R.id.image_pj4);
		image_pj5 = (ImageView) findViewById(R.id.image_pj5);
		R_pingjia = (RelativeLayout) findViewById(R.id.R_pingjia);
		contain_xuqiu = (LinearLayout) findViewById(R.id.contain_xuqiu);
		scrollView1 = (LinearLayout) findViewById(R.id.scrollView1);
		scrollView1_neirong = (LinearLayout) findViewById(R.id.scrollView1_neirong);
		scrollView1_jiaoyi = (LinearLayout) findViewById(R.id.scrollView1_jiaoyi);
		scrollView1_pingjia = (LinearLayout) findViewById(R.id.scrollView1_pingjia);
		tupianxuanzhe = (LinearLayout) findViewById(R.id.tupianxuanzhe);
		tupianxuanzhe.setVisibility(View.GONE);
		// Every recording uses this one path, so each new recording overwrites the last; postWav
		// reads it right after stopRecord.
		FileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		FileName += "/audiorecordtest.wav";
		btn_zhaopian = (RelativeLayout) findViewById(R.id.btn_zhaopian);
		btn_paizhao = (RelativeLayout) findViewById(R.id.btn_paizhao);
		mmhh_head_pic = (RoundImageView) findViewById(R.id.mmhh_head_pic);
		mmhh_name_tvmingzi = (TextView) findViewById(R.id.mmhh_name_tvmingzi);
		xinshoushanglu = (TextView) findViewById(R.id.xinshoushanglu);

		jian_tou = (ImageView) findViewById(R.id.jian_tou);
		jian_tou.setOnClickListener(onclick);
		comment_num_tvbHH_qiatan = (TextView) findViewById(R.id.comment_num_tvbHH);
		comment_num_tvHH_liulan = (TextView) findViewById(R.id.comment_num_tvHH);
		zan_tvHH_juli_juli = (TextView) findViewById(R.id.zan_tvHH);
		// The player is created once and reused for every clip through reset(); onDestroy releases
		// it.
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频流
			// 监听缓冲情况和准备完毕事件
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnPreparedListener(this);
			// When a clip ends, the row's icon returns to the still frame (index 3) and its label
			// to the stored duration.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (holderPlaying != null) {
						holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
						holderPlaying.tv_chatcontent.setText(holderPlaying.timelong);
					}
				}
			});
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}

		// 初始化
		scrollView1.setVisibility(View.GONE);
		contain_xuqiu.setVisibility(View.VISIBLE);
		scrollView1.setVisibility(View.GONE);
		scrollView1_neirong.setVisibility(View.GONE);
		scrollView1_jiaoyi.setVisibility(View.GONE);
		scrollView1_pingjia.setVisibility(View.GONE);

		editText_b = (EditText) findViewById(R.id.editText_b);

		shengying_b = (Button) findViewById(R.id.shengying_b);
		// A long press starts recording, shows the volume popup and starts the amplitude polling
		// loop. startTime is stored so stopRecord can measure the length.
		shengying_b.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				flag = "talk";
				System.out.println("长按。。。。。。。。。。。");
				startTime = System.currentTimeMillis();
				isLongClick = true;
				startRecord();
				WindowManVoice.createVoiceView(rcChat_popup, getApplicationContext(), "window");
				updateMicStatus();
				return true;
			}

		});
		// The touch listener returns false, so the button still receives the events that
		// long-press detection needs.
		shengying_b.setOnTouchListener(new MyClickListener());

		imageViewA = (ImageView) findViewById(R.id.imageViewA);
		imageViewB = (ImageView) findViewById(R.id.imageViewB);

		// Starts in the empty-text state, a plus icon with tag "1", matching the empty box.
		imageViewB.setImageResource(R.drawable.jiahao_ico);
		imageViewB.setTag("1");

		p_shuaxin = (ProgressBar) findViewById(R.id.p_shuaxin);
		p_shuaxin_comment = (ProgressBar) findViewById(R.id.p_shuaxin_comment);

		mMessageListView = (ListView) findViewById(R.id.listView1);
		mMessageListView.setAdapter(mAdapter);
		mAdapter.setData(mMessages);
		listView1_neirong = (ListView) findViewById(R.id.listView1_neirong);
		listView1_neirong.setAdapter(mAdapter_neirong);
		// The content adapter keeps a reference to mMessages_neirong, so refilling that list
		// changes its rows without calling setData again.
		mAdapter_neirong.setData(mMessages_neirong, ActivityPublishqiatan.this);
		mMessageListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});

		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();

		// Any edit closes the picture panel and flips imageViewB between plus (tag "1") and send
		// (tag "0") as the text becomes empty or not.
		editText_b.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				tupianxuanzhe.setVisibility(View.GONE);
				if (cs.length() <= 0) {
					imageViewB.setImageResource(R.drawable.jiahao_ico);
					imageViewB.setTag("1");
				} else {
					imageViewB.setImageResource(R.drawable.fasong_ico);
					imageViewB.setTag("0");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		editText_gsmc = (EditText) findViewById(R.id.editText_gsmc);
		editText_dizhi = (EditText) findViewById(R.id.editText_dizhi);
		editText_dizhi.setVisibility(View.VISIBLE);
		// The address box starts with the current location's address from the session.
		editText_dizhi.setText(MySession.getInstance().mUserCurCity.myadrress);

		mMapView = (MapView) findViewById(R.id.bmapView);

		imageViewA.setOnClickListener(onclick);
		imageViewB.setOnClickListener(onclick);
		btn_zhaopian.setOnClickListener(onclick);
		btn_paizhao.setOnClickListener(onclick);
		// The map is initialised here and centred on the current location by setmapInithua.
		mMap = mMapView.getMap();
		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMap.setMyLocationEnabled(true);
		setmapInithua();
		ItemOnLongClick1();

		mReturnBt = (RelativeLayout) findViewById(R.id.return_pub);
		mReturnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showmyeDialog();
			}
		});
		mPubBt = (Button) findViewById(R.id.button1);
		// Publishing needs at least one row in mMessages and a title. An empty address falls back
		// to the current location's address and coordinates before publish() runs.
		mPubBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mMessages.size() < 1) {
					Toast.makeText(getApplicationContext(), "多多少少来点描述吧!", Toast.LENGTH_SHORT).show();
				} else if (editText_gsmc.getText().toString().length() < 1) {
					Toast.makeText(getApplicationContext(), "麻烦填上需求的标题咯！", Toast.LENGTH_SHORT).show();
				} else {
					if (editText_dizhi.getText().toString().length() < 1) {
						Toast.makeText(getApplicationContext(), "将用当前位置做发布地址", Toast.LENGTH_SHORT).show();
						editText_dizhi.setText(MySession.getInstance().mUserCurCity.myadrress);
						longtitude = MySession.getInstance().mUserCurCity.jindu;
						latitude = MySession.getInstance().mUserCurCity.weidu;
					}
					// publish() sets mIsPublish only when it sends, so false here means it
					// returned early because no user is logged in, and no progress dialog is
					// shown.
					publish();
					if (!mIsPublish) {
						return;
					}
					mProgressDialog = new ProgressDialog(ActivityPublishqiatan.this);
					mProgressDialog.setTitle("发布信息");
					mProgressDialog.setMessage("正在发布请稍等");
					mProgressDialog.show();
				}
			}
		});
		// Applies text mode now that both input views exist.
		Shengyinqiehuan(0);

		btn_neirong = (RelativeLayout) findViewById(R.id.btn_neirong);
		btn_qiatan = (RelativeLayout) findViewById(R.id.btn_qiatan);
		btn_jiaoyi = (RelativeLayout) findViewById(R.id.btn_jiaoyi);
		btn_pingjia = (RelativeLayout) findViewById(R.id.btn_pingjia);
		btn_xiugai = (RelativeLayout) findViewById(R.id.btn_xiugai);
		btn_shanchu = (RelativeLayout) findViewById(R.id.btn_shanchu);
		R_duifanghead=(RelativeLayout)findViewById(R.id.R_duifanghead);
		
		t_btn_neirong = (TextView) findViewById(R.id.t_btn_neirong);
		t_btn_qiatan = (TextView) findViewById(R.id.t_btn_qiatan);
		t_btn_jiaoyi = (TextView) findViewById(R.id.t_btn_jiaoyi);
		t_btn_pingjia = (TextView) findViewById(R.id.t_btn_pingjia);
		t_btn_xiugai = (TextView) findViewById(R.id.t_btn_xiugai);
		t_btn_shanchu = (TextView) findViewById(R.id.t_btn_shanchu);
		
		btn_neirong.setOnClickListener(onclick);
		btn_qiatan.setOnClickListener(onclick);
		btn_jiaoyi.setOnClickListener(onclick);
		btn_pingjia.setOnClickListener(onclick);
		btn_xiugai.setOnClickListener(onclick);
		btn_shanchu.setOnClickListener(onclick);
		
		b_image_shuaxin.setOnClickListener(onclick);
		b_image_tijiao.setOnClickListener(onclick);
		b_image_pingjia.setOnClickListener(onclick);
		image_pj1.setOnClickListener(onclick);
		image_pj2.setOnClickListener(onclick);
		image_pj3.setOnClickListener(onclick);
		image_pj4.setOnClickListener(onclick);
		image_pj5.setOnClickListener(onclick);
	}

	/**
	 * Order matters: views first, then the item JSON is parsed into mainhuhuanDATA, and only then
	 * the sync, price, tab and rating steps, since each reads mainhuhuanDATA. Any exception,
	 * including missing extras, stops setup where it happens and shows its message in a toast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_qiatan);
		try {
			mInflater = LayoutInflater.from(this);
			mCityId = MySession.getInstance().getCityInfo(this).id;
			setPublishView();
			// The recording popup is inflated once and handed to WindowManVoice on each long
			// press; volume inside it shows the input level.
			rcChat_popup = mInflater.inflate(R.layout.voice_rcd_hint_window, null);
			volume = (ImageView) rcChat_popup.findViewById(R.id.volume);
			Intent it = getIntent();
			Bundle bd = it.getExtras();
			mType = 1;
			mUsersn = bd.getString("usersn");
			String mainhuhuan=bd.getString("mainhuhuan");
			mainhuhuanobj=new JSONObject(mainhuhuan);
			setMsgToobject();
			sysMsgGO();
			SetJiaoyiform();
			// A missing or non-numeric dingjia leaves 0, which setDingjiaedit shows as not yet
			// priced.
			double dingjia=0;
			try {
				dingjia=mainhuhuanobj.getDouble("dingjia");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setDingjiaedit(dingjia,mainhuhuanobj.getInt("zhuangtai") );
			
			// Arms the delete menu only for rows sent by the current user. For other rows it
			// clears the selection, so the menu opens with no item.
			mMessageListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
					int userid = mMessages.get(position).huifuuserid;
					if (userid == MySession.getInstance().myuserid) {
						choosed_postion = position;
						canshowMemu = true;
						mMessageListView.showContextMenu();
					} else {
						choosed_postion = -1;
						canshowMemu = false;
					}
					return true;
				}
			});
			// Performing the click runs the same path as a tap: it highlights the content tab and
			// fills its rows.
			btn_neirong.performClick();
			// --初始化完毕
			downloadMsg();
			setPinlunview();
			SetBtnHiddenOrShow();
			
			// Focusing or tapping the text box shows the chat list and closes the picture panel.
			editText_b.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mMessageListView.setVisibility(View.VISIBLE);
						tupianxuanzhe.setVisibility(View.GONE);
					}
				}
			});
			
			editText_b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mMessageListView.setVisibility(View.VISIBLE);
					tupianxuanzhe.setVisibility(View.GONE);
				}
			});
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works out the other party (hisid) and the current user (myid) from who posted the item. It
	 * stores the item id in the session and starts a check through mPost2 that reports back with
	 * MESSAGE_REFRESH_IN, whose branch queries the local table with the same pair.
	 */
	void sysMsgGO(){// 先同步
		int hisid,myid;
		if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
			hisid=mainhuhuanDATA.useridb;
			myid=mainhuhuanDATA.userid;
		}else{
			hisid=mainhuhuanDATA.userid;
			myid=MySession.getInstance().myuserid;
		}
		// The return button, an OK result from the edit screen, a successful publish and a
		// successful delete each set this back to 0.
		MySession.getInstance().sessionidhuhuan=huhuanidmain;
		mPost2.postDataCheckMessage(this, "/qiatanmessage/downloadMsgthread", huhuanidmain, hisid, myid, mHandler, MESSAGE_REFRESH_IN);
	}
	
	/**
	 * Asks the server for the current price and state; reply what 7 passes them to setDingjiaedit.
	 */
	void shuaxinDingdan(){
		p_shuaxin.setVisibility(View.VISIBLE);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		// Every request shares this envelope: a timestamp id, the caller name and a sign computed
		// from that id, with the payload under data.
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usertype", MyConfig.APPTYPE);
			data.put("huhuanid", huhuanidmain);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost_shuaxin.postData("/qiatanmessage/shuaxinbymaindingdan", json, mHandler, 7);
	}
	
	/**
	 * Checks the price box, then either sets the price (poster) or orders at it (anyone else). The
	 * value must parse as a double in [0.001, 20000]: "12.5" passes, while "0" and "abc" are
	 * refused with a toast.
	 */
	void submitJiage(){
		if (ezhuangtai_sm.getText().length()<1) {
			Toast.makeText(getApplicationContext(), "定价不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			double temp;
			try{
				temp=Double.valueOf(ezhuangtai_sm.getText().toString());
			}
			catch(NumberFormatException e){
				Toast.makeText(getApplicationContext(), "请输入数字，不能有非法字符", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (temp<0.001||temp>20000) {
				Toast.makeText(getApplicationContext(), "金额不能过小，也不能过大", Toast.LENGTH_SHORT).show();
			}else{
				// The poster publishes the price with operation "d" (reply what 8); anyone else
				// places an order through postUserOrders (reply what 10).
				if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {// 向用户发布定价
					String caozuo="d";
					p_shuaxin.setVisibility(View.VISIBLE);
					JSONObject json = new JSONObject();
					JSONObject data = new JSONObject();
					String idd = MySession.getTimeStamp();
					try {
						json.put("id", idd);
						json.put("caller", "UserAndroid");
						json.put("sign", MySession.getSign(idd));
						data.put("usertype", MyConfig.APPTYPE);
						data.put("huhuanid", huhuanidmain);
						data.put("dingjia", temp);
						data.put("caozuo", caozuo);
						json.put("data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mPost_shuaxin.postData("/qiatanmessage/jiaoyitijiaoBycaozo", json, mHandler, 8);
				}else{// 向发布者提交订单
					postUserOrders(temp);
				}
			}
		}
	}
	
	/**
	 * Shows the price and state. Any price above 0.0001 counts as set; zhuangtai 3 shows the final
	 * label and hides the submit button. With no price, only the poster keeps the submit button.
	 */
	void setDingjiaedit(double dingjia,int zhuangtai){
		String dj=String.valueOf(dingjia);
		// Drops a trailing ".0" from the text form: 30.0 gives "30" and 100.0 gives "100", while
		// 12.5 and 10.05 stay unchanged because ".0" is not their last two characters.
		if (dj.lastIndexOf(".0")==dj.length()-2) {
			dj=dj.substring(0,dj.length()-2);
		}
		if (dingjia>0.0001) {
			if (zhuangtai==3) {
				T_zhuangtai_sm.setText("已成功交易");
				ezhuangtai_sm.setText(String.valueOf(dj));
				b_image_tijiao.setVisibility(View.GONE);
			}else{
				T_zhuangtai_sm.setText("已定价,等待交易");
				ezhuangtai_sm.setText(String.valueOf(dj));
				b_image_tijiao.setVisibility(View.VISIBLE);
			}
		}else{
			T_zhuangtai_sm.setText("还未定价");
			ezhuangtai_sm.setText("");
			if(MySession.getInstance().myuserid==mainhuhuanDATA.userid){
				b_image_tijiao.setVisibility(View.VISIBLE);
			}else{
				b_image_tijiao.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only the poster can edit the price box. The refresh button shows on both sides, and the
	 * submit button's label differs by side.
	 */
	void SetJiaoyiform(){
		if(MySession.getInstance().myuserid==mainhuhuanDATA.userid){
			b_image_shuaxin.setVisibility(View.VISIBLE);
			b_image_tijiao.setText("确定价格");
			ezhuangtai_sm.setEnabled(true);
		}else{
			b_image_shuaxin.setVisibility(View.VISIBLE);
			b_image_tijiao.setText("确定交易");
			ezhuangtai_sm.setEnabled(false);
		}
	}
	
	/**
	 * The poster gets edit and delete but not the other party's header; anyone else gets the
	 * reverse plus the negotiate tab.
	 */
	void SetBtnHiddenOrShow(){
		if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
			R_duifanghead.setVisibility(View.GONE);
			btn_xiugai.setVisibility(View.VISIBLE);
			btn_shanchu.setVisibility(View.VISIBLE);
			// The final setVisibility call below decides the result, so the poster ends with
			// btn_qiatan hidden whatever useridb holds.
			if (mainhuhuanDATA.useridb<1) {
				btn_qiatan.setVisibility(View.GONE);
			}else{
				btn_qiatan.setVisibility(View.VISIBLE);
			}
			btn_qiatan.setVisibility(View.GONE);
		}else{
			btn_xiugai.setVisibility(View.GONE);
			btn_shanchu.setVisibility(View.GONE);
			R_duifanghead.setVisibility(View.VISIBLE);
			btn_qiatan.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the content tab: a subject row, an address row, then one row per huhuandetails
	 * entry typed by miaoshutype. Only the first detail row carries a label; later ones get spaces
	 * so they line up under it. A null shichang becomes 0.
	 */
	void setmMessages_neirong() throws JSONException {
		mMessages_neirong.clear();
		Mymessagelist qy = new Mymessagelist();
		qy.zhuangtai = 1;
		qy.leixing = 1;
		qy.text =mainhuhuanDATA.zhuti;
		qy.huhuanid =  mainhuhuanDATA.id;
		qy.detailid =0;
		qy.huichuanid =mainhuhuanDATA.id;
		qy.logo_int = R.drawable.zhuti2_ico;
		qy.fieldname = "主题:";
		mMessages_neirong.add(qy);
		
		Mymessagelist qy1 = new Mymessagelist();
		qy1.zhuangtai = 1;
		qy1.leixing = 1;
		qy1.text =mainhuhuanDATA.dizhi;
		qy1.huhuanid =  mainhuhuanDATA.id;
		qy1.detailid =1;
		qy1.logo_int =R.drawable.diwei_dingwen;
		qy1.fieldname = "地址:";
		qy1.huichuanid =mainhuhuanDATA.id;
		mMessages_neirong.add(qy1);
		
		JSONArray subarray=mainhuhuanobj.getJSONArray("huhuandetails");
		for (int m = 0; m < subarray.length(); m++) {
			JSONObject bb = subarray.getJSONObject(m);
			Mymessagelist qy2 = new Mymessagelist();
			qy2.zhuangtai = 1;
			// miaoshutype arrives as a string; a non-numeric value throws NumberFormatException,
			// which onCreate's catch-all turns into a toast.
			qy2.leixing = Integer.valueOf(bb.getString("miaoshutype"));
			qy2.text =bb.getString("miaoshu");
			qy2.huhuanid =  mainhuhuanDATA.id;
			if (!bb.isNull("shichang")) {
				qy2.shichang = bb.getInt("shichang");
			}else{
				qy2.shichang=0;
			}
			qy2.detailid =1;
			qy2.huichuanid = mainhuhuanDATA.id;
			if (m==0) {
				qy2.fieldname = "详细:";
			}else{
				qy2.fieldname = "     ";
			}
			mMessages_neirong.add(qy2);
		}
		mAdapter_neirong.notifyDataSetChanged();
		listView1_neirong.smoothScrollToPosition(listView1_neirong.getCount() - 1);
	}

	/**
	 * Flat copy of the item JSON filled by setMsgToobject. The b-suffixed fields describe the
	 * second party and hold "" or 0 when the JSON has null there.
	 */
	private static class ItemDatamain {
		String[] mMiaoshuArray;
		String[] mImageArray;
		String[] mShengyinArray;
		int id;
		String serialstr;
		String type;//状态
		int zanNum;
		String zanStr;
		int cmtNum;
		String commentNum;
		int qiatan;
		String qiatanStr;
		String imgurl;// 头像
		String name; // 发布者
		String content;// 内容
		double jindu;
		double weidu;
		int userid;
		String lvdengji;
		String dianhua;
		String zhuti;
		int imgCount;
		String dizhi;
		String createTime;
		String usertype;
		String imgurlb;// 对方头像
		String nameb; // 对方名字
		String lvdengjib;
		String dianhuab;
		int useridb;
		String usertypeb;
	}

	// 拼主贴内容
	private JSONObject mainhuhuanobj = null;
	private JSONObject huhuanComment = null;
	private ItemDatamain mainhuhuanDATA = null;
	private boolean downloadmsg=false;
	/**
	 * Copies mainhuhuanobj into mainhuhuanDATA and sets huhuanidmain. It splits the details by
	 * type, fills the header with the other party's picture, name and level (the poster sees the
	 * second party, anyone else sees the poster) and shows the distance. A missing required key
	 * throws JSONException, which stops onCreate's setup.
	 */
	void setMsgToobject() throws JSONException{
		mainhuhuanDATA=new ItemDatamain();
		mainhuhuanDATA.id=mainhuhuanobj.getInt("id");
		mainhuhuanDATA.type=mainhuhuanobj.getString("zhuangtai");
		mainhuhuanDATA.usertype=mainhuhuanobj.getString("usertype");
		mainhuhuanDATA.usertypeb=mainhuhuanobj.getString("mainusertyped");
		// The state code becomes a label; any value other than "1" or "2" gets the third label.
		if (mainhuhuanDATA.type.equals("1")) {
			mainhuhuanDATA.type="【发布中】";
		}else if (mainhuhuanDATA.type.equals("2")) {
			mainhuhuanDATA.type="【洽谈中】";
		}else{
			mainhuhuanDATA.type="【交易成功】";
		}
		huhuanidmain=mainhuhuanDATA.id;
		mainhuhuanDATA.serialstr="";
		JSONArray subarray=mainhuhuanobj.getJSONArray("huhuandetails");
		mainhuhuanDATA.zhuti=mainhuhuanobj.getString("zhuti");
		mainhuhuanDATA.dizhi=mainhuhuanobj.getString("dizhi");
		mainhuhuanDATA.userid=mainhuhuanobj.getInt("userid");
		mainhuhuanDATA.dianhua=mainhuhuanobj.getString("dianhua");
		mainhuhuanDATA.lvdengji=mainhuhuanobj.getString("lvdengji");
		mainhuhuanDATA.imgurl=mainhuhuanobj.getString("headerpic");
		mainhuhuanDATA.name=mainhuhuanobj.getString("pubusername");
		// The second-party keys may be null in the JSON, so each gets an empty default instead of
		// throwing.
		if (mainhuhuanobj.isNull("useridd")) {
			mainhuhuanDATA.useridb=0;
		}else{
			mainhuhuanDATA.useridb=mainhuhuanobj.getInt("useridd");
		}
		if (mainhuhuanobj.isNull("dianhuad")) {
			mainhuhuanDATA.dianhuab="";
		}else{
			mainhuhuanDATA.dianhuab=mainhuhuanobj.getString("dianhuad");	
		}
		if (mainhuhuanobj.isNull("lvdengjid")) {
			mainhuhuanDATA.lvdengjib="";	
		}else{
			mainhuhuanDATA.lvdengjib=mainhuhuanobj.getString("lvdengjid");	
		}
		if (mainhuhuanobj.isNull("headerpicd")) {
			mainhuhuanDATA.imgurlb="";
		}else{
			mainhuhuanDATA.imgurlb=mainhuhuanobj.getString("headerpicd");	
		}
		if (mainhuhuanobj.isNull("pubusernamed")) {
			mainhuhuanDATA.nameb="";
		}else{
			mainhuhuanDATA.nameb=mainhuhuanobj.getString("pubusernamed");
		}
		
		mainhuhuanDATA.createTime=mainhuhuanobj.getString("shijian");
		
		mainhuhuanDATA.cmtNum=mainhuhuanobj.getInt("liulan");
		mainhuhuanDATA.commentNum=Integer.toString(mainhuhuanDATA.cmtNum);
		
		mainhuhuanDATA.qiatan=mainhuhuanobj.getInt("qiatan");
		mainhuhuanDATA.qiatanStr=Integer.toString(mainhuhuanDATA.qiatan);
				
		mainhuhuanDATA.jindu=mainhuhuanobj.getDouble("jindu");
		mainhuhuanDATA.weidu=mainhuhuanobj.getDouble("weidu");
		List<String> lista = new ArrayList<String>();
		List<String> listb = new ArrayList<String>();
		List<String> listc = new ArrayList<String>();
		String comment = "";
		// Text details are joined with newlines into content; image and voice entries go to their
		// own arrays, and other types are dropped.
		for (int m = 0; m < subarray.length(); m++) {
			JSONObject bb = subarray.getJSONObject(m);
			if (bb.getString("miaoshutype").equals("1")) {
				lista.add(bb.getString("miaoshu"));
				if (!comment.equals("")) {
					comment += "\n" + bb.getString("miaoshu");
				} else {
					comment += bb.getString("miaoshu");
				}
			} else if (bb.getString("miaoshutype").equals("2")) {
				listb.add(bb.getString("miaoshu"));
			} else if (bb.getString("miaoshutype").equals("3")) {
				listc.add(bb.getString("miaoshu"));
			}
		}
		int size = lista.size();
		mainhuhuanDATA.mMiaoshuArray = lista.toArray(new String[size]);

		int sizeb = listb.size();
		mainhuhuanDATA.mImageArray = listb.toArray(new String[sizeb]);

		int sizec = listc.size();
		mainhuhuanDATA.mShengyinArray = listc.toArray(new String[sizec]);

		mainhuhuanDATA.imgCount = sizeb;
		mainhuhuanDATA.content = comment;
		mainhuhuanDATA.zanNum=mainhuhuanobj.getInt("dianzan");
		mainhuhuanDATA.zanStr=Integer.toString(mainhuhuanDATA.zanNum);
		// Empty image or voice arrays are stored as null, not as zero-length arrays.
		if (sizeb<= 0) {
			mainhuhuanDATA.mImageArray=null;
		}
		if (sizec<=0) {
			mainhuhuanDATA.mShengyinArray=null;
		}
		if (MySession.getInstance().myuserid != mainhuhuanDATA.userid) {
			// A head URL is used only when it is non-empty and not the text "null"; otherwise the
			// default picture shows.
			if (mainhuhuanDATA.imgurl != null && (!mainhuhuanDATA.imgurl.isEmpty())&& (!mainhuhuanDATA.imgurl.equals("null")) && mainhuhuanDATA.imgurl.length()>=1) {
				Picasso.with(this).load(mainhuhuanDATA.imgurl).into(mmhh_head_pic);
			} else {
				mmhh_head_pic.setImageResource(R.drawable.t123test);
			}
			mmhh_name_tvmingzi.setText(mainhuhuanDATA.name);
			xinshoushanglu.setText(mainhuhuanDATA.lvdengji);
		}else{
			if (mainhuhuanDATA.imgurlb != null && (!mainhuhuanDATA.imgurlb.isEmpty())&& (!mainhuhuanDATA.imgurlb.equals("null")) && mainhuhuanDATA.imgurlb.length()>=1) {
				Picasso.with(this).load(mainhuhuanDATA.imgurlb).into(mmhh_head_pic);
			} else {
				mmhh_head_pic.setImageResource(R.drawable.t123test);
			}
			mmhh_name_tvmingzi.setText(mainhuhuanDATA.nameb);
			xinshoushanglu.setText(mainhuhuanDATA.lvdengjib);
		}
		comment_num_tvbHH_qiatan.setText(mainhuhuanDATA.qiatanStr);
		comment_num_tvHH_liulan.setText(mainhuhuanDATA.commentNum);
		comment_num_tvbHH_qiatan.setText(mainhuhuanDATA.qiatanStr);
		
		// Distance from the item to the current location, rounded half-up to whole meters. From
		// 1000 meters up it shows in Km, again rounded to a whole number: 842.3 shows as "842.0"
		// with the meter suffix, and 2345 as "2.0Km".
		double juli = Distancecalcu.getDistance(mainhuhuanDATA.jindu, mainhuhuanDATA.weidu,
				MySession.getInstance().getMyCurCity().jindu, MySession.getInstance().getMyCurCity().weidu);
		double ccjuli = new BigDecimal(juli).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue(); // 四舍五入
		String distance = "";
		if (ccjuli < 1000) {
			distance = String.valueOf(ccjuli) + "米";
		} else {
			BigDecimal dd = new BigDecimal((ccjuli * 0.001));
			double ccjulid = dd.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue(); // 四舍五入
			distance = String.valueOf(ccjulid) + "Km";
		}
		zan_tvHH_juli_juli.setText(distance);
	}
	
	/**
	 * Adds a sending image row that holds the local path, then uploads the photo as Base64 JPEG
	 * with reply what 3. huichuanid numbers the row as in postDangemessage and goes out as both
	 * huichuanid and imageIndex. The list redraws on the next notifyDataSetChanged, which the
	 * what-3 reply performs.
	 */
	void postImage(String filenames) {
		int huichuanid = mMessages.size() + 1;
		Mymessagelist qy = new Mymessagelist();
		qy.zhuangtai = 0;
		qy.leixing = 2;
		qy.text = filenames;
		qy.huhuanid = huhuanidmain;
		qy.detailid = 0;
		qy.username = MySession.getInstance().username;
		qy.sendtime = getDate();
		qy.huifuuserid = MySession.getInstance().myuserid;
		qy.huichuanid = huichuanid;
		mMessages.add(qy);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			// The recipient is the other party: the second user when the poster sends, otherwise
			// the poster.
			if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
				data.put("touserid", mainhuhuanDATA.useridb);
				data.put("tousertype", mainhuhuanDATA.usertypeb);
			}else{
				data.put("touserid", mainhuhuanDATA.userid);
				data.put("tousertype", mainhuhuanDATA.usertype);
			}
			
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("usertype", MyConfig.APPTYPE);
			data.put("huichuanid", huichuanid);
			data.put("huhuanidmain", huhuanidmain);
			data.put("imageIndex", huichuanid);
			// getImageStr downsamples before encoding, so the upload is at most about 480x800 at
			// quality 40, not the full photo.
			data.put("imageData", getImageStr(filenames));
			data.put("imageSuffix", ".jpg");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/qiatanmessage/uploadImage", json, mHandler, 3);
	}
	
	/**
	 * Voice counterpart of postImage: shichang is the press length in milliseconds from
	 * stopRecord, and the whole file is sent as Base64 with the .wav suffix.
	 */
	void postWav(String filenames,int shichang) {
		int huichuanid = mMessages.size() + 1;
		Mymessagelist qy = new Mymessagelist();
		qy.zhuangtai = 0;
		qy.leixing = 3;
		qy.text = filenames;
		qy.huhuanid = huhuanidmain;
		qy.detailid = 0;
		qy.shichang=shichang;
		qy.username = MySession.getInstance().username;
		qy.sendtime = getDate();
		qy.huifuuserid = MySession.getInstance().myuserid;
		qy.huichuanid = huichuanid;
		mMessages.add(qy);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usertype", MyConfig.APPTYPE);
			if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
				data.put("touserid", mainhuhuanDATA.useridb);
				data.put("tousertype", mainhuhuanDATA.usertypeb);
			}else{
				data.put("touserid", mainhuhuanDATA.userid);
				data.put("tousertype", mainhuhuanDATA.usertype);
			}
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("huichuanid", huichuanid);
			data.put("huhuanidmain", huhuanidmain);
			data.put("imageIndex", huichuanid);
			data.put("imageData", getWavStr(filenames));
			data.put("shichang", shichang);
			data.put("imageSuffix", ".wav");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/qiatanmessage/uploadWav", json, mHandler, 3);
		postImgIndex++;
	}
	
	/**
	 * Posts title, address and coordinates for this item with reply code 1. Needs a logged-in
	 * session (usersn not null); mIsPublish refuses a second request until the reply clears it.
	 */
	void publish() {
		if (MySession.getInstance().usersn == null) {
			Toast.makeText(getApplicationContext(), "未登陆，请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mIsPublish) {
			Toast.makeText(getApplicationContext(), "正在发布中，请稍等", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usersn", mUsersn);
				data.put("dataType", "1");
				data.put("content", editText_gsmc.getText().toString());
				data.put("address", editText_dizhi.getText().toString());
				data.put("jindu", longtitude);
				data.put("weidu", latitude);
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
	 * Stores mode, usersn, picture paths, text and picture index under fixed keys. The loop writes
	 * img0 up to img(mImgCount-1), so mImgCount must stay within the 9 slots of mImgPaths.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", mType);
		outState.putString("usersn", mUsersn);
		outState.putInt("imgcount", mImgCount);
		for (int i = 0; i < mImgCount; i++) {
			String str = "img" + i;
			outState.putString(str, mImgPaths[i]);
		}
		outState.putString("content", mContent);
		outState.putInt("curindex", mCurIndex);
	}

	/**
	 * Each mHandler branch reads getResponse() from the poster its request used, so a new request
	 * must go through the poster that its branch reads: mPost for codes 1, 3, 4, 10, 11 and 99,
	 * mPost1 for 5 and 6, mPost2 for the check, and mPost_shuaxin for 7 and 8.
	 */
	MyHttpPost mPost = new MyHttpPost();
	MyHttpPost mPost1 = new MyHttpPost();
	MyHttpPost mPost2 = new MyHttpPost();// 同步检查
	MyHttpPost mPost_shuaxin = new MyHttpPost();
	private int mType;
	int mMsgId;
	private String mUsersn;
	private String mContent;
	/**
	 * Nine picture slots; mImgCount counts the filled ones.
	 */
	private ImageView[] mImgs = new ImageView[9];
	private String[] mImgPaths = new String[9];
	int mCurIndex = 0;
	int postImgIndex = 0;
	int mImgCount = 0;
	boolean mIsPublish = false;
	ProgressDialog mProgressDialog = null;
	private QuyuListAdapter mAdapter = new QuyuListAdapter();
	private QuyuListAdapter_neirong mAdapter_neirong = new QuyuListAdapter_neirong();
	private int mQuyuId = -1;
	private int mCityId = -1;
	private EditText editText_gsmc = null;
	private EditText editText_dizhi = null;

	/**
	 * An OK result from the edit screen closes this one; a picked or taken picture is uploaded
	 * from its imgpath extra. Results other than RESULT_OK do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ADD_PUBLISHHH) {
				MySession.getInstance().sessionidhuhuan=0;
				finish();
			}else{
				if ((requestCode == SELECT_MY_CAMER) || (requestCode == SELECT_PICTURE)) {
					if (data != null) {
						String imgpath = data.getExtras().getString("imgpath");
						postImage(imgpath);
					}
				} 
			}
		}
	}

	private MapView mMapView=null;
	private BaiduMap mMap;
	BitmapDescriptor mBd;
	private LatLng point;
	double longtitude = 0.0;
	double latitude = 0.0;

	/**
	 * Puts a fixed marker on the current location, centres the map there and animates to zoom 16.
	 * LatLng takes latitude first, so weidu is passed before jindu.
	 */
	private void setmapInithua() {
		mMap.clear();
		mBd = BitmapDescriptorFactory.fromResource(R.drawable.map91);
		point = new LatLng(MySession.getInstance().mUserCurCity.weidu, MySession.getInstance().mUserCurCity.jindu);
		OverlayOptions option = new MarkerOptions().position(point).draggable(false).icon(mBd);
		mMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mMap.setMapStatus(u);
		// 缩放地图到16级
		MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(16).build();
		MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		mMap.animateMapStatus(u1);
		// 定位到地图中心
		mMap.animateMapStatus(u);
	}

	/**
	 * Sends a text message. It appends a sending row, builds the request, and refreshes the list
	 * before posting so the row shows its sending label at once.
	 */
	public void postDangemessage(int leixin, String messagetext) {
		// The new row's huichuanid is its 1-based position at the moment of sending. For example,
		// 4 rows already shown gives 5. The server echoes it back as huichuanidmsgid, and the
		// code-3 branch of mHandler uses it to find this row and mark it sent, so it must stay
		// unique among the rows still being sent.
		int huichuanid = mMessages.size() + 1;
		Mymessagelist qy = new Mymessagelist();
		qy.zhuangtai = 0;
		qy.leixing = leixin;
		qy.text = messagetext;
		qy.huhuanid = huhuanidmain;
		qy.detailid = 0;
		qy.huichuanid = huichuanid;
		qy.username = MySession.getInstance().username;
		qy.sendtime = getDate();
		qy.huifuuserid = MySession.getInstance().myuserid;
		mMessages.add(qy);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usertype", MyConfig.APPTYPE);
			if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
				data.put("touserid", mainhuhuanDATA.useridb);
				data.put("tousertype", mainhuhuanDATA.usertypeb);
			}else{
				data.put("touserid", mainhuhuanDATA.userid);
				data.put("tousertype", mainhuhuanDATA.usertype);
			}
			// Set only when someone other than the poster sends while the list holds just this new
			// row. For example, the other party's first message into an empty list sends 1, and
			// the poster always sends 0.
			if (MySession.getInstance().myuserid!=mainhuhuanDATA.userid&&mMessages.size()==1) {
				data.put("qiatanjiayi", 1);
			}else{
				data.put("qiatanjiayi", 0);
			}
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("huhuanid", huhuanidmain);
			data.put("huichuanid", huichuanid);
			data.put("messagetext", messagetext);
			data.put("leixin", leixin);// 3声音
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();
		mPost.postData("/qiatanmessage/postmessage", json, mHandler, 3);
	}
	
	/**
	 * Needs at least two characters. Sends the text and zan_int (0 if no star was chosen) with
	 * reply code 11, which stores the result and locks the panel through setPinlunview.
	 */
	public void postPingjia() {
		if (ezhuangtai_pj.getText().toString().length() <2) {
			Toast.makeText(getApplicationContext(), "请输入评价内容，谢谢！！", Toast.LENGTH_SHORT).show();
		}else{
			p_shuaxin_comment.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usertype", MyConfig.APPTYPE);
				data.put("fromuserid", MySession.getInstance().myuserid);
				data.put("huhuanid", huhuanidmain);
				data.put("messagetext",ezhuangtai_pj.getText().toString());
				data.put("leixin", zan_int);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPost.postData("/qiatanmessage/postcommenthuhuan", json, mHandler, 11);
		}
	}

	/**
	 * Marks the row -1 so it shows as deleting, then asks the server to delete it by its server id
	 * (detailid). The row leaves the list only when reply 4 names that id. The size check guards
	 * only against an empty list, so index must still be a valid position.
	 */
	private void postDeletemessage(int index) {
		if (mMessages.size() > 0) {
			Mymessagelist qy = mMessages.get(index);
			qy.zhuangtai = -1;// 删除
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject();
			String idd = MySession.getTimeStamp();
			try {
				json.put("id", idd);
				json.put("caller", "UserAndroid");
				json.put("sign", MySession.getSign(idd));
				data.put("usersn", MySession.getInstance().usersn);
				data.put("huhuanid", huhuanidmain);
				data.put("huichuanid", qy.detailid);
				data.put("messagetext", "");
				data.put("leixin", "1");
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAdapter.setData(mMessages);
			mAdapter.notifyDataSetChanged();
			mPost.postData("/qiatanmessage/deletemessage", json, mHandler, 4);
		}
	}

	/**
	 * Receives every reply by what code. Each branch parses the response of its poster and treats
	 * code "200000" as success; on other codes most branches leave the screen as it is.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success requires the returned data to equal this item's id; then the screen closes
			// with RESULT_OK. Any other outcome clears mIsPublish so publishing can be tried
			// again.
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						mMsgId = obj.getInt("data");
						if (mMsgId==huhuanidmain) {
							mProgressDialog.dismiss();
							setResult(RESULT_OK);
							MySession.getInstance().sessionidhuhuan=0;
							finish();
						} else {
							mIsPublish = false;
							mProgressDialog.dismiss();
						}

					} else {
						mIsPublish = false;
						mProgressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mIsPublish = false;
					mProgressDialog.dismiss();
				}
			} else if (msg.what == 3) {
				// Confirms a text, image or voice send. Besides updating the row, it adopts the
				// reply's mainid as huhuanidmain for all later requests.
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject replyData = (JSONObject) obj.get("data");
						int huichuanid = replyData.getInt("huichuanidmsgid");
						// Updates only the first row still sending whose huichuanid matches (after a
						// deletion a new row can repeat the huichuanid of a sent one). The server text
						// replaces the local one (for an image or voice row, the local file path),
						// and detailid takes the server id that deletion later needs.
						for (Mymessagelist qy : mMessages) {
							if (qy.huichuanid == huichuanid && qy.zhuangtai == 0) {
								qy.zhuangtai = 1;
								huhuanidmain=replyData.getInt("mainid");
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
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount() - 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				// Confirms a row deletion by the server id echoed as huichuanidmsgid.
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject replyData = (JSONObject) obj.get("data");
						int huichuanid = replyData.getInt("huichuanidmsgid");
						// Matches on detailid, the server id, not on huichuanid. The loop breaks
						// right after remove, so the iterator never advances over the changed
						// list.
						for (Mymessagelist qy : mMessages) {
							if (qy.detailid == huichuanid) {
								mMessages.remove(qy);
								break;
							}
						}
						mAdapter.setData(mMessages);
						mAdapter.notifyDataSetChanged();
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount() - 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 5) {// 读取帖子数据
				try {
					JSONObject obj = new JSONObject(mPost1.getResponse());
					if (obj.getString("code").equals("200000")) {
						downloadmsg=true;
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							Mymessagelist qy = new Mymessagelist();
							qy.zhuangtai=1;
							qy.huhuanid = o.getInt("mainid");
							qy.leixing = o.getInt("miaoshutype");
							qy.detailid = o.getInt("id");
							qy.text = o.getString("miaoshu");
							// Downloaded rows are numbered 1..n by their index in the reply, not
							// by their place in mMessages.
							qy.huichuanid = i+1;
							qy.huifuuserid = o.getInt("huifuuserid");
							qy.sendtime = o.getString("shijian");
							qy.shichang = o.getInt("shichang");
							mMessages.add(qy);
						}
						mAdapter.setData(mMessages);
						mAdapter.notifyDataSetChanged();
						mMessageListView.smoothScrollToPosition(mMessageListView.getCount() - 1);
					}else{
						downloadmsg=true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) {// 更改状态，不处理返回
			} else if (msg.what == MESSAGE_REFRESH_IN) {
				// Reads rows still marked zt=0 for this item and this pair of users from the local
				// table. Each stored JSON is appended as a sent row, the rows are marked zt=1, and
				// their ids are reported to the server.
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					db = new DatabaseHelper(ActivityPublishqiatan.this).getWritableDatabase();
					int hisid,myid;
					if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
						hisid=mainhuhuanDATA.useridb;
						myid=mainhuhuanDATA.userid;
					}else{
						hisid=mainhuhuanDATA.userid;
						myid=MySession.getInstance().myuserid;
					}
					String sqls = "select * from cl_Huhuanjiaotan WHERE hhid="+String.valueOf(huhuanidmain) +" and zt=0 and  hisu=" + String.valueOf(hisid) +" and myu="+String.valueOf(myid)+"  ;";
					cursor = db.rawQuery(sqls, null);
					// idslist starts as "(0" so the IN list is valid even with no rows; listsend
					// starts as "0" and grows by "a" plus each id. With rows 17 and 18 they end as
					// "(0,17,18)" and "0a17a18"; with none, listsend stays "0" and the length
					// check below skips the upload.
					String idslist = "(0";
					String listsend="0";
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int idname = cursor.getColumnIndex("id");
						int idmsgrec = cursor.getColumnIndex("msgrec");
						String osd = cursor.getString(idmsgrec);
						int detailid = cursor.getInt(idname);
						JSONObject o  = new JSONObject(osd);
						Mymessagelist qy = new Mymessagelist();
						qy.zhuangtai=1;
						qy.huhuanid = o.getInt("mainid");
						qy.leixing = o.getInt("miaoshutype");
						qy.detailid = o.getInt("id");
						qy.text = o.getString("miaoshu");
						// Local rows are numbered by their place in mMessages, unlike downloaded
						// rows, which use their index in the reply.
						qy.huichuanid = mMessages.size()+1;
						qy.huifuuserid = o.getInt("huifuuserid");
						qy.sendtime = o.getString("shijian");
						qy.shichang = o.getInt("shichang");
						mMessages.add(qy);
						idslist += ","+String.valueOf(detailid);
						listsend += "a"+String.valueOf(detailid);
						cursor.moveToNext();
					}
					idslist += ")";
					// Marking the rows read before reporting them means they are not appended
					// again on the next check.
					db.execSQL("update  cl_Huhuanjiaotan set zt=1 where id in " + idslist + " ;");
					db.close();
					mAdapter.setData(mMessages);
					mAdapter.notifyDataSetChanged();
					mMessageListView.smoothScrollToPosition(mMessages.size() - 1);
					if (listsend.length()>2) {
						uploadmsgZhuangtai(listsend);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when a stored row fails to parse, so the cursor and database are
					// closed on every path.
					if (cursor != null) {
						cursor.close();
					}
					if (db != null && db.isOpen()) {
						db.close();
					}
				}
			}else if (msg.what == 7) {
				p_shuaxin.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(mPost_shuaxin.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject replyData = (JSONObject) obj.get("data");
						double dingjia=replyData.getDouble("dingjia");
						setDingjiaedit(dingjia,replyData.getInt("zhuangtai"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 8) {
				p_shuaxin.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(mPost_shuaxin.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject replyData = (JSONObject) obj.get("data");
						setDingjiaedit(replyData.getDouble("dingjia"),replyData.getInt("zhuangtai"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 10) {
				p_shuaxin.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						JSONObject replyData = (JSONObject) obj.get("data");
						Intent it=new Intent(ActivityPublishqiatan.this,ConfirmOrdershuhuanActivity.class);
						Bundle bd=new Bundle();
						bd.putString("ordernum", replyData.getString("ordersn"));
						bd.putDouble("totalprice", replyData.getDouble("totalMoney"));
						it.putExtras(bd);
						startActivity(it);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 11) {
				p_shuaxin_comment.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						huhuanComment = obj.getJSONObject("data");
						setPinlunview();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == MESSAGE_DELETEMAINID) {
				try {
					JSONObject obj = new JSONObject(mPost.getResponse());
					if (obj.getString("code").equals("200000")) {
						MySession.getInstance().sessionidhuhuan=0;
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Ends a recording when the finger lifts or the gesture is cancelled: stopRecord uploads it if
	 * it is long enough, and the popup is removed.
	 */
	class MyClickListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isLongClick) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					flag = "listen";
					System.out.println("抬起。。。。。。。。。。。。。。。。");
					stopRecord();
					isLongClick = false;
					WindowManVoice.removeVoiceView(rcChat_popup, getApplicationContext(), "window");
					break;
				}
				}
			}

			return false;
		}

	}
	
	/**
	 * Dials the other party: the poster gets dianhuab, anyone else dianhua. A number of seven
	 * characters or fewer is refused with a toast. ACTION_CALL dials directly and needs the
	 * call-phone permission.
	 */
	private void calltelephoe() {
		String number=mainhuhuanDATA.dianhua;
		if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
			number=mainhuhuanDATA.dianhuab;
		}
		if (number=="null"||number.length()<=7) {
			Toast.makeText(getApplicationContext(), "电话信息不全", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		}
	}

	/**
	 * Chat list adapter over mMessages. Own rows use the right-hand layout and others the left;
	 * every call inflates a fresh view and ViewHolder and leaves convertView unused.
	 */
	class QuyuListAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * This adapter ignores the list passed in and always reads the mMessages field, so setData
		 * has no effect. Rows change only when mMessages itself is changed and
		 * notifyDataSetChanged is called.
		 */
		public void setData(ArrayList<Mymessagelist> mMessagesCC) {

		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			// Always returns null; callers must read mMessages directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds one row. The holder is tagged on the text view, and on the icon for voice rows,
		 * so click handlers can recover the row's position and URL. Sending rows (0) and deleting
		 * rows (below 0) replace the time with a status label.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			String myhead = "";
			int userid = mMessages.get(position).huifuuserid;
			MySession session = MySession.getInstance();
			// The user's own head URL is used only when it is non-empty and not the text "null".
			if (session.mHeadImgUrl != null && session.mHeadImgUrl.length() > 0
					&& (!(session.mHeadImgUrl.equals("null")))) {
				myhead = MySession.getInstance().mHeadImgUrl;
			}
			int zuoyou=1;
			if (MySession.getInstance().myuserid == userid) {// 当前userID
				view = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			} else {
				view = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}
			view.setTag(position);
			ViewHolder holder = new ViewHolder();
			holder.indexsy=position;
			holder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
			holder.tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
			holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
			holder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			holder.imageView_delete = (ImageView) view.findViewById(R.id.imageView_delete);
			holder.image_shengyin = (ImageView) view.findViewById(R.id.image_shengyin);
			if (MySession.getInstance().myuserid == userid) {// 当前userID 用户 自己
				if (myhead == "") {
					holder.iv_userhead.setImageResource(R.drawable.my_headpic_default);
				} else {
					Picasso.with(ActivityPublishqiatan.this).load(myhead).into(holder.iv_userhead);
				}
				// Frames 0 to 2 animate playback and frame 3 is the still icon; own rows and the
				// other party's rows use mirrored sets.
				holder.numberArray = new int[4];
				holder.numberArray[0] = R.drawable.chatto_voice_playing_f1;
				holder.numberArray[1] = R.drawable.chatto_voice_playing_f2;
				holder.numberArray[2] = R.drawable.chatto_voice_playing_f3;
				holder.numberArray[3] = R.drawable.chatto_voice_playing;
				zuoyou=1;
			} else {// 对方
				// The other party's rows load duifang_headurl; while it is empty they show the
				// default picture.
				if (duifang_headurl=="") {
					holder.iv_userhead.setImageResource(R.drawable.my_headpic_default);
				}else{
					Picasso.with(ActivityPublishqiatan.this).load(duifang_headurl).into(holder.iv_userhead);
				}
				holder.numberArray = new int[4];
				holder.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
				holder.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
				holder.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
				holder.numberArray[3] = R.drawable.chatto_voice_playing_left;
				zuoyou=2;
			}
			// The long press is set on the text view rather than the row, so it needs the holder
			// tag to find the row's position.
			holder.tv_chatcontent.setTag(holder);
			holder.tv_chatcontent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ViewHolder temp=(ViewHolder)v.getTag();
					int position=temp.indexsy;
					int userid = mMessages.get(position).huifuuserid;
					if (userid == MySession.getInstance().myuserid) {
						choosed_postion = position;
						canshowMemu = true;
						mMessageListView.showContextMenu();
					} else {
						choosed_postion = -1;
						canshowMemu = false;
					}
					return true;
				}
			});
			// Shows the time elapsed since sendtime; the status checks at the end may replace it.
			holder.tv_sendtime.setText(Distancecalcu.getDateBetweenLong(mMessages.get(position).sendtime));
			if (mMessages.get(position).leixing == 1) {
				holder.tv_chatcontent.setText(mMessages.get(position).text);
				holder.tv_username.setText(mMessages.get(position).username);
				holder.imageView_delete.setVisibility(View.GONE);
				holder.image_shengyin.setVisibility(View.GONE);
				holder.urltporsy = "";
			} else if (mMessages.get(position).leixing == 2) {
				// For an image row, text holds the image address. It is loaded into
				// imageView_delete, and the tag keeps the address for the viewer.
				holder.tv_chatcontent.setText(mMessages.get(position).text);
				holder.tv_chatcontent.setVisibility(View.GONE);
				holder.tv_username.setText(mMessages.get(position).username);
				holder.imageView_delete.setVisibility(View.VISIBLE);
				holder.imageView_delete.setTag(mMessages.get(position).text);
				holder.imageView_delete.setOnClickListener(imgonclick);
				Picasso.with(ActivityPublishqiatan.this).load(mMessages.get(position).text).into(holder.imageView_delete);
				holder.image_shengyin.setVisibility(View.GONE);
				holder.urltporsy = mMessages.get(position).text;
			} else if (mMessages.get(position).leixing == 3) {// 声音
				// For a voice row, text holds the clip address, kept in urltporsy for playback.
				// The label shows the shichang duration formatted by GetTimeLong, with zuoyou
				// giving the side. The label and the icon both start playback.
				holder.tv_chatcontent.setText(mMessages.get(position).text);
				holder.tv_chatcontent.setText("2'15\"      ");
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				holder.tv_username.setText(mMessages.get(position).username);
				holder.imageView_delete.setVisibility(View.VISIBLE);
				holder.imageView_delete.setTag(mMessages.get(position).text);
				holder.imageView_delete.setOnClickListener(shengyinonclick);
				holder.imageView_delete.setImageResource(R.drawable.shengyin);
				holder.image_shengyin.setVisibility(View.VISIBLE);
				holder.image_shengyin.setOnClickListener(shengyinonclick);
				holder.imageView_delete.setVisibility(View.GONE);
				holder.tv_chatcontent.setOnClickListener(shengyinonclick);
				holder.image_shengyin.setTag(holder);
				holder.tv_chatcontent.setTag(holder);
				holder.urltporsy = mMessages.get(position).text;
				int du =mMessages.get(position).shichang;
				String timelong = Distancecalcu.GetTimeLong(du, zuoyou);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				holder.timelong=timelong;
				holder.tv_chatcontent.setText(timelong);
			}
			// Status overrides the time: 0 shows the sending label, and a negative value shows the
			// deleting label.
			if (mMessages.get(position).zhuangtai == 0) {
				holder.tv_sendtime.setText("正在发送");
				holder.tv_sendtime.setVisibility(View.VISIBLE);

			} else if (mMessages.get(position).zhuangtai < 0) {
				holder.tv_sendtime.setText("正在删除..");
				holder.tv_sendtime.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Row state for playback: indexsy is the position in the list the adapter reads, urltporsy the
	 * clip or image address, timelong the label restored when a clip ends, and numberArray the
	 * four icon frames.
	 */
	public final class ViewHolder {
		ImageView iv_userhead;
		TextView tv_chatcontent;
		TextView tv_sendtime;
		TextView tv_username;
		ImageView imageView_delete;
		ImageView image_shengyin;
		String timelong="";
		String urltporsy="";
		int indexsy=0;
		int[] numberArray = new int[4];
	}

	/**
	 * Adapter for the content tab over the list given to setData. Rows show a label with text, a
	 * 120-pixel image, or a voice clip.
	 */
	class QuyuListAdapter_neirong extends BaseAdapter {
		private Context mContextb;
		private ArrayList<Mymessagelist> mMessagesb = new ArrayList<Mymessagelist>();

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Keeps the list by reference, so later changes to it appear after notifyDataSetChanged.
		 */
		public void setData(ArrayList<Mymessagelist> mMessagesCC, Context context) {
			mMessagesb = mMessagesCC;
			mContextb = context;
		}

		@Override
		public int getCount() {
			return mMessagesb.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessagesb.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Content rows use the left-hand frame set and a new holder per row. Here indexsy
			// points into mMessagesb, not mMessages.
			ViewHolder hold = new ViewHolder();
			hold.numberArray = new int[4];
			hold.numberArray[0] = R.drawable.chatto_voice_playing_f1r;
			hold.numberArray[1] = R.drawable.chatto_voice_playing_f2r;
			hold.numberArray[2] = R.drawable.chatto_voice_playing_f3r;
			hold.numberArray[3] = R.drawable.chatto_voice_playing_left;
			View view = null;
			view = mInflater.inflate(R.layout.huhuanmessage_neirong, null);
			TextView tv = (TextView) view.findViewById(R.id.city_item_tv);
			TextView imageView_head = (TextView) view.findViewById(R.id.imageView_head);
			ImageView imageView_delete = (ImageView) view.findViewById(R.id.imageView_delete);
			hold.tv_chatcontent = (TextView) view.findViewById(R.id.city_item_tv);
			hold.image_shengyin = (ImageView) view.findViewById(R.id.imageView_delete);
			view.setTag(position);
			if (mMessagesb.get(position).leixing == 1) {// 文字
				imageView_delete.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				imageView_head.setText(mMessagesb.get(position).fieldname);
				tv.setText(mMessagesb.get(position).text);
				tv.setBackground(null);
			} else if (mMessagesb.get(position).leixing == 2) {// 图片
				// The image tag holds the address that the click listener below passes to the
				// viewer.
				tv.setVisibility(View.GONE);
				tv.setBackground(null);
				imageView_delete.setVisibility(View.VISIBLE);
				imageView_head.setText(mMessagesb.get(position).fieldname);
				Picasso.with(mContextb).load(mMessagesb.get(position).text).into(imageView_delete);
				imageView_delete.setTag(mMessagesb.get(position).text);
				// 设置图片大小
				ViewGroup.LayoutParams lp = imageView_delete.getLayoutParams();
				lp.width = 120;
				lp.height = 120;
				imageView_delete.setLayoutParams(lp);
				imageView_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String) v.getTag();
						Intent it = new Intent(ActivityPublishqiatan.this, ActivityLookImg.class);
						Bundle bd = new Bundle();
						bd.putString("url", url);
						it.putExtras(bd);
						startActivity(it);
						overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
					}
				});
			} else if (mMessagesb.get(position).leixing == 3) {//声音
				// The voice row reuses the same TextView and ImageView as hold's fields, so
				// playback callbacks animate this row's icon and restore its label.
				tv.setVisibility(View.VISIBLE);
				tv.setBackgroundResource(R.drawable.chatfrom_bg);
				imageView_delete.setVisibility(View.VISIBLE);
				imageView_head.setText(mMessagesb.get(position).fieldname);
				imageView_delete.setImageResource(R.drawable.chatto_voice_playing_left);
				// 设置图片大小
				ViewGroup.LayoutParams lp = imageView_delete.getLayoutParams();
				lp.width = 40;
				lp.height = 48;
				imageView_delete.setLayoutParams(lp);
				imageView_delete.setTag(hold);
				tv.setTag(hold);
				hold.image_shengyin=imageView_delete;
				hold.tv_chatcontent=tv;
				hold.urltporsy=mMessagesb.get(position).text;
				hold.tv_chatcontent.setTag(hold);
				hold.timelong="    2'27\"";
				hold.indexsy=position;
				String timelong = Distancecalcu.GetTimeLong(mMessagesb.get(position).shichang,2);
				hold.timelong=timelong;
				hold.tv_chatcontent.setText(timelong);
				// The label and the icon start playback the same way as MyshengyinOnclick, but
				// look the row up in mMessagesb.
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder temp=(ViewHolder)v.getTag();
						if (temp.indexsy>=0) {
							Mymessagelist bb = mMessagesb.get(temp.indexsy);
							if (bb.leixing==3) {
								holderPlaying=temp;
								String url=holderPlaying.urltporsy;
								if (url.length()<10) {
									holderPlaying=null;
								}else{
								try {
									holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
									holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
									// reset() before setDataSource lets the one player be reused
									// for each clip. prepareAsync() returns at once, and onPrepared
									// then starts playback.
									mPlayer.reset();
									mPlayer.setDataSource(url);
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
						}
					}
				});
				imageView_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder temp=(ViewHolder)v.getTag();
						if (temp.indexsy>=0) {
							Mymessagelist bb = mMessagesb.get(temp.indexsy);
							if (bb.leixing==3) {
								holderPlaying=temp;
								String url=holderPlaying.urltporsy;
								if (url.length()<10) {
									holderPlaying=null;
								}else{
								try {
									holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
									holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
									mPlayer.reset();
									mPlayer.setDataSource(url);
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
						}
					}
				});
			}
			return view;
		}
	}

	/**
	 * Resets every tab to no background and black text, and hides all panels and contain_xuqiu.
	 * Then it highlights button and tv and shows container.
	 */
	public void qudiaohuikk(RelativeLayout button , LinearLayout container,TextView tv) {
		btn_neirong.setBackgroundResource(0);
		btn_qiatan.setBackgroundResource(0);
		btn_jiaoyi.setBackgroundResource(0);
		btn_pingjia.setBackgroundResource(0);
		btn_xiugai.setBackgroundResource(0);
		btn_shanchu.setBackgroundResource(0);
		btn_neirong.setBackgroundResource(0);
		
		t_btn_neirong.setTextColor(getResources().getColor(R.color.black));
		t_btn_neirong.setTextColor(getResources().getColor(R.color.black));
		t_btn_qiatan.setTextColor(getResources().getColor(R.color.black));
		t_btn_jiaoyi.setTextColor(getResources().getColor(R.color.black));
		t_btn_pingjia.setTextColor(getResources().getColor(R.color.black));
		t_btn_xiugai.setTextColor(getResources().getColor(R.color.black));
		t_btn_shanchu.setTextColor(getResources().getColor(R.color.black));
		
		tv.setTextColor(getResources().getColor(R.color.btn_blue_color));
		
		scrollView1.setVisibility(View.GONE);
		scrollView1_neirong.setVisibility(View.GONE);
		scrollView1_jiaoyi.setVisibility(View.GONE);
		scrollView1_pingjia.setVisibility(View.GONE);
		// The other tabs were cleared to background 0 above, so only the chosen tab keeps the
		// highlight.
		button.setBackgroundResource(R.drawable.huikuangkuang);
		container.setVisibility(View.VISIBLE);
		contain_xuqiu.setVisibility(View.GONE);
	}

	/**
	 * Lets the user choose the gallery (which 0) or the camera screen; both routes return an
	 * imgpath extra handled in onActivityResult.
	 */
	public void showPhtoes() {
		CharSequence[] items = { "相册", "相机" };
		new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent it = new Intent(ActivityPublishqiatan.this, AllphotoMain.class);
					startActivityForResult(it, SELECT_PICTURE);
				} else {
					getImageFromTakePic();
				}
			}
		}).create().show();
	}

	/**
	 * 上传需求--使用相机
	 */
	protected void getImageFromTakePic() {
		 Intent it=new Intent(ActivityPublishqiatan.this, ActivityTakePic.class);
		 startActivityForResult(it, SELECT_MY_CAMER);
	}

	/**
	 * 上传需求--使用相机
	 */
	protected void getImageFromCamera() {
		// Inserts an empty media entry named after the current time and asks the camera app to
		// write into it; photoUri keeps that address.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, SELECT_CAMER);
	}

	/**
	 * Returns null when the file is missing or decoding throws.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// For a 3000x4000 image against 480x800: height ratio 4000/800 = 5, and width ratio
		// 3000/480 = 6.25 rounds to 6, so 5 is returned. Images within both bounds keep 1.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Two-pass decode: the first pass reads only the size, and the second decodes at the computed
	 * sample size to keep memory down.
	 */
	public Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Base64 text of the downsampled image re-encoded as JPEG at quality 40, with the default
	 * flags, which insert line breaks.
	 */
	public String getImageStr(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos); // 按40%质量压缩，把压缩后的数据存放到baos中
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * Reads the whole file in 4096-byte chunks and returns it as Base64, or null when it can't be
	 * opened or read.
	 */
	public String getWavStr(String filePath) {
		try {
			InputStream is = new FileInputStream(filePath);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			try {
				while (true) {
					int ch = is.read(buffer);
					if (ch == -1) {
						break;
					}
					outputStream.write(buffer, 0, ch);
				}
				is.close();
				return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** voice **/
	private View rcChat_popup;
	private ImageView volume;
	private long startTime;
	/**
	 * Polling interval in milliseconds shared by the volume meter and the playback animation.
	 */
	private int SPACE = 100;// 间隔取样时间

	/**
	 * Separate handlers so the recording loop and the playback loop can be cancelled
	 * independently.
	 */
	private final Handler mHandler_luyin = new Handler();// 录音
	private final Handler mHandler_bofang = new Handler();// 播放

	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	private Runnable mUpdateMicStatusTimerBofang = new Runnable() {
		public void run() {
			updateMicStatusBOfang();
		}
	};

	/**
	 * Steps the playing row's icon every SPACE ms while mPlayer plays and reschedules itself; once
	 * playback stops it shows the still frame and stops. Trace: counter 1 shows frame 0, 2 shows
	 * frame 1, and 3 shows frame 2 and resets, so frames cycle 0, 1, 2.
	 */
	private void updateMicStatusBOfang() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {// 如果正在播放。喇叭的状态增加一
				bofangcnt++;
				if (bofangcnt == 0 || bofangcnt == 1) {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
				} else if (bofangcnt == 2) {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[1]);
				} else {
					holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[2]);
					bofangcnt = 0;
				}
				mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang, SPACE);
			} else {
				holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
			}
		} else {
			holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
		}
	}

	/**
	 * While recording, scales getMaxAmplitude, the peak since the previous call, by 2700 and
	 * reposts itself every SPACE ms. stopRecord sets mRecorder to null, which ends the loop at the
	 * next tick.
	 */
	private void updateMicStatus() {
		if (mRecorder != null) {
			double amp = mRecorder.getMaxAmplitude() / 2700.0;
			updateDisplay(amp);
			mHandler_luyin.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

	/**
	 * Maps the truncated level to seven images in pairs: 0-1 gives amp1, 2-3 amp2, up to 10-11
	 * amp6, and anything higher amp7. For example, amplitude 13500 gives 13500/2700 = 5.0, which
	 * picks amp3.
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

	private long endTime;
	private String flag;

	private String FileName = null;

	private MediaRecorder mRecorder = null;

	/**
	 * Records from the microphone as AMR-NB in a 3GPP container to FileName. If prepare fails, the
	 * recorder is released and left null, so the polling loop and stopRecord do nothing.
	 */
	public void startRecord() {// 开始录音

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(FileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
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

	/**
	 * Stops and frees the recorder, then measures the press. Presses under two whole seconds are
	 * refused: 1999 ms gives 1999/1000 = 1 and a toast, while 2400 ms gives 2 and is uploaded with
	 * shichang 2400.
	 */
	public void stopRecord() {// 结束录音
		if (mRecorder == null) {
			return;
		}
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		int shichang;
		endTime = System.currentTimeMillis();
		shichang= (int) (endTime - startTime);
		if ((int) (endTime - startTime) / 1000 < 2) {
			Toast.makeText(getApplicationContext(), "录音太短", Toast.LENGTH_SHORT).show();
		} else {// 发送
			postWav(FileName,shichang);
		}
	}

	private MediaPlayer mPlayer = null;
	private ViewHolder holderBofang = null;

	/**
	 * Runs when prepareAsync finishes. It cancels any pending animation tick and, if a different
	 * row is now playing, resets the previous row's icon to still; then it starts playback and the
	 * animation for holderPlaying.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp.equals(mPlayer)) {
			mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
			if (holderBofang != null && holderBofang != holderPlaying) {
				holderBofang.image_shengyin.setImageResource(holderBofang.numberArray[3]);
			}
			holderBofang = holderPlaying;
			bofangcnt = 0;
			mp.start();
			updateMicStatusBOfang();
		}
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");
	}

	/**
	 * Cancels the animation timer before releasing the player, so no queued tick runs after the
	 * player is gone.
	 */
	@Override
	protected void onDestroy() {
		mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Only logs. Progress is the played fraction, with a zero duration treated as 0 to avoid
	 * dividing by zero.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		int duration = mPlayer.getDuration();
		double currentProgress = duration > 0 ? (double) mPlayer.getCurrentPosition() / duration : 0;
		Log.e(currentProgress + "% play", bufferingProgress + "% buffer");
	}

	/**
	 * One row in either list. leixing selects text (1), image (2) or voice (3) rendering; detailid
	 * is the server id once a send is confirmed; huichuanid matches replies to rows; huifuuserid
	 * picks the side; shichang is the clip length.
	 */
	private class Mymessagelist {
		public int zhuangtai;// 0 正在发送 -1 正在删除 1 发送成功
		public int leixing;
		public int shichang;
		public String text;
		public int huhuanid;
		public int detailid;
		public String sendtime;
		public String username;
		public int huichuanid;
		public int huifuuserid;
		public int logo_int = 0;
		public String fieldname = "";
	}

	private int choosed_postion = -1;
	private boolean canshowMemu = false;

	private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;

	/**
	 * Registers the chat list's context menu. The delete item is added only while canshowMemu is
	 * true, so the menu is empty after a long press on another user's row.
	 */
	private void ItemOnLongClick1() {
		mMessageListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				if (canshowMemu) {
					menu.add(Menu.NONE, 0, Menu.NONE, "删除");
				}
			}
		});
	}

	/**
	 * Handles the delete item (id 0): resolves the row, asks the server to delete it and clears
	 * the selection so the next long press starts fresh.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// choosed_postion from the long press wins: the list's showContextMenu() gives the menu
			// info of the row at its top left, not of the pressed row. A negative one cancels.
			if (itemInfo != null && choosed_postion < 0) {
				choosed_postion = itemInfo.position;
				mAdapter.getItem(itemInfo.position);
			} else {
				if (choosed_postion < 0) {
					return false;
				} else {
					mAdapter.getItem(choosed_postion);
				}
			}
			postDeletemessage(choosed_postion);
			canshowMemu = false;
			choosed_postion = -1;
		}
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Local time as year-month-day hour:minute:second. Calendar months start at 0, hence the +1,
	 * and no field is zero-padded, so minute 4 shows as 4, not 04.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		String sec = String.valueOf(c.get(Calendar.SECOND));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins + ":" + sec);
		return sbBuffer.toString();
	}
	
	/**
	 * Creates an online-payment order for this item at the given price for the user's current car,
	 * with reply what 10.
	 */
	private void postUserOrders(double dingjia) {
		p_shuaxin.setVisibility(View.VISIBLE);
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String id = MySession.getTimeStamp();
		try {
			json.put("id", id);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(id));
			data.put("userid", MySession.getInstance().myuserid);
			data.put("huhuanid",huhuanidmain);
			// buyisu is "U" when the app type is "USER" and "S" for any other type.
			if(MyConfig.APPTYPE.equals("USER"))
			{
				data.put("buyisu","U");
			}
			else
			{
				data.put("buyisu","S");
			}
			data.put("totalprice",dingjia);
			data.put("payWay", "ONLINE");
			data.put("carId", MySession.getInstance().getMyCarInfo(getApplicationContext()).mId);
			JSONArray mids = new JSONArray();
			mids.put((long) huhuanidmain);
			data.put("planToTime", getDate());
			data.putOpt("serviceIds", mids);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/qiatanmessage/posthuhuan", json, mHandler, 10);
	}
	
	private String duifang_headurl="";
	/**
	 * With no rating yet, the poster sees the panel disabled and hidden, while the other party can
	 * rate. Once huhuanComment is set (reply 11), the panel is locked and shows the saved text and
	 * the xinxin star count, 1 to 5; any other count leaves all stars gray.
	 */
	void setPinlunview() throws JSONException{
		if (huhuanComment==null) {
			if(MySession.getInstance().myuserid==mainhuhuanDATA.userid){
				image_pj1.setEnabled(false);
				image_pj2.setEnabled(false);
				image_pj3.setEnabled(false);
				image_pj4.setEnabled(false);
				image_pj5.setEnabled(false);
				ezhuangtai_pj.setEnabled(false);
				b_image_pingjia.setEnabled(false);
				b_image_pingjia.setVisibility(View.GONE);
				ezhuangtai_pj.setText("暂无评价");
				R_pingjia.setVisibility(View.GONE);
			}else{
				image_pj1.setEnabled(true);
				image_pj2.setEnabled(true);
				image_pj3.setEnabled(true);
				image_pj4.setEnabled(true);
				image_pj5.setEnabled(true);
				ezhuangtai_pj.setEnabled(true);
				b_image_pingjia.setEnabled(true);
				b_image_pingjia.setVisibility(View.VISIBLE);
				R_pingjia.setVisibility(View.VISIBLE);
			}
		}else{
			image_pj1.setEnabled(false);
			image_pj2.setEnabled(false);
			image_pj3.setEnabled(false);
			image_pj4.setEnabled(false);
			image_pj5.setEnabled(false);
			ezhuangtai_pj.setEnabled(false);
			b_image_pingjia.setEnabled(false);
			b_image_pingjia.setVisibility(View.GONE);
			R_pingjia.setVisibility(View.GONE);
			ezhuangtai_pj.setText(huhuanComment.getString("comment"));
			int i=huhuanComment.getInt("xinxin");
			image_pj1.setImageResource(R.drawable.zan_gray);
			image_pj2.setImageResource(R.drawable.zan_gray);
			image_pj3.setImageResource(R.drawable.zan_gray);
			image_pj4.setImageResource(R.drawable.zan_gray);
			image_pj5.setImageResource(R.drawable.zan_gray);
			if (i == 1) {
				image_pj1.setImageResource(R.drawable.huhuandianzan);
			} else if(i == 2) {
				image_pj1.setImageResource(R.drawable.huhuandianzan);
				image_pj2.setImageResource(R.drawable.huhuandianzan);
			} else if(i == 3) {
				image_pj1.setImageResource(R.drawable.huhuandianzan);
				image_pj2.setImageResource(R.drawable.huhuandianzan);
				image_pj3.setImageResource(R.drawable.huhuandianzan);
			}else if(i == 4) {
				image_pj1.setImageResource(R.drawable.huhuandianzan);
				image_pj2.setImageResource(R.drawable.huhuandianzan);
				image_pj3.setImageResource(R.drawable.huhuandianzan);
				image_pj4.setImageResource(R.drawable.huhuandianzan);
			}else if(i == 5) {
				image_pj1.setImageResource(R.drawable.huhuandianzan);
				image_pj2.setImageResource(R.drawable.huhuandianzan);
				image_pj3.setImageResource(R.drawable.huhuandianzan);
				image_pj4.setImageResource(R.drawable.huhuandianzan);
				image_pj5.setImageResource(R.drawable.huhuandianzan);
			}
		}
	}
	
	/**
	 * Deletes the whole item, with huhuanidmain in both id fields. On success, reply
	 * MESSAGE_DELETEMAINID clears the session id and closes the screen.
	 */
	private void postDeleteMainmessage() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usersn", MySession.getInstance().usersn);
			data.put("huhuanid", huhuanidmain);
			data.put("huichuanid", huhuanidmain);
			data.put("messagetext", "");
			data.put("leixin", "1");
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost.postData("/qiatanmessage/deletemainmsg", json, mHandler, MESSAGE_DELETEMAINID);
	}
	
	/**
	 * Asks for confirmation; only the positive button sends the delete.
	 */
	private void showmyeDialogdelete() {// 提示
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublishqiatan.this);
		builder.setTitle("提示");
		builder.setMessage("确定删除吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				postDeleteMainmessage();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * SHOW_FORCED keeps the keyboard up even though it was requested from code rather than by a
	 * tap.
	 */
	private void OpenInput(Context context, View view) {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	// 同步帖子
	void downloadMsg(){
		// Asks for the conversation between the current user and the other party on this item;
		// reply what 5 appends it to mMessages.
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("usertype", MyConfig.APPTYPE);
			if (MySession.getInstance().myuserid==mainhuhuanDATA.userid) {
				data.put("touserid", mainhuhuanDATA.useridb);
			}else{
				data.put("touserid", mainhuhuanDATA.userid);
			}
			data.put("fromuserid", MySession.getInstance().myuserid);
			data.put("huhuanid", huhuanidmain);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost1.postData("/qiatanmessage/downloadMsg", json, mHandler, 5);
	}
	
	/**
	 * Reports the ids read from the local table, in the "0a17a18" form built by the
	 * MESSAGE_REFRESH_IN branch; the what-6 reply is ignored.
	 */
	void uploadmsgZhuangtai(String detailids){
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		String idd = MySession.getTimeStamp();
		try {
			json.put("id", idd);
			json.put("caller", "UserAndroid");
			json.put("sign", MySession.getSign(idd));
			data.put("detailids", detailids);
			data.put("huhuanid", huhuanidmain);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPost1.postData("/qiatanmessage/uploadmsgZhuangtai", json, mHandler, 6);
	}
}
