/*
 * Shows a caller-supplied view as a floating overlay window through the system WindowManager and
 * removes it again, with both steps using the service name the caller passes in.
 */
package com.synevel.config;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowManVoice {
	
	
	public static void createVoiceView(View rcChat_popup,Context context,String WINDOW_SERVICE){
		// 悬浮窗口参数
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

		// Not focusable keeps key input with the window underneath, and not touch-modal lets
		// touches outside the view reach that window.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 设置悬浮窗口透明度及长宽数据
		wmParams.alpha = 80;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// The cast only succeeds when the caller passes Context.WINDOW_SERVICE as the service
		// name.
		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);

		wm.addView(rcChat_popup, wmParams);
	}
	public static void removeVoiceView(View rcChat_popup,Context context,String WINDOW_SERVICE){
		// 移除悬浮窗口
		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		// Needs the same view instance that createVoiceView added; WindowManager throws
		// IllegalArgumentException for a view it has not attached.
		wm.removeView(rcChat_popup);
	}
}
