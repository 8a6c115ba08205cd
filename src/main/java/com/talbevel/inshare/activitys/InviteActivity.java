/*
 * Shows an album's invite code and offers ways to invite people, or to skip ahead to uploading.
 * The album id, name, title, code and photo paths arrive as intent extras and are passed on to the
 * screen each button opens. Weibo and QQ sharing go through the sign-in support of
 * SnsBaseActivity. With a valid token SnsUserListActivity opens at once; otherwise authentication
 * starts, and OnAuthComplete opens the same screen with the same extra, 0 for Sina Weibo and 1 for
 * the QQ types.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.keeper.AccessTokenKeeper;

import java.util.ArrayList;

/**
 * 邀请界面
 */
public class InviteActivity extends SnsBaseActivity {
	private String title;
	private String albumName;
	private int albumsid;
	private String invite_code;
	private Context mCon;

	private ArrayList<String> photos;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);

		Bundle bundle = getIntent().getExtras();
		// Without extras every field keeps its default, so albumsid is 0 and the strings and
		// photos are null.
		if (bundle != null) {
			invite_code = bundle.getString("invite_code");
			title = bundle.getString("title");
			albumsid = bundle.getInt("albumsid");
			albumName = bundle.getString("albumName");
			photos = bundle.getStringArrayList("photos");
		}
		setTitle("邀请");

		initPage();
	}

	private void initPage() {

		mCon = this;

		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.left_tv).setVisibility(View.GONE);
		((Button) findViewById(R.id.right_tv)).setText("跳过");

		findViewById(R.id.invite_tv).setOnClickListener(this);
		findViewById(R.id.share_phone_iv).setOnClickListener(this);
		findViewById(R.id.share_sina_web_iv).setOnClickListener(this);
		findViewById(R.id.share_qq_web_iv).setOnClickListener(this);
		findViewById(R.id.share_wenxin_iv).setOnClickListener(this);

		((TextView) findViewById(R.id.invite_code_tv)).setText(invite_code + "");
		findViewById(R.id.invite_code_tv).setOnClickListener(this);
	}

	public void onClick(View v) {
		// One Intent is filled in by whichever case runs; cases that start no activity leave it
		// unused.
		Intent intent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_tv:
			intent.setClass(this, UploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("albumsid", albumsid);
			// The photo list is handed on unchanged to UploadActivity, and finish() keeps this
			// screen off the back stack.
			bundle.putStringArrayList("photos", photos);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		case R.id.invite_code_tv:

			final Dialog dialog = new Dialog(this, R.style.AnimBottomStyle);
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			// The content view is set after show(); the dialog sits at the bottom of the window,
			// and tapping outside it does not close it.
			dialog.show();
			dialog.setContentView(R.layout.dialog_copy_code);
			dialog.findViewById(R.id.copy_album_code_tv)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// findViewById here belongs to the activity, so the copied text is the
							// code shown on this screen, not anything in the dialog.
							copy(((TextView) findViewById(R.id.invite_code_tv))
									.getText().toString(), mCon);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.cancel_tv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;

		case R.id.invite_tv:
			intent.setClass(this, InviteJoinAlbumActivity.class);
			intent.putExtra("albumsid", albumsid);
			intent.putExtra("albumName", albumName);
			intent.putExtra("albumCode", invite_code);
			startActivity(intent);
			break;

		case R.id.share_phone_iv:
			intent.setClass(this, ContactListActivity.class);
			intent.putExtra("albumsid", albumsid);
			intent.putExtra("isJoinAlbum", true);
			intent.putExtra("albumCode", invite_code);
			intent.putExtra("albumName", albumName);
			startActivity(intent);
			break;

		case R.id.share_sina_web_iv:
			// The stored token is read again on each tap, so a sign-in completed since the last
			// tap is picked up.
			accessToken = AccessTokenKeeper.readAccessToken(this);
			if (accessToken.isSessionValid()) {
				intent.setClass(this, SnsUserListActivity.class);
				intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING",
						0);
				startActivity(intent);
			} else {
				WeiboAuthor();
			}
			break;

		case R.id.share_qq_web_iv:
			if (isTQQTokenValid()) {
				intent.setClass(this, SnsUserListActivity.class);
				intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING",
						1);
				startActivity(intent);
			} else {
				TQQAuth();
			}
			break;

		case R.id.share_wenxin_iv:
			// The album title is placed inside a fixed phrase and followed by the shared text from
			// the base class.
			String sInviteText = "我和好友在影享影集：" + title
					+ sSharePicText;
			SendToWeiXinText(false, sInviteText);

			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {

		android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before it goes to the clipboard through the older android.text
		// ClipboardManager API.
		cmb.setText(content.trim());
	}

	@Override
	protected void OnAuthComplete(SnsType snsType) {
		Intent intent = new Intent();
		switch (snsType) {
		case SINAWEIBO:
			intent.setClass(this, SnsUserListActivity.class);
			intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING",
					0);
			startActivity(intent);
			break;
		case QQWEIBO:
		case QQ:
			intent.setClass(this, SnsUserListActivity.class);
			intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING",
					1);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Drops the reference to the photo list before the base class tears down.
	 */
	protected void onDestroy() {
		photos = null;
		super.onDestroy();
	}
}
