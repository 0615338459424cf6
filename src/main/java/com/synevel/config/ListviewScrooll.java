package com.synevel.config;

import android.widget.ListView;

public class ListviewScrooll {

	/** Shows the given row (e.g. the last chat message). */
	public static void SmoothToPosition(ListView listView, int position) {
		listView.setSelection(position);
	}

	/** Puts the list back at a vertical scroll position read earlier with getScrollY(). */
	public static void scrollByScrollposy(ListView listView, int y) {
		listView.scrollTo(listView.getScrollX(), y);
	}
}
