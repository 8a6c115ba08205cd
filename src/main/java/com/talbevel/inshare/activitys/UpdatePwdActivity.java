/*
 * Password-change screen. The save button reads the old, new and repeated password fields and
 * sends a change request only when the two new entries match. The result comes back to the
 * handler, which shows the error text or, on code 0, confirms the change and closes the screen. A
 * mismatch shows a dialog and empties both new-password fields so they are typed again.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.UpdatePwdHandler;
import com.talbevel.inshare.http.request.UpdatePwdRequest;

/**
 * 修改密码
 * 
 * 
 */
public class UpdatePwdActivity extends BaseActivity {
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog for every result code.
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(UpdatePwdActivity.this, (String) msg.obj);
				break;
			case 0:
				toast(UpdatePwdActivity.this, "密码修改成功");
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd_activity);
		setTitle("修改密码");
		initPage();
	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("保存");
		oldPwd = (EditText) findViewById(R.id.old_pwd_et);
		newPwd = (EditText) findViewById(R.id.new_pwd_et);
		rePwd = (EditText) findViewById(R.id.repwd_et);
	}

	/**
	 * Snapshot of the three fields, taken at the save click. postData reads these, so they must be
	 * set before it runs.
	 */
	private String oldpw;
	private String newpw;
	private String repeatpw;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText rePwd;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			oldpw = oldPwd.getText().toString();
			newpw = newPwd.getText().toString();
			repeatpw = rePwd.getText().toString();
			// Only the two new entries are compared, as exact strings. The old password is not
			// checked here, and two empty entries count as matching.
			if (newpw.equals(repeatpw)) {
				postData();
			} else {
				System.out.println("wwwwwwwwww");
				showDialog("您输入的新密码不一致，请重新输入。");
				newPwd.setText("");
				rePwd.setText("");
			}

			break;

		default:
			break;
		}
	}

	private void showDialog(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void postData() {
		UpdatePwdRequest request = new UpdatePwdRequest();
		request.setPassword(oldpw);
		request.setNewpassword(newpw);
		request.setRepassword(repeatpw);

		// The handler above receives the outcome; on success it finishes the activity.
		new UpdatePwdHandler(handler).excute(request);
	}

}
