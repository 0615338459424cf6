/*
 * doInBackground fetches and decodes the URL off the main thread and stores a good bitmap in the
 * LruCache shared by the caller. onPostExecute then sets that bitmap on the view on the main
 * thread.
 */
package com.synevel.httputil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/** Downloads one image URL, keeps it in the shared memory cache and shows it in the view. */
public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {

	private final ImageView mImageView;
	private final LruCache<String, Bitmap> mMemoryCache;

	/**
	 * The context is accepted but not kept.
	 */
	public AsyncImageLoader(ImageView imageView, LruCache<String, Bitmap> memoryCache, Context context) {
		mImageView = imageView;
		mMemoryCache = memoryCache;
	}

	public Bitmap getBitmapFromMemoryCache(String url) {
		return url == null ? null : mMemoryCache.get(url);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read get ten seconds each, so a stalled server ends as a null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// An undecodable reply is not cached, so the cache lookup still misses for that URL.
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
