/*
 * Shows the about screen with a title, a back button that finishes the activity, and the app's
 * version name, which is empty when the package lookup fails.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.util.SystemUtils;

/**
 * 关于
 */
public class ActAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run first, because every findViewById below looks inside this
		// layout.
		setContentView(R.layout.act_about);
		((TextView)findViewById(R.id.menu_title)).setText(R.string.about);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.version)).setText("版本 " + SystemUtils.getVersionName(getApplication()));
	}
}
