/*
 * Builds the settings menu, where each row opens the about screen, a web page for the user
 * agreement, the privacy policy or the SDK list, a logout action or the account screen ActZhuxiao.
 * The logout and ActZhuxiao rows appear only while a user is logged in. Their visibility is set in
 * onCreate and checked again in onResume, so login changes made on other screens show up on
 * return.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.biz.UserBiz;

/**
 * 设置
 */
public class ActSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		((TextView)findViewById(R.id.menu_title)).setText(R.string.setting);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.item_about).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActSetting.this,  ActAbout.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.item_user_protocal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActSetting.this,  ActWebView.class);
				intent.putExtra("url", getString(R.string.url_ruanjianxieyi));
				// The three web-page rows differ only in the URL resource; each passes
				// allowResetTitle true instead of a fixed title.
				intent.putExtra("allowResetTitle", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.item_privacy_protocal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActSetting.this,  ActWebView.class);
				intent.putExtra("url", getString(R.string.url_privacy));
				intent.putExtra("allowResetTitle", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.item_sdklist).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActSetting.this,  ActWebView.class);
				intent.putExtra("url", getString(R.string.url_sdk_list));
				intent.putExtra("allowResetTitle", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.item_logout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored user and hides the two login-only rows; the settings screen
				// itself stays open.
				UserBiz.clearUserInfo();
				hideNotLogin();
			}
		});
		findViewById(R.id.item_zhuxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zhuxiao();
			}
		});
		if(UserBiz.isUserLogin()){
			findViewById(R.id.item_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.item_zhuxiao).setVisibility(View.VISIBLE);
		}else{
			hideNotLogin();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(UserBiz.isUserLogin()){
			findViewById(R.id.item_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.item_zhuxiao).setVisibility(View.VISIBLE);
		}else{
			hideNotLogin();
		}
	}

	private void hideNotLogin() {
		findViewById(R.id.item_logout).setVisibility(View.GONE);
		findViewById(R.id.item_zhuxiao).setVisibility(View.GONE);
	}

	/**
	 * Opens ActZhuxiao directly; this screen shows no confirmation first.
	 */
	private void zhuxiao() {
		Intent intent = new Intent();
		intent.setClass(this,ActZhuxiao.class);
		startActivity(intent);
	}
}
