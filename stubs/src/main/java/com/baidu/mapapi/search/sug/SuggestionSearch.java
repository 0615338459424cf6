// Stand-in for the Baidu place-suggestion server: answers on the main thread from a small list of places held here.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Answers from the fixed PLACES list, unlike the Baidu SDK, which queries its online service:
 * places whose name or district contains the keyword, within the option's city ignoring a trailing
 * 市, reach the listener through the main thread.
 */
public class SuggestionSearch {

	private static final SuggestionResult.SuggestionInfo[] PLACES = {
		place("华强北", "深圳市", "福田区", 22.5474, 114.0923),
		place("深圳会展中心", "深圳市", "福田区", 22.5370, 114.0650),
		place("深圳市民中心", "深圳市", "福田区", 22.5497, 114.0658),
		place("世界之窗", "深圳市", "南山区", 22.5405, 113.9797),
		place("深圳湾公园", "深圳市", "南山区", 22.5168, 113.9550),
		place("东门老街", "深圳市", "罗湖区", 22.5511, 114.1253),
		place("深圳宝安国际机场", "深圳市", "宝安区", 22.6393, 113.8207),
		place("龙岗万达广场", "深圳市", "龙岗区", 22.7210, 114.2490),
		place("广州塔", "广州市", "海珠区", 23.1124, 113.3307),
		place("天河城", "广州市", "天河区", 23.1386, 113.3292),
		place("北京路步行街", "广州市", "越秀区", 23.1290, 113.2763),
		place("天安门", "北京市", "东城区", 39.9151, 116.4039),
	};

	private static SuggestionResult.SuggestionInfo place(String key, String city, String district, double lat, double lng) {
		return new SuggestionResult.SuggestionInfo(key, city, district, new LatLng(lat, lng));
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (option.keyword == null || option.keyword.isEmpty()) {
			return false;
		}
		String city = cityName(option.city);
		final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (SuggestionResult.SuggestionInfo p : PLACES) {
			boolean inCity = city.isEmpty() || cityName(p.city).equals(city);
			if (inCity && (p.key.contains(option.keyword) || p.district.contains(option.keyword))) {
				found.add(new SuggestionResult.SuggestionInfo(p.key, p.city, p.district, p.pt));
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(new SuggestionResult(found));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static String cityName(String city) {
		return city == null ? "" : city.trim().replaceAll("市$", "");
	}
}
