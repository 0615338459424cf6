/*
 * The button starts MainActivity and finishes this guide, so Back from the main screen does not
 * lead back here.
 */
package com.synevel.sevencar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldevia.sevencar.R;

/** The first-run guide: its button leads on to the main screen. */
public class IndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
