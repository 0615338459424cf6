// Stand-in for the Baidu map SDK's overlay: something drawn on the map, with the caller's extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
