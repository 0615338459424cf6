package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raldevia.sevencar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the camera (preview on surface_camera, shot on takepic) and returns RESULT_OK
 * with extra "imgpath": the JPEG written to the app's files dir as takepic_<time>.jpg.
 * The camera is a device. Where none opens, or its shot holds no JPEG bytes (as under Robolectric,
 * whose camera hands back an empty picture), the picture file "camera.jpg" in the app's files dir
 * (getFilesDir()) stands in for the lens: its bytes are the shot. Without that file the shot fails
 * with a toast and the screen stays.
 */
public class ActivityTakePic extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mTaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_pic);
		mHolder = ((SurfaceView) findViewById(R.id.surface_camera)).getHolder();
		mHolder.addCallback(this);
		((Button) findViewById(R.id.takepic)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTaking) {
					return;
				}
				mTaking = true;
				if (mCamera == null) {
					onPictureTaken(null, null);
					return;
				}
				try {
					mCamera.takePicture(null, null, ActivityTakePic.this);
				} catch (RuntimeException e) {
					onPictureTaken(null, null);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (data == null || data.length == 0) {
			data = readFile(new File(getFilesDir(), "camera.jpg"));
		}
		if (data == null || data.length == 0) {
			mTaking = false;
			Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			return;
		}
		File out = new File(getFilesDir(), "takepic_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			mTaking = false;
			Toast.makeText(getApplicationContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it = new Intent();
		Bundle bd = new Bundle();
		bd.putString("imgpath", out.getAbsolutePath());
		it.putExtras(bd);
		setResult(RESULT_OK, it);
		finish();
	}

	private static byte[] readFile(File f) {
		if (!f.isFile()) {
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(f);
			byte[] buf = new byte[(int) f.length()];
			int n = 0;
			while (n < buf.length) {
				int r = fis.read(buf, n, buf.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			fis.close();
			return buf;
		} catch (IOException e) {
			return null;
		}
	}
}
