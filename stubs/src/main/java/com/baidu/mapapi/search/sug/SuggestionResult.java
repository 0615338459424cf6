// Stand-in for a Baidu place-suggestion answer: the places that match, each with city, district and point.
package com.baidu.mapapi.search.sug;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class SuggestionResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
		public LatLng pt;

		SuggestionInfo(String key, String city, String district, LatLng pt) {
			this.key = key;
			this.city = city;
			this.district = district;
			this.pt = pt;
		}
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
