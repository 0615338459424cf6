/*
 * Runs a one-to-one chat with another user or seller, whose id, type, name and head picture arrive
 * as intent extras, next to tabbed panels for content, trading and rating. Messages are held in
 * mMessages as Mymessagelist entries. Older history comes from the local SQLite table
 * cl_Huhuanjiaotanall ten rows at a time, and unread rows are read again on each new-message
 * broadcast. Outgoing text, image and voice messages are appended at once with zhuangtai 0, then
 * posted through MyHttpPost with mHandler and a what code, and handleMessage parses the matching
 * response; a sent message is confirmed by matching the reply's huichuanidmsgid against its local
 * huichuanid and is then written to the local table. Voice notes are recorded while the voice
 * button is long-pressed and played through one shared MediaPlayer, whose active row is tracked in
 * holderPlaying.
 */
package com.synevel.sevencar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.synevel.config.ListviewScrooll;
import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.config.PictureImagePhoto;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the MediaPlayer listener interfaces so it can be handed to the shared
 * mPlayer as its buffering and prepared listener; onPrepared is where playback actually starts
 * after a voice bubble calls prepareAsync.
 */
public class ActivityPublishliaotian extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener  {

    /**
     * 拍照的照片存储位置
     */
    public static final String ACCOUNT_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/account/";
    /**
     * 图标
     */
    public static final String ACCOUNT_MAINTRANCE_ICON_CACHE = "icon_cache/";
    /**
     * setPublishView creates ACCOUNT_DIR before this subdirectory, because File.mkdir creates only
     * the last path segment and returns false when the parent is missing.
     */
    private static final String IMGPATH = ACCOUNT_DIR
            + ACCOUNT_MAINTRANCE_ICON_CACHE;

    private static final String IMAGE_FILE_NAME = "faceImage.jpeg";
    private static final String TMP_IMAGE_FILE_NAME = "tmp_faceImage.jpeg";
    /**
     * Request code for the edit screen opened from btn_xiugai; an OK result for it clears
     * MySession.sessionidhuhuan and closes this screen.
     */
    private static final int REQUEST_ADD_PUBLISHHH = 88;
    /**
     * SELECT_PICTURE, SELECT_CAMER and SELECT_MY_CAMER are request codes for
     * startActivityForResult; onActivityResult branches on the picker code 1 and the in-app camera
     * code 3.
     */
    int SELECT_PICTURE = 1;
    int SELECT_CAMER = 2;
    int SELECT_MY_CAMER = 3;
    private MapView mMapView = null;
    private BaiduMap mMap;
    private final int MESSAGE_REFRESH_IN = 9;
    private String localTempImgDir = "qichehuiimg";
    private String localTempImgFileName = "paizhaopian.jpg";
    private TextView zan_tvHH_juli_juli;
    private ImageView volume;
    private ImageView imageViewA;
    private ImageView imageViewB;
    private ImageView image_shuaxin;
    private ProgressBar p_shuaxin;
    private EditText ezhuangtai_pj;
    private ImageView image_tijiao;
    private EditText ezhuangtai_sm;
    private ImageView image_pingjia;
    private RelativeLayout R_pingjia;
    private View rcChat_popup;
    private LinearLayout l_hengtiao;
    private RelativeLayout btn_zhaopian;
    private RelativeLayout btn_paizhao;
    private RelativeLayout btn_faqijiaoyi;
    private ImageView jian_tou;
    private ProgressBar p_shuaxinjiaoyi;
    private ProgressBar p_shuaxinjiaoyichoose;
    private TextView comment_num_tvbHH_qiatan;
    private TextView comment_num_tvHH_liulan;
    private TextView xinshoushanglu;
    private LinearLayout tupianxuanzhe;
    private RelativeLayout btn_neirong;
    private RelativeLayout btn_qiatan;
    private RelativeLayout btn_jiaoyi;
    private RelativeLayout btn_pingjia;
    private RelativeLayout btn_xiugai;
    private RelativeLayout btn_shanchu;
    private TextView t_btn_neirong;
    private TextView t_btn_qiatan;
    private TextView t_btn_jiaoyi;
    private TextView t_btn_pingjia;
    private TextView t_btn_xiugai;
    private TextView t_btn_shanchu;
    private TextView T_zhuangtai;
    private TextView T_zhuangtai_sm;
    private TextView T_duifangname;
    private RelativeLayout R_duifanghead;
    private RoundImageView mmhh_head_pic;
    private LinearLayout contain_xuqiu;
    private LinearLayout scrollView1;
    private LinearLayout scrollView1_jiaoyi;
    private LinearLayout scrollView1_neirong;
    private LinearLayout scrollView1_pingjia;
    private TextView t_xuxianmiaoshu;
    private final static String LOG_TAG = "AudioRecordTest";
    /**
     * One fixed recording path, set in setPublishView and reused by every recording, so each new
     * recording overwrites the last; postWav reads the file right after stopRecord has finished
     * writing it.
     */
    private String FileName = null;
    private String FileName_pic = null;
    Bitmap bmp;
    /**
     * The five action strings below are registered together in onResume and dispatched by
     * broadcastReceiver; a sender must use exactly these strings for the screen to react.
     */
    private final static String GETMSGACTION = "GETQIATANMSG";
    private final static String GETQIATANMSG_GOTOLIEBIAO = "GETQIATANMSG_GOTOLIEBIAO";
    private final static String GETQIATANMSG_deleted = "GETQIATANMSG_deleted";
    private final static String LIAOTIAN_TIAOZHUAN_FAQIJIAOYI1 = "LIAOTIAN_TIAOZHUAN_FAQIJIAOYI1";
    private final static String LIAOTIAN_TIAOZHUAN_ZHIFUCHENGGONG1 = "LIAOTIAN_TIAOZHUAN_ZHIFUCHENGGONG1";
    private ImageView image_pj1;
    private ImageView image_pj2;
    private ImageView image_pj3;
    private ImageView image_pj4;
    private ImageView image_pj5;
    private Button mPubBt;
    private RelativeLayout mReturnBt;
    private LayoutInflater mInflater;
    private ListView listView1_neirong;
    private int mType;
    private String mUsersn;
    /**
     * Stays -1 until onCreate reads the city id from MySession.
     */
    private int mCityId = -1;
    private int huhuanidmain = 0;  //互换的主体ID
    /**
     * d_headpic, d_username, d_userid and d_leixin are filled from the launching intent in
     * onCreate and identify the other party; they are copied into every bundle that opens that
     * party's pages or a trade screen.
     */
    String d_headpic = "";
    String d_username = "";
    private int d_userid = 0;
    private String duifang_headurl = "";
    /**
     * Derived in onCreate from d_leixin: "U" gives "USER", any other value gives "SELLER"; it is
     * sent as tousertype and used in the SQL filters that select this conversation.
     */
    String to_usertype = "";
    String d_leixin = "";
    private EditText editText_b;
    private Button shengying_b;
    private Button btn_fasong;
    private ListView mMessageListView;
    /**
     * One row of the trade-choice popup, filled by handler branch 6 from the reply's id, shijian
     * and zhuti fields.
     */
    private static class ItemDatamain{
        int id;
        String createTime;
        String zhuti;
    }
    private ListView mychoose_view;
    private  PopupWindow mPopWnd;

