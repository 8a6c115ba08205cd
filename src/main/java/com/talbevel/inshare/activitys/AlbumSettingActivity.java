/*
 * Screen for viewing and editing one album's settings, filled from the AlbumInfoResponseData
 * passed in the intent extras under "data". onCreate looks up the views and starts the map view.
 * initData then copies the album's title, visibility, invite code, shoot time and location into
 * the widgets and the int status fields. Switches and clickable rows change those fields.
 * postData, getNewInviteCodeData and QuitAlbumData send requests whose handlers report back
 * through the shared Handler. Only the album's owner, whose user id matches the logged-in user,
 * can edit; for anyone else the save button is hidden and the inputs are disabled.
 */
package com.talbevel.inshare.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AlbumSettingsHandler;
import com.talbevel.inshare.http.httphandler.GetNewInviteCodeHandler;
import com.talbevel.inshare.http.httphandler.QuitAlbumHandler;
import com.talbevel.inshare.http.request.AlbumSettingsRequest;
import com.talbevel.inshare.http.request.GetNewInviteCodeRequest;
import com.talbevel.inshare.http.request.QuitAlbumRequest;
import com.talbevel.inshare.http.response.AlbumInfoResponseData;
import com.talbevel.inshare.util.StringUtils;
import com.talbevel.inshare.view.SwitchButton;

public class AlbumSettingActivity extends BaseActivity {
    private SwitchButton locationButton, inviteCodeButton, shootTimeButton;
    private EditText albumName, albumLocation;
    private TextView shootBegin, shootEnd, inviteCode;
    private AlbumInfoResponseData data;

    /**
     * Album visibility sent as status: 0 shows the friend-open hint, 1 the privacy hint and 2 the
     * open hint; set from data and by the three visibility row clicks.
     */
    private int invisibleStatus = 0;
    /**
     * Each of these flags is 1 when its switch is on and 0 when off; postData only adds
     * coordinates or shoot times when the matching flag is 1.
     */
    private int locationStatus = 0;
    private int inviteCodeStatus = 0;
    private int shootTimeStatus = 0;
    /**
     * Id of the album being edited, sent with every request this screen makes.
     */
    private int albumsid;
    /**
     * Quit mode read by QuitAlbumData: 0 keeps photos, and 1 is set by both delete choices; the
     * exit dialog writes it just before the request.
     */
    private int del;
    /**
     * True only when the album's user id equals the logged-in user's id; it decides which exit
     * choices the dialog shows.
     */
    private boolean isHost;
    /**
     * Album coordinates taken from data; 0 for both together is read as no stored position and
     * keeps the map hidden.
     */
    private float lat, lon;

    private ImageView privacyHint, friendOpenHint, openHint;

    /**
     * Context used for toasts and AppSetting calls; set in initPage and cleared in onDestroy.
     */
    private Context mCon;

