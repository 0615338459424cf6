/*
 * Wraps an already inflated "discover" page view that lives inside MainActivity: the constructor
 * finds each entry, hides two of them, and attaches click handlers. Some entries call back into
 * MainActivity through setFindpageView or setFindIllegalView, and others open
 * ActivityYiyuangouWebview with a "name" extra that picks what it shows. Two of those web entries
 * first check MySession for a login; without one they show a toast and start LoginActivity for
 * result with request code 1. setHeadText and setHeadTipshuzi update the header title and a count
 * badge after construction.
 */
package com.synevel.sevencar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synevel.config.MySession;
import com.raldevia.sevencar.R;

/**
 * 发现页面
 */
public class FindPage {

	/**
	 * Must be a MainActivity, since the click handlers cast it to call its methods and start
	 * activities for result.
	 */
	private Context mContext;
	private View mPageView;
	private RelativeLayout mMmhhBt;//唠咋买卖和 
	public TextView mHeadText;
	private RelativeLayout millegalBt;//违章查询
	private RelativeLayout find_maimai_bthh;//唠咋买卖合
	private RelativeLayout find_yiyuangou;//一元购
	private RelativeLayout find_cheliangchaxun;//车辆查询合
	private RelativeLayout find_jieche;//借车
	private TextView text_shuzi;
	
	/**
	 * Skips the update when the header view was not found in the page.
	 */
	public void setHeadText(){
		if (mHeadText!=null){
			mHeadText.setText("发现");
		}
	}

	/**
	 * Shows the badge only for a positive count, e.g. 3 shows "3", while 0 or any negative value
	 * hides it; call it only after the constructor has set text_shuzi.
	 */
	public void setHeadTipshuzi(int shuzi){
		if (shuzi>0){
			text_shuzi.setVisibility(View.VISIBLE);
			text_shuzi.setText(String.valueOf(shuzi));
		}else{
			text_shuzi.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化
	 * 
	 * @param context
	 *            跳转页面的参数
	 */
	public FindPage(Context context, View pageView) {
		mPageView = pageView;
		mContext = context;
		// Views are looked up in the given page view, not in the activity, so the page must
		// already be inflated.
		mMmhhBt = (RelativeLayout) mPageView.findViewById(R.id.find_maimai_bt); //唠咋买卖和 
		mHeadText = (TextView) mPageView.findViewById(R.id.find_tv_name);       //顶部名称
		millegalBt = (RelativeLayout) mPageView.findViewById(R.id.find_illegal_bt); //违章查询
		find_maimai_bthh=(RelativeLayout) mPageView.findViewById(R.id.find_maimai_bthh);//唠咋买卖合
		find_yiyuangou=(RelativeLayout) mPageView.findViewById(R.id.find_yiyuangou);    //一元购
		find_cheliangchaxun=(RelativeLayout) mPageView.findViewById(R.id.find_cheliangchaxun);//车辆查询合
		find_jieche=(RelativeLayout) mPageView.findViewById(R.id.find_jieche);          //借车
		// Hidden at creation, but their click handlers are still attached below, so making them
		// visible makes them work.
		find_jieche.setVisibility(View.GONE);
		find_maimai_bthh.setVisibility(View.GONE);
		text_shuzi=(TextView) mPageView.findViewById(R.id.text_shuzi);
		// Passes 1 to MainActivity; the hidden entry below passes 2 to the same method.
		mMmhhBt.setOnClickListener(new View.OnClickListener() {// 唠咋买卖和
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).setFindpageView(1);
			}
		});
		find_maimai_bthh.setOnClickListener(new View.OnClickListener() {// 唠咋买卖和
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).setFindpageView(2);
			}
		});
		find_yiyuangou.setOnClickListener(new View.OnClickListener() {// 一元购
			@Override
			public void onClick(View v) {
				// The empty branch lets a logged-in user fall through to the launch below;
				// otherwise the user gets a toast, a login screen and an early return.
				if (MySession.getInstance().getIsLogin()) {
				}else{
		        	Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
		            Intent intent1 = new Intent(mContext, LoginActivity.class);
		    		((MainActivity) mContext).startActivityForResult(intent1,1);
		            return;
		        }
				// The "name" extra selects the content; three entries open this same activity with
				// different names.
				Intent it = new Intent(mContext,ActivityYiyuangouWebview.class);
		    	Bundle bd = new Bundle();
		    	bd.putString("name", "yiyuangou");
		    	it.putExtras(bd);
				mContext.startActivity(it);
			}
		});
		find_cheliangchaxun.setOnClickListener(new View.OnClickListener() {// 车辆查询
			@Override
			public void onClick(View v) {
				if (MySession.getInstance().getIsLogin()) {
				}else{
		        	Toast.makeText(mContext, "您还没有登录", Toast.LENGTH_SHORT).show();
		            Intent intent1 = new Intent(mContext, LoginActivity.class);
		    		((MainActivity) mContext).startActivityForResult(intent1,1);
		            return;
		        }
				Intent it = new Intent(mContext,ActivityYiyuangouWebview.class);
		    	Bundle bd = new Bundle();
		    	bd.putString("name", "cheliangchaxun");
		    	it.putExtras(bd);
				mContext.startActivity(it);
			}
		});
		// Unlike the two web entries above, this one opens without checking for a login.
		find_jieche.setOnClickListener(new View.OnClickListener() {// 借车
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent(mContext,ActivityYiyuangouWebview.class);
				Bundle bd = new Bundle();
				bd.putString("name", "jieche");
				it.putExtras(bd);
				mContext.startActivity(it);
			}
		});
		
		millegalBt.setOnClickListener(new View.OnClickListener() {// 违章查询
					@Override
					public void onClick(View v) {
						((MainActivity) mContext).setFindIllegalView(1);
					}
				});
	}

}
