/*
 * Screen that takes a phone number from the launching intent, collects a four-digit SMS code typed
 * across four single-character fields, and checks it with the server. Each network call runs on a
 * new background thread and reports back through a Handler that holds the activity weakly; that
 * handler shows toasts or dialogs, closes the progress dialog and updates the resend label. A
 * countdown thread waits on a lock shared with the lifecycle methods and posts one tick per
 * second, computed from the last SMS send time stored in ClientDataBiz. A successful check saves
 * the returned user info and finishes with RESULT_OK.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.bean.UserBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DateTimeUtils;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.InputMethodUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActSmsLogin2 extends Activity {

	private EditText etNum1, etNum2, etNum3, etNum4;
	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sms_login_2);

		// The number comes from the "phone" intent extra. finish() only schedules the close, so
		// the rest of this setup still runs for this call.
		phoneStr = getIntent().getStringExtra("phone");
		if (TextUtils.isEmpty(phoneStr)) {
			this.finish();
		}
		findViewById(R.id.btnMenuLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving asks for confirmation first. Only the confirm button has a
						// listener and closes the screen; the other button is passed null.
						DialogUtils.showDialog(ActSmsLogin2.this,
								R.string.dialog_tips,
								R.string.dialog_exit_reg_login,
								R.string.dialog_exit_reg_login_wait_sms_code,
								null, R.string.dialog_exit_reg_login_sure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										ActSmsLogin2.this.finish();
									}
								});
					}
				});
		// The handler is created here, before onResume starts the countdown thread or any request
		// thread that posts to it.
		handler = new MyHandler(this);
		etNum1 = findViewById(R.id.et_num1);
		etNum2 = findViewById(R.id.et_num2);
		etNum3 = findViewById(R.id.et_num3);
		etNum4 = findViewById(R.id.et_num4);
		etNum1.addTextChangedListener(validCodeTextWatch1);
		etNum2.addTextChangedListener(validCodeTextWatch2);
		etNum3.addTextChangedListener(validCodeTextWatch3);
		etNum4.addTextChangedListener(validCodeTextWatch4);

		// Pressing Delete in an already empty field clears the previous field and moves focus
		// there. For example, with "1","2","" and focus in field 3, one press empties field 2 and
		// focuses it. Only ACTION_DOWN is matched, so each press acts once, and returning true
		// consumes the key.
		etNum2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& "".equals(etNum2.getText().toString()) ) {// 删除
					etNum1.setText("");
					etNum1.requestFocus();
					return true;
				}
				return false;
			}
		});
		etNum3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& "".equals(etNum3.getText().toString()) ) {// 删除
					etNum2.setText("");
					etNum2.requestFocus();
					return true;
				}
				return false;
			}
		});
		etNum4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& "".equals(etNum4.getText().toString()) ) {// 删除
					etNum3.setText("");
					etNum3.requestFocus();
					return true;
				}
				return false;
			}
		});
		((TextView) findViewById(R.id.phone)).setText(phoneStr);
		// strSendString is the prefix of the countdown label. tvSend has no click listener until a
		// tick with a negative count attaches sendSmsListener.
		strSendString = getString(R.string.password_step2_tips2);
		tvSend = findViewById(R.id.resend_sms);
		// The countdown is measured from this stored send time, so reopening the screen continues
		// the same 60-second wait instead of restarting it.
		lastTimeTick = ClientDataBiz.getLastSmsTime();
	}

	/**
	 * timeTicker is created on the first onResume. mPauseLock is shared by the lifecycle methods
	 * and the countdown thread, and guards its pause waiting.
	 */
	private TimeLeft timeTicker;
	private Object mPauseLock = new Object();
	private long lastTimeTick;
	final int REQUEST_FINISH_INFO = 1000;

	/**
	 * This listener is attached only after the countdown has run out. When a request starts, it
	 * stores the current tick as the new send time, which restarts the 60-second wait before the
	 * server has replied.
	 */
	private View.OnClickListener sendSmsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getValidCodeSms(phoneStr)) {
				lastTimeTick = DateTimeUtils.getTimeTickLongNow();
				ClientDataBiz.setLastSmsTime(lastTimeTick);
			}
		}
	};

	boolean isRequestingSms = false;
	/**
	 * Returns true only when a new request thread was started. The busy flag is set and cleared by
	 * the worker thread itself.
	 */
	protected boolean getValidCodeSms(final String phoneStr) {
		if (!isRequestingSms) {
			ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
			new Thread() {
				public void run() {
					isRequestingSms = true;
					requestSms(phoneStr);
					isRequestingSms = false;
				}
			}.start();
			return true;
		} else
			return false;
	}

	/**
	 * Runs on a worker thread and reports only through handler messages. A non-200 code gives the
	 * invalid-request toast, and any exception gives the busy toast. That includes a missing
	 * "state", because JSONObject.getString throws when the key is absent.
	 */
	protected void requestSms(String phoneStr) {
		try {
			String url = UrlBean.getRegGetCode();
			JSONObject requestJson = new JSONObject();
			requestJson.put("phone", phoneStr);
			requestJson.put("deviceType", "1");
			requestJson.put("deviceId", SystemUtils.getDeviceId(this));
			JSONObject responseObj = HttpService.requestValid(url, "POST",
					requestJson);
			// Defaults to "-1", so a response without "code" takes the invalid-request branch.
			String code = JSONUtils.getString(responseObj, "code", "-1");
			if ("200".equals(code)) {
				String ret = JSONUtils.getString(responseObj,
						"ret", "");
				// "ret" holds a JSON document as a string, so it is parsed a second time.
				JSONObject retObj = new JSONObject(ret);
				String state = retObj.getString("state");
				Message msg = Message.obtain();
				String rspMsg = null;
				if ("1".equals(state)) {// 发送验证码成功
					msg.what = MsgBean.MSG_TOAST;
					msg.obj = getResources().getString(R.string.valid_sms_send_success);
					handler.sendMessage(msg);
					return;
				} else if ("0".equals(state)) {
					msg.what = MsgBean.MSG_DIALOG;
					rspMsg = JSONUtils
							.getString(retObj, "rspMsg",
									getResources().getString(
											R.string.dlg_sms_fail_0));
				}
				msg.obj = rspMsg;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_TOAST;
				msg.obj = getResources().getString(
						R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = MsgBean.MSG_TOAST;
			msg.obj = getResources().getString(R.string.system_busy);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread starts paused, so after the first start it still blocks until the pause flag
		// is cleared and notifyAll runs under the same lock.
		if (timeTicker == null) {
			timeTicker = new TimeLeft();
			timeTicker.start();
		}
		synchronized (mPauseLock) {
			timeTicker.tryResume();
			mPauseLock.notifyAll();
		}
		// After a 300 ms delay, focus goes to the first field and the soft keyboard opens for it.
		handler.postDelayed(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						etNum1.requestFocus();
						InputMethodUtils.show(ActSmsLogin2.this, etNum1);
					}
				});
			}
		}, 300);
	}

	@Override
	protected void onPause() {
		// This only sets the flag. The thread checks it at the top of its next loop, so at most
		// one more tick can be posted after pausing.
		if (timeTicker != null) {
			synchronized (mPauseLock) {
				timeTicker.tryPause();
			}
		}
		InputMethodUtils.hide(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The paused countdown thread waits on the lock, so it is woken as well as stopped; it then
		// ends after at most one more tick.
		if (timeTicker != null) {
			synchronized (mPauseLock) {
				timeTicker.tryStop();
				timeTicker.tryResume();
				mPauseLock.notifyAll();
			}
		}
		super.onDestroy();
	}

	private void checkSmsSucceed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * A weak reference keeps queued messages and worker threads from holding the activity.
	 * Messages that arrive after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ActSmsLogin2> acts;

		MyHandler(ActSmsLogin2 a) {
			acts = new WeakReference<ActSmsLogin2>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActSmsLogin2 a = acts.get();
			if (a == null)
				return;
			// MSG_TOAST shows a toast, MSG_DIALOG a one-button dialog, MSG_ERROR the busy toast,
			// MSG_ACTION_RESET_ITEM a countdown tick, MSG_PHONE_LOGIN_SUCCESS a successful check.
			// Every case except the countdown tick also closes the progress dialog.
			switch (msg.what) {
			case MsgBean.MSG_TOAST:// 普通通知
				ProgressUtils.hideProgress();
				ToastUtils.showToast(a, (String) msg.obj);
				break;
			case MsgBean.MSG_DIALOG:// 普通通知
				ProgressUtils.hideProgress();
				DialogUtils.showDialogOneButton(a, R.string.dialog_tips,
						(String) msg.obj, R.string.sure, null);
				break;
			case MsgBean.MSG_ERROR:// 系统繁忙通知
				ProgressUtils.hideProgress();
				ToastUtils.showToast(a, a.getString(R.string.system_busy));
				break;
			case MsgBean.MSG_ACTION_RESET_ITEM:// 更新倒计时
				if (a.tvSend != null) {
					String strSend = a.strSendString;
					// A count of 0 or more shows a grey "prefix Ns" label with clicks removed. A
					// negative count restores the clickable "get code" label. For example, 15
					// shows "prefix 15s". The label stays disabled through 0 and becomes clickable
					// at -1.
					if (msg.arg1 >= 0) {
						String timeTemp = strSend + " " + msg.arg1 + "s";
						a.tvSend.setOnClickListener(null);
						a.tvSend.setTextColor(a.getResources().getColor(
								R.color.text_color_level_2));
						a.tvSend.setText(timeTemp);
					} else {
						a.tvSend.setOnClickListener(a.sendSmsListener);
						a.tvSend.setTextColor(a.getResources().getColor(R.color.main_base_v7));
						a.tvSend.setText(R.string.get_valid_code);
					}
				}
				break;
			case MsgBean.MSG_PHONE_LOGIN_SUCCESS:// 验证码填写正确
				ProgressUtils.hideProgress();
				a.checkSmsSucceed();
				break;
			}
		}
	}

	private MyHandler handler;

	// 获取剩余时间
	private class TimeLeft extends Thread {
		/**
		 * Starts paused so the loop waits for the first onResume.
		 */
		private boolean pause = true;
		private boolean stop = false;
		private int secondsLeft = 0;
		private Message msg;

		public void run() {
			while (!stop) {
				synchronized (mPauseLock) {
					// Waiting in a loop re-checks the flag after every wake-up, so a notify while
					// still paused sends the thread back to waiting.
					while (pause) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				// Each pass computes one value, posts it as arg1 of a countdown message, then
				// sleeps one second, so a tick is sent about once per second.
				secondsLeft = getTimeLeft();
				msg = Message.obtain();
				msg.arg1 = secondsLeft;
				msg.what = MsgBean.MSG_ACTION_RESET_ITEM;
				handler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void tryStop() {
			stop = true;
		}

		public void tryPause() {
			this.pause = true;
		}

		public void tryResume() {
			this.pause = false;
		}

		private int getTimeLeft() {
			long timeTick = DateTimeUtils.getTimeTickLongNow();
			// Divides the difference by 1000 and adds 60. Integer division truncates toward zero.
			// For example, a send 45,500 ticks ago gives -45500 / 1000 = -45, and -45 + 60 = 15.
			return (int) ((lastTimeTick - timeTick) / 1000 + 60);
		}
	}

	private String strSendString;
	private TextView tvSend;
	private boolean isRequestingValidSmsCode = false;

	private final TextWatcher validCodeTextWatch1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only non-empty text is handled, so clearing a field never triggers a check or a
			// focus move.
			if (!"".equals(s.toString())) {// 不为空
				String num1 = etNum1.getText().toString();
				String num2 = etNum2.getText().toString();
				String num3 = etNum3.getText().toString();
				String num4 = etNum4.getText().toString();

				// More than one character, from a second keystroke or a paste, keeps the first
				// character here and moves the rest into field 2, whose watcher splits it further.
				// For example, pasting "1234" cascades into "1","2","3","4", and field 4's watcher
				// then sends the check. Removing this listener around setText keeps this watcher
				// from running on its own change.
				if (num1.length() > 1) {
					etNum1.removeTextChangedListener(this);// 移除监听,避免死循环
					etNum1.setText(num1.substring(0, 1));
					etNum2.requestFocus();
					etNum2.setText(num1.substring(1));
					etNum1.addTextChangedListener(this);// 重新加上监听
				} else {// 否则获取EditText中的输入值
					String numCheck = num1 + num2 + num3 + num4;
					// Exactly four characters in total starts the check. Otherwise focus moves to
					// the next focusable view after the focused one within the same parent.
					if (numCheck.length() == 4) {// 若输入为4位，则请求接口
						requestValidSmsCode(numCheck);
					} else {
						View focusView = ActSmsLogin2.this.getWindow()
								.getDecorView().findFocus();
						focusView = FocusFinder
								.getInstance()
								.findNextFocus(
										(ViewGroup) focusView.getParent(),
										focusView, View.FOCUS_FORWARD);

						focusView.requestFocus();
					}
				}
			}
		}
	};
	/**
	 * Same steps as the first field's watcher, with the extra characters moving on into field 3.
	 */
	private TextWatcher validCodeTextWatch2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {// 不为空
				String num1 = etNum1.getText().toString();
				String num2 = etNum2.getText().toString();
				String num3 = etNum3.getText().toString();
				String num4 = etNum4.getText().toString();

				if (num2.length() > 1) {
					etNum2.removeTextChangedListener(this);// 移除监听,避免死循环
					etNum2.setText(num2.substring(0, 1));
					etNum3.requestFocus();
					etNum3.setText(num2.substring(1));
					etNum2.addTextChangedListener(this);// 重新加上监听
				} else {// 否则获取EditText中的输入值
					String numCheck = num1 + num2 + num3 + num4;
					if (numCheck.length() == 4) {// 若输入为4位，则请求接口
						requestValidSmsCode(numCheck);
					} else {
						View focusView = ActSmsLogin2.this.getWindow()
								.getDecorView().findFocus();
						focusView = FocusFinder
								.getInstance()
								.findNextFocus(
										(ViewGroup) focusView.getParent(),
										focusView, View.FOCUS_FORWARD);

						focusView.requestFocus();
					}
				}
			}
		}
	};

	/**
	 * Same steps as the first field's watcher, with the extra characters moving into field 4.
	 */
	private TextWatcher validCodeTextWatch3 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {// 不为空
				String num1 = etNum1.getText().toString();
				String num2 = etNum2.getText().toString();
				String num3 = etNum3.getText().toString();
				String num4 = etNum4.getText().toString();

				if (num3.length() > 1) {
					etNum3.removeTextChangedListener(this);// 移除监听,避免死循环
					etNum3.setText(num3.substring(0, 1));
					etNum4.requestFocus();
					etNum4.setText(num3.substring(1));
					etNum3.addTextChangedListener(this);// 重新加上监听
				} else {// 否则获取EditText中的输入值
					String numCheck = num1 + num2 + num3 + num4;
					if (numCheck.length() == 4) {// 若输入为4位，则请求接口
						requestValidSmsCode(numCheck);
					} else {
						View focusView = ActSmsLogin2.this.getWindow()
								.getDecorView().findFocus();
						focusView = FocusFinder
								.getInstance()
								.findNextFocus(
										(ViewGroup) focusView.getParent(),
										focusView, View.FOCUS_FORWARD);

						focusView.requestFocus();
					}
				}
			}
		}
	};

	/**
	 * The last field does not split its text. It moves the cursor to the end and sends the check
	 * only when all four fields together hold exactly four characters, so extra characters here
	 * mean no request.
	 */
	private TextWatcher validCodeTextWatch4 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(s.toString())) {// 不为空
				String num1 = etNum1.getText().toString();
				String num2 = etNum2.getText().toString();
				String num3 = etNum3.getText().toString();
				String num4 = etNum4.getText().toString();
				etNum4.setSelection(num4.length());

				String numCheck = num1 + num2 + num3 + num4;
				if (numCheck.length() == 4) {// 若输入为4位，则请求接口
					requestValidSmsCode(numCheck);
				}
			}
		}
	};

	/**
	 * The flag is set on the UI thread before the worker starts, so repeated calls from the
	 * watchers while a check is running are ignored. The worker clears it when it finishes.
	 */
	private void requestValidSmsCode(final String smsCode) {
		if (!isRequestingValidSmsCode) {
			isRequestingValidSmsCode = true;
			ProgressUtils.showProgress(this, R.string.progress_title,
					R.string.progress_dealing);
			new Thread() {
				public void run() {
					validSmsCode(smsCode);
					isRequestingValidSmsCode = false;
				}
			}.start();
		}
	}

	/**
	 * Sends device type, device id, phone and code. On code 200 with state "1", it reads
	 * result.userinfo, saves the user and phone, then signals success. A missing state counts as
	 * "0", which shows a toast with rspMsg or the fallback text. A missing result or userinfo
	 * throws and gives the busy toast.
	 */
	private void validSmsCode(final String smsCode) {
		try {
			String url = UrlBean.getRegCheckCode();
			JSONObject requestJson = new JSONObject();
			requestJson.put("deviceType", "1");
			requestJson.put("deviceId", SystemUtils.getDeviceId(this));
			requestJson.put("phone", phoneStr);
			requestJson.put("code", smsCode);
			JSONObject responseObj = HttpService.requestValid(url, "POST",
					requestJson);
			String code = JSONUtils.getString(responseObj, "code", "-1");
			if ("200".equals(code)) {
				String ret = JSONUtils.getString(responseObj,
						"ret", "");
				JSONObject retObj = new JSONObject(ret);
				if ("1".equals(JSONUtils.getString(retObj,
						"state", "0"))) {
					JSONObject userinfoObj = retObj
							.getJSONObject("result").getJSONObject(
									"userinfo");

					UserBean userBean = new UserBean(userinfoObj);
					UserBiz.saveUserInfo(userBean);
					ClientDataBiz.setPhone(phoneStr);
					// Only this path, via MSG_PHONE_LOGIN_SUCCESS, ends the screen with RESULT_OK.
					handler.sendEmptyMessage(MsgBean.MSG_PHONE_LOGIN_SUCCESS);
				} else {
					String rspMsg = JSONUtils.getString(retObj,
							"rspMsg",
							getString(R.string.request_failed_2));
					Message msg = Message.obtain();
					msg.what = MsgBean.MSG_TOAST;
					msg.obj = rspMsg;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = MsgBean.MSG_TOAST;
				msg.obj = getResources().getString(
						R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MsgBean.MSG_ERROR);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for this request code finishes the screen with RESULT_OK, whatever resultCode
		// was returned.
		if (requestCode == REQUEST_FINISH_INFO) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
