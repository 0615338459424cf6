/*
 * Builds a pager over the URL array from the extras. Each page is a fresh ImageView filled by
 * Picasso and removed from the container when the pager drops it. A tap on any picture and the
 * Back key both go through the same close path, which plays a scale animation.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

/** Shows full-screen pictures (extra myiamgearry), starting at the picture suoyin; a tap closes it. */
public class TwoActivity extends Activity {

	private String[] mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twotip);
		Bundle bd = getIntent().getExtras();
		mUrls = bd.getStringArray("myiamgearry");
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// A missing myiamgearry gives an empty pager rather than a failure here.
				return mUrls == null ? 0 : mUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView im = new ImageView(TwoActivity.this);
				// Null or one-character URLs load nothing, leaving a blank page that still closes
				// on a tap.
				if (mUrls[position] != null && mUrls[position].length() > 1) {
					Picasso.with(TwoActivity.this).load(mUrls[position]).into(im);
				}
				im.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});
				container.addView(im);
				return im;
			}
		});
		// suoyin defaults to 0 when absent, so the pager opens on the first picture.
		viewPager.setCurrentItem(bd.getInt("suoyin"));
	}

	private void close() {
		finish();
		// The transition is set right after finish so the exit uses these scale animations instead
		// of the default ones.
		overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
