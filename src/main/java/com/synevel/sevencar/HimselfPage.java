/*
 * Shows a chat-info screen for one conversation partner, whose name, avatar URL, user id and type
 * arrive as intent extras. onCreate shows the name and avatar, using a bundled drawable when the
 * URL is empty, and wires three controls. The return control closes the screen, the list entry
 * closes it and broadcasts "GETQIATANMSG_GOTOLIEBIAO", and the clear entry opens a confirm dialog.
 * On confirm, every message between the partner and the current user is deleted from the local
 * SQLite table and "GETQIATANMSG_deleted" is broadcast. The class also holds a QR-code bitmap
 * builder and a click listener that routes profile-page buttons by view id behind a login check.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.synevel.config.MyConfig;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;
import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class HimselfPage extends Activity {	
	private Context mContext;
	private View mPageView;
	public ImageView mMyHeadPicView;// 我的登录头像
	public ImageView mMyerweima;
	public  ImageView myself_7chelogo;// 对方头像
	private RelativeLayout mMymoreinfoBt;// 完善个人信息按钮
	private RelativeLayout mReturnBt;
	private TextView t_name;
	private TextView mMyMobile;
	private RelativeLayout r_huhuanliebiao;
	private RelativeLayout r_qingkongjilu;
	/**
	 * These defaults are replaced from the intent extras in onCreate.
	 */
	String d_username="";
	String d_headpic="";
	int d_userid=0;
	String d_leixin="";
	String to_usertype="";
	DecimalFormat doubleFormat = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(this);  
        
        Intent it = getIntent();
        // The extras must be present and must include "d_leixin", because equals is called on it
        // below.
        Bundle bd =it.getExtras();
 		d_username=bd.getString("d_username");
 		d_headpic=bd.getString("d_headpic");
 		d_userid=bd.getInt("d_userid");
 		d_leixin=bd.getString("d_leixin");
 		// "U" maps to USER and any other value to SELLER; the result is used in the delete query
 		// as the partner's user type.
 		if (d_leixin.equals("U")){
 			to_usertype="USER";
 		}else{
 			to_usertype="SELLER";
 		}
 		
        mPageView = mInflater.inflate(R.layout.activity_himself, null);
        setContentView(mPageView);
        mContext = this;
        //对方头像
		myself_7chelogo= (ImageView)mPageView.findViewById(R.id.myself_7chelogo);
		
        //返回按钮键：
        mReturnBt =(RelativeLayout)findViewById(R.id.return_pub);
        mReturnBt.setOnClickListener(new View.OnClickListener() {
	            @Override
	                public void onClick(View v) {
	                    HimselfPage.this.finish();
	                }
	            });
        //顶部
        t_name=(TextView)mPageView.findViewById(R.id.t_name);
        t_name.setText("聊天信息");
        //电话
      	mMyMobile = (TextView) mPageView.findViewById(R.id.myself_mobile_tv);
      	mMyMobile.setText(d_username);	
    	// Only an exactly empty URL selects the bundled drawable; any other value is handed to
    	// Picasso.
    	if("".equals(d_headpic)){
			myself_7chelogo.setImageResource(R.drawable.t123test);
		}else{
			Picasso.with(this).load(d_headpic).into(myself_7chelogo);
		}
    	r_huhuanliebiao=(RelativeLayout)mPageView.findViewById(R.id.r_huhuanliebiao);
    	r_qingkongjilu=(RelativeLayout)mPageView.findViewById(R.id.r_qingkongjilu);
    	
    	r_qingkongjilu.setOnClickListener(new View.OnClickListener() {// 清空记录
			@Override
			public void onClick(View v) {
				showmyeDialog();

			}
		});
    	r_huhuanliebiao.setOnClickListener(new View.OnClickListener() {// 呼唤列表
					@Override
					public void onClick(View v) {
						// finish only schedules the close, so the broadcast on the next lines is
						// still sent.
						HimselfPage.this.finish();
						
						Intent it = new Intent("GETQIATANMSG_GOTOLIEBIAO");
						HimselfPage.this.sendBroadcast(it);

					}
				});
    	
    }

	/**
	 * 删除弹出框
	 */
	private void showmyeDialog() {
		// The trailing newlines add blank space under the message.
		AlertDialog.Builder builder = new AlertDialog.Builder(HimselfPage.this).setTitle("温馨提示")
				.setMessage("确定要删除和"+d_username+"的聊天记录吗？"+"\n\n\n\n\n");
		// 取消
		builder.setPositiveButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			});// 取消键
		// 清空
		builder.setNegativeButton("清空", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes first and then broadcasts; the broadcast is sent even if the delete
				// failed, because DeleteAllMsge catches its own errors.
				DeleteAllMsge();
				Intent it = new Intent("GETQIATANMSG_deleted");
				HimselfPage.this.sendBroadcast(it);
			}
			});// 确定键
		builder.show();
	}
	
	/**
	 * 删除所有的消息
	 */
	void DeleteAllMsge(){
		//删除所有的聊天数据
		String sqls=" delete  from cl_Huhuanjiaotanall where (huifuuserid="+String.valueOf(d_userid)+" and usertype='"+to_usertype+"'  and touserid="+String.valueOf(MySession.getInstance().myuserid)+" and tousertype='"+MyConfig.APPTYPE+"') or (huifuuserid="+String.valueOf(MySession.getInstance().myuserid)+" and usertype='"+MyConfig.APPTYPE+"'  and touserid="+String.valueOf(d_userid)+" and tousertype='"+to_usertype+"')  ";
		// Any error is only printed; the caller gets no signal that rows were kept.
		try {
			SQLiteDatabase db= new DatabaseHelper(this).getWritableDatabase();
			db.execSQL(sqls);			
			db.close();
		} catch (Exception e) {		
			e.printStackTrace();
		}
	};


	private static int QR_WIDTH = 300;
	private static int QR_HEIGHT = 300;
	/**
	 * Encodes str as a 300 by 300 QR code in UTF-8 with a one-module margin; it returns null if
	 * encoding throws WriterException.
	 */
	private Bitmap createBitmap(String str) {
		
	    Bitmap bitmap = null;
	    try {
	        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
	        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
	        hints.put(EncodeHintType.MARGIN, 1);
	        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE,
	                QR_WIDTH, QR_HEIGHT, hints);

	        // Pixels are stored row by row at y*width+x, so (x=2, y=1) lands at index 302.
	        int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

	        for (int y = 0; y < QR_HEIGHT; y++) {
	            for (int x = 0; x < QR_WIDTH; x++) {
	                if (matrix.get(x, y)) {
	                    // Set modules become opaque black and the rest opaque white.
	                    pixels[y * QR_WIDTH + x] = 0xff000000;
	                } else {
	                    pixels[y * QR_WIDTH + x] = 0xffffffff;
	                }
	            }
	        }
	        bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
	        // The stride equals the width because each row is packed with no padding.
	        bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
	        return bitmap;
	    } catch (WriterException e) {
	        e.printStackTrace();
	    }

		return bitmap;
	}

	
	/**
	 * 按钮的单击事件
	 */
	private class MyBtnOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Routes by the clicked view's id, so one instance can serve every profile button.
			int mBtnid=v.getId();
			switch(mBtnid){
				case R.id.myself_rl_btn://完善个人信息
					// The empty branch lets logged-in users continue; others get a toast and
					// nothing opens.
					if (MySession.getInstance().getIsLogin()) {
					}else{
						Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(mContext, MyinfoMoreActivity.class);
					((MainActivity)mContext).startActivityForResult(intent,5);
				  	break;
				// The login button opens LoginActivity with no session check.
				case R.id.myself_login_bt://登录按钮
					Intent intent1 = new Intent(mContext, LoginActivity.class);
					((MainActivity)mContext).startActivityForResult(intent1,1);
				  	break;
				case R.id.myjifeng_bt_ll://我的积分
					if (MySession.getInstance().getIsLogin()) {  
						Intent intentsd = new Intent(mContext, ActivityMyjifeng.class);
						((MainActivity)mContext).startActivity(intentsd);
					}else{
						Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
						// This break leaves the switch just as the one after the if/else would.
						break; 
					}
					break;

				case R.id.mybalance_bt://我的余额     
					if (MySession.getInstance().getIsLogin()) {
						Intent intentsd = new Intent(mContext, ActivityMyBalance.class);		
						((MainActivity)mContext).startActivityForResult(intentsd,6);
					}
					else{
						Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
						break;
					}

					break;
				case R.id.my_complement_orders://已完成的订单        
					if (MySession.getInstance().getIsLogin()) {
						Intent intentsd = new Intent(mContext, ActivityOrderOkList.class);
						((MainActivity)mContext).startActivity(intentsd);
					}
					else{
						Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case R.id.my_uncomplement_orders://未完成的订单        
					if (MySession.getInstance().getIsLogin()) {
					Intent intentsd = new Intent(mContext, ActivityUnOrderList.class);
					((MainActivity)mContext).startActivity(intentsd);
					}
					else{
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
					
				case R.id.my_collection_bt://我的收藏        
					if (MySession.getInstance().getIsLogin()) {
					Intent intentsd = new Intent(mContext, ActivityMyCollections.class);
					((MainActivity)mContext).startActivityForResult(intentsd,7);
					}
					else{
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
				
				case R.id.my_pzm_bt://品字码号        
					if (MySession.getInstance().getIsLogin()) {
					Intent intentsd = new Intent(mContext, ActivityMypzmaList.class);
					((MainActivity)mContext).startActivity(intentsd);
					}
					else{
					Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		}
	}
}
