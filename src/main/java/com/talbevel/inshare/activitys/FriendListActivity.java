/*
 * Shows the person's friends as a contact list with a letter index bar, a filter box and delete on
 * long press. On start a loading dialog opens and the friend list is requested. When the reply
 * reaches the Handler, each friend becomes an ExampleContactItem row; the adapter's initData runs
 * on that list, and the adapter's letter-to-position map and section array are copied for the
 * letter bar. Touching a letter scrolls to its row and shows a section string in a floating
 * overlay window, which a delayed Runnable hides. Typing filters rows by nickname in a background
 * AsyncTask, and a delete that the person confirms is sent to the server; on success the list is
 * cleared and loaded again.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.contactlist.ContactItemInterface;
import com.talbevel.inshare.contactlist.ExampleContactAdapter;
import com.talbevel.inshare.contactlist.ExampleContactItem;
import com.talbevel.inshare.contactlist.MyLetterListView;
import com.talbevel.inshare.http.httphandler.DelFriendHandler;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.DelFriendRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListActivity extends BaseActivity {
    private EditText searchBox;
    private ImageView del;
    private ExampleContactAdapter adapter;
    private ListView listView;
    /**
     * The only list the main adapter was built on. It is filled in place by message 0 and cleared
     * before each reload, and the adapter is told of the new rows through notifyDataSetChanged.
     */
    List<ContactItemInterface> contactList;
    /**
     * The last filter result. onItemClick reads rows from it while inSearchMode is true.
     */
    List<ContactItemInterface> filterList;
    private String searchString;

    private SearchListTask curSearchTask = null;
    /**
     * Set only in onPostExecute, on the UI thread. It decides which list onItemClick takes the
     * tapped row from.
     */
    boolean inSearchMode = false;
    private Object searchLock = new Object();
    //字母
    private MyLetterListView letterView;
    private String[] sections;// 存放存在的汉语拼音首字母
    private OverlayThread overlayThread; // 隐藏首字母对话框
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private TextView overlay; // 对话框首字母textview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list_activity);
        setTitle("好友列表");
        initPage();
        // The dialog opened here is closed by the Handler on whichever message arrives first.
        loadingDialog();
        getData();
    }

    private void initPage() {
        findViewById(R.id.left_tv).setOnClickListener(this);
        findViewById(R.id.right_tv).setOnClickListener(this);
        ((Button) findViewById(R.id.right_tv)).setText("添加");

        searchBox = (EditText) findViewById(R.id.edit);
        searchBox.addTextChangedListener(searchTextChanged);
        del = (ImageView) findViewById(R.id.del);
        del.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        contactList = new ArrayList<ContactItemInterface>();
        filterList = new ArrayList<ContactItemInterface>();
        // The adapter starts on the empty contactList and keeps this same list for the whole
        // lifetime of the activity.
        adapter = new ExampleContactAdapter(this, R.layout.example_contact_item, contactList);
        listView.setAdapter(adapter);

        letterView = (MyLetterListView) findViewById(R.id.myLetterListView);
        letterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        // The overlay is added to its own window at this point and starts out invisible.
        initOverlay();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int userid;
                // The filtered adapter has no header, so the raw position indexes filterList
                // directly.
                if (inSearchMode) {
                    ExampleContactItem contactItem = (ExampleContactItem) filterList.get(position);
                    userid = contactItem.getUserid();
                } else {
                    ExampleContactItem contactItem = (ExampleContactItem) parent.getItemAtPosition(position);
                    userid = contactItem.getUserid();
                }
                Intent intent = new Intent();
                intent.setClass(FriendListActivity.this,
                        UserInfoActivity.class);
                intent.putExtra("userid", userid);
                FriendListActivity.this.startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the adapter that is showing, so long press works the same
                // in both modes.
                final ExampleContactItem item = (ExampleContactItem) parent.getItemAtPosition(position);
                new AlertDialog.Builder(FriendListActivity.this).setTitle("提示").setMessage("是否确定删除好友" + item.getNickName() + "?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete is sent by user id; the reply arrives in the Handler
                                // as code 103, or as an error.
                                delFriendReq(item.getUserid());
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
                // The long press is consumed, so no normal click opens the profile under the dialog.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_tv:
                this.finish();
                break;
            case R.id.right_tv:
                // Opens the screen for adding friends; the list here is not reloaded when the
                // person returns.
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.del:
                // Clearing the text runs the TextWatcher. With contacts loaded, it starts an
                // empty-keyword filter that puts the full adapter back.
                searchBox.setText("");
                break;
        }
    }

    private void getData() {
        BaseRequest request = new BaseRequest();
        new FriendListHandler(handler).excute(request);
    }

    private void delFriendReq(int to_userid) {
        DelFriendRequest request = new DelFriendRequest();
        request.setTo_userid(to_userid);
        new DelFriendHandler(handler).excute(request);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            closeLoadingDialog();
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    List<FriendListResponseData> friendList = (List<FriendListResponseData>) msg.obj;
                    // New rows are appended to contactList. A reload works only because
                    // MSG_REFRESH clears the list first.
                    if (friendList != null) {
                        for (int i = 0; i < friendList.size(); i++) {
                            FriendListResponseData friend = friendList.get(i);
                            contactList.add(new ExampleContactItem(friend.getNickname(), friend.getGender(), friend.getPinyin(), friend.getUserid(), friend.getAvatar()));
                        }
                        adapter.initData(contactList);
                        // The index and sections are copied from the adapter after initData, so
                        // the letter bar follows the latest load.
                        alphaIndexer = adapter.alphaIndexer;
                        sections = adapter.sections;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Falls through to MSG_REFRESH on purpose: after the toast, a successful delete
                // also clears and reloads the list.
                case 103:
                    toast(FriendListActivity.this, "成功删除好友");
                case MSG_REFRESH:
                    // 重新刷新
                    contactList.clear();
                    getData();
                    break;
                case -1:
                case 1:
                    toast(FriendListActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    private TextWatcher searchTextChanged = new TextWatcher() {
        private boolean isnull = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the find-friends screen, the visibility is set on every edit, and isnull is
            // not read.
            if (TextUtils.isEmpty(s)) {
                del.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.VISIBLE);
            }

            searchString = searchBox.getText().toString().trim().toUpperCase();

            if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    curSearchTask.cancel(true);
                } catch (Exception e) {
                    Log.i("mobaiContact", "Fail to cancel running search task");
                }
            }

            // No filter runs before the first friend list has arrived.
            if (contactList != null && contactList.size() > 0) {
                curSearchTask = new SearchListTask();
                curSearchTask.execute(new String[]{searchString});
            }
        }
    };

    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The window wraps its content, and because it is neither touchable nor focusable, touches
        // pass through to the list and the letter bar beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Added straight to the WindowManager rather than to the activity's layout.
        windowManager.addView(overlay, lp);
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no entry in the index are ignored. Before the first load the map is
            // empty, so every touch is ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listView.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one restarts the timer, so when
                // sliding across letters the overlay stays up until 1500 ms after the last hit.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            // Guards a delayed hide that runs after onDestroy, by which time overlay has been
            // nulled.
            if (isDestroyed()) {
                return;
            }
            overlay.setVisibility(View.GONE);
        }
    }

    private class SearchListTask extends AsyncTask<String, Void, List<ContactItemInterface>> {
        @Override
        protected List<ContactItemInterface> doInBackground(String... params) {
            // Each task fills its own list. The list and the flag that the screen uses are only
            // set in onPostExecute, on the UI thread. An empty keyword gives null, which returns to
            // the full adapter.
            List<ContactItemInterface> filterList = new ArrayList<ContactItemInterface>();
            String keyword = params[0];
            boolean inSearchMode = (keyword.length() > 0);

            if (inSearchMode) {
                ExampleContactItem contactItem;

                for (ContactItemInterface item : contactList) {
                    // The cast holds because the Handler adds only ExampleContactItem objects to
                    // contactList.
                    contactItem = (ExampleContactItem) item;
                    if (contactItem.getNickName().toUpperCase().indexOf(keyword) > -1) {
                        filterList.add(item);
                    }
                }
            }
            return inSearchMode ? filterList : null;
        }

        @Override
        protected void onPostExecute(List<ContactItemInterface> result) {

            synchronized (searchLock) {
                inSearchMode = (result != null);
                if (inSearchMode) {
                    filterList = result;
                    // The local adapter shadows the field, so the field keeps the adapter for the
                    // full list, which the else branch puts back.
                    ExampleContactAdapter adapter = new ExampleContactAdapter(FriendListActivity.this, R.layout.example_contact_item, filterList);
                    adapter.setInSearchMode(true);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setInSearchMode(false);
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The filter is cancelled before the fields it reads are nulled: a queued one never
        // starts, and a running one shows no result.
        if (curSearchTask != null) curSearchTask.cancel(true);
        // A late Handler message or overlay hide cannot reach these nulled fields, because both
        // check isDestroyed first.
        listView = null;
        contactList = null;
        filterList = null;
        searchBox = null;
        curSearchTask = null;
        searchLock = null;
        adapter = null;
        letterView = null;
        alphaIndexer = null;
        overlayThread = null;
        overlay = null;
        super.onDestroy();
    }

}
