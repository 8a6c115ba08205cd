/*
 * Lets the user type an album invite code and asks the server to join the album with it. A
 * non-empty code is sent through JoinAlbumWithCodeHandler, whose reply comes back to the handler.
 * On success the screen closes and albums are marked for refresh; on failure the returned text is
 * shown.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.JoinAlbumWithCodeHandler;
import com.talbevel.inshare.http.request.JoinAlbumWithCodeRequest;
import com.talbevel.inshare.util.StringUtils;

/**
 * 用邀请码验证加入影集
 */
public class InviteCodeJoinAlbumActivity extends BaseActivity {

	private Context context;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_code_join_album_activity);
		initPage();
	}

	private void initPage() {
		context = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.left_tv:
			finish();
			break;

		case R.id.right_tv:
			// Input that StringUtils.isEmpty rejects is never sent; any other text is sent as
			// typed.
			if (!StringUtils.isEmpty(editText.getText().toString())) {
				getAddAlbumData(editText.getText().toString());
			} else {
				toast(context, "邀请码不能为空！");
			}
			break;

		default:
			break;
		}
	}

	private void getAddAlbumData(String invite_code) {
		JoinAlbumWithCodeRequest request = new JoinAlbumWithCodeRequest();
		request.setInvite_code(invite_code);
		new JoinAlbumWithCodeHandler(handler).excute(request);
	}

	/**
	 * 102 means joined; -1 and 1 carry the text to show in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {

			case 102:
				toast(context, "加入影集成功");
				finish();
				// finish() only schedules the close, so this line still runs and records through
				// AppSetting that albums should be reloaded.
				AppSetting.setRefreshAlbumMsg(InviteCodeJoinAlbumActivity.this, true);
				break;
			case -1:
			case 1:
				toast(context, (String) msg.obj);
				break;

			}

		};
	};
}
