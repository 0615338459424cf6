/*
 * Groups one ImageView with one TextView so both can be handled together.
 */
package com.synevel.config;

import android.widget.ImageView;
import android.widget.TextView;

public class NearmeView {
	public ImageView iv;
	public TextView tv;
}
