/*
 * Screen for editing the alias of one friend, given the friend's user id and current alias as
 * intent extras. Submitting a trimmed, non-empty alias sends a FriendAliasRequest. On success,
 * code 0, the handler returns the new text to the caller under "strEdit" with RESULT_OK and closes
 * the screen.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.FriendAliasHandler;
import com.talbevel.inshare.http.request.FriendAliasRequest;
import com.talbevel.inshare.util.StringUtils;

public class AliasActivity extends BaseActivity {

	private EditText editInfo;
	private int userid;
	private String alias;
	/**
	 * Holds the trimmed text last submitted; the handler reads it on success to return it to the
	 * caller.
	 */
	String strEdit = ""; //写完的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alias_activity);
		setTitle("备注");

		// A missing userid extra falls back to 0, which is then sent as the friend id.
		userid = getIntent().getIntExtra("userid", 0);
		alias = getIntent().getStringExtra("alias");

		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("提交");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		editInfo = (EditText) findViewById(R.id.edit_info_et);
		editInfo.setText(alias);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			strEdit = editInfo.getText().toString().trim();
			if (!StringUtils.isEmpty(strEdit)) {
				postAliasData(strEdit);
			} else {
				toast(this, "备注不能为空！");
			}
			break;
		default:
			break;
		}
	}

	private void postAliasData(String alias) {
		loadingDialog();
		FriendAliasRequest request = new FriendAliasRequest();
		request.setAlias(alias);
		request.setFriendsid(userid);
		new FriendAliasHandler(handler).excute(request);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog opened in postAliasData; -1 and 1 show the
			// error text carried in obj.
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				toast(AliasActivity.this, "备注修改成功！");
				Intent data = new Intent();
				data.putExtra("strEdit", strEdit);
				setResult(RESULT_OK, data);
				finish();
				break;
			case -1:
			case 1:
				toast(AliasActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
