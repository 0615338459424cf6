/*
 * Lets the user pick a date within the next year from a calendar and an hour and minute from two
 * cyclic wheels, then hands them back to the caller as a "yyyy-MM-dd HH:mm:00" string. onCreate
 * reads a label and a "flag" from the launching intent's extras, sets the picker's range, and
 * wires the wheels and buttons. The OK button rebuilds the string from the calendar and both
 * wheels and returns it with RESULT_OK under the "datetime" extra. The return button and the back
 * key both return result code 4 with no data.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synevel.timewheel.NumbericWheelAdapter;
import com.synevel.timewheel.OnWheelChangedListener;
import com.synevel.timewheel.WheelView;
import com.raldevia.sevencar.R;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeActivity extends Activity {
	
    private WheelView mHour;
    private WheelView mMinute;
    private RelativeLayout mReturnBt;
    private Button mOkBt;
    private CalendarPickerView mDate;
    /**
     * Overwritten in onCreate by the "flag" extra, so "1" holds only until then; the OK handler
     * compares it with "1".
     */
    String flagcaozuo="1";
	private TextView datetime_tv_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_time);
		
		Intent it = getIntent();
		// The caller must pass extras with "biaoqian" and "flag"; getExtras returns null when the
		// intent carries none, and the next line would then fail.
		Bundle bd =it.getExtras();
		String biaoqian=bd.getString("biaoqian");
		flagcaozuo=bd.getString("flag");
		
		mDate=(CalendarPickerView)findViewById(R.id.calendar_view);
		datetime_tv_name=(TextView)findViewById(R.id.datetime_tv_name);
		datetime_tv_name.setText(biaoqian);
		 // The selectable range starts today and ends one year later; today is preselected, so
		 // getSelectedDate has a value even if the user never taps a day.
		 final Calendar nextYear = Calendar.getInstance();
         nextYear.add(Calendar.YEAR, 1);
         final Date today = new Date();
         mDate.init(today, nextYear.getTime())
         .withSelectedDate(today);
         
		mHour = (WheelView) findViewById(R.id.hour);
		mMinute=(WheelView)findViewById(R.id.minute);
        // The range starts at 0, so the wheel's current item index equals the hour itself; the
        // minute wheel below relies on the same rule for 0 to 59.
        mHour.setAdapter(new NumbericWheelAdapter(0, 23));
        mHour.setLabel("H");
        mHour.setCyclic(true);//是否可以循环滑动
        mMinute.setAdapter(new NumbericWheelAdapter(0, 59));
        mMinute.setLabel("M");
        mMinute.setCyclic(true);//是否可以循环滑动
        // 添加change事件
        mHour.addChangingListener(wheelChangedListener);
        // 添加change事件
        mMinute.addChangingListener(wheelChangedListener);
		 
	        //返回判断
	     mReturnBt =(RelativeLayout)findViewById(R.id.return_bt);
	     mReturnBt.setOnClickListener( new View.OnClickListener(){
	   	  		@Override
	   	  	    public void onClick(View v) {
	   	  			// Result code 4 with no intent tells the caller the user left without
	   	  			// choosing; the back key returns the same code.
	   	  			setResult(4, null);
	   	  			 finish();
	   	  	    }
	      });
	     
	     //确定按钮
	     mOkBt=(Button)findViewById(R.id.order_ok_bt);
	     mOkBt.setOnClickListener(new View.OnClickListener(){
	    	  		@Override
	    	  	    public void onClick(View v) {
	    	  			Date date=mDate.getSelectedDate();
	    	  			// 获取Date
	    	  			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	    	  			// The full pattern is formatted and then cut at the space, so only the
	    	  			// "yyyy-MM-dd" part is kept; the time comes from the wheels instead.
	    	  			String datestr = formatter.format(date).split(" ")[0];
	    	  			// Reads the wheels again here, so the values are current even if the
	    	  			// change listener never fired.
	    	  			hour = mHour.getCurrentItem();
	    	  			minute=mMinute.getCurrentItem();
	    	  			String hourstr = String.valueOf(hour);
	    	  			// Pads single digits to two places, e.g. hour 7 and minute 5 become "07"
	    	  			// and "05", giving "... 07:05:00".
	    	  			if (hour<10){
	    	  				hourstr="0"+hourstr;
	    	  			}
	    	  			String minutestr =  String.valueOf(minute);
	    	  			if (minute<10){
	    	  				minutestr="0"+minutestr;
	    	  			}
	    	  			// Seconds are fixed at "00", since no seconds wheel exists.
	    	  			String datetimestr=datestr + " "+hourstr+":"+minutestr+":" +"00";
	    	  			if (flagcaozuo.equals("1")){
	    	  				Intent it = new Intent();  
	    		    		Bundle bd = new Bundle();
	    		    		bd.putString("datetime", datetimestr);
	    		    		it.putExtras(bd);
	    		    		setResult(RESULT_OK, it); 
	    					finish();
	    	  			}else{
	    	  				Intent it = new Intent();  
	    		    		Bundle bd = new Bundle();
	    		    		bd.putString("datetime", datetimestr);
	    		    		it.putExtras(bd);
	    		    		setResult(RESULT_OK, it); 
	    		    		finish();
	    	  			}
	    	  	    }
	       });
	    }
	/**
     * 滚轮变化时记录当前选中的时、分
     */
   OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener(){
       // Reads both wheels on any change, whichever wheel fired, so hour and minute always match
       // the wheels together.
       public void onChanged(WheelView wheel, int oldValue, int newValue) {
	           hour = mHour.getCurrentItem();
	           minute=mMinute.getCurrentItem();
      }
   };
   int year,month;
   int day;
   int hour;
   int minute;
   private boolean timeChanged = false;
   private boolean timeScrolled = false;
   
    /**
     * 重写返回事件
     * @param pKeyCode
     * @param pEvent
     * @return
     */
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
	    boolean ret = true;
	    switch (pKeyCode) {
	        //退出键
	        case KeyEvent.KEYCODE_BACK:
	            // Only the first press, with repeat count 0, cancels with code 4; auto-repeats
	            // from a held key go to the default handling.
	            if (pEvent.getRepeatCount() == 0) {
	            	setResult(4, null);
	                finish();
	            } else {
	                ret = super.onKeyDown(pKeyCode, pEvent);
	            }
	            break;
	        default:
	            ret = super.onKeyDown(pKeyCode, pEvent);
	    }
	    return ret;
	}


}
