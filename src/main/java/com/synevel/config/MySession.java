/*
 * Holds process-wide user, device and city/car state in one lazily created instance, and mirrors
 * part of it to the private "share" preferences file. Each setter that persists commits to that
 * file first and then updates the matching in-memory field, while getPhoneInfo, getMyCarInfo and
 * getCityInfo load fields back from it. getTimeStamp and getSign give the id/sign pair that
 * request builders put in every JSON envelope. isFristRun flips a one-time flag and blanks stored
 * login values the first time it runs, and the login and thread flags live only in memory.
 */
package com.synevel.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.synevel.httputil.MD5;

import java.util.ArrayList;

public class MySession {
	/**
	 * Kept only in memory, so each new process starts with false.
	 */
	public boolean canrun_thread;
	
	private final int MESSAGE_REGISTER_DEVICE = 1;
	private final int MESSAGE_LOGIN_IN = 2;

	
	public int 		myuserid;
	public String 	mHeadImgUrl; // 头像下载路径
	public String 	username;
	public String 	password;
	public int 		mypingzhengmas;// 评论评价的个数，>0时要弹出评论评价提示框
	
	public String devicesn; 	//device serial number
	public String mobile;		//phone number
	public String usersn;		//user serial number
	
	
	
	public String gender;		
	public String jpushId;
	
	public int sessionidhuhuan;

	/**
	 * Not persisted, so a restarted process reads false until setIsLogin(true) is called again.
	 */
	private boolean isLogin = false;	//是否已经登录
	
	

	public ArrayList<CityQuyu> mCityQuyu;// 地区

	public int wxPay;
	public String mOrderNum = "";//订单编号

	

	// 获取用户信息
	public int unfilledOrders;	//未支付订单
	public int filledOrders;	//已支付订单
	public int collects;		//收藏数
	public double integral;
	public double money;
	
	
	
	
	public String imei; //手机的imei号
	public String sn; //手机的sn，非手机卡的sn
	public String phoneBrand; //手机生产厂家
	public String phoneModel; //手机型号
	public String phonePlatform; //手机系统版本号


	public boolean mIsUserSelectCity= false;//是否用户手动选择城市
	public boolean mIsUserAgreeChangeCity= false;//是否同意切换城市

	/**
	 * Separate from mCityInfo and never saved by this class; getMyCurCity hands out this same
	 * object.
	 */
	public  CityInfo mUserCurCity = new CityInfo();//当前用户所在城市

	/**
	 * Created on the first getInstance call and then reused for the rest of the process.
	 */
	private static MySession instance = null;

	
	/**
	 * setMyCarInfo and getMyCarInfo change this object in place rather than replacing it, so any
	 * holder of the reference sees their updates.
	 */
	public MyCarInfo mMyCarInfo = new MyCarInfo();
	/**
	 * Unlike mMyCarInfo, this reference is replaced by setCityInfo and by the first getCityInfo,
	 * so an object obtained earlier stops tracking later changes.
	 */
	public CityInfo mCityInfo = new CityInfo();
	
	/**
	 * Set once the city has been read from preferences and never cleared here, so later
	 * getCityInfo calls return the cached object.
	 */
	private boolean bgetcity = false;
	
	public static MySession getInstance() {
		if (instance == null) {
			instance = new MySession();
		}
		return instance;
	}

	/**
	 * Clears only the login flag and the stored car entries, which are overwritten with whatever a
	 * fresh MyCarInfo holds; username, password and mobile stay in preferences.
	 */
	public void exitLogin(Context context){
		setIsLogin(false);
		setMyCarInfo(context,new MyCarInfo());
	}
	
