/*
 * Runs a two-step phone sign-up through a single input field. First the user enters an 11-digit
 * phone number and requests a verification code; then the same field takes the code, which is
 * checked before going on to RegisterEndActivity with the phone and code. Whether hint_tv is
 * visible decides which step a click belongs to. Request handlers report back through a Handler
 * with message codes, and a 60-second countdown blocks repeated resends.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.CheckVerCodeHandler;
import com.talbevel.inshare.http.httphandler.GetVerCodeHandler;
import com.talbevel.inshare.http.request.CheckVerCodeRequest;
import com.talbevel.inshare.http.request.GetVerCodeRequest;
import com.talbevel.inshare.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	private EditText register_et;// 公用一个EditText
	private TextView time, tel;
	/**
	 * Code entered in step two, forwarded to RegisterEndActivity once checked.
	 */
	private String verCode;
	private TextView hint;// 输入手机号码Tv
	/**
	 * Phone number accepted in step one; reused for the code check and for resends.
	 */
	private String userTel;
	private MyCount mc;// 倒计时器

	/**
	 * Created on the main thread, so replies posted to it update views safely. Each message first
	 * closes the loading dialog; codes -1 and 1 toast the String in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			Intent intent = null;
			switch (msg.what) {
			case -1:
				toast(RegisterActivity.this, (String) msg.obj);
				break;
			case 101:// 获取验证码成功回调
				register_et.setHint("请输入验证码");
				// Hiding hint_tv is what switches later clicks on right_tv to the code-checking
				// step.
				hint.setVisibility(View.GONE);
				findViewById(R.id.again_send_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.send_hint_tv).setVisibility(View.VISIBLE);
				tel.setVisibility(View.VISIBLE);
				break;
			case 102:// 验证验证码成功回调
				intent = new Intent(RegisterActivity.this, RegisterEndActivity.class);
				intent.putExtra("tel", userTel);
				intent.putExtra("verCode", verCode);
				startActivity(intent);
				break;
			case 1:
				toast(RegisterActivity.this, (String) msg.obj);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		setTitle("注册");
		initPage();
		// After 500 ms, toggles the soft keyboard from a Timer thread.
		new java.util.Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) RegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.again_send_layout).setOnClickListener(this);
		register_et = (EditText) findViewById(R.id.register_et);
		tel = (TextView) findViewById(R.id.tel_tv);
		hint = (TextView) findViewById(R.id.hint_tv);
		time = (TextView) findViewById(R.id.time_tv);
		register_et.setHint("请输入手机号");
	}

	/**
	 * 获取验证码
	 */
	private void getVerCodeData(String account) {
		GetVerCodeRequest request = new GetVerCodeRequest();
		request.setAccount(account);
		// Passes handler so the request's reply can be posted back to it.
		new GetVerCodeHandler(handler).excute(request);
	}

	/**
	 * 验证验证码
	 */
	private void getCheckVerCodeData(String verCode) {
		CheckVerCodeRequest request = new CheckVerCodeRequest();
		request.setVer_code(verCode);
		request.setAccount(userTel);
		new CheckVerCodeHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			// In step one this leaves the screen; in step two it restores the phone-number views
			// instead.
			if (hint.isShown()) {
				finish();
			} else {
				hint.setVisibility(View.VISIBLE);
				findViewById(R.id.again_send_layout).setVisibility(View.GONE);
				findViewById(R.id.send_hint_tv).setVisibility(View.GONE);
				tel.setVisibility(View.GONE);
				register_et.setHint("请输入手机号");
				time.setVisibility(View.GONE);
			}
			break;
		case R.id.right_tv:// 下一步
			// Empty input gives a message that depends on the current step.
			if (StringUtils.isEmpty(register_et.getText().toString())){
				if (hint.isShown()) {
					toast(this, "手机号码不能为空");
				} else {
					toast(this, "验证码不能为空");
				}
				return;
			}
			
			if (hint.isShown()) {
				tel.setText(register_et.getText());
				userTel = tel.getText().toString();
				// Accepts only exactly 11 characters that Constants.isNumeric accepts; a 10-digit
				// entry gets the error toast.
				if (userTel.length() == 11 && Constants.isNumeric(userTel)) {
					getVerCodeData(userTel);
				} else {
					toast(this, "请输入正确的手机号码");
				}
				// The field is cleared whether or not the number was accepted.
				register_et.setText("");
				return;
			}
			verCode = register_et.getText().toString();
			getCheckVerCodeData(verCode);
			break;
		case R.id.again_send_layout:// 再次发送验证码
			// A visible time_tv means a countdown is running; onFinish hides it, which allows
			// another resend.
			if (time.isShown()) {
				toast(this, "请勿频繁操作!");
			} else {
				time.setVisibility(View.VISIBLE);
				getVerCodeData(userTel);
				// 60000 ms in total, ticking every 1000 ms.
				mc = new MyCount(60000, 1000);
				mc.start();
			}
			break;
		}
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			time.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, so 59400 ms shows "59秒".
			time.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
