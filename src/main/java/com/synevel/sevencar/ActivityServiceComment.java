/*
 * Sets up the comment screen. It inflates the layout and looks up the avatar, the comment length
 * and shop name views, five star images, three radio buttons and the return button. It then
 * registers a listener on each interactive view. No data is read from the intent and no request is
 * sent.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevia.sevencar.R;

public class ActivityServiceComment extends Activity {
	
	private RadioButton radioButton0, radioButton1, radioButton2;
	private RadioGroup mRg;
	private RelativeLayout mReturnBt;	//返回
	private ImageView mHeadPicIv,mCom1Iv,mCom2Iv,mCom3Iv,mCom4Iv,mCom5Iv;	//头像和星标
	private TextView mNumTv,mSellerNameTv;	//评论字数，商家名称
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_comment);
        // Views are found by generic layout ids, so these ids must stay in step with
        // activity_service_comment.
        mHeadPicIv = (ImageView) findViewById(R.id.imageView1);
        mNumTv = (TextView) findViewById(R.id.textView2);
        mSellerNameTv = (TextView) findViewById(R.id.textView3);
        mCom1Iv = (ImageView) findViewById(R.id.imageView5);
        mCom1Iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}		
		});
        mCom2Iv = (ImageView) findViewById(R.id.imageView6);
        mCom2Iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}		
		});
        mCom3Iv = (ImageView) findViewById(R.id.imageView7);
        mCom3Iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}		
		});
        mCom4Iv = (ImageView) findViewById(R.id.imageView8);
        mCom4Iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}		
		});
        mCom5Iv = (ImageView) findViewById(R.id.imageView9);
        mCom5Iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}		
		});
        mRg = (RadioGroup) findViewById(R.id.radioGroup1);
        radioButton0 = (RadioButton) findViewById(R.id.radio0);
        radioButton1 = (RadioButton) findViewById(R.id.radio1);
        radioButton2 = (RadioButton) findViewById(R.id.radio2);
        // The chosen option is identified by comparing checkedId with each button's id. When the
        // group is cleared, checkedId is -1 and no branch matches.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
        	if (checkedId == radioButton0.getId()) {
        		
        	} 
        	else if (checkedId == radioButton1.getId()) {
        		
        	} else if (checkedId == radioButton2.getId()) {
        		
        	}
           }
        });
        // This uses the same return_bt id as the map activity's layout, but each lookup searches
        // only this activity's own content view.
        mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
        mReturnBt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}     	
        });
	}
}