	/**
	 * The parameter holds the new password despite its name; it is committed under "password"
	 * before the field is updated.
	 */
	public void setPassword(Context context,String name)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", name);
        editor.commit();
        password = name;
	}
	
	public void setUsername(Context context,String name)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", name);
        editor.commit();
        username = name;
	}
	
	public void setCanrun_thread(boolean bcan)
	{
		canrun_thread = bcan;
	}
	
	public boolean getCanrun_thread()
	{
		return canrun_thread;
	}
	
	/*同步更新登录状态*/
	public void setIsLogin(boolean isLogin){
		this.isLogin = isLogin;
	}
	
	public boolean getIsLogin(){
		return isLogin;
	}
	
	

	
	
	/**
	 * Fills the device fields, sets jpushId to the MD5 of imei, sn, maker, model and OS release
	 * joined with no separator (a null imei joins as the text "null"), then loads the four stored
	 * login strings. Call it before reading those fields in a new process.
	 */
	public void getPhoneInfo(Context context){
		//获取手机的imei号
		TelephonyManager mTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTm.getDeviceId();
		sn = android.os.Build.SERIAL; //获取手机的sn，非手机卡的sn
		phoneBrand = android.os.Build.MANUFACTURER; //获取手机生产厂家
		phoneModel = android.os.Build.MODEL; 		//android.os.Build.MODEL - 手机型号
		phonePlatform = android.os.Build.VERSION.RELEASE;  //获取手机操作系统版本

		// 根据imei、sn、MANUFACTURER、MODEL、RELEASE 生成不同的MD5，作为标识
		jpushId = MD5.getMD5(imei + sn + phoneBrand + phoneModel + phonePlatform);
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE); 
		// Each of these four keys falls back to "" when nothing was saved, which matches what
		// isFristRun writes on first run.
		devicesn = sharedPreferences.getString("devicesn", "");
		mobile = sharedPreferences.getString("mobile", "");
		password = sharedPreferences.getString("password", "");
		username = sharedPreferences.getString("username", "");
		
	}
	
	/**
	 * 时间戳
	 * 
	 * @return
	 */
	public static String getTimeStamp() {

		// Milliseconds since the epoch as a decimal string, e.g. 1234567890123 becomes
		// "1234567890123".
		Long time = System.currentTimeMillis();
		String id = time.toString();
		
		return id;
	}
	/**
	 * 设置签名规则
	 * 
	 * @param id
	 *            时间戳
	 * @return
	 */
	public static String getSign(String id) {


		// The same id must be sent as the envelope's "id" next to this sign, as the request
		// builders here do with one getTimeStamp value.
		String sign = MD5.getMD5("UserAndroidid=" + id + "SIGN_SECRET_PLACEHOLDER");
		return sign;
	}
	
	/*
	 * 判断是否是第一次登陆
	 */
	public static boolean isFristRun(Context mContext) {
        boolean isFristRun = false;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share",
                Context.MODE_PRIVATE); 
		        // A missing key counts as a first run; after that the key holds false, so only the
		        // very first call returns true.
		        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun",
		                true);
		        SharedPreferences.Editor editor = sharedPreferences.edit();
		        if (isFirstRun) {
		            isFristRun = true;
		            editor.putBoolean("isFirstRun", false);
		            // 第一次运行时对的东西
		            editor.putString("mobile", "");
		            editor.putString("password", "");
		            editor.putString("devicesn", "");
		            editor.commit();
		        } else {
		            isFristRun = false;
		        }
        
        return isFristRun;
    }
	
	public void setDeviceSn(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Saves the singleton's devicesn field, so assign that field before calling.
		editor.putString("devicesn", MySession.getInstance().devicesn);
		editor.commit();
	}
	
	public void setUsernamePassword(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Saves mobile and password only; username is stored separately by setUsername.
		editor.putString("mobile", mobile);
		editor.putString("password", password);
		editor.commit();
	}
	
	public void setMyCarInfo(Context context,MyCarInfo mci)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("carid", mci.mId);
		editor.putString("carbrand", mci.mCarbrand);
		editor.putString("chexi", mci.mCarchexi);
		editor.putString("chexing", mci.mCarchexing);
		editor.putString("carnum", mci.mCarnum);
		editor.putString("carcolor", mci.mCarcolor);
		editor.putString("carclub", mci.mCarclub);
		editor.putString("carimageurl", mci.mCarimageurl);
		editor.putString("remark", mci.mRemark);
		editor.commit();
		
		// Copies field by field into the existing object so references handed out by getMyCarInfo
		// stay current.
		mMyCarInfo.mId=mci.mId;
		mMyCarInfo.mCarbrand= mci.mCarbrand;
		mMyCarInfo.mCarchexi= mci.mCarchexi;
		mMyCarInfo.mCarchexing= mci.mCarchexing;;
		mMyCarInfo.mCarnum= mci.mCarnum;
		mMyCarInfo.mCarcolor= mci.mCarcolor;
		mMyCarInfo.mCarclub= mci.mCarclub;
		mMyCarInfo.mCarimageurl= mci.mCarimageurl;
		mMyCarInfo.mRemark= mci.mRemark;
	}
	
	public MyCarInfo getMyCarInfo(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE);
		// An id of -1 and empty strings mean no car has been saved yet.
		mMyCarInfo.mId= sharedPreferences.getInt("carid", -1);
		mMyCarInfo.mCarbrand= sharedPreferences.getString("carbrand", "");
		mMyCarInfo.mCarchexi= sharedPreferences.getString("chexi", "");
		mMyCarInfo.mCarchexing= sharedPreferences.getString("chexing", "");
		mMyCarInfo.mCarnum= sharedPreferences.getString("carnum", "");
		mMyCarInfo.mCarcolor= sharedPreferences.getString("carcolor", "");
		mMyCarInfo.mCarclub= sharedPreferences.getString("carclub", "");
		mMyCarInfo.mCarimageurl= sharedPreferences.getString("carimageurl", "");
		mMyCarInfo.mRemark= sharedPreferences.getString("remark", "");
		return mMyCarInfo;
	}
	
	public void setCityInfo(Context context,CityInfo ci)
	{
		// A new object is built here, so the object returned by an earlier getCityInfo keeps its
		// old values.
		mCityInfo =new CityInfo();
		SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("cityid", ci.id);
		editor.putString("cityname", ci.name);
		editor.putString("cityfl", ci.firstLetter);
		editor.putBoolean("cityisopen", ci.openFlag);
		editor.putString("cityspelling", ci.spelling);
		// Coordinates are stored as float, so the double read back later carries only float
		// precision.
		editor.putFloat("cityjd", (float)ci.jindu);
		editor.putFloat("citywd", (float)ci.weidu);
		editor.commit();
		
		mCityInfo.id = ci.id;
		mCityInfo.firstLetter = ci.firstLetter;
		mCityInfo.jindu = ci.jindu;
		mCityInfo.weidu = ci.weidu;
		mCityInfo.name = ci.name;
		mCityInfo.openFlag = ci.openFlag;
		mCityInfo.spelling = ci.spelling;
	}
	
	public CityInfo getMyCurCity()
	{
		return mUserCurCity;
	}
	
	public CityInfo getCityInfo(Context context)
	{
		// After the first load the cached object is returned without touching preferences.
		if(bgetcity)
			return mCityInfo;
		else
		{
			mCityInfo = new CityInfo();
			SharedPreferences sharedPreferences = context.getSharedPreferences("share", context.MODE_PRIVATE);
			// These defaults apply only while no city has been saved through setCityInfo.
			mCityInfo.id=sharedPreferences.getInt("cityid",42);
			mCityInfo.name=sharedPreferences.getString("cityname", "深圳");
			mCityInfo.firstLetter=sharedPreferences.getString("cityfl", "S");
			mCityInfo.openFlag=sharedPreferences.getBoolean("cityisopen", true);
			mCityInfo.spelling=sharedPreferences.getString("cityspelling", "shenzhen");
			mCityInfo.jindu=(double)sharedPreferences.getFloat("cityjd", 114.01462f);
			mCityInfo.weidu=(double)sharedPreferences.getFloat("citywd", 22.64573f);
			bgetcity =true;
			return mCityInfo;
		}
	}


}
