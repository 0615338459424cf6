package com.synevel.sevencar;

import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.raldevia.sevencar.R;

/**
 * The guide screen for the route just planned. It shows its start (the "routePlanNode" extra) and its
 * destination (the last point the navigation manager planned).
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);
		BNRoutePlanNode start = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
		List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
		String from = start != null ? start.getName() : route != null ? route.get(0).getName() : "";
		String to = route != null ? route.get(route.size() - 1).getName() : "";
		((TextView) findViewById(R.id.content)).setText(from + " → " + to);
	}
}
