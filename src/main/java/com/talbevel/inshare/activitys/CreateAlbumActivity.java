/*
 * Creates a new album: a title, a visibility choice, and a location filled in from the first
 * photo's EXIF GPS data through AMap reverse geocoding, all posted with CreateAlbumHandler. One
 * handler runs a timed sequence. Message 11, after 200 ms, gets the map and the geocoder. Message
 * 12, after 2000 ms, reads EXIF data from the cover photo and may send 10, which moves the camera
 * and starts reverse geocoding; its answer arrives in onRegeocodeSearched. A successful create
 * reply (message 0) closes the photo-picking and preview screens and opens InviteActivity with the
 * new album's details.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.talbevel.inshare.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CreateAlbumActivity extends BaseActivity  implements GeocodeSearch.OnGeocodeSearchListener{
	private Context mCon;
	private EditText albumName;
	private EditText albumLocation;
	private ArrayList<String> photos;
	private ImageView privacyHint;
	private ImageView friendOpenHint;
	private ImageView openHint;
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	private String cover;
	private String addressName;
	private String shoot_time;
	/**
	 * Visibility sent to the server, set by the three layouts: 1 private, 0 friends, 2 open. It
	 * starts at 0, the same as the friends choice.
	 */
	private int status;
	/**
	 * A value of 0 means no location. postData leaves out a coordinate that is still 0.
	 */
	private float lat;
	private float lon;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The loading dialog is closed for every message, including the internal map steps 10
			// to 12.
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				CreateAlbumResponseData responseData = (CreateAlbumResponseData)msg.obj;
				if(responseData != null){
					// Closes the earlier screens through their static instance fields, so both
					// must still be set when the reply arrives.
					SelectPhotosActivity.instance.finish();
					PreViewActivity.instance.finish();
					
					Intent intent = new Intent(mCon,InviteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("invite_code", responseData.getInvite_code());
					bundle.putString("title", responseData.getTitle());
					bundle.putInt("albumsid", responseData.getAlbumsid());
					bundle.putString("albumName", responseData.getTitle());
					// The photo paths received by this screen are passed on unchanged to
					// InviteActivity.
					bundle.putStringArrayList("photos", photos);
					intent.putExtras(bundle);
					mCon.startActivity(intent);
					finish();
				}
				break;
			case -1:
			case 1:
				toast(mCon, (String)msg.obj);
				break;
			case 10:
				// Zoom 15, tilt 0, bearing 0. This needs aMap from message 11, which is sent at
				// 200 ms, well before message 12 at 2000 ms can send 10.
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
						new LatLng(lat, lon), 15, 0, 0)));
				getAddress(new LatLonPoint(lat,lon));
				
				break;
			case 11: //加载地图
				init();
				break;
			case 12:
				// The cover is the first photo path. With no photos, the EXIF step is skipped and
				// the map stays as laid out.
				if(!StringUtils.isEmpty(cover)){
					try {
					ExifInterface exif = new ExifInterface(cover);
					float[] latLong = new float[2];
					exif.getLatLong(latLong);
					// When the photo has no GPS data, getLatLong leaves the array at 0, 0, so the
					// map is hidden.
					if(latLong[0]==0&&latLong[1]==0){
						findViewById(R.id.map).setVisibility(View.GONE);
					}else{
						lat = latLong[0];
						lon = latLong[1];
						handler.sendEmptyMessage(10);
						findViewById(R.id.map).setVisibility(View.VISIBLE);
					}
					// The EXIF date-time text is kept as it is for the request. If the tag is
					// missing, shoot_time stays null.
					String shoot = exif.getAttribute(ExifInterface.TAG_DATETIME);
					if(shoot!=null){
						shoot_time = shoot;
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			default:
				break;
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_album_activity);
		photos = getIntent().getStringArrayListExtra("photos");
		// A missing extra becomes an empty list, so the photos.size() check and the later hand-off
		// do not meet null.
		if(photos==null){
			photos = new ArrayList<String>();
		}
		
		if(photos.size()>0){
			cover = photos.get(0);
		}
		setTitle("创建影集");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		// The map object and the geocoder are created after a short delay rather than in onCreate.
		handler.sendEmptyMessageDelayed(11, 200);
		initPage();
	}
	  /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }
    
	private void initPage(){
		mCon=this;
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.shoot_begin_layout).setOnClickListener(this);//拍摄开始日
		findViewById(R.id.shoot_end_layout).setOnClickListener(this);//拍摄结束日
		findViewById(R.id.privacy_layout).setOnClickListener(this);
		findViewById(R.id.friend_open_layout).setOnClickListener(this);
		findViewById(R.id.open_layout).setOnClickListener(this);
		privacyHint = (ImageView)findViewById(R.id.privacy_hint_iv);
		friendOpenHint = (ImageView)findViewById(R.id.friend_open_hint_iv);
		openHint = (ImageView)findViewById(R.id.open_hint_iv);
		albumName = (EditText) findViewById(R.id.album_name_et);
		albumLocation = (EditText) findViewById(R.id.album_location_et);
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");   
		Date curDate = new Date(System.currentTimeMillis());
		String today = formatter.format(curDate);
		// The hint is today's date in yyyy-MM-dd form plus a suffix, and it becomes the title when
		// the field is left empty.
		albumName.setHint(today + " 影集");
		
		handler.sendEmptyMessageDelayed(12, 2000);
		
	}

	@Override
	public void onClick(View v) {
      super.onClick(v);
      switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// An empty title field sends the hint text as the title instead.
			if(!"".equals(albumName.getText().toString())){
				postData(albumName.getText().toString());
			}else{
				postData(albumName.getHint().toString());
			}
			break;
		case R.id.privacy_layout:
			privacyHint.setVisibility(View.VISIBLE);
			friendOpenHint.setVisibility(View.GONE);
			openHint.setVisibility(View.GONE);
			status = 1;
			break;
		case R.id.friend_open_layout:
			privacyHint.setVisibility(View.GONE);
			friendOpenHint.setVisibility(View.VISIBLE);
			openHint.setVisibility(View.GONE);
			status = 0;
			break;
		case R.id.open_layout:
			privacyHint.setVisibility(View.GONE);
			friendOpenHint.setVisibility(View.GONE);
			openHint.setVisibility(View.VISIBLE);
			status = 2;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 创建影集
	 */
	private void postData(String albumName){
		loadingDialog();
		CreateAlbumRequest request = new CreateAlbumRequest();
		request.setTitle(albumName);
		// The location is sent only when the field is non-empty, whether the user typed it or
		// geocoding filled it.
		if(!"".equals(albumLocation.getText().toString())){
			request.setLocation(albumLocation.getText().toString());
		}
		
		request.setStatus(status);
		if(lat!=0){
			request.setLat(lat);
		}
		if(lon!=0){
			request.setLng(lon);
		}
		request.setShoot_time(shoot_time);
		// The reply arrives on this activity's handler as message 0 with the response, or as -1/1
		// with an error text.
		new CreateAlbumHandler(handler).excute(request);
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// The geocoder reports to this activity, so reverse-geocoding answers arrive in
		// onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's lifecycle calls forwarded to it, here and in onPause,
		// onSaveInstanceState and onDestroy.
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
		// Drops references to views and the photo list before the activity and then the map view
		// are destroyed.
		albumName = null;
		photos = null;
		privacyHint = null;
		friendOpenHint =null;
		openHint = null;
		System.gc();
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		 // rCode 0 is success. The formatted address plus the suffix "附近" is written into the
		 // location field, which postData then sends.
		 if (rCode == 0) {
	            if (result != null && result.getRegeocodeAddress() != null
	                    && result.getRegeocodeAddress().getFormatAddress() != null) {
	            	addressName = result.getRegeocodeAddress().getFormatAddress()+"附近";
	            	albumLocation.setText(addressName);
	            } else {
	            	toast(this, "对不起，没有搜索到相关数据！");
	            }
	        } else {
	        	toast(this, "搜索失败,请检查网络连接！");
	        }
	}
	
}
