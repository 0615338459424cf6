package com.synevel.clipimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldevia.sevencar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the centre square of the image at extra "imgpath" and shows it; "确定" saves it as a JPEG
 * (clip_<time>.jpg in the app's files dir) and returns RESULT_OK with that file as extra "imgpath".
 * An image that cannot be read gives a toast and RESULT_CANCELED.
 */
public class ClipPictureActivity extends Activity {

	/** Longest side kept for the square, enough for an avatar. */
	private static final int MAX_SIDE = 640;
	private Bitmap mClip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_img);
		String path = getIntent().getExtras().getString("imgpath");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (side / (opts.inSampleSize * 2) >= MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = side > 0 ? BitmapFactory.decodeFile(path, opts) : null;
		if (src == null) {
			Toast.makeText(getApplicationContext(), "图片无法读取", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		side = Math.min(src.getWidth(), src.getHeight());
		mClip = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		if (side > MAX_SIDE) {
			mClip = Bitmap.createScaledBitmap(mClip, MAX_SIDE, MAX_SIDE, true);
		}
		((ImageView) findViewById(R.id.src_pic)).setImageBitmap(mClip);
		((RelativeLayout) findViewById(R.id.return_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File out = new File(getFilesDir(), "clip_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(out);
					mClip.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it = new Intent();
				Bundle bd = new Bundle();
				bd.putString("imgpath", out.getAbsolutePath());
				it.putExtras(bd);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
}
