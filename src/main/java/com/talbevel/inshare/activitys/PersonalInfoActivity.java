/*
 * Shows the signed-in user's profile, and gives a menu of rows that open other screens. onCreate
 * fills the field data from the cached Constants.userinfo and draws it. Each onResume then asks
 * the server through PersonalInfoHandler, whose replies arrive on handler: code 0 replaces data
 * and redraws, -1 and 1 show the carried text in a toast, and MSG_REFRESH clears data and fetches
 * again. The activity registers for socket packets with ProtocalHandler from onCreate to
 * onDestroy; a type 1011 push posts MSG_REFRESH while isActive is set. Results from the profile
 * editor and the QR scanner come back through onActivityResult.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.PersonalInfoHandler;
import com.talbevel.inshare.http.request.PersonalInfoRequest;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.StringUtils;

public class PersonalInfoActivity extends SnsBaseActivity implements IPacketListener {
    /**
     * Static, so one flag serves every instance of this class. onStart and onResume set it,
     * onPause and onStop clear it, and packetArrived posts a refresh only while it is set.
     */
    static boolean isActive = false;
    /**
     * The last profile drawn, which onClick reads for the avatar, editor and QR code rows; it is
     * null between a MSG_REFRESH and the next code 0 reply.
     */
    private PersonalInfoResponseData data;
    private ImageView avatar, gender;
    private TextView nickName, address;
    /**
     * Copied from the cached user in onCreate; it stays 0 when there is no cached user, and
     * getData sends it as it is.
     */
    private int userid;
    private static final int BASE_REQ = 101;
    /**
     * onActivityResult tests only this code; the editor's result under BASE_REQ is recognised by
     * its isRefreshed extra instead.
     */
    private static final int SCAN_REQ = 102;
    BitmapDisplayConfig bmBitmapDisplayConfig;
    public BitmapUtils bitmapUtils;
    /**
     * Created along with the activity on the main thread, so handleMessage runs there; this lets
     * PersonalInfoHandler replies and pushes from packetArrived touch the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog, including MSG_REFRESH, which then starts a
            // new request.
            closeLoadingDialog();
            switch (msg.what) {

                case 0:
                    // Code 0 carries the parsed response in obj; a null obj clears data and leaves
                    // the screen as it was drawn.
                    data = (PersonalInfoResponseData) msg.obj;
                    if (data != null)
                        initData(data);

                    break;
                case MSG_REFRESH:
                    // The old data is dropped before the refetch; until code 0 arrives the
                    // click handlers that read data do nothing.
                    data = null;
                    getData();

                    break;
                case -1:
                case 1:
                    toast(PersonalInfoActivity.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info_activity);
        initPage();
        // The field data starts from the cached user, so the click handlers have it before the
        // first server response.
        UserInfo userinfo = Constants.userinfo;
        if (userinfo != null) {
            userid = userinfo.getUserid();
            data = new PersonalInfoResponseData();
            data.setAddress(userinfo.getAddress());
            data.setAvatar(userinfo.getAvatar());
            data.setGender(userinfo.getGender());
            data.setNickname(userinfo.getNickname());
            data.setNew_notice(userinfo.getNew_notice());
            initData(data);
        }
        // Registration lasts the whole life of the activity, not only while it is visible;
        // isActive is what limits refreshes to the visible screen.
        ProtocalHandler.getInstance().installProcessor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Every resume refetches, so counts and the profile reload after returning from any other
        // screen.
        getData();
        // Clears the personal red-dot setting, then broadcasts so the bottom bar redraws its badge
        // without it.
        AppSetting.setShowPersonalRedPoint(this, false);
        Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
        sendBroadcast(intent);
    }

    /**
     * Must run before initData, which writes into the views cached here; every listed row is
     * routed to this activity's onClick.
     */
    private void initPage() {
        findViewById(R.id.update_tv).setOnClickListener(this);
        findViewById(R.id.my_collect_layout).setOnClickListener(this);
        findViewById(R.id.friend_count_layout).setOnClickListener(this);
        findViewById(R.id.new_friend_layout).setOnClickListener(this);
        findViewById(R.id.find_friend_layout).setOnClickListener(this);
        findViewById(R.id.quickmark_layout).setOnClickListener(this);
        findViewById(R.id.scanning_layout).setOnClickListener(this);
        findViewById(R.id.add_tel_list_layout).setOnClickListener(this);
        findViewById(R.id.add_sina_web_layout).setOnClickListener(this);
        findViewById(R.id.add_qq_web_layout).setOnClickListener(this);
        findViewById(R.id.add_weixin_layout).setOnClickListener(this);
        findViewById(R.id.system_setting_layout).setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.avatar_iv);
        avatar.setOnClickListener(this);
        gender = (ImageView) findViewById(R.id.gender_iv);
        nickName = (TextView) findViewById(R.id.nick_name_tv);
        address = (TextView) findViewById(R.id.address_tv);
        boldText(R.id.nick_name_tv);
    }

    /**
     * Copies openshake and openvoice from the response into the cached user and saves it, so the
     * vibration check in packetArrived follows the server's value.
     */
    private void initData(PersonalInfoResponseData data) {
        UserInfo userinfo = Constants.userinfo;
        userinfo.setOpenshake(data.getOpenshake());
        userinfo.setOpenvoice(data.getOpenvoice());
        DBHelper.getInstance().saveUserInfo(userinfo);
        // The avatar is loaded only while bitmapUtils is null: on the first draw, and again after
        // onActivityResult resets it. Later draws keep the image already shown.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
            bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bmBitmapDisplayConfig = new BitmapDisplayConfig();
            bmBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));// 加载失败图片
            bmBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));// 加载中显示的图片
            bmBitmapDisplayConfig.setShowOriginal(false);
            bmBitmapDisplayConfig.setRoundStyle(true);
            bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS * 80);
            bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.display(avatar, data.getAvatar(), bmBitmapDisplayConfig);
        }
        nickName.setText(data.getNickname());
        // A null or empty address shows placeholder text instead.
        if (!StringUtils.isEmpty(data.getAddress()))
            address.setText(data.getAddress());
        else
            address.setText("未知地址");
        // Gender 1 shows the men's icon; any other value, 0 included, shows the women's icon.
        if (data.getGender() == 1)
            gender.setBackgroundResource(R.drawable.gender_men_icon);
        else
            gender.setBackgroundResource(R.drawable.gender_women_icon);
        ((TextView) findViewById(R.id.id_tv)).setText("ID: " + data.getUserid());
        ((TextView) findViewById(R.id.collect_count_tv)).setText(data.getCollection_num() + "");
        ((TextView) findViewById(R.id.friend_count_tv)).setText(data.getFriends_num() + "");
        // The notice mark is only shown here, never hidden, so a later zero count leaves it
        // visible; tapping new_friend_layout hides it.
        if (data.getNew_notice() > 0) {
            findViewById(R.id.new_notice_iv).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.avatar_iv:
                if (data == null)
                    break;
                intent.setClass(this, ZoomActivity.class);
                String imgUrl = data.getAvatar();
                if (!StringUtils.isEmpty(imgUrl)) {
                    // Asks for the full image instead of the thumbnail, e.g. ".../a_thumb.jpg"
                    // becomes ".../a_origin.jpg"; a null or empty URL is passed on unchanged.
                    imgUrl = imgUrl.replace("_thumb", "_origin");
                }
                intent.putExtra("imageUrl", imgUrl);
                startActivity(intent);
                break;
            case R.id.update_tv:
                intent.setClass(this, UpdateUserInfoActivity.class);
                intent.putExtra("data", data);
                // The editor reports a change by returning RESULT_OK with isRefreshed set, which
                // onActivityResult turns into a refetch.
                startActivityForResult(intent, BASE_REQ);
                break;
            case R.id.my_collect_layout:
                intent.setClass(this, CollcetAlbumLstActivity.class);
                startActivity(intent);
                break;
            case R.id.friend_count_layout:
                intent.setClass(this, FriendListActivity.class);
                startActivity(intent);
                break;
            case R.id.new_friend_layout:
                intent.setClass(this, InformActivity.class);
                startActivity(intent);
                findViewById(R.id.new_notice_iv).setVisibility(View.GONE);
                break;
            case R.id.find_friend_layout:
                intent.setClass(this, FindFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.quickmark_layout:
                if (data == null)
                    break;
                intent.setClass(this, QuickMarkActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("title", data.getNickname());
                intent.putExtra("address", data.getAddress());
                intent.putExtra("gender", data.getGender());
                intent.putExtra("avatar", data.getAvatar());
                intent.putExtra("qrcode", data.getQrcode());
                startActivity(intent);
                break;
            case R.id.scanning_layout:
                intent.setClass(this, CaptureActivity.class);
                startActivityForResult(intent, SCAN_REQ);
                break;
            case R.id.add_tel_list_layout:
                intent.setClass(this, ContactListActivity.class);
                startActivity(intent);
                break;
            case R.id.add_sina_web_layout:
                // The stored token decides the route: if it is valid, the Sina list opens with
                // extra 0; if not, authorization starts, and its completion reaches
                // OnAuthComplete, which opens the same list.
                accessToken = AccessTokenKeeper.readAccessToken(this);
                if (accessToken.isSessionValid()) {
                    intent.setClass(this, SnsUserListActivity.class);
                    intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
                    startActivity(intent);
                } else {
                    WeiboAuthor();
                }
                break;
            case R.id.add_qq_web_layout:
                if (isTQQTokenValid()) {
                    intent.setClass(this, SnsUserListActivity.class);
                    intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
                    startActivity(intent);
                } else {
                    TQQAuth();
                }
                break;
            case R.id.add_weixin_layout:
                SendToWeiXinText(false, sInviteText);
                break;
            case R.id.system_setting_layout:
                intent.setClass(this, SystemSettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Each call starts a new request; the reply comes back on handler as code 0, or as -1 or 1
     * with a message.
     */
    private void getData() {
        PersonalInfoRequest request = new PersonalInfoRequest();
        request.setUserid(userid);
        new PersonalInfoHandler(handler).excute(request);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) { // update
            boolean isRefreshed = data.getBooleanExtra("isRefreshed", false);
            // Any OK result carrying isRefreshed triggers a refetch. Clearing bitmapUtils makes
            // the next initData reload the avatar, e.g. after the editor changed it. The reply is
            // handled on this same main thread, so the reset is in place before initData runs.
            if (isRefreshed) {

                getData();
                bitmapUtils = null;

            }
        }
        // Only the scanner's result (SCAN_REQ) carries "result"; the profile editor uses BASE_REQ.
        if (resultCode == RESULT_OK && requestCode == SCAN_REQ) {// qr
            String result = data.getExtras().getString("result");
            if (result.startsWith("http")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(result);
                intent.setData(content_url);
                startActivity(intent);
            } else if (result.startsWith("inshare://")) {
                String userid = result.substring(10, result.length());
                // A user code is the numeric ID; anything else after the prefix opens nothing.
                if (userid.matches("\\d{1,9}")) {
                    Intent intent = new Intent();
                    intent.putExtra("userid", Integer.parseInt(userid));
                    intent.setClass(this, UserInfoActivity.class);
                    startActivity(intent);
                }
            } else {
                toastDialog("", result);
            }
        }
    }

    @Override
    protected void OnAuthComplete(SnsType snsType) {
        Intent intent = new Intent();
        switch (snsType) {
            case SINAWEIBO:
                intent.setClass(this, SnsUserListActivity.class);
                intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
                startActivity(intent);
                break;
            case QQWEIBO:
            case QQ:
                intent.setClass(this, SnsUserListActivity.class);
                intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The first back press exits the whole app through InShareApplication instead of only
        // finishing this screen; repeats and other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            InShareApplication.getInstances().exit(this);
            result = true;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProtocalHandler.getInstance().UninstallProcessor(this);
    }

    @Override
    public void packetArrived(InPacket in) {
        switch (in.GetServiceType()) {
            case 1011:
                // The vibration does not depend on isActive, only on the user's openshake setting
                // being 1.
                if (Constants.userinfo.getOpenshake() == 1)
                    startVibrator();
                if (isActive) {
                    // The cast relies on every type 1011 packet being a PushMsgInPacket. Only
                    // pushes whose is_msg is 0 refresh, and they go through handler so the UI work
                    // runs on the main thread.
                    PushMsgInPacket packet = (PushMsgInPacket) in;
                    PushMsgInBean msgInBean = packet.pushMsgInBean;
                    if (msgInBean.getIs_msg() == 0) {
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean accept(InPacket in) {
        // Accepts every packet; packetArrived's switch does the filtering.
        return true;
    }

}
