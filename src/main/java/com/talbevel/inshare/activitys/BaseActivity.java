/*
 * Base activity for the app's screens. onCreate registers the screen with ActivityStackManager and
 * the application and starts Umeng error reporting and update checks. onDestroy undoes both
 * registrations, and onPause and onResume report to MobclickAgent. It also gives subclasses shared
 * UI helpers: one reused ProgressDialog and one reused message Dialog held in fields, one-off
 * toast dialogs, a vibration pattern, and an update prompt driven by InitResponseData. Subclasses
 * must call super in their lifecycle overrides so that the stack push and pop stay paired.
 */
package com.talbevel.inshare.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.managers.ActivityStackManager;
import com.talbevel.inshare.util.LogUtil;
import com.talbevel.inshare.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseActivity extends Activity implements View.OnClickListener {

	protected SharedPreferences sharedPreferences;
	protected ProgressDialog progressDialog = null;
	protected Dialog msgDialog = null;
	/**
	 * These two codes sit apart from the result codes 0, 1 and -1 that CollectAlbumListHandler
	 * delivers, so one Handler switch in a subclass can handle both kinds.
	 */
	public static final int MSG_REFRESH = 999;
	public static final int DISABLE_REFRESH_FROMEND = 901;
	protected Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉窗口默认背景，使用 RGBA_8888 像素格式
		getWindow().setBackgroundDrawable(null);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Paired with popActivity in onDestroy; a subclass that skips super.onCreate leaves this
		// screen off the stack.
		ActivityStackManager.getInstance().pushActivity(this);
		MobclickAgent.onError(this);
		UmengUpdateAgent.update(this);
		((InShareApplication) getApplication()).add(this);
		LogUtil.i(getClass().toString() + " hashcode: " + this.hashCode()
				+ " onCreate");
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so isDestroyed already reports true during teardown;
		// subclass Handlers test it to drop replies that arrive late.
		destroyed = true;
		super.onDestroy();
		((InShareApplication) getApplication()).removeAct(this);
		ActivityStackManager.getInstance().popActivity(this);
		LogUtil.i(getClass().toString() + " hashcode: " + this.hashCode()
				+ " onDestroy");
	}

	private boolean destroyed = false;

	/**
	 * Whether onDestroy has run, for replies that come after it. Android has Activity.isDestroyed()
	 * only from API 17 on, and the app runs from API 14, so the screens ask this one.
	 */
	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		LogUtil.i(getClass().toString() + " hashcode: " + this.hashCode()
				+ " onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		LogUtil.i(getClass().toString() + " hashcode: " + this.hashCode()
				+ " onResume");
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 加载提示框
	 */
	public void loadingDialog() {
		// One ProgressDialog is reused per activity, so a second call re-shows the same dialog.
		// Only outside touches are blocked; the cancelable flag is left as it was.
		if (null == progressDialog)
			progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
	}

	protected void loadingDialog(String title, String content, boolean cancel) {
		if (null == progressDialog)
			progressDialog = new ProgressDialog(this);
		// Because the dialog is reused, a title that StringUtils.isEmpty rejects leaves whatever
		// title an earlier call set.
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancel);
		progressDialog.show();
	}

	// 加载结束
	protected void closeLoadingDialog() {
		if (null != progressDialog) {
			// Any exception from dismiss is swallowed, so closing the dialog from a late callback
			// never crashes the caller.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	protected void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	protected void setTitle(String title) {
		// This overload is chosen for String arguments instead of Activity.setTitle(CharSequence),
		// so it writes to the layout's title_tv view rather than the window title. A null title
		// leaves the text unchanged.
		TextView titleTextview = (TextView) findViewById(R.id.title_tv);
		if (null != title)
			titleTextview.setText(title);
	}

	protected void boldText(int titleId) {
		TextView title;
		title = (TextView) findViewById(titleId);
		if (null != title) {
			// Fake bold thickens the strokes through the Paint, so it needs no bold typeface; an
			// id with no view is ignored.
			TextPaint tp = title.getPaint();
			tp.setFakeBoldText(true);
		}
	}

	protected void msgDialog(String title, String content) {

		// The dialog is created once, but setContentView runs after show on every call, so each
		// call re-inflates dialog_msg and binds both buttons again.
		if (null == msgDialog) {
			msgDialog = new Dialog(BaseActivity.this, R.style.dialog);
		}
		msgDialog.setCanceledOnTouchOutside(false);
		msgDialog.show();
		msgDialog.setContentView(R.layout.dialog_msg);
		((TextView) msgDialog.findViewById(R.id.msg_textview))
				.setText(content);
		// An empty title keeps the layout's own title text; any other value, null included,
		// replaces it.
		if (!"".equals(title)) {
			((TextView) msgDialog.findViewById(R.id.msg_title))
					.setText(title);
		}
		// Both buttons only dismiss, so this helper shows information and reports no choice back.
		msgDialog.findViewById(R.id.cancel).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						msgDialog.dismiss();

					}
				});
		msgDialog.findViewById(R.id.confirm).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						msgDialog.dismiss();

					}
				});

	}

	/**
	 * Returns the same Dialog that msgDialog uses, creating it on first use, so any content set on
	 * it is replaced the next time msgDialog runs.
	 */
	protected Dialog getMsgDialog() {
		if (null == msgDialog) {
			msgDialog = new Dialog(BaseActivity.this, R.style.dialog);
		}
		return msgDialog;
	}

	protected void toastDialog(String title, String content) {
		// Unlike msgDialog, each call builds a new Dialog with only a confirm button, so several
		// can be open at once.
		final Dialog toastDialog = new Dialog(BaseActivity.this, R.style.dialog);
		toastDialog.setCanceledOnTouchOutside(false);
		toastDialog.show();
		toastDialog.setContentView(R.layout.dialog_toast);
		((TextView) toastDialog.findViewById(R.id.msg_textview)).setText(content);
		if (!"".equals(title)) {
			((TextView) toastDialog.findViewById(R.id.msg_title)).setText(title);
		}
		toastDialog.findViewById(R.id.confirm).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toastDialog.dismiss();
					}
				});

	}

	protected void startVibrator() {

		if (null == vibrator) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// The pattern alternates off and on times in milliseconds: 100 off, 400 on, 100 off, 400
		// on, one second in all. A repeat index of -1 plays it once.
		long[] pattern = new long[] { 100l, 400l, 100l, 400l };
		vibrator.vibrate(pattern, -1);
	}

	protected void updateDialog(InitResponseData baseBean) {

		if (null != baseBean) {

			// important picks the prompt: 0 shows nothing, 1 shows it at most once per seven-day
			// window, and 3 makes the negative button quit the app. Any other value shows a plain
			// upgrade and cancel prompt.
			final int important = baseBean.getImportant();
			if (important == 0) {
				return;
			}
			if (important == 1) {

				// 获取当前日期
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String date = sdf.format(new Date());
				// 与上次请求init的时间比对 不超过七天不弹对话框
				int div = Integer.parseInt(date)
						- Integer.parseInt(AppSetting.getInitDate(this));
				if (div < 7) {
					return;
				} else {
					// The stored date moves only once the interval has passed, so the window
					// counts from the last prompt attempt, not from every init request.
					AppSetting.saveInitDate(this, date);
				}

			}
			final String downUrl = baseBean.getUpdateURL();
			// An invalid URL ends with a toast for every level, 3 included, so no button can open
			// a bad link.
			if (!URLUtil.isValidUrl(downUrl)) {
				Toast.makeText(this, "下载地址无效", Toast.LENGTH_SHORT).show();
				return;
			}
			String message = baseBean.getUpdate_info();
			String posBtn = "升级";
			String negBtn = "取消";
			if (important == 3) {
				negBtn = "退出";
			}

			// setCancelable(false) plus a key listener that consumes every key, Back included,
			// leaves the two buttons as the only way out.
			new AlertDialog.Builder(this)
					.setTitle(baseBean.getVersion() + " 更新提示")
					.setMessage(message)
					.setPositiveButton(posBtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// ACTION_VIEW on the download URL lets the system choose the
									// app that opens the link.
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(downUrl);
									intent.setData(content_url);
									startActivity(intent);
								}
							})
					.setNegativeButton(negBtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// For level 3, declining exits the whole app through
									// InShareApplication, which makes the update mandatory.
									if (important == 3) {
										InShareApplication.getInstances()
												.exit();
									}
								}
							}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                    return true;
                                }
                            })
					.show();
		}
	}
}
