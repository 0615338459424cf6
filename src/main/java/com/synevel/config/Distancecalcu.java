package com.synevel.config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Distances, relative times and date keys for the lists. */
public class Distancecalcu {

	private static final double EARTH_RADIUS = 6378137.0;	// In metres.

	/** Returns the great-circle distance in metres between two points given as longitude, latitude. */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" (digits may be unpadded, a tail is ignored), else "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; returns null if none fits. */
	private static Date parse(String datetime) {
		if (datetime == null) {
			return null;
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(datetime.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Returns the time since then, for posts: 刚刚, N分钟前, N小时前, N天前, or the date after 30 days. */
	public static String getDateBetween(String datetime) {
		Date date = parse(datetime);
		if (date == null) {
			return datetime == null ? "" : datetime;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		return format(date, "yyyy-MM-dd");
	}

	/** Returns the time since then, for chat rows: 刚刚, N分钟前, N小时前 within a day, else the date and time. */
	public static String getDateBetweenLong(String datetime) {
		Date date = parse(datetime);
		if (date == null) {
			return datetime == null ? "" : datetime;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/** Returns a voice length label such as 15" or 2'15"; side 1 (own, right) pads after it, 2 (other, left) before. */
	public static String GetTimeLong(int ms, int side) {
		int seconds = Math.max(1, (ms + 500) / 1000);
		String text = seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + String.format("%02d", seconds % 60) + "\"";
		return side == 2 ? "    " + text : text + "    ";
	}

	/** Returns a sort key: the seconds since 1970, or 0 if unreadable. */
	public static int DatetimetoInt(String datetime) {
		Date date = parse(datetime);
		return date == null ? 0 : (int) (date.getTime() / 1000);
	}

	/** Returns the day as "yyyy-MM-dd". */
	public static String GetRiQI(String datetime) {
		Date date = parse(datetime);
		return date == null ? datetime : format(date, "yyyy-MM-dd");
	}

	/** Returns "今天", "昨天", or the day as "yyyy-MM-dd". */
	public static String GerenXiangceRiQi(String datetime) {
		Date date = parse(datetime);
		if (date == null) {
			return datetime;
		}
		String day = format(date, "yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		if (day.equals(format(cal.getTime(), "yyyy-MM-dd"))) {
			return "今天";
		}
		cal.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(format(cal.getTime(), "yyyy-MM-dd"))) {
			return "昨天";
		}
		return day;
	}

	/** Sets the list's height to hold all its rows (for a list inside a scrolling row) and returns it. */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = height;
			listView.setLayoutParams(params);
		}
		return height;
	}
}