    /**
     * what code for the request that deletes the whole conversation subject; a success reply
     * finishes the activity.
     */
    private final int MESSAGE_DELETEMAINID = 99;
    private EditText editText_gsmc = null;
    private EditText editText_dizhi = null;
    private String mContent;
    private MediaPlayer mPlayer = null;
    private class Mymessagelist {
        /**
         * 0 means posted but not yet confirmed, 1 means confirmed or loaded from the local table,
         * and a negative value means a delete request is in flight; the adapter shows a status
         * label instead of the time for 0 and for negative values.
         */
        public int   zhuangtai;
        public int   leixing;         //1：文字，2：图片，3：声音，4：发起交易开始，5：交易结束/成功
        public String text;
        public String username;
        public int   huhuanid;
        /**
         * Local correlation id set to mMessages.size()+1 when a message is sent; the server echoes
         * it as huichuanidmsgid so handler branch 3 can find the pending entry.
         */
        public int   huichuanid;
        /**
         * Server-side message id, 0 while a message is pending; delete requests and handler branch
         * 4 match on it.
         */
        public int   detailid;
        public int   huifuuserid;
        public int   shichang;
        public String sendtime;
        /**
         * Numeric form of sendtime produced by Distancecalcu.DatetimetoInt when a page is loaded,
         * used only by compwugnag for ordering.
         */
        public int    sendsj ;
        public String fieldname ="";
        /**
         * Row id returned by InsertIntohuhuanall for the local copy; deleting a type 5 entry uses
         * it instead of the server id.
         */
        public int autoincreate;
    }
    // 按发送时间升序比较消息
    Comparator compwugnag = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // Returns -1, 0 or 1 on sendsj alone, for example sendsj 5 against 9 gives -1, 9
            // against 5 gives 1 and equal values give 0, so entries with the same time keep their
            // relative order in a stable sort.
            int i = 0;
            Mymessagelist p1 = (Mymessagelist) o1;
            Mymessagelist p2 = (Mymessagelist) o2;
            if (p1.sendsj < p2.sendsj) {
                i = -1;
            } else if (p1.sendsj != p2.sendsj && p1.sendsj > p2.sendsj) {
                i = 1;
            }
            return i;
        }
    };
    /**
     * Click handler shared by the voice icon and the duration text of a chat row; both views carry
     * the row's ViewHolder as their tag, which gives the message index and the audio URL.
     */
    class MyshengyinOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ViewHolder temp =(ViewHolder)v.getTag();
            // indexsy is the row's position in mMessages; a negative index has no message behind
            // it, so nothing is played.
            if(temp.indexsy<0){
                return;
            }
            Mymessagelist bb=mMessages.get(temp.indexsy);
            if(bb.leixing!=3){
                return;
            }
            // holderPlaying is set before preparing so that onPrepared, the animation timer and
            // the completion listener all update this row.
            holderPlaying=temp;
            String url=holderPlaying.urltporsy;
            // A URL shorter than ten characters cannot be a usable remote address, so the row is
            // not treated as playing and nothing is loaded.
            if(url.length()<10){
                holderPlaying=null;
                return;
            }
            try {
                holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
                holderPlaying.tv_chatcontent.setVisibility(View.VISIBLE);
                // reset puts the shared player back to idle so a new data source can be set even
                // if another clip was playing; prepareAsync returns at once and playback starts in
                // onPrepared.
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
    /**
     * Separate handlers drive the recording level meter and the playback animation, so removing
     * the playback callbacks never cancels the meter.
     */
    private  final Handler mHandler_luyin =  new Handler();
    private  final Handler mHandler_bofang= new Handler();
    /**
     * Each run calls updateMicStatus, which posts this runnable again after SPACE ms for as long
     * as mRecorder is set, giving a self-repeating poll.
     */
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
     * Interval in milliseconds for both the meter poll and the playback animation frames.
     */
    private int SPACE = 100;
    /**
     * startTime is taken on long press and endTime in stopRecord; their difference is the recorded
     * length in milliseconds sent as shichang.
     */
    private long startTime;
    private long endTime;
    BitmapDescriptor mBd;
    private int mshengyin=0;
    /**
     * holderPlaying is the row the user last tapped; holderBofang is the row whose animation was
     * started last, kept so onPrepared can reset the old row's icon when playback switches rows.
     */
    private ViewHolder holderPlaying=null;
    private ViewHolder holderBofang=null;
    /**
     * Server id of the message whose delete request is pending; handler branch 4 falls back to it
     * when the reply has no data object.
     */
    private int deleted_id=0;
    /**
     * Page number for the trade-choice popup; reset to 1 when the popup opens and raised when its
     * list is scrolled to the end.
     */
    private int mCurMePage=1;
    /**
     * The single list behind the chat ListView; QuyuListAdapter reads it directly, so every add or
     * remove here must be followed by notifyDataSetChanged on the UI thread.
     */
    private ArrayList<Mymessagelist> mMessages=new ArrayList<Mymessagelist>();
    /**
     * List shown in the content tab; its adapter keeps this same list object.
     */
    private ArrayList<Mymessagelist> mMessages_neirong=new ArrayList<Mymessagelist>();
    private ArrayList<ItemDatamain> myHuhuanmainARRAY =new ArrayList<ItemDatamain>();
    private LatLng point;
    /**
     * The chat adapter and the trade-choice adapter take their counts from the activity's lists
     * rather than from anything passed to setData.
     */
    private QuyuListAdapter mAdapter = new QuyuListAdapter(); //详情列表数据
    private QuyuListAdapter_neirong mAdapter_neirong = new QuyuListAdapter_neirong(); //详情列表数据
    private QuyuListAdapter_Huhuanmain quyuListAdapter_Huhuanmain=new QuyuListAdapter_Huhuanmain(); //详情列表数据
    private MyOnclick  onclick=new MyOnclick();
    private MyimageOnclick imgonclick=new MyimageOnclick();
    private MyshengyinOnclick shengyinonclick=new MyshengyinOnclick();
    /**
     * Up to nine picked image paths; onSaveInstanceState writes the first mImgCount of them under
     * keys img0, img1 and so on.
     */
    private String[] mImgPaths = new String[9];
    int mCurIndex=0;
    int mMsgId;
    int postImgIndex=0;
    int mImgCount=0;                  //添加照片张数
    boolean mIsPublish=false;      //是否正在发布
    private Uri mPhotoUri = null;
    ProgressDialog mProgressDialog = null;
    /**
     * page_index counts history pages of ten rows; hasnomore turns true when a page returns fewer
     * than ten rows and stops further loads at the top of the list.
     */
    private int page_index=1;
    private boolean hasnomore=false;
    /**
     * Set on long press of the voice button; the touch listener only stops recording on release
     * while it is true.
     */
    boolean isLongClick = false;
    /**
     * Tick counter for the three-frame playback animation, reset to 0 whenever a clip starts.
     */
    private int bofangcnt = 0;
    /**
     * Subject id of the trade order last requested, passed on to the order confirmation screen
     * from handler branch 10.
     */
    private int jiaoyihhuanmainForUpdate=0;

    private MediaRecorder mRecorder = null;
    /**
     * The trade message last tapped; handler branch 10 reads its sendtime and amount text when
     * opening the trade detail screen.
     */
    private Mymessagelist choosedmyMessage=null;
    private Uri photoUri;
    /**
     * Current rating from 0 to 5 as chosen through the five rating icons, sent as leixin by
     * postPingjia.
     */
    private int zan_int=0;

    File fileone=null;
    File filetwo=null;
    private JSONObject huhuanComment=null;

     /**
      * handleMessage reads each reply from the instance that sent the request: mPost for most
      * requests, mPost1 for status uploads and branch 5, mPost_shuaxin for branches 7 and 8.
      */
     MyHttpPost mPost = new MyHttpPost();
     MyHttpPost mPost1 = new MyHttpPost();
     MyHttpPost mPost2 = new MyHttpPost();
     MyHttpPost mPost_shuaxin = new MyHttpPost();

    /**
     * Clears the session's current subject id and finishes with RESULT_CANCELED, so a caller
     * waiting for a result sees the chat as closed without changes.
     */
    private void showmyeDialog() {
        MySession.getInstance().sessionidhuhuan=0;
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
    /**
     * Switches the input row between voice mode (1: hold-to-talk button shown, text field and its
     * hint hidden) and text mode (any other value); the keyboard is hidden first so it does not
     * stay over the voice button.
     */
    private void Shengyinqiehuan(int shengyin){

        //获取输入法管理器
        InputMethodManager  imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // isActive reports whether an input method is active for the window, so the hide call is
        // skipped when no keyboard session exists.
        boolean isOpen = imm.isActive();
        if(isOpen)
            //如果开启
            hideInput(getApplicationContext(),editText_b);

        if(shengyin==1){
            shengying_b.setVisibility(View.VISIBLE);
            editText_b.setVisibility(View.GONE);
            t_xuxianmiaoshu.setVisibility(View.GONE);
            imageViewA.setImageResource(R.drawable.jianpan_ico);
        }else {
            shengying_b.setVisibility(View.GONE);
            editText_b.setVisibility(View.VISIBLE);
            t_xuxianmiaoshu.setVisibility(View.VISIBLE);
            imageViewA.setImageResource(R.drawable.shengyin_zuobian);
        }

   }
    /**
     * Creates the photo folders, looks up every view, sets up the shared MediaPlayer, the voice
     * button gestures, the chat list, its paging scroll listener, the text watcher, the map and
     * all tab buttons; onCreate must call it before reading the intent extras because those extras
     * are written into views found here.
     */
    private void setPublishView(){

        File directory = new File(ACCOUNT_DIR);
        File imagepath = new File(IMGPATH);
        if (!directory.exists()) {
            Log.i("zou",  "directory.mkdir()");
            directory.mkdir();
        }
        if (!imagepath.exists()) {
            Log.i("zou",    "imagepath.mkdir()");
            imagepath.mkdir();
        }

        fileone = new File(IMGPATH, IMAGE_FILE_NAME);// 保存拍摄图片地址
        filetwo = new File(IMGPATH, TMP_IMAGE_FILE_NAME);// 裁剪后图片临时存储地址
        try{
            // The two image files are created only when neither exists; if just one exists,
            // neither is created here.
            if (!fileone.exists() && !filetwo.exists()) {
                fileone.createNewFile();
                filetwo.createNewFile();
            }

        }catch (Exception e){

        }

        T_zhuangtai=(TextView)this.findViewById(R.id.T_zhuangtai);
        T_zhuangtai_sm=(TextView)this.findViewById(R.id.T_zhuangtai_sm);
        image_shuaxin=(ImageView)this.findViewById(R.id.image_shuaxin);
        ezhuangtai_sm=(EditText)this.findViewById(R.id.ezhuangtai_sm);
        image_tijiao=(ImageView)this.findViewById(R.id.image_tijiao);


        ezhuangtai_pj=(EditText)this.findViewById(R.id.ezhuangtai_pj);
        image_pingjia=(ImageView)this.findViewById(R.id.image_pingjia);

        image_pj1=(ImageView)this.findViewById(R.id.image_pj1);
        image_pj2=(ImageView)this.findViewById(R.id.image_pj2);
        image_pj3=(ImageView)this.findViewById(R.id.image_pj3);
        image_pj4=(ImageView)this.findViewById(R.id.image_pj4);
        image_pj5=(ImageView)this.findViewById(R.id.image_pj5);

        R_pingjia=(RelativeLayout) this.findViewById(R.id.R_pingjia);
        T_duifangname=(TextView)this.findViewById(R.id.name);
        contain_xuqiu=(LinearLayout) this.findViewById(R.id.contain_xuqiu);

        scrollView1=(LinearLayout) this.findViewById(R.id.scrollView1);
        scrollView1_neirong=(LinearLayout) this.findViewById(R.id.scrollView1_neirong);
        scrollView1_jiaoyi=(LinearLayout) this.findViewById(R.id.scrollView1_jiaoyi);
        scrollView1_pingjia=(LinearLayout) this.findViewById(R.id.scrollView1_pingjia);

        tupianxuanzhe=(LinearLayout) this.findViewById(R.id.tupianxuanzhe);
        tupianxuanzhe.setVisibility(View.GONE);

        //音频
        FileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileName += "/audiorecordtest.wav";
        // A photo file name built from the current time in milliseconds, so each call to
        // setPublishView gets a new name.
        FileName_pic=Environment.getExternalStorageDirectory().getAbsolutePath();
        FileName_pic+="/"+System.currentTimeMillis() +".jpg";
        //按钮
        this.btn_zhaopian=(RelativeLayout)this.findViewById(R.id.btn_zhaopian); //选择照片
        this.btn_paizhao=(RelativeLayout)this.findViewById(R.id.btn_paizhao); //拍照

        this.btn_faqijiaoyi=(RelativeLayout)this.findViewById(R.id.btn_faqijiaoyi); //发起交易选择
        this.btn_faqijiaoyi.setOnClickListener(onclick);

        mmhh_head_pic =(RoundImageView) this.findViewById(R.id.mmhh_head_pic);
        xinshoushanglu=(TextView) this.findViewById(R.id.xinshoushanglu);
        jian_tou=(ImageView)this.findViewById(R.id.jian_tou);
        jian_tou.setOnClickListener(onclick);
        p_shuaxinjiaoyi=(ProgressBar) this.findViewById(R.id.p_shuaxinjiaoyi);
        comment_num_tvbHH_qiatan=(TextView)this.findViewById(R.id.comment_num_tvbHH);
        comment_num_tvHH_liulan=(TextView)this.findViewById(R.id.comment_num_tvHH);
        zan_tvHH_juli_juli=(TextView)this.findViewById(R.id.zan_tvHH);

        // One MediaPlayer is created for the whole screen and every voice row reuses it;
        // construction errors are only logged, leaving mPlayer null.
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            // This anonymous listener is the completion listener actually registered, so on finish
            // it restores the playing row's idle icon (numberArray[3]) and its duration text.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(holderPlaying!=null){
                        holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
                        holderPlaying.tv_chatcontent.setText(holderPlaying.timelong);
                    }
                }
            });

        } catch(Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        // All tab containers start hidden while contain_xuqiu is shown; the performClick on the
        // chat tab in onCreate then selects the chat tab.
        scrollView1.setVisibility(View.GONE);
        contain_xuqiu.setVisibility(View.VISIBLE);
        scrollView1.setVisibility(View.GONE);
        scrollView1_neirong.setVisibility(View.GONE);
        scrollView1_jiaoyi.setVisibility(View.GONE);
        scrollView1_pingjia.setVisibility(View.GONE);
        //留言框内容
        editText_b=(EditText)this.findViewById(R.id.editText_b);
        shengying_b=(Button)this.findViewById(R.id.shengying_b);

        t_xuxianmiaoshu=(TextView)this.findViewById(R.id.t_xuxianmiaoshu);
        // A long press starts recording, records startTime for the duration, shows the floating
        // volume window and starts the level meter poll; returning true consumes the long click.
        shengying_b.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("长按。。。。。。。。。。。");
                startTime = System.currentTimeMillis();
                isLongClick = true;
                startRecord();

                WindowManVoice.createVoiceView(rcChat_popup,getApplicationContext(), "window");
                updateMicStatus();


                return true;
            }
        });
        // The touch listener handles the release that ends a recording; it returns false, so the
        // long-click detection above still receives the events.
        shengying_b.setOnTouchListener(new MyClickListener());

        imageViewA=(ImageView)this.findViewById(R.id.imageViewA);
        imageViewB=(ImageView)this.findViewById(R.id.imageViewB);
        btn_fasong=(Button)this.findViewById(R.id.btn_fasong);


        // The tag on imageViewB is the mode flag: "1" means the plus button that opens the picture
        // panel, "0" means send; MyOnclick reads this tag to choose the action.
        imageViewB.setImageResource(R.drawable.jiahao_ico);
        imageViewB.setTag("1");
        imageViewB.setVisibility(View.VISIBLE);
        btn_fasong.setOnClickListener(onclick);
        btn_fasong.setVisibility(View.GONE);
        p_shuaxin=(ProgressBar) this.findViewById(R.id.p_shuaxin);
        //聊天列表
        mMessageListView  =(ListView)this.findViewById(R.id.listView1);
        // The adapter reads mMessages itself, so attaching it and calling notifyDataSetChanged is
        // enough for the list to show the current messages.
        mMessageListView.setAdapter(mAdapter);
        mAdapter.setData(mMessages);
        listView1_neirong  =(ListView)this.findViewById(R.id.listView1_neirong);
        listView1_neirong.setAdapter(mAdapter_neirong);
        mAdapter_neirong.setData(mMessages_neirong,ActivityPublishliaotian.this);

        // Tapping a trade message (type 4 or 5) treats its text as the amount and requests the
        // order status for its subject; the text must parse as a number, or Double.valueOf throws
        // NumberFormatException.
        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(mMessages.size()<1)return;
                choosedmyMessage=mMessages.get(position);
                int userid=choosedmyMessage.huifuuserid;
                int leixing=choosedmyMessage.leixing;
                if(leixing==5||leixing==4){
                    String jiaoyijine=choosedmyMessage.text.toString();
                    int huhuanmainid=choosedmyMessage.huhuanid;
                    postUserOrders( Double.valueOf(jiaoyijine), huhuanmainid);
                    return;
                }
            }
        });
        // Pull-to-load for history: when scrolling stops with the first row visible and more pages
        // remain, the next older page is prepended.
        mMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() { // 列表滚动

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //滑动停止时检查是否到达顶部
                        int lastinx=mMessageListView.getLastVisiblePosition();
                        int cntsize=mMessageListView.getCount();

                        //滚动到顶部时加载更早的消息
                        if(mMessageListView.getFirstVisiblePosition()==0&&hasnomore==false){
                            // For example, after the first page page_index becomes 2, so
                            // downloadMsgBYpage skips the ten newest rows and reads rows 11 to 20.
                            page_index=page_index+1;
                            downloadMsgBYpage(1);
                        }

                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mAdapter.setData(mMessages);
        mAdapter.notifyDataSetChanged();

        //留言发布内容
        editText_b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Typing hides the picture panel; an empty field shows the plus icon with tag "1"
                // and hides the send button, any text shows the send button and sets tag "0".
                tupianxuanzhe.setVisibility(View.GONE);
                if(cs.length()<=0){
                    imageViewB.setImageResource(R.drawable.jiahao_ico);
                    imageViewB.setTag("1");
                    btn_fasong.setVisibility(View.GONE);
                    imageViewB.setVisibility(View.VISIBLE);

                }else{
                    imageViewB.setImageResource(R.drawable.fasong_ico);
                    imageViewB.setTag("0");
                    imageViewB.setVisibility(View.GONE);
                    btn_fasong.setVisibility(View.VISIBLE);

                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //地址名称
        editText_gsmc=(EditText)this.findViewById(R.id.editText_gsmc);
        editText_dizhi=(EditText)this.findViewById(R.id.editText_dizhi);
        editText_dizhi.setVisibility(View.VISIBLE);
        // The address field starts with the address of the user's current city held in MySession.
        editText_dizhi.setText(MySession.getInstance().mUserCurCity.myadrress);
        //地图
        mMapView  =(MapView)this.findViewById(R.id.bmapView);


        this.imageViewA.setOnClickListener(onclick);
        this.imageViewB.setOnClickListener(onclick);
        //选择图片
        this.btn_zhaopian.setOnClickListener(onclick);
        this.btn_paizhao.setOnClickListener(onclick);
        //地图

        mMap = mMapView.getMap();
        // The map must be taken from mMapView before setmapInithua, which clears it and adds the
        // city marker.
        mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMap.setMyLocationEnabled(true);
        setmapInithua();


        // Installs the context-menu builder for the chat list; the menu only gets its delete item
        // while canshowMemu is true.
        ItemOnLongClick1() ;

        //标题栏按钮
        mReturnBt = (RelativeLayout) this.findViewById(R.id.return_pub);
        mReturnBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showmyeDialog();
            }
        });

        // button1 opens the other party's own page with the same identity extras this screen
        // received.
        mPubBt = (Button) this.findViewById(R.id.button1);
        mPubBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent(ActivityPublishliaotian.this, HimselfPage.class);
                Bundle bd = new Bundle();
                bd.putInt("d_userid", d_userid);
                bd.putString("d_leixin", d_leixin);
                bd.putString("d_headpic", d_headpic);
                bd.putString("d_username", d_username);
                bd.putString("usersn", MySession.getInstance().usersn);
                it.putExtras(bd);
                startActivity(it);

            }
        });
        // Starts in text mode with the keyboard hidden.
        Shengyinqiehuan(0);
        //聊天类型按钮
        this.btn_neirong=(RelativeLayout)this.findViewById(R.id.btn_neirong);
        this.btn_qiatan=(RelativeLayout)this.findViewById(R.id.btn_qiatan);
        this.btn_jiaoyi=(RelativeLayout)this.findViewById(R.id.btn_jiaoyi);
        this.btn_pingjia=(RelativeLayout)this.findViewById(R.id.btn_pingjia);
        this.btn_xiugai=(RelativeLayout)this.findViewById(R.id.btn_xiugai);
        this.btn_shanchu=(RelativeLayout)this.findViewById(R.id.btn_shanchu);
        R_duifanghead=(RelativeLayout) this.findViewById(R.id.R_duifanghead);
        l_hengtiao=(LinearLayout) this.findViewById(R.id.l_hengtiao);
        t_btn_neirong=(TextView)this.findViewById(R.id.t_btn_neirong);
        t_btn_qiatan=(TextView)this.findViewById(R.id.t_btn_qiatan);
        t_btn_jiaoyi=(TextView)this.findViewById(R.id.t_btn_jiaoyi);
        t_btn_pingjia=(TextView)this.findViewById(R.id.t_btn_pingjia);
        t_btn_xiugai=(TextView)this.findViewById(R.id.t_btn_xiugai);
        t_btn_shanchu=(TextView)this.findViewById(R.id.t_btn_shanchu);


        // All tab buttons, rating icons and action images share one MyOnclick, which dispatches on
        // view id.
        btn_neirong.setOnClickListener(onclick);
        btn_qiatan.setOnClickListener(onclick);
        btn_jiaoyi.setOnClickListener(onclick);
        btn_pingjia.setOnClickListener(onclick);
        btn_xiugai.setOnClickListener(onclick);
        btn_shanchu.setOnClickListener(onclick);
        image_shuaxin.setOnClickListener(onclick);
        image_tijiao.setOnClickListener(onclick);
        image_pingjia.setOnClickListener(onclick);
        image_pj1.setOnClickListener(onclick);
        image_pj2.setOnClickListener(onclick);
        image_pj3.setOnClickListener(onclick);
        image_pj4.setOnClickListener(onclick);
        image_pj5.setOnClickListener(onclick);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setPublishView, whose findViewById calls need the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_liaotian);
        try{

            mInflater = LayoutInflater.from(this);
            // Throws if the session has no city; the surrounding catch turns any failure in
            // onCreate into a toast instead of a crash.
            mCityId= MySession.getInstance().getCityInfo(ActivityPublishliaotian.this).id;
            setPublishView();

            //创建音量，声音的view
            rcChat_popup = mInflater.inflate(R.layout.voice_rcd_hint_window, null);
            // The volume view lives in the floating recording window, not in the activity layout,
            // so it is looked up in rcChat_popup.
            volume=(ImageView)rcChat_popup.findViewById(R.id.volume);

            Intent it = getIntent();
            Bundle bd = it.getExtras();

            // mType is fixed at 1; with no "usersn" extra the bundle returns null, and a missing
            // "d_leixin" makes the equals call throw into the catch below.
            mType = 1;
            mUsersn = bd.getString("usersn");
            d_userid = bd.getInt("d_userid");
            d_leixin=bd.getString("d_leixin");
            // Example: d_leixin "U" maps to "USER"; "S" or any other value maps to "SELLER".
            if(d_leixin.equals("U")){
                to_usertype="USER";
            }else{
                to_usertype="SELLER";
            }
            d_headpic=bd.getString("d_headpic");
            d_username=bd.getString("d_username");
            duifang_headurl=d_headpic;
            T_duifangname.setText(d_username);
            //删除留言

            mMessageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Only messages the current user sent can be deleted: their position is kept
                    // in choosed_postion and the context menu is opened, while other rows reset
                    // the selection and open nothing.
                    int userid=mMessages.get(position).huifuuserid;
                    if(userid==MySession.getInstance().myuserid){
                        choosed_postion=position;
                        canshowMemu=true;
                        mMessageListView.showContextMenu();
                    }else{
                        choosed_postion=-1;
                        canshowMemu=false;
                    }
                    return true;
                }
            });
            // The chat tab is selected and the first history page loaded only after the extras are
            // read, since both use d_userid and to_usertype.
            btn_qiatan.performClick();
            page_index=1;
            downloadMsgBYpage(1);


            // Focusing or tapping the text field brings the chat list back and closes the picture
            // panel, so the panel and the keyboard are not shown together.
            editText_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        mMessageListView.setVisibility(View.VISIBLE);
                        tupianxuanzhe.setVisibility(View.GONE);
                    }

                }
            });
            editText_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMessageListView.setVisibility(View.VISIBLE);
                    tupianxuanzhe.setVisibility(View.GONE);
                }
            });

        }catch(Exception e){
            // Any exception from setup or from missing extras ends up here as a short toast with
            // its message.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Adapter for the chat list; counts and rows come straight from mMessages, each row is
     * inflated new without reusing convertView, and trade rows are built by getFaqijiaoyiView.
     */
    class QuyuListAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void setData(ArrayList<Mymessagelist> list) {

        }

        @Override
        public int getCount() {
            // The row count always equals mMessages.size(), so the list must be notified after
            // every change to mMessages.
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Builds a trade bubble for message types 4 and 5: right-aligned when the current user
         * sent it, left-aligned otherwise, with the amount shown as the text prefixed by the yuan
         * sign.
         */
        public View getFaqijiaoyiView(int position, View convertView, ViewGroup parent){

            int userid=mMessages.get(position).huifuuserid;
            int leixin=mMessages.get(position).leixing;
            String myhead="";
            MySession session = MySession.getInstance();
            // The session head URL is used only when it is non-empty and not the literal text
            // "null"; otherwise the default head image is shown.
            if (session.mHeadImgUrl != null && session.mHeadImgUrl.length() > 0 && !session.mHeadImgUrl.equals("null")) {
                myhead=  MySession.getInstance().mHeadImgUrl;
            }
            View view;
            String miaoshu_neirong;
            // The sender decides both the layout and the caption: the current user's own trade
            // names the other party, an incoming one addresses the current user.
            if (MySession.getInstance().myuserid == userid) {
                miaoshu_neirong="向"+d_username+"发起交易";
                view = mInflater.inflate(R.layout.chatting_item_jiaoyi_right, null);
            }else{
                view = mInflater.inflate(R.layout.chatting_item_jiaoyi_left, null);
                miaoshu_neirong="向你发起交易";
            }

            view.setTag(position);
            // For example, text "150" is shown as "¥ 150".
            String qian_miaoshu="¥ "+mMessages.get(position).text;
            ViewHolder holder = new ViewHolder();
            holder.indexsy=position;
            holder.tv_chatcontent = (TextView)view.findViewById(R.id.t_wzmiaoshu);
            holder.tv_sendtime = (TextView)view.findViewById(R.id.tv_sendtime);
            holder.tv_username = (TextView)view.findViewById(R.id.t_wzmiaoshuqian);
            holder.iv_userhead = (ImageView)view.findViewById(R.id.iv_userhead);
            holder.imageView_delete=(ImageView) view.findViewById(R.id.image_zuobian);

            // The head view carries the sender id; tapping one's own head opens the current user's
            // subject list, tapping the other head opens the other party's list through
            // TiaozhuanHuhuanjiemian.
            holder.iv_userhead.setTag(userid);
            holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cuserid=Integer.valueOf(v.getTag().toString());
                    if(MySession.getInstance().myuserid==cuserid){
                        Intent it = new Intent(ActivityPublishliaotian.this, Activityhuhuangenduoguding.class);

                        Bundle bd = new Bundle();
                        bd.putInt("d_userid", MySession.getInstance().myuserid);
                        bd.putString("d_username","我");
                        bd.putString("d_headpic", MySession.getInstance().mHeadImgUrl);
                        bd.putString("d_usertype", MyConfig.APPTYPE);
                        it.putExtras(bd);
                        startActivity(it);
                        overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
                    }else{
                        TiaozhuanHuhuanjiemian();
                    }
                }
            });
            // Type 5 overrides the caption with the success text and the success icon; type 4
            // keeps the started-trade caption.
            if(leixin==5){
                miaoshu_neirong="交易成功";
                holder.imageView_delete.setBackgroundResource(R.drawable.iconfont_jiaoyixinxi_chenggong);
            }else{
                holder.imageView_delete.setBackgroundResource(R.drawable.iconfont_jiaoyixinxi);
            }
            holder.tv_sendtime.setText(Distancecalcu.getDateBetweenLong(mMessages.get(position).sendtime));
            holder.tv_chatcontent.setText(miaoshu_neirong);
            holder.tv_username.setText(qian_miaoshu);
            if (MySession.getInstance().myuserid == userid) {
                if (myhead == "") {
                    holder.iv_userhead.setImageResource(R.drawable.my_headpic_default);
                } else {
                    Picasso.with(ActivityPublishliaotian.this).load(myhead).into(holder.iv_userhead);
                }
                // The first three entries are the playback animation frames and the fourth is the
                // idle icon; right-side rows use the plain drawables, left-side rows the variants
                // with an r suffix and the left idle icon.
                holder.numberArray=new int[4];
                holder.numberArray[0]=R.drawable.chatto_voice_playing_f1;
                holder.numberArray[1]=R.drawable.chatto_voice_playing_f2;
                holder.numberArray[2]=R.drawable.chatto_voice_playing_f3;
                holder.numberArray[3]=R.drawable.chatto_voice_playing;

            } else {

                if ("".equals(duifang_headurl)) {
                    holder.iv_userhead.setImageResource(R.drawable.my_headpic_default);
                } else {
                    Picasso.with(ActivityPublishliaotian.this).load(duifang_headurl).into(holder.iv_userhead);
                }
                holder.numberArray=new int[4];
                holder.numberArray[0]=R.drawable.chatto_voice_playing_f1r;
                holder.numberArray[1]=R.drawable.chatto_voice_playing_f2r;
                holder.numberArray[2]=R.drawable.chatto_voice_playing_f3r;
                holder.numberArray[3]=R.drawable.chatto_voice_playing_left;

            }

            return view;
        }




        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Sender and type are read first because type 4 and 5 rows return early with the trade
            // layout.
            int userid=mMessages.get(position).huifuuserid;
            int leixin=mMessages.get(position).leixing;
            View view;
            if(leixin==4||leixin==5){
                view=getFaqijiaoyiView( position,  convertView,  parent);
                return view;
            }
            String myhead="";
            MySession session = MySession.getInstance();
            if (session.mHeadImgUrl != null && session.mHeadImgUrl.length() > 0 && !session.mHeadImgUrl.equals("null")) {
                myhead=  MySession.getInstance().mHeadImgUrl;
            }


            // The current user's messages use the right layout, the other party's the left; both
            // layouts must contain the same view ids looked up below.
            if (MySession.getInstance().myuserid == userid) {
                view = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);

            }else{
                view = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            }

            // The row view's tag is its position in mMessages.
            view.setTag(position);


            ViewHolder holder = new ViewHolder();
            holder.indexsy=position;
            holder.tv_chatcontent = (TextView)view.findViewById(R.id.tv_chatcontent);
            holder.tv_sendtime = (TextView)view.findViewById(R.id.tv_sendtime);
            holder.tv_username = (TextView)view.findViewById(R.id.tv_username);
            holder.iv_userhead = (ImageView)view.findViewById(R.id.iv_userhead);
            holder.imageView_delete=(ImageView) view.findViewById(R.id.imageView_delete);
            holder.image_shengyin=(ImageView) view.findViewById(R.id.image_shengyin);
            // The head carries the sender id, read back as an Integer on click to choose which
            // subject list to open.
            holder.iv_userhead.setTag(userid);
            holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cuserid=Integer.valueOf(v.getTag().toString());
                    if(MySession.getInstance().myuserid==cuserid){
                        Intent it = new Intent(ActivityPublishliaotian.this, Activityhuhuangenduoguding.class);
                        Bundle bd = new Bundle();
                        bd.putInt("d_userid", MySession.getInstance().myuserid);
                        bd.putString("d_username","我");
                        bd.putString("d_headpic", MySession.getInstance().mHeadImgUrl);
                        bd.putString("d_usertype", MyConfig.APPTYPE);
                        it.putExtras(bd);
                        startActivity(it);
                        overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
                    }else{
                        TiaozhuanHuhuanjiemian();
                    }
                }
            });
            // zuoyou is 1 for the current user's rows and 2 for the other party's, and is passed
            // to Distancecalcu.GetTimeLong when the voice duration text is built.
            int zuoyou=1;
            if (MySession.getInstance().myuserid == userid) {
                if (myhead == "") {
                    holder.iv_userhead.setImageResource(R.drawable.my_headpic_default);
                } else {
                    Picasso.with(ActivityPublishliaotian.this).load(myhead).into(holder.iv_userhead);
                }
                holder.numberArray=new int[4];
                holder.numberArray[0]=R.drawable.chatto_voice_playing_f1;
                holder.numberArray[1]=R.drawable.chatto_voice_playing_f2;
                holder.numberArray[2]=R.drawable.chatto_voice_playing_f3;
                holder.numberArray[3]=R.drawable.chatto_voice_playing;
                zuoyou=1;

            } else {

                if ("".equals(duifang_headurl)) {
                    holder.iv_userhead.setImageResource(R.drawable.my_headpic_default);
                } else {
                    Picasso.with(ActivityPublishliaotian.this).load(duifang_headurl).into(holder.iv_userhead);
                }
                holder.numberArray=new int[4];
                holder.numberArray[0]=R.drawable.chatto_voice_playing_f1r;
                holder.numberArray[1]=R.drawable.chatto_voice_playing_f2r;
                holder.numberArray[2]=R.drawable.chatto_voice_playing_f3r;
                holder.numberArray[3]=R.drawable.chatto_voice_playing_left;
                zuoyou=2;
            }
            // Long-pressing the bubble text gives the same delete choice as long-pressing the row,
            // using the position stored in the ViewHolder tag.
            holder.tv_chatcontent.setTag(holder);
            holder.tv_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ViewHolder temp =(ViewHolder)view.getTag();
                    int position= temp.indexsy;
                    int userid=mMessages.get(position).huifuuserid;
                    if(userid==MySession.getInstance().myuserid){
                        choosed_postion=position;
                        canshowMemu=true;
                        mMessageListView.showContextMenu();
                    }else{
                        choosed_postion=-1;
                        canshowMemu=false;
                    }
                    return true;
                }
            });


            holder.tv_sendtime.setText(Distancecalcu.getDateBetweenLong(mMessages.get(position).sendtime));
            // Type 1 shows plain text and hides the image and voice views; urltporsy stays empty
            // so a voice tap on it does nothing.
            if(mMessages.get(position).leixing==1){
                holder.tv_chatcontent.setText(mMessages.get(position).text);
                holder.tv_username.setText(mMessages.get(position).username);
                holder.imageView_delete.setVisibility(View.GONE);
                holder.image_shengyin.setVisibility(View.GONE);
                holder.urltporsy="";
            }else if(mMessages.get(position).leixing==2){
                holder.tv_chatcontent.setText(mMessages.get(position).text);
                holder.tv_chatcontent.setVisibility(View.GONE);
                holder.tv_username.setText(mMessages.get(position).username);
                holder.imageView_delete.setVisibility(View.VISIBLE);
                holder.imageView_delete.setTag(mMessages.get(position).text);
                holder.imageView_delete.setOnClickListener(imgonclick);
                Picasso.with(ActivityPublishliaotian.this).load(mMessages.get(position).text).into(holder.imageView_delete);
                holder.image_shengyin.setVisibility(View.GONE);
                holder.urltporsy=mMessages.get(position).text;
            }else if(mMessages.get(position).leixing==3){
                holder.tv_chatcontent.setText(mMessages.get(position).text);
                holder.tv_chatcontent.setText("2'15\""+"      ");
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
                holder.urltporsy=mMessages.get(position).text;
                // shichang is the recorded length in milliseconds as sent by postWav, formatted
                // for display by Distancecalcu.GetTimeLong.
                int du=mMessages.get(position).shichang;
                String timelong= Distancecalcu.GetTimeLong(du,zuoyou);
                holder.tv_chatcontent.setVisibility(View.VISIBLE);
                holder.timelong=timelong;
                holder.tv_chatcontent.setText(timelong);
            }
            // Pending rows (zhuangtai 0) and rows being deleted (negative) replace the send time
            // with a status label so the user sees the request in flight.
            if(  mMessages.get(position).zhuangtai==0){
                holder.tv_sendtime.setText("正在发送");
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            }else if(  mMessages.get(position).zhuangtai<0){
                holder.tv_sendtime.setText("正在删除..");
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Holds one row's views plus the state the voice player needs; voice listeners receive it
     * through view tags, so it must be set as the tag of every clickable voice view.
     */
    public final class ViewHolder {
        ImageView imageView_delete;
        TextView tv_username;
        TextView tv_sendtime;
        ImageView iv_userhead;
        TextView tv_chatcontent;
        ImageView image_shengyin;
        /**
         * Duration text shown again by the completion listener when playback ends.
         */
        String timelong="";
        /**
         * Image or audio URL of the row; voice playback refuses values shorter than ten
         * characters.
         */
        String urltporsy="";
        /**
         * Position of the row in its adapter's list; the voice click handlers index that list with
         * it.
         */
        int indexsy=0;
        /**
         * Four drawable ids: entries 0 to 2 are animation frames cycled by updateMicStatusBOfang
         * and entry 3 is the idle icon.
         */
        int[] numberArray=new int[4];
    }
    /**
     * canshowMemu gates the delete item in the context menu, and choosed_postion is the mMessages
     * index to delete, -1 when none is chosen.
     */
    private boolean canshowMemu = false;
    private int choosed_postion = -1;

    /**
     * Selects one tab: clears every tab background, turns every tab label black, hides all five
     * containers, then highlights the given button and label and shows its container.
     */
    public void qudiaohuikk(RelativeLayout button,LinearLayout container,TextView tv){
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
        contain_xuqiu.setVisibility(View.GONE);
        scrollView1_neirong.setVisibility(View.GONE);
        scrollView1_jiaoyi.setVisibility(View.GONE);
        scrollView1_pingjia.setVisibility(View.GONE);
        button.setBackgroundResource(R.drawable.huikuangkuang);
        container.setVisibility(View.VISIBLE);
        // The chat tab hides the other party's head area and the divider strip; every other tab
        // shows them.
        if(button.equals(btn_qiatan)){
            R_duifanghead.setVisibility(View.GONE);
            l_hengtiao.setVisibility(View.GONE);
        }else{
            R_duifanghead.setVisibility(View.VISIBLE);
            l_hengtiao.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 显示选择图片来源对话框
     */
    public void showPhtoes() {
        // Item 0 opens the in-app album picker with SELECT_PICTURE; item 1 opens the in-app camera
        // through getImageFromTakePic.
        final CharSequence[] items = { "相册", "相机" };
        AlertDialog dlg = new AlertDialog.Builder(ActivityPublishliaotian.this)
                .setTitle("选择图片来源")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // 这里item是根据选择的方式，
                        if (item == 0) {// 相册
                            Intent it = new Intent(ActivityPublishliaotian.this, AllphotoMain.class);
                            startActivityForResult(it, SELECT_PICTURE);
                        } else {// 相机
                            getImageFromTakePic();
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * Opens ActivityTakePic; its result, with the saved path in the "imgpath" extra, is handled
     * under SELECT_MY_CAMER in onActivityResult.
     */
    protected void getImageFromTakePic() {
        //自定义相机
        Intent it = new Intent(ActivityPublishliaotian.this, ActivityTakePic.class);
        startActivityForResult(it, SELECT_MY_CAMER);
    }
    /**
     * Uses the system camera: a MediaStore row titled with a yyyy_MM_dd_HH_mm_ss timestamp is
     * inserted first, and its URI is passed as EXTRA_OUTPUT so the camera writes the picture
     * there.
     */
    protected void getImageFromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        photoUri = this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, SELECT_CAMER);
    }
    /**
     * 读取磁盘上的图片
     *
     * @param pathString
     *            图片的路径
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file does not exist or decoding throws; BitmapFactory also returns
        // null for data it cannot decode.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                file.length();
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Computes a power-free downsampling factor: each side's ratio to the target is rounded and
     * the smaller is used, so neither side drops below the target; for example 3000 by 2000
     * against 800 by 480 gives round(3.75)=4 and round(4.17)=4, so 4.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within both limits keep the factor 1, for example 640 by 400 against 800
        // by 480.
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
     * Two-pass decode: the first pass with inJustDecodeBounds reads only the size, the sampling
     * factor for 480 by 800 is derived from it, and the second pass decodes the reduced bitmap.
     */
    public Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }
    /**
     * Downsamples the file, compresses it to JPEG at quality 40 and returns Base64 text for the
     * upload's imageData field; a file that cannot be decoded makes getSmallBitmap return null and
     * compress throw.
     */
    public String getImageStr(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 40 of 100 trades picture detail for a much smaller upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        //base64编码
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    /**
     * Same JPEG quality 40 and Base64 encoding as getImageStr, but for a bitmap already in memory.
     */
    public String getImageStrByBitmap(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();
        //base64编码
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    /**
     * Reads the whole file into memory and returns it as Base64 text with android Base64.DEFAULT,
     * which breaks lines every 76 characters; returns null if the file is missing or reading
     * fails.
     */
    public String getWavStr(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int ch ;
            try {
                // read fills up to 4096 bytes per call and returns -1 at end of file; only the
                // bytes actually read are copied.
                while ((ch = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, ch);
                }
                inputStream.close();
                byte[]   data   =   outputStream.toByteArray();
                return Base64.encodeToString(data, Base64.DEFAULT);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Callers put this null into the JSON data, and org.json's put with a null value removes
        // the key instead of adding it.
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the type, user sn, picked image paths, content and current index; each image path
        // is stored under "img" plus its index.
        super.onSaveInstanceState(outState);
        outState.putInt("type", mType);

        outState.putString("usersn", mUsersn);

        outState.putInt("imgcount", mImgCount);
        for(int i=0;i<mImgCount;i++) {
            String str="img"+i;
            outState.putString(str, mImgPaths[i]);
        }
        outState.putString("content", mContent);
        outState.putInt("curindex", mCurIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_PUBLISHHH) {
                MySession.getInstance().sessionidhuhuan=0;
                finish();
            } else if((requestCode == SELECT_MY_CAMER)){ //自定义相机
                String imgpath;
                if (data != null) {
                    // The in-app camera returns its saved file path in the "imgpath" extra, which
                    // is sent straight to postImage.
                    imgpath = data.getExtras().getString("imgpath");
                    postImage(imgpath);
                }
            }

            else if (requestCode ==SELECT_PICTURE) {
                String imgpath;
                if (data != null) {
                    imgpath = data.getExtras().getString("imgpath");
                    // The picker's path is wrapped in a file URI and resolved again through
                    // PictureImagePhoto.getPath before upload.
                    Uri tempb = Uri.fromFile(new File(imgpath));
                    String path = PictureImagePhoto.getPath(getApplicationContext(), tempb);
                    postImage(path);

                }
            }
        }
    }
    /**
     * Clears the map, adds a fixed, non-draggable marker at the user's current city and centres on
     * it at zoom level 16.
     */
    private  void setmapInithua(){

        mMap.clear();
        mBd = BitmapDescriptorFactory.fromResource(R.drawable.map91);
        // LatLng takes latitude first, so weidu is used as the latitude and jindu as the
        // longitude.
        point = new LatLng(MySession.getInstance().mUserCurCity.weidu, MySession.getInstance().mUserCurCity.jindu);
        OverlayOptions option = new MarkerOptions()
                .position(point) //设置位置
                .draggable(false) //设置是否是拖拽标注
                .icon(mBd); //设置图标样式
        //在地图上添加Marker，并显示
        mMap.addOverlay(option);

        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(point);
        mMap.setMapStatus(u);

        // The zoom animation is started first and the move to the point is animated after it, both
        // built on the current map status.
        MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(16).build();
        MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
        mMap.animateMapStatus(u1);
        mMap.animateMapStatus(u);//移动到指定位置
    }
    /**
     * Sends a picture from a local path: a pending type 2 entry is added for immediate display,
     * then the JPEG is uploaded as Base64 with what code 3 so branch 3 can confirm the entry.
     */
    void postImage(String filenames){

        // The correlation id is the list size plus one; for example with 7 messages shown the new
        // entry gets 8, and the reply's huichuanidmsgid must echo 8 for the entry to be confirmed.
        int huichuanid=mMessages.size()+1;
        Mymessagelist qy= new Mymessagelist();
        qy.zhuangtai=0;
        qy.leixing=2;
        qy.text=filenames.toString();
        qy.huhuanid=huhuanidmain;
        qy.detailid=0;
        qy.username= MySession.getInstance().username;
        qy.sendtime=getDate();
        // The image is encoded before the entry is added, so a decode failure throws here and no
        // pending entry remains in the list.
        String imageData=getImageStr(filenames);
        qy.huifuuserid=MySession.getInstance().myuserid;
        qy.huichuanid=huichuanid;
        // Until confirmation the entry's text is the local file path; branch 3 later replaces it
        // with the server's miaoshu value.
        mMessages.add(qy);
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        String idd = MySession.getTimeStamp();
        try {
            json.put("id", idd);
            json.put("caller", "UserAndroid");
            json.put("sign", MySession.getSign(idd));
            data.put("touserid", d_userid);
            data.put("tousertype",to_usertype);
            data.put("fromuserid", MySession.getInstance().myuserid);
            data.put("usertype", MyConfig.APPTYPE);
            data.put("huichuanid", huichuanid);
            data.put("huhuanidmain", huhuanidmain);
            data.put("imageIndex", huichuanid);
            data.put("imageData", imageData);
            data.put("imageSuffix", ".jpg");
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is refreshed and scrolled to the new entry before the upload, so the picture
        // appears at once with its pending label.
        mAdapter.setData(mMessages);
        mAdapter.notifyDataSetChanged();
        ListviewScrooll.SmoothToPosition(mMessageListView, mMessages.size() - 1);
        // Only a reply to this same mPost instance is parsed by branch 3.
        mPost.postData("/liaotianmessage/uploadImage", json, mHandler, 3);
    }
    /**
     * Same flow as postImage, except the JPEG comes from a bitmap in memory and the given name is
     * only shown locally.
     */
    void postImagebyBitmap(String filenames,Bitmap bm){

        int huichuanid=mMessages.size()+1;
        Mymessagelist qy= new Mymessagelist();
        qy.zhuangtai=0;
        qy.leixing=2;
        qy.text=filenames;
        qy.huhuanid=huhuanidmain;
        qy.detailid=0;
        qy.username= MySession.getInstance().username;
        qy.sendtime=getDate();
        qy.huifuuserid=MySession.getInstance().myuserid;
        qy.huichuanid=huichuanid;
        mMessages.add(qy);
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        String idd = MySession.getTimeStamp();
        try {
            json.put("id", idd);
            json.put("caller", "UserAndroid");
            json.put("sign", MySession.getSign(idd));
            data.put("touserid", d_userid);
            data.put("tousertype",to_usertype);
            data.put("fromuserid", MySession.getInstance().myuserid);
            data.put("usertype", MyConfig.APPTYPE);
            data.put("huichuanid", huichuanid);
            data.put("huhuanidmain", huhuanidmain);
            data.put("imageIndex", huichuanid);
            data.put("imageData", getImageStrByBitmap(bm));
            data.put("imageSuffix", ".jpg");
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.setData(mMessages);
        mAdapter.notifyDataSetChanged();
        ListviewScrooll.SmoothToPosition(mMessageListView, mMessages.size() - 1);
        mPost.postData("/liaotianmessage/uploadImage", json, mHandler, 3);
    }
    /**
     * Sends a recorded voice note: adds a pending type 3 entry holding the local path and the
     * length in milliseconds, then uploads the Base64 file with its length to the voice endpoint
     * under what code 3.
     */
    void postWav(String filenames,int shichang){

        int huichuanid=mMessages.size()+1;
        Mymessagelist qy= new Mymessagelist();
        qy.zhuangtai=0;
        qy.leixing=3;
        qy.text=filenames;
        qy.huhuanid=huhuanidmain;
        qy.detailid=0;
        // shichang is the length in milliseconds computed in stopRecord; the adapter formats it
        // for the bubble.
        qy.shichang=shichang;
        qy.username= MySession.getInstance().username;
        qy.sendtime=getDate();
        qy.huifuuserid=MySession.getInstance().myuserid;
        qy.huichuanid=huichuanid;
        mMessages.add(qy);
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        String idd = MySession.getTimeStamp();
        try {
            json.put("id", idd);
            json.put("caller", "UserAndroid");
            json.put("sign", MySession.getSign(idd));
            data.put("usertype", MyConfig.APPTYPE);
            data.put("touserid", d_userid);
            data.put("tousertype",to_usertype);
            data.put("fromuserid", MySession.getInstance().myuserid);
            data.put("huichuanid", huichuanid);
            data.put("huhuanidmain", huhuanidmain);
            data.put("imageIndex", huichuanid);
            // A missing or unreadable file gives null here, so the request then goes out without
            // an imageData key.
            data.put("imageData", getWavStr(filenames));
            data.put("shichang", shichang);
            data.put("imageSuffix", ".wav");
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.setData(mMessages);
        mAdapter.notifyDataSetChanged();
        ListviewScrooll.SmoothToPosition(mMessageListView, mMessages.size() - 1);
        mPost.postData("/liaotianmessage/uploadWav", json, mHandler, 3);
        // postImgIndex is raised once for each voice upload sent from here.
        postImgIndex++;
    }
    /**
     * Publishes the subject details (content, address, coordinates, subject id) under what code 1;
     * mIsPublish blocks a second publish until branch 1 sees a failure reply.
     */
    void publish() {
        if (MySession.getInstance().usersn == null) {
            Toast.makeText(getApplicationContext(), "未登陆，请先登录", Toast.LENGTH_SHORT).show();
        }
        // A second call while a publish is in flight only shows a wait toast and sends nothing.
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
                data.put("dataType","1");
                data.put("content", editText_gsmc.getText().toString());
                data.put("address", editText_dizhi.getText().toString());
                data.put("jindu", longtitude);
                data.put("weidu",latitude);

                data.put("huhuanid",huhuanidmain);
                json.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Branch 1 reads the new id from the reply and, when it equals huhuanidmain, returns
            // RESULT_OK and closes the screen.
            mPost.postData("/huhuanmessage/publish", json, mHandler, 1);

            mIsPublish = true;
        }
    }

    /**
     * Loads rows from the local table and appends them in time order: with showall 0 only unread
     * rows (zhuangtai 0) sent by the other party to the current user, otherwise both directions;
     * read rows are then marked locally and reported to the server.
     */
    void downloadMsg(int showall) {


        String sqls="";
        // The ids and types are written into the SQL text; to_usertype and MyConfig.APPTYPE are
        // placed in quotes, the numeric ids are not.
        if(showall==0){
            sqls=" select * from cl_Huhuanjiaotanall  WHERE huifuuserid="+String.valueOf(d_userid)+" and usertype='"+to_usertype+"'"+
                    "  and touserid="+String.valueOf(MySession.getInstance().myuserid)+" and tousertype='"+MyConfig.APPTYPE+"' and "+
                    " zhuangtai=0 order by shijian asc " ;
        }else{
            sqls=" select * from cl_Huhuanjiaotanall where (huifuuserid="+String.valueOf(d_userid) +" and usertype='"+to_usertype+"'"+
                    "  and touserid="+String.valueOf(MySession.getInstance().myuserid)+" and tousertype='"+MyConfig.APPTYPE+ "') or "+
                    "(huifuuserid="+String.valueOf(MySession.getInstance().myuserid)+" and usertype='"+MyConfig.APPTYPE+"'"+
                    "  and touserid="+String.valueOf(d_userid)+" and tousertype='"+to_usertype+"') order by shijian asc  ";
        }

        try{
            SQLiteDatabase db  = new DatabaseHelper(this).getWritableDatabase();
            Cursor  cursor =db.rawQuery(sqls, null);
            // idslist starts as "(0" so it is always a valid SQL list, and listsend starts as "0"
            // with ids joined by "a"; for unread ids 12 and 15 they end as "(0,12,15)" and
            // "0a12a15".
            String idslist="(0";
            String listsend="0";
            int hasnew=0;
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                hasnew+=1;
                int idname = cursor.getColumnIndex("id");
                int miaoshutype = cursor.getColumnIndex("miaoshutype");
                int miaoshu = cursor.getColumnIndex("miaoshu");
                int huifuuserid= cursor.getColumnIndex("huifuuserid");
                int shijian= cursor.getColumnIndex("shijian");
                int shichang= cursor.getColumnIndex("shichang");
                int mainid= cursor.getColumnIndex("mainid");
                int usertypea=cursor.getColumnIndex("usertype");
                int tousertypea=cursor.getColumnIndex("tousertype");
                int touserida=cursor.getColumnIndex("touserid");
                boolean ziji=false;
                if(cursor.getInt(touserida)==cursor.getInt(huifuuserid)){
                    if(cursor.getString(tousertypea)==cursor.getString(usertypea)){
                        ziji=true;
                    }
                }
                int detailid=cursor.getInt(idname);
                int  zhuangtai=cursor.getColumnIndex("zhuangtai");
                int  autoincreac=cursor.getColumnIndex("autoid");
                int vzhuangtai=cursor.getInt(zhuangtai);
                int  autoincrea=cursor.getInt(autoincreac);
                Mymessagelist qy = new Mymessagelist();
                qy.zhuangtai=1;
                qy.huhuanid=cursor.getInt(mainid);
                qy.leixing=cursor.getInt(miaoshutype);
                qy.detailid=cursor.getInt(idname);
                qy.text=cursor.getString(miaoshu);
                // Loaded rows get the next local correlation id so they cannot match a later send
                // reply with an older number.
                qy.huichuanid=mMessages.size()+1;
                qy.huifuuserid=cursor.getInt(huifuuserid);
                qy.sendtime=cursor.getString(shijian);
                qy.shichang=cursor.getInt(shichang);
                qy.autoincreate=autoincrea;
                mMessages.add(qy);
                // Only rows still unread in the table are collected for marking and reporting.
                if(vzhuangtai==0){
                    idslist=idslist+","+String.valueOf(detailid);
                    listsend=listsend+"a"+String.valueOf(detailid);
                }
            }
            idslist=idslist+")";
            // "(0)" means no unread row was found, so the update is skipped.
            if(!idslist.equals("(0)")){
                db.execSQL("update  cl_Huhuanjiaotanall set zhuangtai=1 where id in "+idslist+" ;");
            }

            // The contact's unread count in cl_yonghuziliao is reset for this user and type even
            // when no row was read.
            db.execSQL("update  cl_yonghuziliao set zongshu=0  where userid="+String.valueOf(d_userid)+" and leixin=? ;",
                    new Object[]{d_leixin});
            cursor.close();
            db.close();
            // The list is refreshed and scrolled to the bottom only when at least one row was
            // appended.
            if(hasnew>0) {
                mAdapter.setData(mMessages);
                mAdapter.notifyDataSetChanged();
                ListviewScrooll.SmoothToPosition(mMessageListView, mMessages.size() - 1);
            }
            // A length over 2 means at least one id follows the leading "0", for example "0a12".
            if(listsend.length()>2)
                uploadmsgZhuangtai(listsend);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Loads one history page of ten rows: the newest rows come first from the query, the rows
     * before the page are skipped, and each row read is inserted at index 0, so the list stays
     * oldest first with the page above the rows already shown.
     */
    void downloadMsgBYpage(int showall) {

        String sqls="";
        if(showall==0){
            sqls=" select * from cl_Huhuanjiaotanall  WHERE huifuuserid="+String.valueOf(d_userid)+" and usertype='"+to_usertype+"'"+
                    "  and touserid="+String.valueOf(MySession.getInstance().myuserid)+" and tousertype='"+MyConfig.APPTYPE+"' and "+
                    " zhuangtai=0 order by shijian asc " ;
        }else{
            // Unlike downloadMsg this query orders by shijian descending, so page 1 holds the ten
            // newest messages.
            sqls=" select * from cl_Huhuanjiaotanall where (huifuuserid="+String.valueOf(d_userid) +" and usertype='"+to_usertype+"'"+
                    "  and touserid="+String.valueOf(MySession.getInstance().myuserid)+" and tousertype='"+MyConfig.APPTYPE+ "') or "+
                    "(huifuuserid="+String.valueOf(MySession.getInstance().myuserid)+" and usertype='"+MyConfig.APPTYPE+"'"+
                    "  and touserid="+String.valueOf(d_userid)+" and tousertype='"+to_usertype+"') order by shijian desc   ";

        }

        try{
            SQLiteDatabase db  = new DatabaseHelper(this).getWritableDatabase();
            Cursor  cursor =db.rawQuery(sqls, null);
            String idslist="(0";
            String listsend="0";
            // Rows to skip before the page: page 1 skips 0, page 3 skips 20.
            int start=(page_index-1)*10;
            int rowcnt=0;
            int hasadded=0;
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                rowcnt+=1;
                // rowcnt counts every row the cursor returns; rows up to start belong to pages
                // already shown.
                if(rowcnt<=start) continue;
                hasadded++;
                // hasadded is raised before the check, so an eleventh row is counted and stops the
                // loop; a full page with more rows left therefore ends with hasadded at 11.
                if(hasadded>10) break;
                int idname = cursor.getColumnIndex("id");
                int miaoshutype = cursor.getColumnIndex("miaoshutype");
                int miaoshu = cursor.getColumnIndex("miaoshu");
                int huifuuserid= cursor.getColumnIndex("huifuuserid");
                int shijian= cursor.getColumnIndex("shijian");
                int shichang= cursor.getColumnIndex("shichang");
                int detailid=cursor.getInt(idname);
                int  zhuangtai=cursor.getColumnIndex("zhuangtai");
                int vzhuangtai=cursor.getInt(zhuangtai);
                int mainid= cursor.getColumnIndex("mainid");
                int autoid= cursor.getColumnIndex("autoid");
                int usertypea=cursor.getColumnIndex("usertype");
                int touserida=cursor.getColumnIndex("touserid");
                int tousertypea=cursor.getColumnIndex("tousertype");

                boolean ziji=false;
                if(cursor.getInt(touserida)==cursor.getInt(huifuuserid)){
                    if(cursor.getString(tousertypea)==cursor.getString(usertypea)){
                        ziji=true;
                    }

                }

                Mymessagelist qy = new Mymessagelist();
                qy.zhuangtai=1;
                qy.huhuanid=cursor.getInt(mainid);
                qy.leixing=cursor.getInt(miaoshutype);
                qy.detailid=cursor.getInt(idname);
                qy.text=cursor.getString(miaoshu);
                qy.huichuanid=mMessages.size()+1;
                qy.huifuuserid=cursor.getInt(huifuuserid);
                qy.sendtime=cursor.getString(shijian);
                qy.shichang=cursor.getInt(shichang);
                // sendsj is derived from the send time text for ordering with compwugnag.
                qy.sendsj= Distancecalcu.DatetimetoInt(qy.sendtime);
                qy.autoincreate=cursor.getInt(autoid);
                // Inserting at index 0 reverses the newest-first cursor order; rows 11 to 20 read
                // newest first end up oldest first at the top of the list.
                if(ziji==false)
                    mMessages.add(0,qy);
                if(vzhuangtai==0){
                    idslist=idslist+","+String.valueOf(detailid);
                    listsend=listsend+"a"+String.valueOf(detailid);
                }
            }
            idslist=idslist+")";
            if(!idslist.equals("(0)")){
                db.execSQL("update  cl_Huhuanjiaotanall set zhuangtai=1 where id in "+idslist+" ;");
            }

            db.execSQL("update  cl_yonghuziliao set zongshu=0  where userid="+String.valueOf(d_userid)+" and leixin=? ;",
                    new Object[]{d_leixin});
            cursor.close();
            db.close();
            // Fewer than 10 rows means the table is exhausted; exactly 10 rows and nothing more
            // leaves hasnomore false, and the next load then reads no rows and sets it.
            if(hasadded<10){
                hasnomore=true;
            }else{
                hasnomore=false;
            }
            {
                mAdapter.setData(mMessages);
                mAdapter.notifyDataSetChanged();
                // Only the first page scrolls to the newest message; older pages keep the scroll
                // position so loading at the top does not jump to the bottom.
                if(page_index==1)
                ListviewScrooll.SmoothToPosition(mMessageListView, mMessages.size() - 1);
            }
            if(listsend.length()>2)
                uploadmsgZhuangtai(listsend);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reports the read message ids to the server as the "a"-joined list built by the download
     * methods, for example "0a12a15", together with the current subject id, through mPost1 with
     * what code 13.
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

        mPost1.postData("/qiatanmessage/uploadmsgZhuangtai", json, mHandler, 13);

    }
    /**
     * Inserts one message row into cl_Huhuanjiaotanall, reads its row id with last_insert_rowid,
     * and updates the contact's last date and preview in cl_yonghuziliao; returns 0 if anything
     * throws.
     */
    int  InsertIntohuhuanall(ContentValues values) {


        int  strid=0;
        SQLiteDatabase db = null;
        try {

            DatabaseHelper database = new DatabaseHelper(this);
            db = database.getWritableDatabase();
            // insertOrThrow raises SQLException on a constraint error, so a duplicate row skips
            // the contact update and leaves strid at 0.
            db.insertOrThrow("cl_Huhuanjiaotanall", null, values);
            // last_insert_rowid belongs to the connection, so it must be read on this same db
            // before any other insert.
            Cursor  cursor =db.rawQuery("select last_insert_rowid() from cl_Huhuanjiaotanall ", null);
            cursor.moveToFirst();
            strid=   cursor.getInt(0);

            //更新联系人的最后一条消息
            int miaoshutype=values.getAsInteger("miaoshutype");
            String  miaoshu=values.getAsString("miaoshu");
            String shijian=values.getAsString("shijian");
            String touserid=values.getAsString("touserid");
            String tousertype="";
            // The contact table stores the type as "U" or "S": "USER" maps to "U" and every other
            // value to "S".
            if(values.getAsString("tousertype").equals("USER")){
                tousertype="U";
            }else{
                tousertype="S";
            }
            // Non-text types get a bracketed placeholder as preview: 2 picture, 3 voice, 4 trade
            // started, 5 trade succeeded; type 1 keeps its text.
            if( miaoshutype==2){
                miaoshu="[图片]";
            }else if( miaoshutype==3){
                miaoshu="[声音]";
            }else if( miaoshutype==4){
                miaoshu="[发起交易]";
            }else if( miaoshutype==5){
                miaoshu="[交易成功]";
            }
            // Date and preview go in as bound arguments, while the user id and type are written
            // into the SQL text.
            db.execSQL("update cl_yonghuziliao set lastdate=?,lastneirong=?  where  userid="+touserid+" AND leixin='"+tousertype+"' ;",
                    new Object[]{shijian, miaoshu});

        } catch (Exception e) {

        }

        db.close();
        return strid;

    }
    /**
     * Removes one message by server id from the local table and clears the contact's preview text.
     */
    void DeleteOutfromhuhuanall(int idxuhao)
    {
        SQLiteDatabase db = null;
        try {

            DatabaseHelper database = new DatabaseHelper(this);
            db = database.getWritableDatabase();
            String sql = "delete from cl_Huhuanjiaotanall where id="+String.valueOf(idxuhao);
            db.execSQL(sql);

            db.execSQL("update cl_yonghuziliao set lastneirong=''  where  userid="+String.valueOf(d_userid)+" AND leixin='"+d_leixin+"' ;");

        } catch (Exception e) {

        }

        db.close();

    }
    /**
     * Removes one message by its local autoid; used for type 5 entries, which are stored locally
     * with server id 0.
     */
    void DeleteOutfromhuhuanallByautoid(int idxuhao)
    {
        SQLiteDatabase db = null;
        try {

            DatabaseHelper database = new DatabaseHelper(this);
            db = database.getWritableDatabase();
            String sql = "delete from cl_Huhuanjiaotanall where autoid="+String.valueOf(idxuhao);
            db.execSQL(sql);
            db.execSQL("update cl_yonghuziliao set lastneirong=''  where  userid="+String.valueOf(d_userid)+" AND leixin='"+d_leixin+"' ;");

        } catch (Exception e) {

        }

        db.close();

    }

    /**
     * Runs on the main thread and receives every MyHttpPost result; msg.what tells which request
     * finished and therefore which MyHttpPost response to parse.
     */
    Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           // Publish result: success with the current subject id returns RESULT_OK and closes; a
           // non-success code clears mIsPublish and dismisses the progress dialog.
           if (msg.what == 1) {
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        mMsgId = obj.getInt("data");
                        if(mMsgId==huhuanidmain){
                            setResult(Activity.RESULT_OK);
                            MySession.getInstance().sessionidhuhuan=0;
                            finish();
                        }
                    }
                    else{
                        mIsPublish = false;
                        mProgressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mIsPublish = false;
                    mProgressDialog.dismiss();
                }
            }

            else if (msg.what == 3) {
                // Send result for text, image and voice: the first pending entry whose huichuanid
                // equals the reply's huichuanidmsgid is confirmed, given the server's values and
                // stored locally with its new autoid.
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        JSONObject replyData = (JSONObject) obj.get("data");
                        int huichuanid= replyData.getInt("huichuanidmsgid");
                        for (Mymessagelist qy : mMessages) {
                            // Entries already confirmed are skipped, so a repeated reply with the
                            // same id cannot confirm a second entry.
                            if(qy.huichuanid!=huichuanid||qy.zhuangtai!=0){
                                continue;
                            }
                            qy.zhuangtai=1;
                            // The server's mainid becomes the current subject id, so later sends
                            // and deletes go under the subject it assigned.
                            huhuanidmain= replyData.getInt("mainid");
                            qy.leixing= replyData.getInt("miaoshutype");
                            qy.text=replyData.getString("miaoshu");
                            qy.huhuanid=huhuanidmain;
                            qy.detailid= replyData.getInt("id");
                            qy.zhuangtai=1;
                            ContentValues values = new ContentValues();
                            values.put("id",replyData.getInt("id"));//id
                            values.put("miaoshutype", replyData.getInt("miaoshutype"));
                            values.put("miaoshu",replyData.getString("miaoshu"));
                            values.put("shijian",replyData.getString("shijian"));
                            values.put("huifuuserid",  replyData.getInt("huifuuserid"));
                            values.put("zhuangtai",1);
                            values.put("mainid",replyData.getInt("mainid"));//互换id
                            values.put("touserid",replyData.getInt("touserid"));//别人的id
                            values.put("usertype",replyData.getString("usertype"));
                            values.put("tousertype",replyData.getString("tousertype"));
                            // A JSON null shichang, as for text and image messages, is stored as
                            // 0.
                            if (replyData.isNull("shichang")){
                                values.put("shichang",0);
                            }else{
                                values.put("shichang",replyData.getInt("shichang"));
                            }

                            // The local row is written only after the entry is matched; a reply
                            // that matches no pending entry changes nothing locally.
                            int autoincrea=InsertIntohuhuanall(values);
                            qy.autoincreate=autoincrea;
                            break;
                        }
                        mAdapter.setData(mMessages);
                        mAdapter.notifyDataSetChanged();
                        // The list is refreshed and scrolled to the end even when no entry
                        // matched.
                        ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what == 4) {
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    // deleted_id is the fallback when a success reply has no data object;
                    // otherwise the reply's huichuanidmsgid names the deleted message.
                    int huichuanid=deleted_id;
                    if (obj.getString("code").equals("200000")) {
                        if (!obj.isNull("data")) {
                            JSONObject replyData = (JSONObject) obj.get("data");
                            huichuanid= replyData.getInt("huichuanidmsgid");
                        }
                        // The matching entry is removed from the local table and from mMessages,
                        // and the loop breaks right after the remove, so iteration does not go on
                        // over the changed list.
                        for (Mymessagelist qy : mMessages) {
                            if(qy.detailid!=huichuanid){
                                continue;
                            }
                            DeleteOutfromhuhuanall(qy.detailid);
                            mMessages.remove(qy);
                            deleted_id=0;
                            break;
                        }

                        mAdapter.setData(mMessages);
                        mAdapter.notifyDataSetChanged();
                        ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what == 5) {

                try {
                    // Appends each server message as a confirmed entry with huichuanid set to its
                    // array index plus one, reading the reply from mPost1.
                    JSONObject obj = new JSONObject(mPost1.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        JSONArray array = obj.getJSONArray("data");
                        for (int i=0;i< array.length();i++) {
                            JSONObject o = array.getJSONObject(i);
                            Mymessagelist qy = new Mymessagelist();
                            qy.zhuangtai=1;
                            qy.huhuanid= o.getInt("mainid");
                            qy.leixing=o.getInt("miaoshutype");
                            qy.detailid=o.getInt("id");
                            qy.text=o.getString("miaoshu");
                            qy.huichuanid=i+1;
                            qy.huifuuserid=o.getInt("huifuuserid");
                            qy.sendtime=o.getString("shijian");
                            qy.shichang=o.getInt("shichang");
                            mMessages.add(qy);
                        }
                        mAdapter.setData(mMessages);
                        mAdapter.notifyDataSetChanged();
                        ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what == 6) {
                // Trade-choice list page: both progress bars are hidden first, whatever the reply.
                p_shuaxinjiaoyi.setVisibility(View.GONE);
                if(p_shuaxinjiaoyichoose!=null)
                    p_shuaxinjiaoyichoose.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        JSONArray array = obj.getJSONArray("data");

                        // A page of fewer than 5 items sets the list tag to 0, which the popup's
                        // scroll listener reads as no more pages; 5 or more sets 1 so the next
                        // page can load.
                        if(array.length()<5){
                            if(mychoose_view!=null)
                                mychoose_view.setTag(0);
                        }
                        else {
                            mychoose_view.setTag(1);
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            ItemDatamain dd=new ItemDatamain();
                            dd.id=o.getInt("id");
                            dd.createTime=o.getString("shijian");
                            dd.zhuti=o.getString("zhuti");
                            myHuhuanmainARRAY.add(dd);
                        }

                        quyuListAdapter_Huhuanmain.setData(myHuhuanmainARRAY);
                        quyuListAdapter_Huhuanmain.notifyDataSetChanged();
                        return;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what == MESSAGE_REFRESH_IN) {

            }
            else if (msg.what == MESSAGE_DELETEMAINID) {

                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        MySession.getInstance().sessionidhuhuan=0;
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what ==7) {
                // Price refresh result: the progress bar is hidden, then the price and status are
                // shown by setDingjiaedit.
                p_shuaxin.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(mPost_shuaxin.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        JSONObject replyData = (JSONObject) obj.get("data");
                        double dingjia=replyData.getDouble("dingjia");
                        setDingjiaedit(dingjia,replyData.getInt("zhuangtai"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what ==8) {
                p_shuaxin.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(mPost_shuaxin.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        JSONObject replyData = (JSONObject) obj.get("data");
                        setDingjiaedit(replyData.getDouble("dingjia"),replyData.getInt("zhuangtai"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what ==10) {
                // Order status result for a tapped trade message: status 1 opens order
                // confirmation with the order number and total, 9 opens the finished-trade detail,
                // 10 opens the waiting detail; other statuses do nothing, and a failure code shows
                // the server's message.
                p_shuaxin.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        JSONObject replyData = (JSONObject) obj.get("data");
                        int status=replyData.getInt("status");
                        // The confirmation screen also gets jiaoyihhuanmainForUpdate, the subject
                        // id saved when the order request was sent.
                        if(status==1){ //待支付
                            Intent it;
                            it = new Intent(ActivityPublishliaotian.this, ConfirmOrdershuhuanActivity.class);
                            Bundle bd = new Bundle();
                            bd.putString("ordernum", replyData.getString("ordersn"));
                            bd.putDouble("totalprice", replyData.getDouble("totalMoney"));
                            bd.putInt("huhuanidmainJiaoyi", jiaoyihhuanmainForUpdate);
                            it.putExtras(bd);
                            startActivity(it);
                        }else if(status==9){//已完成
                            // The finished detail takes its amount and start time from
                            // choosedmyMessage, set when the row was tapped.
                            Intent it;
                            it = new Intent(ActivityPublishliaotian.this, ActivityJiaoyixiangqing.class);
                            Bundle bd = new Bundle();
                            bd.putString("d_username", replyData.getString("shopName")+"已完成交易");
                            bd.putString("sendtime",choosedmyMessage.sendtime);
                            bd.putString("jieshutime",replyData. getString("ordersn"));
                            bd.putString("jiaoyijine","¥ "+choosedmyMessage.text);
                            bd.putString("jiaoyibiaozhi","1");
                            it.putExtras(bd);
                            startActivity(it);
                        }else if(status==10){//待确定
                            // The waiting detail shows the other party's name with an empty end
                            // time.
                            Intent it;
                            it = new Intent(ActivityPublishliaotian.this, ActivityJiaoyixiangqing.class);
                            Bundle bd = new Bundle();
                            bd.putString("d_username", "等待"+d_username+"交易");
                            bd.putString("sendtime",choosedmyMessage.sendtime);
                            bd.putString("jiaoyijine","¥ "+choosedmyMessage.text);
                            bd.putString("jieshutime","");
                            bd.putString("jiaoyibiaozhi","0");
                            it.putExtras(bd);
                            startActivity(it);
                        }
                        return;
                    }
                    else{
                        Toast.makeText(ActivityPublishliaotian.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what ==11) {
                // Comment post result: the data object is kept in huhuanComment on success.
                try {
                    JSONObject obj = new JSONObject(mPost.getResponse());
                    if (obj.getString("code").equals("200000")) {
                        huhuanComment=obj.getJSONObject("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * Shows a price and its status: a price above 0.0001 counts as priced, status 3 means the
     * trade succeeded, otherwise the price waits for a trade; an unpriced value clears the field.
     */
    void setDingjiaedit(double dingjia,int zhuangtai){
        String dj=String.valueOf(dingjia);
        // Drops a trailing ".0" from the double's text, so 150.0 shows as "150" while 150.5 stays
        // "150.5".
        if( dj.lastIndexOf(".0")==dj.length()-2){
            dj= dj.substring(0, dj.length()-2);
        }
        if(dingjia>0.0001){
            if(zhuangtai!=3){
                T_zhuangtai_sm.setText("已定价,等待交易");
                ezhuangtai_sm.setText(String.valueOf(dj));
            }else{
                T_zhuangtai_sm.setText("已成功交易");
                ezhuangtai_sm.setText(String.valueOf(dj));
            }
        }else{
            T_zhuangtai_sm.setText("还未定价");
            ezhuangtai_sm.setText("");
        }
    }

    /**
     * One listener for every button on the screen, dispatched on view id; an unknown id falls
     * through to the last branch, which expects an Integer tag.
     */
    class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            int id = view.getId();
            if (id == R.id.shengying_b) {
                return;
            }
            // mshengyin flips between 0 (text) and 1 (voice) and is passed to Shengyinqiehuan to
            // switch the input row.
            if (id == R.id.imageViewA) {
                 if(mshengyin==0){
                     mshengyin=1;
                     Shengyinqiehuan(mshengyin);
                 }else {
                     mshengyin=0;
                     Shengyinqiehuan(mshengyin);
                }
            } else if (id == R.id.imageViewB) {

                // Tag "0" means the field has text and the button sends it as a type 1 message
                // before clearing the field; an empty field sends nothing.
                if(imageViewB.getTag().toString().equals("0")){
                      //发送文字
                      if(editText_b.getText().length()>=1){
                          ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
                          postDangemessage(1,editText_b.getText().toString());
                          editText_b.setText("");
                      }
                }else{
                    // Tag "1" toggles the picture panel: an open panel is closed and the keyboard
                    // brought back for the text field, a closed panel is opened with the keyboard
                    // hidden.
                    hideInput(getApplicationContext(),editText_b);
                    if(tupianxuanzhe.getVisibility()==View.VISIBLE){
                        tupianxuanzhe.setVisibility(View.GONE);
                        editText_b.setText("");
                        editText_b.requestFocus();
                        OpenInput(getApplicationContext(), editText_b);
                    }else{
                        tupianxuanzhe.setVisibility(View.VISIBLE);
                        hideInput(getApplicationContext(),editText_b);
                    }
                }
            } else if (id == R.id.btn_fasong) {
                //发送文字
                if(editText_b.getText().length()>=1){
                    ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
                    postDangemessage(1,editText_b.getText().toString());
                    editText_b.setText("");
                }
            } else if (id == R.id.btn_zhaopian) {
                // Scrolls to the newest message before opening the album so the sent picture
                // appears in view.
                mMessageListView.smoothScrollToPosition(mMessageListView.getCount()-1);
                ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount()-1);
                Intent it = new Intent(ActivityPublishliaotian.this, AllphotoMain.class);
                startActivityForResult(it, SELECT_PICTURE);
            } else if (id == R.id.btn_paizhao) {
                ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount()-1);
                getImageFromTakePic();
            } else if (id == R.id.btn_neirong) {
                qudiaohuikk(btn_neirong,scrollView1_neirong,t_btn_neirong);
            } else if (id == R.id.btn_qiatan) {
                qudiaohuikk(btn_qiatan,scrollView1,t_btn_qiatan);
            } else if (id == R.id.btn_jiaoyi) {
                qudiaohuikk(btn_jiaoyi,scrollView1_jiaoyi,t_btn_jiaoyi);
            } else if (id == R.id.btn_pingjia) {
                qudiaohuikk(btn_pingjia,scrollView1_pingjia,t_btn_pingjia);
            } else if (id == R.id.jian_tou) {
                calltelephoe();
            } else if (id == R.id.image_shuaxin || id == R.id.image_tijiao) {
                // 无操作
            } else if (id == R.id.image_pj1 || id == R.id.image_pj2 || id == R.id.image_pj3
                    || id == R.id.image_pj4 || id == R.id.image_pj5) {
                setpingjiaZane(view);
            } else if (id == R.id.image_pingjia) {
                postPingjia(); //发表评价
            } else if (id == R.id.btn_faqijiaoyi) {
                // Opens the trade-choice popup, clears its list, resets to page 1, binds the
                // adapter to the new list view and requests the first page; GetPopfaqijiaoyi must
                // run first because it creates mychoose_view.
                GetPopfaqijiaoyi();
                myHuhuanmainARRAY.clear();
                mCurMePage=1;
                quyuListAdapter_Huhuanmain.setData(myHuhuanmainARRAY);
                mychoose_view.setAdapter(quyuListAdapter_Huhuanmain);
                p_shuaxinjiaoyi.setVisibility(View.VISIBLE);
                postGetMyPublish();
            } else if (id == R.id.pop_bt3) {
                // The popup's close button dismisses it and clears mPopWnd.
                if(mPopWnd!=null){
                    mPopWnd.dismiss();
                    mPopWnd=null;
                }
            } else if (id == R.id.btn_xiugai) {
                // Opens the subject editor in edit mode (type 1) for the current subject; its OK
                // result closes this screen through REQUEST_ADD_PUBLISHHH.
                Intent it2 = new Intent(ActivityPublishliaotian.this, ActivityPublishhuhuan.class);
                Bundle bd3 = new Bundle();
                bd3.putInt("type", 1);
                bd3.putInt("huhuanid",huhuanidmain);
                bd3.putString("usersn", MySession.getInstance().usersn);
                it2.putExtras(bd3);
                startActivityForResult(it2,REQUEST_ADD_PUBLISHHH);
            } else if (id == R.id.btn_shanchu) {
                showmyeDialogdelete();
            } else {
               // Remaining clickables carry their photo slot index as an Integer tag, stored in
               // mCurIndex before the source dialog opens.
               mCurIndex=(Integer)view.getTag();
               showPhtoes();
            }
        }

    }
    /**
     * Opens the full-screen image viewer for the URL held in the tapped view's tag.
     */
    class MyimageOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String  url=(String)v.getTag();
            Intent it = new Intent(ActivityPublishliaotian.this, ActivityLookImg.class);
            Bundle bd = new Bundle();
            bd.putString("url", url);
            it.putExtras(bd);
            startActivity(it);
            overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);

        }
    }
    /**
     * Starts recording microphone audio as 3GPP with AMR narrowband into FileName; if prepare
     * fails the recorder is released and set to null, so stopRecord and the meter poll see no
     * recording.
     */
    public void startRecord(){

        // The output format must be set before the encoder and output file are used, as
        // MediaRecorder requires this call order.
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
     * Stops and releases the recorder, then sends the clip only if it lasted at least 2 whole
     * seconds; with no recorder it returns at once.
     */
    public void stopRecord(){
        if(mRecorder == null){
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        endTime = System.currentTimeMillis();

        // The length is kept in milliseconds for upload, for example 3500.
        int shichang=(int) (endTime - startTime);
        // Integer division by 1000 truncates, so 1999 ms gives 1 and is rejected as too short,
        // while 2000 ms gives 2 and is sent.
        if ((int) (endTime - startTime) / 1000 < 2) {
            Toast.makeText(getApplicationContext(), "录音太短", Toast.LENGTH_SHORT).show();

        }else{
            postWav(FileName,shichang);
        }

    }
    /**
     * Ends a recording on finger release or cancel while a long press is active, resets the button
     * label and removes the floating volume window; without a long press it only switches the
     * label between press and release.
     */
    class MyClickListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The long-press flag decides whether a release stops recording; it is cleared after
            // stopRecord so the next short tap does not try to stop again.
            if(isLongClick){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        shengying_b.setText("按住 说话");
                        stopRecord();
                        isLongClick = false;
                        WindowManVoice.removeVoiceView(rcChat_popup,getApplicationContext(),"window");
                        break;
                    default:
                        break;
                }
            }else{
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    shengying_b.setText("松开 结束");
                    break;
                    case MotionEvent.ACTION_UP:
                    shengying_b.setText("按住 说话");
                    break;
                    default:
		            break;
                }
            }

            // Returning false leaves the events to the button, which needs them to detect the long
            // press.
            return false;
        }
    }
    double longtitude = 0.0;
    double latitude = 0.0;
    private void calltelephoe(){

    }
    /**
     * Builds the current local time as year-month-day hour:minute:second without zero padding, so
     * single-digit months, days, hours, minutes and seconds appear as one digit.
     */
    private String getDate(){
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the plus one.
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);//获取当前月份
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));
        String sec = String.valueOf(c.get(Calendar.SECOND));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-"+ month + "-" + day + " " + hour + ":" + mins + ":" + sec);

        return sbBuffer.toString();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered at the first resume only: it stays while the screens opened from here,
        // which send to it, are on top, and goes at destroy.
        if (mReceiverRegistered) {
            return;
        }
        mReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GETMSGACTION);
        intentFilter.addAction(GETQIATANMSG_deleted);
        intentFilter.addAction(GETQIATANMSG_GOTOLIEBIAO);
        intentFilter.addAction(LIAOTIAN_TIAOZHUAN_FAQIJIAOYI1);
        intentFilter.addAction(LIAOTIAN_TIAOZHUAN_ZHIFUCHENGGONG1);
        registerReceiver(broadcastReceiver, intentFilter);
    }
    private boolean mReceiverRegistered;

    /**
     * Requests the order for a trade message: sends the price, the subject id as both huhuanid and
     * the single serviceIds entry, the buyer type and the user's car id, under what code 10.
     */
    private void postUserOrders(double dingjia,int jiaoyihhuanmain) {

        p_shuaxin.setVisibility(View.VISIBLE);
        JSONObject       json = new JSONObject();
        JSONObject       data = new JSONObject();
        // The subject id is stored for branch 10, which passes it to the confirmation screen.
        jiaoyihhuanmainForUpdate=jiaoyihhuanmain;
        String id = MySession.getTimeStamp();
        try {
            json.put("id", id);
            json.put("caller", "UserAndroid");
            json.put("sign", MySession.getSign(id));
            data.put("userid",  MySession.getInstance().myuserid);
            data.put("huhuanid",jiaoyihhuanmain);
            // The buyer type is "U" when the app type is "USER" and "S" otherwise.
            if(MyConfig.APPTYPE.equals("USER")){
                data.put("buyisu", "U");
            }else{
                data.put("buyisu","S");
            }
            data.put("totalprice",dingjia);
            data.put("payWay","ONLINE");
            data.put("carId",MySession.getInstance().getMyCarInfo(getApplicationContext()).mId);
            // serviceIds holds the one subject id as a long inside a JSON array.
            JSONArray mids=new JSONArray();
            mids.put((long)jiaoyihhuanmain);
            data.put("planToTime", getDate());
            data.putOpt("serviceIds",mids);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPost.postData("/qiatanmessage/posthuhuan", json, mHandler, 10);
    }

    /**
     * Reacts to the five registered actions: new messages trigger an unread read, a deletion
     * clears the list, a go-to-list request closes this screen and opens the subject list, and the
     * two trade actions add a trade message locally.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // downloadMsg(0) appends only unread rows sent by the other party, so messages already
            // shown are not read again.
            if (intent.getAction().equals(GETMSGACTION)) {
                downloadMsg(0);

            }
            else if (intent.getAction().equals(GETQIATANMSG_deleted)) {

                // Clears only the in-memory list; the local table rows are left as they are.
                mMessages.clear();
                mAdapter.setData(mMessages);
                mAdapter.notifyDataSetChanged();
                ListviewScrooll.SmoothToPosition(mMessageListView, mMessages.size() - 1);

            }
            else if (intent.getAction().equals(GETQIATANMSG_GOTOLIEBIAO)) {

                // finish is called before opening the list, and the new activity still starts
                // because this context stays valid until destroy.
                finish();
                TiaozhuanHuhuanjiemian();

            } else if (intent.getAction().equals(LIAOTIAN_TIAOZHUAN_FAQIJIAOYI1)) {

                // A trade-started message takes its subject id, text, server id and send time from
                // the broadcast extras and is stored as type 4.
                int huhuanidmainJiaoyi = intent.getIntExtra("huhuanidmainJiaoyi", 0);
                String messagetext = intent.getStringExtra("messagetext");
                int detailid = intent.getIntExtra("detailid", 0);
                String sendtime = intent.getStringExtra("sendtime");
                InsertDangemessageForJiaoyi(huhuanidmainJiaoyi, messagetext, detailid,sendtime, 4);

            }
            else if (intent.getAction().equals(LIAOTIAN_TIAOZHUAN_ZHIFUCHENGGONG1)) {
                int huhuanidmainJiaoyi = intent.getIntExtra("huhuanidmainJiaoyi", 0);
                String messagetext = intent.getStringExtra("messagetext");
                // A payment-success message has no server id, so it is stored as type 5 with id 0
                // and the current local time.
                String sendtime  = getDate();
                InsertDangemessageForJiaoyi(huhuanidmainJiaoyi, messagetext, 0,sendtime, 5);

            }



        }
    };
    /**
     * Adds a trade message sent by the current user straight into the local table and the list,
     * with no server round trip; the local autoid is kept so the entry can later be deleted by
     * autoid.
     */
    public void InsertDangemessageForJiaoyi(int huhuanidmainJiaoyi,String messagetext,int detailid,String sendtime,int leixin){
        Mymessagelist qy = new Mymessagelist();
        qy.zhuangtai=1;
        qy.leixing=leixin;
        qy.text=messagetext;
        qy.huhuanid=huhuanidmainJiaoyi;
        qy.detailid=detailid;
        qy.huichuanid=detailid;
        qy.username=MySession.getInstance().username;
        qy.sendtime=sendtime;
        qy.huifuuserid=MySession.getInstance().myuserid;
        ContentValues values = new ContentValues();
        // The server id doubles as the local correlation id for these entries; for type 5 it is 0.
        values.put("id", qy.detailid);
        values.put("miaoshutype", qy.leixing);
        values.put("miaoshu",messagetext);
        values.put("shijian",qy.sendtime);
        values.put("huifuuserid", qy.huifuuserid);
        values.put("zhuangtai",1);
        values.put("touserid",d_userid);//别人的id
        values.put("usertype",MyConfig.APPTYPE);
        values.put("tousertype",to_usertype);
        values.put("mainid",huhuanidmainJiaoyi);//互换id
        values.put("shichang",0);
        // InsertIntohuhuanall returns 0 when the insert fails, and the entry is still shown.
        int autoincrea=InsertIntohuhuanall(values);
        qy.autoincreate=autoincrea;
        mMessages.add(qy);
        mAdapter.setData(mMessages);
        mAdapter.notifyDataSetChanged();
        ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
    }
    /**
     * Sets the rating from the tapped icon's tag, 1 to 5, lighting that many icons from the left;
     * for example tag 3 lights icons 1 to 3 and greys 4 and 5.
     */
    void setpingjiaZane(View v){
        String tages = v.getTag().toString();
        int i = Integer.valueOf(tages);

        // Tapping the first icon again while the rating is 1 clears the rating to 0 and greys all
        // five icons.
        if(i==1&&zan_int==1){
            zan_int=0;
            this.image_pj1.setImageResource(R.drawable.zan_gray);
            this.image_pj2.setImageResource(R.drawable.zan_gray);
            this.image_pj3.setImageResource(R.drawable.zan_gray);
            this.image_pj4.setImageResource(R.drawable.zan_gray);
            this.image_pj5.setImageResource(R.drawable.zan_gray);
            return;
        }else{
            zan_int=i;
            this.image_pj1.setImageResource(R.drawable.zan_gray);
            this.image_pj2.setImageResource(R.drawable.zan_gray);
            this.image_pj3.setImageResource(R.drawable.zan_gray);
            this.image_pj4.setImageResource(R.drawable.zan_gray);
            this.image_pj5.setImageResource(R.drawable.zan_gray);
        }

        // Every icon was greyed just above, so only the first i icons need lighting here.
        if(i==1){
            this.image_pj1.setImageResource(R.drawable.huhuandianzan);
        }else if(i==2){
            this.image_pj1.setImageResource(R.drawable.huhuandianzan);
            this.image_pj2.setImageResource(R.drawable.huhuandianzan);
        }
        else if(i==3){
            this.image_pj1.setImageResource(R.drawable.huhuandianzan);
            this.image_pj2.setImageResource(R.drawable.huhuandianzan);
            this.image_pj3.setImageResource(R.drawable.huhuandianzan);
        }
        else if(i==4){
            this.image_pj1.setImageResource(R.drawable.huhuandianzan);
            this.image_pj2.setImageResource(R.drawable.huhuandianzan);
            this.image_pj3.setImageResource(R.drawable.huhuandianzan);
            this.image_pj4.setImageResource(R.drawable.huhuandianzan);
        }
        else if(i==5){
            this.image_pj1.setImageResource(R.drawable.huhuandianzan);
            this.image_pj2.setImageResource(R.drawable.huhuandianzan);
            this.image_pj3.setImageResource(R.drawable.huhuandianzan);
            this.image_pj4.setImageResource(R.drawable.huhuandianzan);
            this.image_pj5.setImageResource(R.drawable.huhuandianzan);
        }
    }
    /**
     * Posts a rating comment for the current subject under what code 11; text shorter than 2
     * characters only shows a toast and sends nothing.
     */
    public void postPingjia() {
        if(  ezhuangtai_pj.getText().toString().length()<2){
            Toast.makeText(getApplicationContext(), "请输入评价内容，谢谢！！", Toast.LENGTH_SHORT).show();
        }else {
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
                data.put("messagetext", ezhuangtai_pj.getText().toString());
                // The rating 0 to 5 chosen with setpingjiaZane is sent as leixin.
                data.put("leixin", zan_int);
                json.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPost.postData("/qiatanmessage/postcommenthuhuan", json, mHandler, 11);
        }
    }
    /**
     * Sends one message: a pending entry with correlation id size plus one is shown at once and
     * the text is posted under what code 3, whose reply confirms the entry and stores it locally.
     */
    public void postDangemessage(int leixin,String messagetext) {
        // With 4 messages shown, for example, the correlation id is 5, and a reply carrying
        // huichuanidmsgid 5 confirms this entry.
        int huichuanid=mMessages.size()+1;
        Mymessagelist qy= new Mymessagelist();
        qy.zhuangtai=0;
        qy.leixing=leixin;
        qy.text=messagetext;
        qy.huhuanid=huhuanidmain;
        qy.detailid=0;
        qy.huichuanid=huichuanid;
        qy.username=MySession.getInstance().username;
        qy.sendtime=getDate();
        qy.huifuuserid=MySession.getInstance().myuserid;
        mMessages.add(qy);
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        String idd = MySession.getTimeStamp();
        try {
            json.put("id", idd);
            json.put("caller", "UserAndroid");
            json.put("sign", MySession.getSign(idd));
            data.put("usertype", MyConfig.APPTYPE);
            data.put("touserid",d_userid);
            data.put("tousertype",to_usertype);
            data.put("qiatanjiayi", 0);
            data.put("fromuserid", MySession.getInstance().myuserid);
            data.put("huhuanid", huhuanidmain);
            data.put("huichuanid", huichuanid);
            data.put("messagetext", messagetext);
            data.put("leixin", leixin);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.setData(mMessages);
        mAdapter.notifyDataSetChanged();
        ListviewScrooll.SmoothToPosition(mMessageListView, mMessageListView.getCount() - 1);
        // qiatanjiayi is always 0 for messages sent from here.
        mPost.postData("/liaotianmessage/postmessage", json, mHandler, 3);
    }
    /**
     * Deletes the message at the given position: a type 5 entry is removed locally by autoid only,
     * while other types are marked with zhuangtai -1 and a delete request goes out under what code
     * 4, whose reply removes the entry.
     */
    private void postDeletemessage(int index) {
        if(mMessages.size()>0) {
            Mymessagelist qy = mMessages.get(index);
            // Type 5 entries are created only locally with server id 0, so there is nothing to
            // delete on the server.
            if(qy.leixing==5){
                int  autoincreate=qy.autoincreate;
                DeleteOutfromhuhuanallByautoid(autoincreate);
                mMessages.remove(qy);
                mAdapter.setData(mMessages);
                mAdapter.notifyDataSetChanged();
                return;
            }
            // The negative state makes the adapter show the deleting label until branch 4 removes
            // the row.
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
                data.put("huichuanid", qy.detailid);
                data.put("messagetext", "");
                data.put("leixin", "1");
                json.put("data", data);
                // deleted_id is what branch 4 uses when the success reply carries no data.
                deleted_id=qy.detailid;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAdapter.setData(mMessages);
            mAdapter.notifyDataSetChanged();
            mPost.postData("/qiatanmessage/deletemessage", json, mHandler, 4);
        }
        else{
            return;
        }

    }
    /**
     * Asks the server to delete the whole current subject, sending its id as both huhuanid and
     * huichuanid; a success reply closes the screen.
     */
    private void postDeleteMainmessage() {

        JSONObject       json = new JSONObject();
        JSONObject       data = new JSONObject();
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
     * Confirmation dialog; only the positive button sends the subject delete, the negative one
     * just dismisses.
     */
    private void showmyeDialogdelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除吗？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postDeleteMainmessage();
            }
    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.show();

    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
     */
    private void OpenInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }
    /**
     * Hiding uses the field's window token, so the field must be attached to a window for it to
     * work.
     */
    private void hideInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Opens the other party's subject list with their id, type, head, name and user type.
     */
    public void TiaozhuanHuhuanjiemian(){
        Intent it = new Intent(ActivityPublishliaotian.this, Activityhuhuangenduoguding.class);

        Bundle bd = new Bundle();
        bd.putInt("d_userid", d_userid);
        bd.putString("d_leixin",d_leixin);
        bd.putString("d_headpic", d_headpic);
        bd.putString("d_username", d_username);
        bd.putString("d_usertype", to_usertype);
        bd.putString("usersn", MySession.getInstance().usersn);
        it.putExtras(bd);
        startActivity(it);
        overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
    }

    /**
     * One playback animation tick: while the player is playing it advances bofangcnt and sets the
     * next frame, then posts itself again after SPACE ms; once playback has stopped it shows the
     * idle icon and stops posting.
     */
    private void updateMicStatusBOfang() {
        if (mPlayer != null) {
            if(mPlayer.isPlaying()){
                bofangcnt+=1;
                // Counts 1, 2 and 3 show frames 0, 1 and 2, and count 3 wraps to 0, so each frame
                // lasts one 100 ms tick and the cycle takes 300 ms.
                if(bofangcnt==0||bofangcnt==1){
                    holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[0]);
                }else if(bofangcnt==2){
                    holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[1]);
                }else if(bofangcnt>2){
                    bofangcnt=0;
                    holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[2]);
                }
                // The repost happens only while playing, so the loop ends by itself at completion;
                // onPrepared and onDestroy also remove pending ticks.
                mHandler_bofang.postDelayed(mUpdateMicStatusTimerBofang, SPACE);
            }else{

                holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
            }

        }else{
            holderPlaying.image_shengyin.setImageResource(holderPlaying.numberArray[3]);
        }

    }
    /**
     * Recording level poll: reads the peak amplitude since the last call, maps it to one of seven
     * volume images and reschedules itself while mRecorder is set.
     */
    private void updateMicStatus() {

        if (mRecorder != null) {
            // MediaRecorder.getMaxAmplitude returns up to 32767, so dividing by 2700 gives a level
            // from 0 to about 12; for example 8100 gives 3.
            double amp = mRecorder.getMaxAmplitude() / 2700.0;
            updateDisplay(amp);
            mHandler_luyin.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }
    /**
     * Levels come in pairs: 0 to 1 show the first image, 2 to 3 the second, on to 10 to 11 the
     * sixth, and 12 or more the seventh; level 3 from the example above shows amp2.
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
    /**
     * Requests one page of the current user's subjects that can be traded, numbered by mCurMePage,
     * under what code 6.
     */
    public void postGetMyPublish() {
        JSONObject       json = new JSONObject();
        JSONObject       data = new JSONObject();
        String idd = MySession.getTimeStamp();
        try {
            json.put("id", idd);
            json.put("caller", "UserAndroid");
            json.put("sign", MySession.getSign(idd));
            data.put("usersn", MySession.getInstance().usersn);
            data.put("dataType", 3);
            data.put("pageNumber", mCurMePage);
            data.put("zduserid", MySession.getInstance().myuserid);
            data.put("zdusertype", MyConfig.APPTYPE);

            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPost.postData("/huhuanmessage/myotherListForjiaoyi", json, mHandler, 6);
    }
    /**
     * Builds and shows a full-screen popup listing the user's subjects; choosing one opens
     * ActivityFaqijiaoyi for that subject with the other party's details, and touching outside the
     * list or pressing a key closes it.
     */
    private void GetPopfaqijiaoyi(){

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.popup_choosehuhuan, null,true);
        final  RelativeLayout bt3 = (RelativeLayout) menuView.findViewById(R.id.pop_bt3);
        menuView.findViewById(R.id.beijing_line);
        p_shuaxinjiaoyichoose = (ProgressBar) menuView.findViewById(R.id.p_shuaxinjiaoyichoose);
        mychoose_view=(ListView) menuView.findViewById(R.id.listView1);
        mychoose_view.setFocusable(true);
        mychoose_view.setFocusableInTouchMode(true);
        menuView.setFocusable(true);
        menuView.setFocusableInTouchMode(true);

        mychoose_view.setOnScrollListener(new AbsListView.OnScrollListener() { // 列表滚动
            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //滑动停止且到达末尾时加载下一页
                        if (mychoose_view.getLastVisiblePosition() == myHuhuanmainARRAY.size()-1&&!mychoose_view.getTag().toString().equals("0")){
                            // When scrolling stops on the last loaded row and the list tag is not
                            // "0", the next page is requested; branch 6 sets the tag to 0 once a
                            // page has fewer than five items.
                            p_shuaxinjiaoyichoose.setVisibility(View.VISIBLE);

                            mCurMePage=mCurMePage+1;
                            postGetMyPublish();
                        }
                         break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mychoose_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The popup is closed before the trade screen opens, so returning shows the chat.
                if(mPopWnd!=null){
                    mPopWnd.dismiss();
                    mPopWnd=null;
                }
                String zhuti=myHuhuanmainARRAY.get(position).zhuti;
                int huhuanidMain=myHuhuanmainARRAY.get(position).id;
                Intent it = new Intent(ActivityPublishliaotian.this, ActivityFaqijiaoyi.class);
                Bundle bd = new Bundle();
                   bd.putString("d_username", d_username);
                   bd.putString("d_headpic", d_headpic);
                   bd.putInt("d_userid", d_userid);
                   bd.putInt("huhuanidMain", huhuanidMain);
                   bd.putString("d_leixin",  d_leixin);
                   bd.putString("zhuti",zhuti);
                it.putExtras(bd);
                startActivity(it);
            }
        });

        bt3.setOnClickListener(onclick);
        menuView.setFocusableInTouchMode(true);
        // Any touch on the popup's root view dismisses it and returns false so the touch still
        // reaches its children.
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopWnd != null && mPopWnd.isShowing()) {
                    mPopWnd.dismiss();
                    mPopWnd = null;
                }

                return false;

            }

        });
        // Any key, including back, dismisses a showing popup and is consumed.
        menuView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mPopWnd != null&&mPopWnd.isShowing()) {
                    mPopWnd.dismiss();
                    return true;
                }
                return false;

            }

        });
        // A focusable full-screen popup with a transparent background; a background drawable is
        // needed for the popup to receive outside touches and back presses.
        mPopWnd = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWnd.setFocusable(true);
        mPopWnd.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);

        mPopWnd.setBackgroundDrawable(dw);
        mPopWnd.update();
        mPopWnd.showAtLocation(this.btn_faqijiaoyi , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // This listener is set on the content view, the same view as menuView, so it replaces the
        // earlier touch listener: any touch on the content now dismisses the popup and is
        // consumed.
        mPopWnd.getContentView().setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopWnd != null) {
                    mPopWnd.setFocusable(false);
                    mPopWnd.dismiss();
                }
                return true;
            }
        });

        // On dismissal the window alpha goes back to 1 and the picture panel is hidden.
        mPopWnd.setOnDismissListener(new poponDismissListener());

    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha runs from 0.0 (fully transparent) to 1.0 (opaque) and applies to the whole
        // activity window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            tupianxuanzhe.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter for the trade-choice popup; count and items come straight from myHuhuanmainARRAY, so
     * clearing or adding to that list and notifying is how it changes.
     */
    class QuyuListAdapter_Huhuanmain extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void setData(ArrayList<ItemDatamain> list) {


        }

        @Override
        public int getCount() {
            return myHuhuanmainARRAY.size();
        }

        @Override
        public Object getItem(int position) {
            return myHuhuanmainARRAY.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = mInflater.inflate(R.layout.huhuanmessage_main, null);
            TextView tv_sj = (TextView) view.findViewById(R.id.t_shijian);
            TextView tv_zhuti = (TextView) view.findViewById(R.id.t_neirong);
            view.setTag(position);
            ItemDatamain dd = myHuhuanmainARRAY.get(position);
            // ":01" is appended to the creation time before it is formatted by
            // Distancecalcu.GetRiQI.
            tv_sj.setText(Distancecalcu.GetRiQI(dd.createTime+":01"));
            tv_zhuti.setText(dd.zhuti);
            return view;
        }
    }

    /**
     * Adapter for the content tab; unlike the chat adapter it keeps the list and context passed to
     * setData and reads only that list.
     */
    class QuyuListAdapter_neirong extends BaseAdapter {

        private ArrayList<Mymessagelist> mMessagesb = new ArrayList<Mymessagelist>();
        private Context mContextb;
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        public void setData(ArrayList<Mymessagelist> list,Context context) {
            // The list is stored by reference, so later changes to mMessages_neirong appear after
            // notifyDataSetChanged.
            mMessagesb = list;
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
            // Content rows always use the left-side voice frames.
            final ViewHolder hold=new ViewHolder();
            hold.numberArray=new int[4];
            hold.numberArray[0]=R.drawable.chatto_voice_playing_f1r;
            hold.numberArray[1]=R.drawable.chatto_voice_playing_f2r;
            hold.numberArray[2]=R.drawable.chatto_voice_playing_f3r;
            hold.numberArray[3]=R.drawable.chatto_voice_playing_left;

            View view = mInflater.inflate(R.layout.huhuanmessage_neirong, null);
            TextView tv = (TextView) view.findViewById(R.id.city_item_tv);
            TextView imageView_head = (TextView) view.findViewById(R.id.imageView_head);
            ImageView imageView_delete = (ImageView) view.findViewById(R.id.imageView_delete);
            hold.tv_chatcontent=tv;
            hold.image_shengyin=imageView_delete;

            view.setTag(position);
            if(mMessagesb.get(position).leixing==1){
                imageView_delete.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                imageView_head.setText(mMessagesb.get(position).fieldname);
                tv.setText(mMessagesb.get(position).text);
                tv.setBackground(null);
            }else if(mMessagesb.get(position).leixing==2){
                tv.setVisibility(View.GONE);
                tv.setBackground(null);
                imageView_delete.setVisibility(View.VISIBLE);
                imageView_head.setText(mMessagesb.get(position).fieldname);
                Picasso.with(mContextb).load(mMessagesb.get(position).text).into(imageView_delete);
                imageView_delete.setTag(mMessagesb.get(position).text);
                ViewGroup.LayoutParams lp=imageView_delete.getLayoutParams();
                // Pictures are shown as 120 by 120 pixel thumbnails that open the full-screen
                // viewer on tap.
                lp.width=120;
                lp.height=120;
                imageView_delete.setLayoutParams(lp);

                imageView_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String  url=(String)v.getTag();
                        Intent it = new Intent(ActivityPublishliaotian.this, ActivityLookImg.class);
                        Bundle bd = new Bundle();
                        bd.putString("url", url);
                        it.putExtras(bd);
                        startActivity(it);
                        overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
                    }
                });
            }else if(mMessagesb.get(position).leixing==3){
                tv.setVisibility(View.VISIBLE);
                tv.setBackgroundResource(R.drawable.chatfrom_bg);
                imageView_delete.setVisibility(View.VISIBLE);
                imageView_head.setText(mMessagesb.get(position).fieldname);
                imageView_delete.setImageResource(R.drawable.chatto_voice_playing_left);
                ViewGroup.LayoutParams lp=imageView_delete.getLayoutParams();
                // Voice rows get a 40 by 48 pixel icon and a bubble background on the duration
                // text.
                lp.width=40;
                lp.height=48;
                imageView_delete.setLayoutParams(lp);
                imageView_delete.setTag(hold);
                tv.setTag(hold);
                hold.image_shengyin = imageView_delete;
                hold.tv_chatcontent = tv;
                hold.urltporsy=mMessagesb.get(position).text;
                hold.tv_chatcontent.setTag(hold);
                hold.timelong="    2'27\"";
                hold.indexsy=position;
                // The duration is formatted as a left-side bubble (2), the same side value the
                // chat list uses for the other party.
                String timelong= Distancecalcu.GetTimeLong(mMessagesb.get(position).shichang,2);
                hold.timelong=timelong;
                hold.tv_chatcontent.setText(timelong);
                // Same playback steps as MyshengyinOnclick, but the index is looked up in this
                // adapter's own list.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder temp =(ViewHolder)v.getTag();
                        if(temp.indexsy<0){
                            return;
                        }
                        Mymessagelist bb=mMessagesb.get(temp.indexsy);
                        if(bb.leixing!=3){
                            return;
                        }
                        holderPlaying=temp;
                        String url=holderPlaying.urltporsy;
                        if(url.length()<10){
                            holderPlaying=null;
                            return;
                        }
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
                });
                // The icon gets the same handler as the text, so tapping either plays the clip.
                imageView_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder temp =(ViewHolder)v.getTag();
                        if(temp.indexsy<0){
                            return;
                        }
                        Mymessagelist bb=mMessagesb.get(temp.indexsy);
                        if(bb.leixing!=3){
                            return;
                        }
                        holderPlaying=temp;
                        String url=holderPlaying.urltporsy;
                        if(url.length()<10){
                            holderPlaying=null;
                            return;
                        }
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
                });
            }

            return view;
        }


    }

    @Override
    protected void onDestroy() {
        // Pending animation ticks are removed before the player is released, since a tick would
        // otherwise call the player after release.
        mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The receiver is unregistered only if onResume registered it, which avoids
        // IllegalArgumentException for a receiver never registered.
        if (mReceiverRegistered) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
        // Logs the playback position as a percentage of the clip length next to the buffering
        // percentage.
        double currentProgress = 100.0*mPlayer.getCurrentPosition()/mPlayer.getDuration();
        Log.e(currentProgress+"% play", bufferingProgress + "% buffer");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only logs; the completion listener registered in setPublishView is the one that resets
        // the row.
        Log.e("mediaPlayer", "onCompletion");

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only the shared player is handled; any other MediaPlayer only gets the log line.
        if (mediaPlayer.equals(mPlayer)) {
            mHandler_bofang.removeCallbacks(mUpdateMicStatusTimerBofang);
            // When a new row starts, the row animated before gets its idle icon back, since its
            // timer was just removed.
            if (holderBofang != null && holderBofang != holderPlaying) {
                holderBofang.image_shengyin.setImageResource(holderBofang.numberArray[3]);
            }
            holderBofang = holderPlaying;
            bofangcnt=0;
            mediaPlayer.start();
            updateMicStatusBOfang();
        }
        Log.e("mediaPlayer", "onPrepared");
    }

    /**
     * Adds a delete item to the chat list's context menu only when a long press on the user's own
     * message enabled it.
     */
    private void ItemOnLongClick1() {

        // 设置菜单
        mMessageListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if(canshowMemu){
                    menu.add(0, 0, 0, "删除");
                }

            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean res = false;

        // Item 0 is the delete item added in ItemOnLongClick1.
        switch (item.getItemId()) {

            case 0:
                AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item
                        .getMenuInfo();
                // A position chosen by the long-press handlers takes priority; the menu's own
                // position is used only when none was chosen, and without either the item is
                // ignored.
                if (itemInfo != null && choosed_postion < 0) {
                    choosed_postion = itemInfo.position;
                    mAdapter.getItem(itemInfo.position);
                } else if (choosed_postion >= 0) {
                    mAdapter.getItem(choosed_postion);
                } else {

                    break;

                }
                // After the delete the selection is cleared; with no break, execution then
                // continues into the default branch, so the returned value comes from the
                // superclass.
                postDeletemessage(choosed_postion);
                canshowMemu = false;
                choosed_postion = -1;

            default:
                res = super.onContextItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Resolves a MediaStore content URI to its file path through the DATA column; returns null
     * when the query finds no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null,null);
        // moveToFirst is false for an empty result, leaving res null.
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
}
