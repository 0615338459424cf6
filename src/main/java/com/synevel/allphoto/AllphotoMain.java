/*
 * Runs one MediaStore query in onCreate and keeps the readable file paths in mPaths. The grid
 * adapter and the click handler both index that same list, so a grid position is a list index. The
 * list is filled before the adapter is attached and is not changed afterwards, so the adapter
 * needs no change notification.
 */
package com.synevel.allphoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldevia.sevencar.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks ONE image from the device's images (MediaStore, newest first) shown in a grid. A tap returns
 * RESULT_OK with extra "imgpath", the absolute path of that image file. The return button or Back
 * returns RESULT_CANCELED.
 */
public class AllphotoMain extends Activity {

	/**
	 * Filled only in onCreate, in the query's newest-first order.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allphoto_main);
		((RelativeLayout) findViewById(R.id.return_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the DATA column is asked for, so column 0 of each row is the path.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty, and the grid shows no cells.
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				// Rows with no path, or whose file no longer exists, are skipped: ten rows with
				// two deleted files give eight cells.
				if (path != null && new File(path).isFile()) {
					mPaths.add(path);
				}
			}
			c.close();
		}
		GridView grid = (GridView) findViewById(R.id.photo_gridview);
		grid.setAdapter(new PhotoAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				Bundle bd = new Bundle();
				bd.putString("imgpath", mPaths.get(position));
				it.putExtras(bd);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllphotoMain.this).inflate(R.layout.item_gridview_show_allphotos, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.photo_img_view);
			// Picasso decodes off the main thread and crops each thumbnail to 200 by 200 pixels,
			// so a cell holds a small copy rather than the full photo.
			Picasso.with(AllphotoMain.this).load(new File(mPaths.get(position))).resize(200, 200).centerCrop().into(iv);
			return convertView;
		}
	}
}
