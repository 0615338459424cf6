// Stand-in for ShareSDK's one-key share panel: show() hands title, text and URL to Android's share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * Unlike ShareSDK's own platform panel, this opens Android's share chooser; the image, title
	 * URL, comment and site are ignored.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