    /**
     * Obtained from mapView in init, so it is only set once the MapView has been looked up.
     */
    private AMap aMap;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_setting_activity);
        data = (AlbumInfoResponseData) getIntent().getExtras().get("data");
        setTitle("更多设置");
        // initPage must run before initData, which writes into the widgets that initPage looks up.
        initPage();

        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets onCreate with the saved state before getMap is called in init; the
        // later lifecycle overrides pass onResume, onPause, onSaveInstanceState and onDestroy on
        // to it as well.
        mapView.onCreate(savedInstanceState);
        init();
        // initData runs after init, so aMap is already set if it posts centring message 10.
        initData();
    }

    /**
     * Looks up every widget once and wires the click rows to this activity's onClick and the three
     * switches to the shared listener.
     */
    private void initPage() {
        mCon = this;
        findViewById(R.id.right_tv).setOnClickListener(this);
        findViewById(R.id.left_tv).setOnClickListener(this);
        ((Button) findViewById(R.id.left_tv)).setText("返回");
        ((Button) findViewById(R.id.right_tv)).setText("保存");
        findViewById(R.id.get_new_code_layout).setOnClickListener(this);
        findViewById(R.id.exit_album_layout).setOnClickListener(this);
        findViewById(R.id.invite_code_layout).setOnClickListener(this);
        locationButton = (SwitchButton) findViewById(R.id.switch_button_location);
        inviteCodeButton = (SwitchButton) findViewById(R.id.switch_button_invite_code);
        shootTimeButton = (SwitchButton) findViewById(R.id.switch_button_shoot_time);
        albumName = (EditText) findViewById(R.id.album_name_et);
        albumLocation = (EditText) findViewById(R.id.album_location_et);
        shootBegin = (TextView) findViewById(R.id.shoot_begin_tv);
        shootEnd = (TextView) findViewById(R.id.shoot_end_tv);
        inviteCode = (TextView) findViewById(R.id.invite_code_tv);
        locationButton.setOnCheckedChangeListener(listener);
        inviteCodeButton.setOnCheckedChangeListener(listener);
        shootTimeButton.setOnCheckedChangeListener(listener);
        findViewById(R.id.privacy_layout).setOnClickListener(this);
        findViewById(R.id.friend_open_layout).setOnClickListener(this);
        findViewById(R.id.open_layout).setOnClickListener(this);
        privacyHint = (ImageView) findViewById(R.id.privacy_hint_iv);
        friendOpenHint = (ImageView) findViewById(R.id.friend_open_hint_iv);
        openHint = (ImageView) findViewById(R.id.open_hint_iv);
    }

    /**
     * With null data nothing is filled in, and every status field keeps its default of 0.
     */
    private void initData() {
        if (data != null) {
            albumsid = data.getAlbumsid();
            albumName.setText(data.getTitle());
            invisibleStatus = data.getStatus();
            // Only the hint matching the current visibility is shown; any other status value shows
            // none.
            switch (invisibleStatus) {
                case 0:
                    friendOpenHint.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    privacyHint.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    openHint.setVisibility(View.VISIBLE);
                    break;
            }
            // The invite code and the new-code row are only made visible when the code is enabled.
            if (data.getInvite_code_status() == 1) {
                inviteCodeButton.setTrue();
                inviteCodeStatus = 1;
                inviteCode.setText(data.getInvite_code());
                findViewById(R.id.invite_code_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.get_new_code_layout).setVisibility(View.VISIBLE);
            }
            if (data.getShoot_status() == 1) {
                shootTimeButton.setTrue();
                shootBegin.setText(data.getShoot_begin());
                shootEnd.setText(data.getShoot_end());
            }
            if (data.getLocation_status() == 1) {
                locationStatus = 1;
                locationButton.setTrue();
                lat = data.getLat();
                lon = data.getLng();
                // Coordinates of exactly 0,0 mean no stored position, so the map is hidden instead
                // of being centred on 0,0.
                if (lat == 0 && lon == 0) {
                    mapView.setVisibility(View.GONE);
                } else {
                    // Centring goes through the Handler, so it runs after onCreate returns and
                    // moves the camera to lat, lon.
                    handler.sendEmptyMessage(10);
                }
            } else {
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(data.getLocation())) {
                albumLocation.setText(data.getLocation());
            }
            // Non-owners get a read-only view: save is hidden, a blocking layout is shown and each
            // input is disabled, while isHost stays false.
            if (data.getUserid() != Constants.userinfo.getUserid()) {
                findViewById(R.id.right_tv).setVisibility(View.GONE);
                findViewById(R.id.disable_layout).setVisibility(View.VISIBLE);
                shootTimeButton.setEnabled(false);
                locationButton.setEnabled(false);
                inviteCodeButton.setEnabled(false);
                albumName.setEnabled(false);
                albumLocation.setEnabled(false);
                findViewById(R.id.get_new_code_layout).setEnabled(false);
                findViewById(R.id.shoot_begin_layout).setEnabled(false);
                findViewById(R.id.shoot_end_layout).setEnabled(false);
            } else {
                isHost = true;
            }
        }

    }

    /**
     * Result codes from the HTTP handlers and this activity are as follows. 102 means settings
     * saved. 103 means the user left the album. 101 carries the new invite code string in obj. 10
     * centres the map. -1 and 1 carry an error text in obj. Every message first closes the loading
     * dialog, including 10, which never opened one. A message that arrives after the screen is
     * destroyed is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            closeLoadingDialog();
            switch (msg.what) {
                case 102:
                    toast(AlbumSettingActivity.this, "修改成功");
                    // Flags that tell other screens to reload the album info and messages after a
                    // save.
                    AppSetting.setRefreshAlbumInfo(mCon, true);
                    AppSetting.setRefreshAlbumMsg(mCon, true);
                    finish();
                    break;
                case 103:
                    toast(AlbumSettingActivity.this, "成功退出此影集");
                    // After leaving, MainActivity is started; this screen does not call finish
                    // here.
                    Intent intent = new Intent(AlbumSettingActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
                case 101:
                    String datas = (String) msg.obj;
                    inviteCode.setText(datas);
                    break;
                case 10:
                    // Camera centred on the stored coordinates at zoom 15 with tilt 0 and bearing
                    // 0.
                    aMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(new LatLng(lat,
                                    lon), 15, 0, 0)));
                    break;
                case -1:
                case 1:
                    toast(mCon, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Shared by the three switches and told apart by view id; each branch sets its status flag and
     * shows or hides the matching rows.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_button_invite_code:
                    if (isChecked) {
                        inviteCodeStatus = 1;
                        findViewById(R.id.invite_code_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.get_new_code_layout).setVisibility(View.VISIBLE);
                        // Turning the code on shows the code from the loaded album object, not one
                        // fetched later through message 101.
                        inviteCode.setText(data.getInvite_code());
                    } else {
                        inviteCodeStatus = 0;
                        findViewById(R.id.invite_code_layout).setVisibility(View.GONE);
                        findViewById(R.id.get_new_code_layout).setVisibility(View.GONE);
                    }
                    break;
                case R.id.switch_button_location:
                    if (isChecked) {
                        locationStatus = 1;
                        findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                        // Same 0,0 rule as initData: the map is shown and centred only when a
                        // stored position exists, while the location rows appear either way.
                        if (lat == 0 && lon == 0) {
                            mapView.setVisibility(View.GONE);
                        } else {
                            handler.sendEmptyMessage(10);
                            mapView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        locationStatus = 0;
                        findViewById(R.id.location_layout).setVisibility(View.GONE);
                        mapView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.switch_button_shoot_time:
                    if (isChecked) {
                        shootTimeStatus = 1;
                        findViewById(R.id.shoot_begin_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.shoot_end_layout).setVisibility(View.VISIBLE);
                    } else {
                        shootTimeStatus = 0;
                        findViewById(R.id.shoot_begin_layout).setVisibility(View.GONE);
                        findViewById(R.id.shoot_end_layout).setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every view, then the view id picks the action.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.left_tv:
                finish();
                break;
            case R.id.right_tv:
                // Only an exactly empty name is stopped here; a name made only of spaces passes,
                // and postData then leaves the title unset because it trims first.
                if (!"".equals(albumName.getText().toString())) {
                    postData();
                } else {
                    toast(AlbumSettingActivity.this, "影集名字不能为空");
                }
                break;
            case R.id.exit_album_layout:
                // Bottom dialog for leaving the album; its layout is set after show, and the
                // choice rows are looked up from the dialog after that.
                final Dialog dialog = new Dialog(AlbumSettingActivity.this, R.style.AnimBottomStyle);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();
                dialog.setContentView(R.layout.dialog_exit_album);
                // The owner sees only the delete-album choice, while members choose between
                // keeping and deleting their photos.
                if (isHost) {
                    dialog.findViewById(R.id.exit_not_del_photo_tv).setVisibility(View.GONE);
                    dialog.findViewById(R.id.exit_del_photo_tv).setVisibility(View.GONE);
                    dialog.findViewById(R.id.exit_del_album_tv).setVisibility(View.VISIBLE);
                } else {
                    dialog.findViewById(R.id.exit_not_del_photo_tv).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.exit_del_photo_tv).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.exit_del_album_tv).setVisibility(View.GONE);
                }
                dialog.findViewById(R.id.exit_not_del_photo_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // del must be set before QuitAlbumData copies it into the request.
                        del = 0;
                        QuitAlbumData();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.exit_del_photo_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        del = 1;
                        QuitAlbumData();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.exit_del_album_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting the album sends the same del value of 1 as deleting photos.
                        del = 1;
                        QuitAlbumData();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                break;
            // The three visibility rows work like a radio group: the tapped row's hint shows, the
            // other two hide, and invisibleStatus becomes 1, 0 or 2.
            case R.id.privacy_layout:
                privacyHint.setVisibility(View.VISIBLE);
                friendOpenHint.setVisibility(View.GONE);
                openHint.setVisibility(View.GONE);
                invisibleStatus = 1;
                break;
            case R.id.friend_open_layout:
                privacyHint.setVisibility(View.GONE);
                friendOpenHint.setVisibility(View.VISIBLE);
                openHint.setVisibility(View.GONE);
                invisibleStatus = 0;
                break;
            case R.id.open_layout:
                privacyHint.setVisibility(View.GONE);
                friendOpenHint.setVisibility(View.GONE);
                openHint.setVisibility(View.VISIBLE);
                invisibleStatus = 2;
                break;
            case R.id.invite_code_layout:
                // Only the owner gets the copy dialog; for anyone else a tap here does nothing.
                if (data.getUserid() == Constants.userinfo.getUserid()) {
                    final Dialog copyDialog = new Dialog(AlbumSettingActivity.this, R.style.AnimBottomStyle);
                    copyDialog.setCanceledOnTouchOutside(false);
                    copyDialog.getWindow().setGravity(Gravity.BOTTOM);
                    copyDialog.show();
                    copyDialog.setContentView(R.layout.dialog_copy_code);
                    copyDialog.findViewById(R.id.copy_album_code_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the code currently shown, which may be a new code set through
                            // message 101.
                            copy(inviteCode.getText().toString(), mCon);
                            copyDialog.dismiss();
                        }
                    });
                    copyDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            copyDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.get_new_code_layout:
                getNewInviteCodeData();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the android.text ClipboardManager setText call; the content is trimmed, so content must
     * not be null.
     */
    @SuppressLint("NewApi")
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    /**
     * Builds the save request from the current fields and views. Title and location are set only
     * when they are non-empty after trimming, coordinates only when locationStatus is 1, and begin
     * and end times only when shootTimeStatus is 1. The loading dialog opened here is closed by
     * whatever message comes back, with 102 on success.
     */
    private void postData() {
        loadingDialog();
        AlbumSettingsRequest request = new AlbumSettingsRequest();
        request.setAlbumsid(albumsid);
        if (!StringUtils.isEmpty(albumName.getText().toString().trim())) {
            request.setTitle(albumName.getText().toString().trim());
        }
        if (!StringUtils.isEmpty(albumLocation.getText().toString().trim())) {
            request.setLocation(albumLocation.getText().toString().trim());
        }
        if (!StringUtils.isEmpty(String.valueOf(invisibleStatus))) {
            request.setStatus(invisibleStatus);
        }
        if (!StringUtils.isEmpty(String.valueOf(locationStatus))) {
            request.setLocation_status(locationStatus);
        }
        if (locationStatus == 1) {
            // lat and lon are the values loaded in initData; nothing on this screen changes them.
            request.setLat(lat);
            request.setLng(lon);
        }
        if (!StringUtils.isEmpty(String.valueOf(inviteCodeStatus))) {
            request.setInvite_code_status(inviteCodeStatus);
        }
        if (!StringUtils.isEmpty(String.valueOf(shootTimeStatus))) {
            request.setShoot_status(shootTimeStatus);
        }
        if (shootTimeStatus == 1) {
            request.setShoot_begin(shootBegin.getText().toString());
            request.setShoot_end(shootEnd.getText().toString());
        }

        new AlbumSettingsHandler(handler).excute(request);
    }

    /**
     * Asks for a new invite code for this album; a 101 reply puts the new code in the invite code
     * view.
     */
    private void getNewInviteCodeData() {
        loadingDialog();
        GetNewInviteCodeRequest request = new GetNewInviteCodeRequest();
        request.setAlbumsid(albumsid);
        new GetNewInviteCodeHandler(handler).excute(request);
    }

    /**
     * Sends the quit request with the del value chosen in the exit dialog; 103 reports success.
     */
    private void QuitAlbumData() {
        loadingDialog();
        QuitAlbumRequest request = new QuitAlbumRequest();
        request.setAlbumsid(albumsid);
        request.setDel(del);
        new QuitAlbumHandler(handler).excute(request);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map only on the first call, so calling this again keeps the same AMap.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.strokeWidth(5);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Views and data are dropped here, but mapView stays set because its onDestroy is still
        // called below.
        mCon = null;
        data = null;
        locationButton = null;
        inviteCodeButton = null;
        shootTimeButton = null;
        inviteCode = null;
        albumName = null;
        albumLocation = null;
        shootBegin = null;
        shootEnd = null;
        aMap = null;
        mapView.onDestroy();
        super.onDestroy();
    }
}
