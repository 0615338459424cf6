/*
 * Shows one location on a Baidu map. The latitude and longitude arrive as intent extras, a
 * draggable marker is placed at that point, and the map is centred on it and zoomed to level 14.
 * The activity keeps no state beyond its view references and the marker icon.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.raldevia.sevencar.R;

public class ActivitySellerMapAddress extends Activity {
	
	private RelativeLayout mReturnBt;	//返回
	private MapView mMapView = null;
	private BaiduMap mMap;
	private BitmapDescriptor mBd;
	
	@Override
    protected void onCreate(Bundle bd) {
        super.onCreate(bd);
        Intent it = this.getIntent();
        Bundle bund = it.getExtras();
        // The keys must match the sender exactly, including the spelling "longtitude".
        // Bundle.getDouble yields 0.0 for an absent key, so a missing coordinate puts the marker
        // at 0 instead of failing. A launch with no extras at all leaves bund null.
        double latitude = bund.getDouble("latitude");
        double longtitude = bund.getDouble("longtitude");
        setContentView(R.layout.activity_seller_map_address);
        mReturnBt = (RelativeLayout) findViewById(R.id.return_bt);
        mReturnBt.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		finish();
        	}    	
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMap = mMapView.getMap();
        mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        LatLng point = new LatLng(latitude, longtitude);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .zIndex(1)
                .draggable(true)
                .icon(mBd);
        mMap.addOverlay(option);
        // Centring happens at once with setMapStatus, so the status copied on the next line
        // already has the point as its centre and only the zoom changes.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        mMap.setMapStatus(u);
        MapStatus ms = new MapStatus.Builder(mMap.getMapStatus()).zoom(14).build();
		MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms);
		mMap.animateMapStatus(u1);
		mMap.animateMapStatus(u);
	}
}
