package com.synevel.update;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synevel.sevencar.Myapp;
import com.raldevia.sevencar.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the new version's APK (its URL is in Myapp) to the app's files, showing the progress. */
public class NotificationUpdateActivity extends Activity {

	private ProgressBar mProgress;
	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);
		mText = (TextView) findViewById(R.id.tv_progress);
		final Myapp app = (Myapp) getApplication();
		final String url = app.getApkUrl();
		final File file = new File(getFilesDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n, got = 0, shown = -1;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						got += n;
						int percent = total > 0 ? (int) (got * 100L / total) : 0;
						if (percent != shown) {
							shown = percent;
							showProgress(percent, "正在下载 " + percent + "%");
						}
					}
					out.close();
					in.close();
					showProgress(100, "下载完成");
				} catch (IOException e) {
					showProgress(-1, "下载失败");
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
				app.setDownload(false);
			}
		}).start();
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void showProgress(final int percent, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (percent >= 0) {
					mProgress.setProgress(percent);
				}
				mText.setText(text);
			}
		});
	}
}
