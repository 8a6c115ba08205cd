/*
 * Shows the user's friends from one of two microblog services, chosen by an int extra, and lets
 * the user invite or mention a friend by tapping them. onCreate builds the views and asks the base
 * class for a page of friends. OnFriendListComplete parses the reply with Gson and posts message
 * 100 to the handler. The handler then sends the friend accounts to a contact lookup (messages 10
 * and 11) and splits the friends into a matched list and an unmatched list, both shared with the
 * adapter. Typing in the search box filters both lists on a background thread and swaps in a
 * temporary adapter. The unbind button clears the stored token, sends an unbind request and closes
 * the screen.
 */
package com.talbevel.inshare.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.SnsUserListAdapter;
import com.talbevel.inshare.beans.SnsUser;
import com.talbevel.inshare.beans.SnsUserList;
import com.talbevel.inshare.beans.TQQUserInfo;
import com.talbevel.inshare.beans.TQQUserList;
import com.talbevel.inshare.http.httphandler.UserContactHandler;
import com.talbevel.inshare.http.httphandler.WeiboUnbindHandler;
import com.talbevel.inshare.http.request.UserContactRequest;
import com.talbevel.inshare.http.request.WeiboBindRequest;
import com.talbevel.inshare.http.response.UserContactResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.util.StringUtils;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SnsUserListActivity extends SnsBaseActivity {

    private int snstype = 0; //0 weibo  1 tqq

    /**
     * Both lists are the same instances the adapter is built with in initPage, so handler case 11
     * appends to them and then only calls notifyDataSetChanged.
     */
    ArrayList<SnsUser> datalist = new ArrayList<SnsUser>();
    ArrayList<SnsUser> inshareList = new ArrayList<SnsUser>();

    private SnsUserListAdapter adapter;

    private LinkedHashMap<String, UserContactResponseData> linkedMap;
    // accounts of friends already registered in the app
    private ArrayList<String> inshareUserAccount = new ArrayList<String>();
    private String albumCode, albumName;
    /**
     * Page index passed to the friend request; it starts at 0 and is incremented only in case 100
     * when the parsed page is non-null.
     */
    private int page = 0;


    // search
    private List<SnsUser> filterInshareList = new ArrayList<SnsUser>();
    private List<SnsUser> filterDataList = new ArrayList<SnsUser>();
    /**
     * The most recent search; a new keystroke cancels it if it has not finished.
     */
    private SearchListTask curSearchTask = null;
    private String searchString;
    private EditText searchBox;
    private ImageView del;
    /**
     * Written in SearchListTask.doInBackground and read in its onPostExecute to pick which adapter
     * to attach.
     */
    boolean inSearchMode = false;
    private Object searchLock = new Object();
    /**
     * Only the most recently parsed page is kept; cases 10 and 11 both read it, so it must still
     * be the page that started the lookup when message 11 arrives.
     */
    private SnsUserList snsUserList;
    private TQQUserList tqqUserList;
    private PullToRefreshExpandableListView refreshListView;
    private ExpandableListView listView;
    /**
     * Set when a friend page parses to null; after that, a pull-up only ends the spinner and
     * requests no further pages.
     */
    private boolean finish;
    /**
     * Decides the invite text: album text when true, the general invite text otherwise.
     */
    private boolean isJoinAlbum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_userslist_activity);
        Bundle b = getIntent().getExtras();
        isJoinAlbum = b.getBoolean("isJoinAlbum", false);
        albumCode = b.getString("albumCode");
        albumName = b.getString("albumName");
        // Any value other than 0 or 1 sets no title and loads nothing.
        snstype = b.getInt("com.talbevel.inshare.intent.extra.EXTRA_STRING");
        // Views and adapter are created before the first request so the handler has a list to fill
        // when the reply comes back.
        initPage();
        if (snstype == 0) {
            setTitle("新浪微博");
            loadingDialog();
            getSnsUserData(page);
        }
        if (1 == snstype) {
            setTitle("腾讯微博");
            loadingDialog();
            getSnsUserData(page);
        }
    }

    private void initPage() {
        findViewById(R.id.left_tv).setOnClickListener(this);
        findViewById(R.id.right_tv).setOnClickListener(this);
        TextView rightTv = ((TextView) findViewById(R.id.right_tv));
        rightTv.setText("解绑");
        // search
        searchBox = (EditText) findViewById(R.id.edit);
        searchBox.addTextChangedListener(searchTextChanged);
        del = (ImageView)findViewById(R.id.del);
        del.setOnClickListener(this);

        refreshListView = (PullToRefreshExpandableListView) findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(refreshListener);
        // A pull-up loads the next page until the last page has been reached (message 901).
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshListView.getRefreshableView();

        adapter = new SnsUserListAdapter(this, inshareList, datalist);
        listView.setAdapter(adapter);
        // Both groups stay expanded; onPostExecute repeats these three calls each time it sets an
        // adapter.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                SnsUser userdata = (SnsUser) adapter.getChild(groupPosition, childPosition);
                String sendText;
                // For snstype 0 the post reads " @" + screen name + " " + text; for 1 it reads "
                // @@" + name + " " + text.
                if(isJoinAlbum){
                    sendText = "我和好友在影享影集：" + albumName + sSharePicText;
                }else{
                    sendText = sInviteText;
                }
                if (snstype == 0) {
                    SendToWeiBo(" @" + userdata.getScreen_name()+" "+sendText,"","");
                } else if (1 == snstype) {
                    SendToQQWeibo(" @@" + userdata.getName()+" "+sendText,"","");
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Any non-zero snstype takes the second branch; only 0 uses the stored uid.
     */
    private void getSnsUserData(int page) {
        if (snstype == 0) {
            GetWeiboFriends(AccessTokenKeeper.readUid(this), page);
        } else {
            GetTQQFriends(page);
        }
    }

    /**
     * acounts holds the "||account,name" entries built in case 10; from_type follows snstype (1 or
     * 2), and the result goes back through handler.
     */
    private void postData(String acounts) {
        UserContactRequest ucr = new UserContactRequest();
        ucr.setAccounts(acounts);
        if(snstype==0){
            ucr.setFrom_type(1);
        }else{
            ucr.setFrom_type(2);
        }
        ucr.setCheck_relation(1);
        new UserContactHandler(handler).excute(ucr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Message codes: 100 means a friend page was parsed, 10 builds the lookup request, 11 carries
     * the lookup result, DISABLE_REFRESH_FROMEND ends paging, and 1 or -1 show a toast.
     * closeLoadingDialog runs for every message, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            closeLoadingDialog();
            switch (msg.what) {
                case 100:
                    if (snstype == 0) {
                        if (snsUserList != null) {
                            // page is advanced before the lookup, so the next pull-up asks for the
                            // following page.
                            page++;
                            handler.sendEmptyMessage(10);
                        } else {
                            finish = true;
                            // After 200 ms the spinner stops and pull-up is turned off, leaving
                            // pull-down only.
                            handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
                        }

                    } else if (1 == snstype) {
                        if (tqqUserList != null) {
                            page++;
                            handler.sendEmptyMessage(10);
                        } else {
                            finish = true;
                            handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
                        }

                    }
                    break;
                case 10:
                    if (snstype == 0) {
                        StringBuilder sb = new StringBuilder();
                        SnsUser[] users = snsUserList.getUsers();
                        for (int i = 0; i < users.length; i++) {
                            sb.append("||").append(users[i].getId()).append("@weibo.com").append(",")
                                    .append(users[i].getScreen_name());
                        }
                        // An empty page builds no string and sends no lookup, so no message 11
                        // follows and the lists stay unchanged.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                            postData(sb.toString());
                        }
                    } else if (1 == snstype) {
                        StringBuilder sb = new StringBuilder();
                        TQQUserInfo[] users = tqqUserList.getData().getInfo();
                        for (int i = 0; i < users.length; i++) {
                            // Same entry format, but built from openid with "@t.qq.com" and the
                            // nick.
                            sb.append("||").append(users[i].getOpenid()).append("@t.qq.com").append(",")
                                    .append(users[i].getNick());
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                            postData(sb.toString());
                        }
                    }

                    break;
                case 11:
                    // Each key is recorded as a registered account and each value becomes a
                    // SnsUser in inshareList; inshareUserAccount grows across pages, so earlier
                    // matches keep being excluded.
                    linkedMap = (LinkedHashMap<String, UserContactResponseData>) msg.obj;
                    if (linkedMap != null) {
                        Iterator iter = linkedMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String keyStr = entry.getKey().toString();
                            UserContactResponseData user = (UserContactResponseData) entry.getValue();
                            inshareUserAccount.add(keyStr);
                            SnsUser su = new SnsUser();
                            su.setId(user.getUserid());
                            su.setProfile_image_url(user.getAvatar());
                            su.setScreen_name(user.getNickname());
                            inshareList.add(su);
                        }
                    }

                    if (snstype == 0) {
                        SnsUser[] users = snsUserList.getUsers();
                        for (int i = 0; i < users.length; i++) {
                            SnsUser user = users[i];
                            if (!inshareUserAccount.contains(user.getId() + "@weibo.com")) {
                                datalist.add(user);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        TQQUserInfo[] users = tqqUserList.getData().getInfo();
                        for (int i = 0; i < users.length; i++) {
                            TQQUserInfo user = users[i];
                            if (!inshareUserAccount.contains(user.getOpenid() + "@t.qq.com")) {
                                // These friends are copied into new SnsUser objects with avatar,
                                // nick and name; no id is set, and the click handler uses name in
                                // the mention for this service.
                                SnsUser su = new SnsUser();
                                su.setProfile_image_url(users[i].getHead());
                                su.setScreen_name(users[i].getNick());
                                su.setName(users[i].getName());
                                datalist.add(su);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case DISABLE_REFRESH_FROMEND:
                    // Ends the current spinner and removes pull-up, so paging stops while
                    // pull-down stays available.
                    refreshListView.onRefreshComplete();
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;

                case 1:
                case -1:
                    // msg.obj must be a String: code 1 comes from SendResult and -1 from
                    // DoGetFriendsFailure.
                    toast(SnsUserListActivity.this, (String) msg.obj);
                    break;
            }

        }


    };

    private TextWatcher searchTextChanged = new TextWatcher() {

        // Tracks whether the clear icon is hidden, so setVisibility is called only when emptiness
        // changes.
        private boolean isnull = true;

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    del.setVisibility(View.GONE);
                    isnull = true;
                }
            } else {
                if (isnull) {
                    del.setVisibility(View.VISIBLE);
                    isnull = false;
                }
            }

            // Trimmed and uppercased so the match against uppercased screen names ignores case;
            // for example, "ab " becomes "AB" and matches "xAbc".
            searchString = searchBox.getText().toString().trim().toUpperCase();

            if (curSearchTask != null
                    && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                try {
                    // cancel(true) may interrupt the running filter; failures are only logged.
                    curSearchTask.cancel(true);
                } catch (Exception e) {
                    Log.i("mobaiContact", "Fail to cancel running search task");
                }
            }

            // No search starts while datalist is empty, even if inshareList has entries.
            if (datalist != null && datalist.size() > 0) {
                curSearchTask = new SearchListTask();
                curSearchTask.execute(searchString);
            }


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private class SearchListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // New filter lists are filled on the background thread, so the adapter on screen keeps
            // its own until onPostExecute hands these to a new one.
            filterInshareList = new ArrayList<SnsUser>();
            filterDataList = new ArrayList<SnsUser>();
            String keyword = params[0];
            // An empty keyword turns search mode off, and onPostExecute then reattaches the main
            // adapter.
            inSearchMode = (keyword.length() > 0);


            if (inSearchMode) {
                for (SnsUser u : datalist) {
                    // Substring match: any screen name containing the keyword after uppercasing is
                    // kept.
                    if (u.getScreen_name().toUpperCase().indexOf(keyword) > -1) {
                        filterDataList.add(u);
                    }
                }
                for (SnsUser u : inshareList) {
                    if (u.getScreen_name().toUpperCase().indexOf(keyword) > -1) {
                        filterInshareList.add(u);
                    }
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread and either attaches a fresh adapter over the filtered lists or
            // restores the original one.
            synchronized (searchLock) {
                if (inSearchMode) {
                    SnsUserListAdapter filterListAdapter = new SnsUserListAdapter(SnsUserListActivity.this, filterInshareList,
                            filterDataList);
                    listView.setAdapter(filterListAdapter);
                    listView.expandGroup(0);
                    listView.expandGroup(1);
                    listView.setGroupIndicator(null);
                } else {
                    listView.setAdapter(adapter);
                    listView.expandGroup(0);
                    listView.expandGroup(1);
                    listView.setGroupIndicator(null);
                }
            }

        }
    }

    /**
     * Pull-down does not refetch friends; it only updates the label and runs GetDataTask. Pull-up
     * also requests the next page unless finish is set.
     */
    PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            String label = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Read by GetDataTask.doInBackground to decide whether to post MSG_REFRESH.
            isDown = true;
            new GetDataTask().execute();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            String label = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            isDown = false;
            new GetDataTask().execute();
            if (!finish) {
                getSnsUserData(page);
            }
        }
    };

    private boolean isDown;

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Keeps the spinner up for about a second; an interruption is ignored and the task
                // continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            if (isDown) {
                handler.sendEmptyMessage(MSG_REFRESH);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the delay and ends the spinner for both pull directions.
            refreshListView.onRefreshComplete();
            super.onPostExecute(null);
        }
    }

    @Override
    protected void OnFriendListComplete(String resObj, int type) {
        Gson gson = new Gson();
        if (type == 0) {
            snsUserList = gson.fromJson(resObj, SnsUserList.class);
            handler.sendEmptyMessage(100);
        } else if (1 == type) {
            tqqUserList = gson.fromJson(resObj, TQQUserList.class);
            handler.sendEmptyMessage(100);
        }
    }


    @Override
    protected void DoGetFriendsFailure(String resultText, String extra) {
        super.DoGetFriendsFailure(resultText, extra);
        Message msgc = handler.obtainMessage();
        msgc.what = -1;
        if (StringUtils.isEmpty(resultText)) {
            msgc.obj = "获取好友列表失败";
        } else {
            msgc.obj = resultText;
        }
        handler.sendMessage(msgc);
    }


    @Override
    protected void SendResult(String resultTxt, boolean success, String fl) {
        Message msgc = handler.obtainMessage();
        msgc.what = 1;
        if (success) {
            msgc.obj = "已成功发送邀请!";
        } else {
            msgc.obj = "发送邀请失败,请稍后再试";
        }
        handler.sendMessage(msgc);
    }


    /**
     * bind_type follows snstype (1 or 2); the reply goes to a plain new Handler, which has no
     * handleMessage override, so this screen does not act on it.
     */
    private void weiboUnbindReq() {
        WeiboBindRequest wr = new WeiboBindRequest();
        if(snstype==0){
            wr.setBind_type(1);
        }else if(1 == snstype){
            wr.setBind_type(2);
        }
        new WeiboUnbindHandler(new Handler()).excute(wr);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_tv:
                finish();
                break;
            case R.id.right_tv:
                // The dialog's confirm button is routed back into this onClick, which handles it
                // as R.id.confirm.
                msgDialog("", "您确定要解除微博的绑定吗？");
                getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
                break;

            case R.id.confirm:
                getMsgDialog().dismiss();
                // The local token is cleared first, then the unbind request is sent, and the
                // activity finishes without waiting for the reply.
                if (snstype == 0) {
                    AccessTokenKeeper.clear(this);
                } else if (1 == snstype) {
                    Util.clearSharePersistent(this);
                }
                weiboUnbindReq();
                finish();
                break;
        }
    }
}
