// Stand-in for the ShareSDK share service: it needs no setup, as sharing goes through Android's own chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
