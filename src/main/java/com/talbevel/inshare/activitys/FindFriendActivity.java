/*
 * Runs a find-friends screen. On start it asks the server for the current friend list and for a
 * list of users the person may know, and shows the may-know list under a header view whose four
 * entries send their clicks to onClick. Typing in the search box filters the loaded may-know list
 * by nickname in a background AsyncTask, and each edit cancels the task before it. Pressing the
 * editor action or the search text view instead sends the keyword to the server. Every server
 * reply comes back through one Handler, which swaps the list adapter by message code; the stored
 * friend list is passed only to adapters built for server search results.
 */
package com.talbevel.inshare.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.MayKnowListAdapter;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.httphandler.MayKnowListHandler;
import com.talbevel.inshare.http.httphandler.SearchUserHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.SearchUserRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.http.response.MayKnowListResponseData;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends BaseActivity {
    private EditText searchBox;
    private ImageView del;
    private MayKnowListAdapter adapter;
    private ListView listView;
    /**
     * The full may-know list. Each reply is appended with addAll rather than replacing the list,
     * so two replies would give duplicate rows.
     */
    private List<MayKnowListResponseData> mayKnowData = new ArrayList<MayKnowListResponseData>();
    /**
     * Holds the last result of the local filter, replaced in onPostExecute.
     */
    private List<MayKnowListResponseData> filterList = new ArrayList<MayKnowListResponseData>();
    /**
     * Replaced by each message with what 0, and may become null; it is only given to adapters
     * built for server search results.
     */
    private List<FriendListResponseData> friendList = new ArrayList<FriendListResponseData>();
    private View headView;
    /**
     * The trimmed, upper-cased search text, for example "  an " becomes "AN". Nicknames are
     * upper-cased before the match, so the local filter ignores case.
     */
    private String searchString;
    private TextView searchTv;

    /**
     * The latest local filter task, kept so that the next edit can cancel it before starting
     * another.
     */
    private SearchListTask curSearchTask = null;
    /**
     * This flag is set in onPostExecute, on the UI thread, from the result of the last search task.
     */
    boolean inSearchMode = false;
    private Object searchLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_activity);
        setTitle("寻找好友");
        // The views are set up before any request is sent, because the Handler writes to listView
        // when a reply arrives.
        initPage();
        getFriendListData();
        getData();
    }

    private void initPage() {
        ((Button) findViewById(R.id.left_tv)).setText("返回");
        findViewById(R.id.left_tv).setOnClickListener(this);
        findViewById(R.id.right_tv).setVisibility(View.GONE);
        searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setVisibility(View.VISIBLE);
        searchTv.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        // The header has no parent at inflate time. It is attached to the list on the next lines,
        // before any adapter is set.
        headView = getLayoutInflater().inflate(R.layout.addfriend_listview_headview, null);
        headView.findViewById(R.id.add_layout).setVisibility(View.GONE);
        listView.addHeaderView(headView);
        headView.findViewById(R.id.add_sina_web_friend_layout).setOnClickListener(this);
        headView.findViewById(R.id.add_qq_web_friend_layout).setOnClickListener(this);
        headView.findViewById(R.id.add_tel_list_friend_layout).setOnClickListener(this);
        headView.findViewById(R.id.add_wenxin_friend_layout).setOnClickListener(this);
        //Setup for search box
        searchBox = (EditText) findViewById(R.id.edit);
        searchBox.setHint("输入用户ID或昵称查找");
        searchBox.addTextChangedListener(searchTextChanged);

        del = (ImageView) findViewById(R.id.del);
        del.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Through the list's header wrapper, a tap on the header returns a null item, so
                // the null check skips it. In search mode the header is removed, so positions map
                // straight to the rows.
                MayKnowListResponseData data = (MayKnowListResponseData) parent.getItemAtPosition(position);
                if (data != null) {
                    int userid = data.getUserid();
                    Intent intent = new Intent(FindFriendActivity.this, UserInfoActivity.class);
                    intent.putExtra("userid", userid);
                    startActivity(intent);
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyword is sent to the server untrimmed and with its original case, unlike
                // the local filter.
                if (!StringUtils.isEmpty(searchBox.getText().toString())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    getUserData(searchBox.getText().toString());
                } else {
                    toast(FindFriendActivity.this, "关键字不能为空");
                }
                // Returning false leaves the default handling of the editor action in place.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs before the switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_tv:
                this.finish();
                break;
            case R.id.del:
                // Clearing the text also runs the TextWatcher. Once the may-know list has loaded,
                // that starts a filter with an empty keyword, whose onPostExecute sets the full
                // list again.
                searchBox.setText("");
                adapter = new MayKnowListAdapter(FindFriendActivity.this, mayKnowData);
                listView.setAdapter(adapter);
                break;
            case R.id.search_tv:
                if (!StringUtils.isEmpty(searchBox.getText().toString())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    getUserData(searchBox.getText().toString());
                } else {
                    toast(this, "关键字不能为空");
                }
                break;
        }
    }

    private void getData() {
        BaseRequest request = new BaseRequest();
        // Each request gets a new network handler that reports back to the shared Handler below.
        new MayKnowListHandler(handler).excute(request);
    }

    private void getUserData(String keyword) {
        SearchUserRequest request = new SearchUserRequest();
        request.setKeyword(keyword);
        new SearchUserHandler(handler).excute(request);
    }

    private void getFriendListData() {
        BaseRequest request = new BaseRequest();
        new FriendListHandler(handler).excute(request);
    }

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Replies that come in after onDestroy are dropped, because the fields this method
            // uses have been nulled by then.
            if (isDestroyed()) {
                return;
            }
            // The loading dialog is closed for every message code, including ones not handled
            // below.
            closeLoadingDialog();
            switch (msg.what) {
                // Replaces the shown rows with the server search results. The header is left as it
                // is, and the friend list is passed on when one is stored.
                case 102:
                    @SuppressWarnings("unchecked")
                    List<MayKnowListResponseData> searchUserData = (List<MayKnowListResponseData>) msg.obj;
                    if (searchUserData != null) {
                        adapter = new MayKnowListAdapter(FindFriendActivity.this, searchUserData);
                        if (friendList != null) {
                            adapter.setFriendList(friendList);
                        }
                        listView.setAdapter(adapter);
                    }
                    break;
                // A null reply adds nothing, but the adapter is still rebuilt on mayKnowData.
                case 111:
                    List<MayKnowListResponseData> responseData = (List<MayKnowListResponseData>) msg.obj;
                    if (responseData != null) {
                        mayKnowData.addAll(responseData);
                    } else {
                        responseData = new ArrayList<MayKnowListResponseData>();
                    }
                    adapter = new MayKnowListAdapter(FindFriendActivity.this, mayKnowData);
                    listView.setAdapter(adapter);
                    break;
                case 0:
                    friendList = (List<FriendListResponseData>) msg.obj;
                    break;
                // Both codes carry a String in obj, which is shown as a toast.
                case -1:
                case 1:
                    toast(FindFriendActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    private TextWatcher searchTextChanged = new TextWatcher() {
        // Tracks whether the box was empty, so del's visibility changes only on a switch. For
        // example, "" to "a" shows it, "a" to "ab" does nothing, and "a" to "" hides it.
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
            if (TextUtils.isEmpty(s)) {
                if (isnull == false) {
                    del.setVisibility(View.GONE);
                    isnull = true;
                }
            } else {
                if (isnull) {
                    del.setVisibility(View.VISIBLE);
                    isnull = false;
                }
            }

            searchString = searchBox.getText().toString().trim().toUpperCase();

            // Under AsyncTask's rules, a cancelled task may still finish doInBackground, but its
            // onPostExecute is skipped, so an older result never replaces a newer one.
            if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    curSearchTask.cancel(true);
                } catch (Exception e) {
                    Log.i("mobaiContact", "Fail to cancel running search task");
                }
            }

            // No filter runs before the may-know list has arrived, so text typed earlier takes
            // effect only on the next edit.
            if (mayKnowData != null && mayKnowData.size() > 0) {
                curSearchTask = new SearchListTask();
                curSearchTask.execute(new String[]{searchString});
            }

        }
    };

    private class SearchListTask extends AsyncTask<String, Void, List<MayKnowListResponseData>> {
        @Override
        protected List<MayKnowListResponseData> doInBackground(String... params) {
            // Each task fills its own list. The list on screen is only replaced in onPostExecute,
            // on the UI thread. An empty keyword gives null.
            List<MayKnowListResponseData> filterList = new ArrayList<MayKnowListResponseData>();
            String keyword = params[0];
            // The keyword was trimmed already, so typing only spaces gives "" and therefore a null
            // result.
            boolean inSearchMode = (keyword.length() > 0);

            if (inSearchMode) {
                for (MayKnowListResponseData item : mayKnowData) {
                    // This is a substring match, so "AN" finds the nickname "Dan".
                    if (item.getNickname().toUpperCase().indexOf(keyword) > -1) {
                        filterList.add(item);
                    }
                }
            }
            return inSearchMode ? filterList : null;
        }

        @Override
        protected void onPostExecute(List<MayKnowListResponseData> result) {

            // A non-null result removes the header, so onItemClick positions match the filtered
            // rows.
            synchronized (searchLock) {
                inSearchMode = (result != null);
                if (inSearchMode) {
                    filterList = result;

                    MayKnowListAdapter adapter = new MayKnowListAdapter(FindFriendActivity.this, filterList);
                    listView.removeHeaderView(headView);
                    listView.setAdapter(adapter);

                } else {
                    // The adapter is taken off first, and then the header is added back if it is
                    // missing.
                    listView.setAdapter(null);
                    // The header stays on when no search was shown, as after a first typed space.
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(headView);
                    }
                    // The full may-know list comes back, also after a server search.
                    adapter = new MayKnowListAdapter(FindFriendActivity.this, mayKnowData);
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
        // Late Handler replies cannot touch these nulled fields, because handleMessage checks
        // isDestroyed first.
        listView = null;
        adapter = null;
        mayKnowData = null;
        filterList = null;
        friendList = null;
        searchBox = null;
        del = null;
        curSearchTask = null;
        searchLock = null;
        super.onDestroy();
    }

}
