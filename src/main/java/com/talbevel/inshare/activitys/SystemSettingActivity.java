/*
 * Settings screen where the signed-in user switches voice and vibration alerts, opens help and
 * account pages, checks for an app update, clears local caches and signs out. Each click arrives
 * in onClick. It either starts another activity or begins work whose result comes back as a
 * Message to the shared handler. The voice and shake dialogs record the chosen value and which
 * setting changed before sending the server request. When the reply has code 0, the handler can
 * then copy only that setting into the stored user info. Cache clearing reports through the same
 * handler with code 77, and code 33 carries init data for the version check.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.InitHandler;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.request.InitRequest;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;

/**
 * 设置
 * 
 * 
 */
public class SystemSettingActivity extends BaseActivity {
	private TextView shakeRemind;
	private TextView voiceRemind;
	/**
	 * Last value picked in the voice dialog, 1 for on and 0 for off. It is sent to the server and
	 * written into the user info on success.
	 */
	private int voice;
	private int shake;
	/**
	 * Which setting the pending request changed: 1 for voice, 2 for shake, 0 before any choice.
	 * The handler's success branch reads it to decide which user info field to update.
	 */
	private int changeType = 0;
	/**
	 * Created on the main thread while the activity is constructed. Messages posted from request
	 * callbacks or from the cache-clearing thread therefore run on the UI thread, where toasts and
	 * dialogs can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Runs for every message code, so the loading dialog is closed whatever the outcome.
			closeLoadingDialog();

			switch (msg.what) {
			// Codes -1 and 1 carry a ready-made error text in msg.obj, which is shown as is.
			case -1:
			case 1:
				toast(SystemSettingActivity.this, (String) msg.obj);
				break;
			case 0:
				toast(SystemSettingActivity.this, "设置成功");
				// The server accepted the change, so the local copy is updated and persisted. If
				// no user info is held, only the toast is shown.
				UserInfo userinfo = Constants.userinfo;
				if (userinfo != null) {
					if (changeType == 1) {
						userinfo.setOpenvoice(voice);
					} else if (changeType == 2) {
						userinfo.setOpenshake(shake);
					}
					DBHelper.getInstance().saveUserInfo(userinfo);
				}
				break;
			case 77:
				closeLoadingDialog();
				toast(SystemSettingActivity.this, "清除完成");
				break;
			case 33:
				// Expects the init data in msg.obj; a null payload is ignored and no toast is
				// shown.
				InitResponseData initData = (InitResponseData) msg.obj;
				if (initData != null) {
					// Versions are compared part by part as numbers, so "1.10" is newer than "1.9".
					if (isOlder(InShareApplication.getInstances().getVersion(), initData.getVersion())) {
						updateVer(initData);
					} else {
						toast(SystemSettingActivity.this, "已经是最新版本!");
					}
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_activity);
		setTitle("更多设置");
		initPage();
	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button) findViewById(R.id.left_tv)).setText("关闭");
		findViewById(R.id.right_tv).setVisibility(View.GONE);
		findViewById(R.id.update_pwd_layout).setOnClickListener(this);
		findViewById(R.id.voice_remind_layout).setOnClickListener(this);
		findViewById(R.id.shake_remind_layout).setOnClickListener(this);
		findViewById(R.id.idea_layout).setOnClickListener(this);
		findViewById(R.id.user_help_layout).setOnClickListener(this);
		findViewById(R.id.user_protocol_layout).setOnClickListener(this);
		findViewById(R.id.about_inshare_layout).setOnClickListener(this);
		findViewById(R.id.check_update_layout).setOnClickListener(this);
		findViewById(R.id.clean_cache_layout).setOnClickListener(this);
		findViewById(R.id.exit_layout).setOnClickListener(this);
		voiceRemind = (TextView) findViewById(R.id.voice_remind_tv);
		shakeRemind = (TextView) findViewById(R.id.shake_remind_tv);
		((TextView) findViewById(R.id.app_version_tv)).setText("v"
				+ InShareApplication.getInstances().getVersion());
		// Init data cached from an earlier run decides whether the version label is swapped for
		// the new-version marker, without waiting for a network call.
		InitResponseData baseBean = DBHelper.getInstance().getAppInitData();
		if (baseBean != null) {
			if (isOlder(InShareApplication.getInstances().getVersion(), baseBean.getVersion())) {
				findViewById(R.id.new_icon_iv).setVisibility(View.VISIBLE);
				findViewById(R.id.app_version_tv).setVisibility(View.GONE);
			}
		}
		// Reads Constants.userinfo without a null check, so this screen expects a signed-in user.
		// A value of 1 shows the alert as on; any other value shows it as off.
		if (Constants.userinfo.getOpenshake() == 1) {
			shakeRemind.setText("震动");

		} else {
			shakeRemind.setText("不震动");
		}
		if (Constants.userinfo.getOpenvoice() == 1) {
			voiceRemind.setText("打开");

		} else {
			voiceRemind.setText("关闭");

		}

	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front. Only the branches that start an activity fill in its
		// target and extras.
		Intent intent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		// The confirm button belongs to the exit dialog, and exit_layout routes its click back
		// here. Sign-out clears the in-memory user, the user_setting preferences, the stored
		// access tokens and the SDK's shared data, then starts the start screen and closes this
		// one.
		case R.id.confirm:

			getMsgDialog().dismiss();
			logout();
			Constants.setUserinfo(null);
			getSharedPreferences("user_setting", MODE_PRIVATE).edit().clear()
					.commit();
			AccessTokenKeeper.clear(this);
			Util.clearSharePersistent(this);
			intent.setClass(this, WhatsPagerActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.update_pwd_layout:
			intent.setClass(this, UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.voice_remind_layout:
			// No item is preselected (-1). Picking one updates the label at once and sends the new
			// value; the cancel button leaves everything unchanged.
			new AlertDialog.Builder(this)
					.setTitle("声音提醒")
					.setSingleChoiceItems(new String[] { "打开", "关闭" }, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										voiceRemind.setText("打开");
										voice = 1;

										break;
									case 1:
										voiceRemind.setText("关闭");
										voice = 0;

										break;

									default:
										break;
									}
									// Set before the request so that the handler's success branch
									// copies the voice value. A later shake choice overwrites it.
									changeType = 1;
									System.out.println(voice);
									UpdateVoice(String.valueOf(voice));
									dialog.dismiss();

								}
							}).setNegativeButton("取消", null).create().show();
			break;
		case R.id.shake_remind_layout:
			new AlertDialog.Builder(this)
					.setTitle("震动提醒")
					.setSingleChoiceItems(new String[] { "震动", "不震动" }, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										shakeRemind.setText("震动");
										shake = 1;

										break;
									case 1:
										shakeRemind.setText("不震动");
										shake = 0;

										break;

									default:
										break;
									}
									changeType = 2;
									System.out.println(shake);
									UpdateShake(String.valueOf(shake));
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create().show();

			break;
		case R.id.idea_layout:
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.user_help_layout:
			intent.setClass(this, AboutActivity.class);
			intent.putExtra("title", "用户帮助");
			intent.putExtra("url", "http://app.vendor.example/inshare_questions.html");
			startActivity(intent);
			break;
		case R.id.user_protocol_layout:
			intent.setClass(this, AboutActivity.class);
			intent.putExtra("title", "用户协议");
			intent.putExtra("url", "http://app.vendor.example/inshare_agreement.html");
			startActivity(intent);
			break;
		case R.id.about_inshare_layout:
			intent.setClass(this, AboutActivity.class);
			intent.putExtra("title", "关于影享");
			intent.putExtra("url", "http://app.vendor.example/inshare_about.html");
			startActivity(intent);
			break;
		case R.id.check_update_layout:

			initAppReq();

			break;
		case R.id.clean_cache_layout:
			loadingDialog("", "正在清除...", false);

			// Deletion runs off the main thread. When both folders are done, message 77 tells the
			// handler to close the dialog and report completion.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File fileDir = new File(Constants.MX_FILE_PATH_IMAGECACHE);
					if (fileDir.exists()) {
						clearCacheFolder(fileDir);
					}
					fileDir = new File(Constants.MX_FILE_PATH_DATACACHE);
					if (fileDir.exists()) {
						clearCacheFolder(fileDir);
					}
					handler.sendEmptyMessage(77);
				}
			}).start();
			break;
		case R.id.exit_layout:
			msgDialog("", "您确认退出吗？");
			// msgDialog must run first so that getMsgDialog returns the dialog whose confirm
			// button is then wired to this activity.
			getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
			break;

		default:
			break;
		}
	}

	/**
	 * Whether version a comes before version b, part by part as numbers: a longer run of digits is
	 * the larger number, and a missing part counts as 0.
	 */
	static boolean isOlder(String a, String b) {
		// Example: isOlder("1.9", "1.10") splits into [1,9] and [1,10]. The first parts match,
		// then "9" is shorter than "10", so it returns true. With "1.2" and "1.2.0", the missing
		// third part counts as "0", every part matches, and the result is false.
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < pa.length || i < pb.length; i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			if (!x.equals(y)) {
				// Parts of equal length are compared as text, which gives numeric order for digit
				// strings.
				return x.length() != y.length() ? x.length() < y.length() : x.compareTo(y) < 0;
			}
		}
		return false;
	}

	private void initAppReq() {
		loadingDialog("", "检测更新中...", true);
		InitRequest request = new InitRequest();
		request.setApp_version(Float.parseFloat(InShareApplication.getInstances().getVersion()));
		request.setOs_version(String.valueOf(Build.VERSION.SDK_INT));
		// The request goes to InitHandler along with the shared handler. Any message that arrives
		// there closes the loading dialog opened above.
		new InitHandler(handler).excute(request);
	}

	private void UpdateShake(String openshake) {
		UpdateUserInfoRequest request = new UpdateUserInfoRequest();
		request.setOpenshake(openshake);
		new UpdateUserInfoHandler(handler).excute(request);
	}

	private void UpdateVoice(String openvoice) {
		UpdateUserInfoRequest request = new UpdateUserInfoRequest();
		request.setOpenvoice(openvoice);
		new UpdateUserInfoHandler(handler).excute(request);
	}

	protected void updateVer(InitResponseData baseBean) {
		final String downUrl = baseBean.getUpdateURL();
		// An invalid download address ends with a toast and no dialog.
		if (!URLUtil.isValidUrl(downUrl)) {
			Toast.makeText(this, "下载地址无效", Toast.LENGTH_SHORT).show();
		} else {
			String msg = baseBean.getUpdate_info();
			// The dialog is not cancellable, and its key listener returns true for every key, so
			// the back key is swallowed. Only Upgrade, which opens the download address with
			// ACTION_VIEW, or Cancel closes it.
			new AlertDialog.Builder(this)
					.setTitle(baseBean.getVersion() + " 更新提示")
					.setMessage(msg)
					.setPositiveButton("升级",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setData(Uri.parse(downUrl));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(false)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					return true;
				}
			}).show();
		}
	}

	/**
	 * Empties dir recursively but keeps dir itself. Each subfolder is emptied by the recursive
	 * call first, because File.delete only removes empty directories. Any exception, including a
	 * null listing from listFiles, is logged and stops the walk.
	 */
	public static void clearCacheFolder(File dir) {
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						clearCacheFolder(child);
					}

					child.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void logout() {
		((InShareApplication) getApplication()).logout();
	}
}
