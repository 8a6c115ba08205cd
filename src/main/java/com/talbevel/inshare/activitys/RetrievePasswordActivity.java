/*
 * Runs a three-step password reset on one screen by switching which of three layouts is visible:
 * enter the phone number, enter the verification code, then set a new password. The right button
 * sends the request for whichever step is shown. The handler field moves to the next layout only
 * when a reply arrives, and it stores userTel and verCode for the later requests. The left button
 * goes back one layout, or leaves from the first. A MyCount timer limits code resends to one per
 * 60 seconds.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.CheckVerCodeHandler;
import com.talbevel.inshare.http.httphandler.FindPwdHandler;
import com.talbevel.inshare.http.httphandler.RePwdGetVerCodeHandler;
import com.talbevel.inshare.http.request.CheckVerCodeRequest;
import com.talbevel.inshare.http.request.FindPwdRequest;
import com.talbevel.inshare.http.request.RePwdGetVerCodeRequest;
import com.talbevel.inshare.util.StringUtils;

public class RetrievePasswordActivity extends BaseActivity {

	private TextView vanishTime;
	private TextView tel;
	private EditText inputTel;
	private EditText inputVerCor;
	private LinearLayout inputTelLayout;
	private LinearLayout inputVerCorLayout;
	private Button left;
	private Button right;
	private EditText settingNewPwd;
	private LinearLayout settingNewPwdLayout;
	/**
	 * Countdown for the resend lock; a new one is created for each accepted resend.
	 */
	private MyCount mc;
	private String userTel;
	private String verCode;

	/**
	 * Reply codes: 0 means a code was sent and moves to the code step, 102 moves to the
	 * new-password step, 101 means the password was changed and opens LoginActivity, and 1 or -1
	 * toast the error text in obj.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				inputTelLayout.setVisibility(View.GONE);
				inputVerCorLayout.setVisibility(View.VISIBLE);
				settingNewPwdLayout.setVisibility(View.GONE);
				// The phone number is captured from the input only after a successful reply, and
				// the later check and reset requests use this stored value.
				userTel = inputTel.getText().toString();
				tel.setText(userTel);
				break;
			case 1:
			case -1:
				String info = (String) msg.obj;
				toast(RetrievePasswordActivity.this, info);
				break;

			case 101:
				toast(RetrievePasswordActivity.this, "新密码设置成功");
				Intent intent = new Intent(RetrievePasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				RetrievePasswordActivity.this.finish();
				break;

			case 102:
				inputTelLayout.setVisibility(View.GONE);
				inputVerCorLayout.setVisibility(View.GONE);
				settingNewPwdLayout.setVisibility(View.VISIBLE);
				// Keeps the accepted code for the FindPwdRequest in the last step.
				verCode = inputVerCor.getText().toString();
				break;
			}

		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password_activity);
		setTitle("找回密码");
		initPage();
	}

	private void initPage() {
		left = (Button) findViewById(R.id.left_tv);
		left.setOnClickListener(this);
		left.setText("取消");
		right = (Button) findViewById(R.id.right_tv);
		vanishTime = (TextView) findViewById(R.id.vanish_time_tv);
		tel = (TextView) findViewById(R.id.tel_tv);
		right.setOnClickListener(this);
		findViewById(R.id.again_send_layout).setOnClickListener(this);
		inputTel = (EditText) findViewById(R.id.input_tel_et);
		inputVerCor = (EditText) findViewById(R.id.input_ver_code_et);
		settingNewPwd = (EditText) findViewById(R.id.new_pass_word_et);
		inputTelLayout = (LinearLayout) findViewById(R.id.input_tel_layout);
		inputVerCorLayout = (LinearLayout) findViewById(R.id.input_ver_code_layout);
		settingNewPwdLayout = (LinearLayout) findViewById(R.id.setting_new_password_layout);

		// Pre-fills the phone field with the device's own line number when the telephony service
		// returns a non-empty one; otherwise the user types it.
		TelephonyManager tm = (TelephonyManager) getSystemService(RetrievePasswordActivity.this.TELEPHONY_SERVICE);
		String nativePhoneNumber = null;
		nativePhoneNumber = tm.getLine1Number();
		if (!StringUtils.isEmpty(nativePhoneNumber))
			inputTel.setText(nativePhoneNumber);
	}

	private void getVerCodeData(String account) {
		loadingDialog();
		RePwdGetVerCodeRequest rePwdGetVerCodeRequest = new RePwdGetVerCodeRequest();
		rePwdGetVerCodeRequest.setAccount(account);
		rePwdGetVerCodeRequest.setFindpwd(1);
		new RePwdGetVerCodeHandler(handler).excute(rePwdGetVerCodeRequest);
	}

	private void getCheckVerCodeData(String verCode) {
		loadingDialog();
		CheckVerCodeRequest checkVerCodeRequest = new CheckVerCodeRequest();
		checkVerCodeRequest.setVer_code(verCode);
		checkVerCodeRequest.setAccount(userTel);
		new CheckVerCodeHandler(handler).excute(checkVerCodeRequest);
	}

	private void getFindPwdData(String newPwd) {
		loadingDialog();
		FindPwdRequest findPwdRequest = new FindPwdRequest();
		findPwdRequest.setAccount(userTel);
		findPwdRequest.setVer_code(verCode);
		findPwdRequest.setNewpwd(newPwd);
		new FindPwdHandler(handler).excute(findPwdRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.left_tv:
			// The checks run in order starting from the first step, so a layout made visible by
			// moving back is never matched again in the same click, and each click goes back
			// exactly one layout.
			if (inputTelLayout.isShown())
				this.finish();
			if (inputVerCorLayout.isShown()) {
				left.setText("取消");
				right.setText("下一步");
				inputVerCorLayout.setVisibility(View.GONE);
				settingNewPwdLayout.setVisibility(View.GONE);
				inputTelLayout.setVisibility(View.VISIBLE);
			}
			if (settingNewPwdLayout.isShown()) {
				left.setText("上一步");
				right.setText("下一步");
				settingNewPwdLayout.setVisibility(View.GONE);
				inputVerCorLayout.setVisibility(View.VISIBLE);
				inputTelLayout.setVisibility(View.GONE);
			}
			break;

		case R.id.right_tv:
			// The right-button blocks only send requests; visibility changes wait for the handler,
			// so one click sends at most one step's request.
			if (inputTelLayout.isShown()) {
				if (!StringUtils.isEmpty(inputTel.getText().toString())) {
					getVerCodeData(inputTel.getText().toString());
				} else {
					toast(RetrievePasswordActivity.this, "请输入手机号码!");
				}
				left.setText("上一步");
				right.setText("下一步");
			}
			if (inputVerCorLayout.isShown()) {
				if (!StringUtils.isEmpty(inputVerCor.getText().toString())) {
					getCheckVerCodeData(inputVerCor.getText().toString());
				} else {
					toast(RetrievePasswordActivity.this, "请输入验证码!");
				}
				left.setText("上一步");
				right.setText("提交");
			}

			if (settingNewPwdLayout.isShown()) {
				if (!StringUtils.isEmpty(settingNewPwd.getText().toString())) {
					getFindPwdData(settingNewPwd.getText().toString());
				} else {
					toast(RetrievePasswordActivity.this, "请设置新密码!");
				}

			}
			break;

		// A resend is refused while the countdown text is visible. Otherwise a new code is
		// requested for the stored userTel, and a 60000 ms timer ticking every 1000 ms starts and
		// hides the text when it ends.
		case R.id.again_send_layout:
			if (vanishTime.isShown()) {
				toast(RetrievePasswordActivity.this, "请勿频繁操作!");
				break;
			}
			vanishTime.setVisibility(View.VISIBLE);
			getVerCodeData(userTel);
			mc = new MyCount(60000, 1000);
			mc.start();
			break;
		}
	}

	/**
	 * Counts down the resend lock and updates vanishTime on each tick.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			vanishTime.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 45500 ms left is displayed as 45.
			vanishTime.setText(millisUntilFinished / 1000 + "秒后消失");
		}
	}
}
