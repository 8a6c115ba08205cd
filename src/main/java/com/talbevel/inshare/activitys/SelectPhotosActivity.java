/*
 * Lets the user pick phone photos, either from a list grouped by day (a whole day can be selected
 * at once) or from a flat grid, then opens PreViewActivity with the selection. queryPhotos runs on
 * a worker thread: it reads MediaStore, sorts newest first, groups by day, and builds the list
 * rows. showPhotos then creates both adapters on the main thread. selectPhotos is the one shared
 * selection. syncSelection copies it into each adapter's flags when the mode switches and when the
 * preview returns a changed selection. The static instance field gives other activities a handle
 * to close this page. Both adapters are paused, resumed and released along with the activity.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.SelectPhotosGridAdapter;
import com.talbevel.inshare.adapter.SelectPhotosListAdapter;
import com.talbevel.inshare.beans.ImageJson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

/**
 * 选择手机里的照片: 按拍摄日期分组的列表(可整天选择)或平铺的网格, 选好后预览(PreViewActivity),
 * 再去创建影集或(isUpload)给影集albumsid上传. extra isSort为true时先显示按日期的列表;
 * imageJson(影集页的"相同照片"提示)里的照片预先选中.
 * CreateAlbumActivity和PhotoDescribeActivity完成后通过instance关闭本页.
 */
public class SelectPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_PREVIEW = 1;

	/**
	 * Set in onCreate to the newest instance of this activity.
	 */
	public static SelectPhotosActivity instance;

	private boolean isSort;
	private boolean isUpload;
	private int albumsid;
	private ImageJson imageJson;

	private ListView listView;
	private GridView gridView;
	private TextView previewTv;
	private TextView changeTv;
	private SelectPhotosListAdapter listAdapter;
	private SelectPhotosGridAdapter gridAdapter;
	private boolean isListMode;

	/** 手机里的照片, 新的在前 */
	private ArrayList<String> photos = new ArrayList<String>();
	/** 拍摄日期(新的在前)和每天的照片 */
	private ArrayList<String> albumDays = new ArrayList<String>();
	private Hashtable<String, ArrayList<String>> albumsDate = new Hashtable<String, ArrayList<String>>();
	/** 列表的行: 一个日期, 或一到三张照片 */
	private HashMap<Integer, ArrayList<String>> rows = new HashMap<Integer, ArrayList<String>>();
	/** 已选的照片, 按选择的顺序; 列表adapter直接改它 */
	private ArrayList<String> selectPhotos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photos_activity);
		instance = this;
		isSort = getIntent().getBooleanExtra("isSort", false);
		isUpload = getIntent().getBooleanExtra("isUpload", false);
		// Defaults to 0 when the caller passes no album id.
		albumsid = getIntent().getIntExtra("albumsid", 0);
		imageJson = (ImageJson) getIntent().getSerializableExtra("imageJson");

		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.change_layout).setOnClickListener(this);
		previewTv = (TextView) findViewById(R.id.preview_tv);
		previewTv.setOnClickListener(this);
		changeTv = (TextView) findViewById(R.id.change_tv);
		listView = (ListView) findViewById(R.id.listview);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		previewTv.setText("预览（0）");

		loadingDialog();
		// The query runs off the main thread. The empty message then moves the display step onto
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryPhotos();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			// If the activity closed while loading, no adapters are built. The later listAdapter
			// null checks cover that case.
			if (isFinishing()) {
				return;
			}
			showPhotos();
		}
	};

	/**
	 * 读MediaStore的照片, 按拍摄时间(没有时按加入时间)分天; 在工作线程里运行
	 */
	private void queryPhotos() {
		final HashMap<String, Long> times = new HashMap<String, Long>();
		Cursor cursor = null;
		try {
			// The projection order fixes the column indexes: 0 is the path, 1 is DATE_TAKEN in
			// milliseconds, and 2 is DATE_ADDED in seconds.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
							MediaStore.Images.Media.DATE_ADDED }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// 没有扩展名的路径会被列表当成日期行
				if (path == null || !path.contains(".") || times.containsKey(path) || !new File(path).exists()) {
					continue;
				}
				long time = cursor.getLong(1);
				if (time <= 0) {
					// DATE_ADDED is in seconds, so it is scaled to milliseconds to match
					// DATE_TAKEN. For example, 1500 seconds becomes 1,500,000 ms.
					time = cursor.getLong(2) * 1000;
				}
				times.put(path, time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ArrayList<String> all = new ArrayList<String>(times.keySet());
		Collections.sort(all, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// Compares rhs to lhs, so larger times come first (newest photos first).
				return times.get(rhs).compareTo(times.get(lhs));
			}
		});

		// Day keys come from the device's default time zone. The locale only controls how the
		// pattern is rendered.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		ArrayList<String> days = new ArrayList<String>();
		Hashtable<String, ArrayList<String>> byDay = new Hashtable<String, ArrayList<String>>();
		for (String path : all) {
			String day = format.format(new Date(times.get(path)));
			ArrayList<String> list = byDay.get(day);
			if (list == null) {
				list = new ArrayList<String>();
				byDay.put(day, list);
				// Days are added in first-seen order. Because all is already sorted newest first,
				// days ends up newest first too.
				days.add(day);
			}
			list.add(path);
		}
		HashMap<Integer, ArrayList<String>> dayRows = new HashMap<Integer, ArrayList<String>>();
		for (String day : days) {
			ArrayList<String> title = new ArrayList<String>();
			title.add(day);
			// Using size() as the next key keeps row keys consecutive from 0. For example, a day
			// with 7 photos adds a title row and then rows of 3, 3 and 1 photos, which is 4 keys.
			dayRows.put(dayRows.size(), title);
			ArrayList<String> list = byDay.get(day);
			for (int i = 0; i < list.size(); i += 3) {
				// Copies each slice so a row does not stay a view into the day's list.
				dayRows.put(dayRows.size(), new ArrayList<String>(list.subList(i, Math.min(i + 3, list.size()))));
			}
		}
		// The fields are replaced only after everything is built. The main thread reads them only
		// after the handler message arrives.
		photos = all;
		albumDays = days;
		albumsDate = byDay;
		rows = dayRows;
	}

	private void showPhotos() {
		if (photos.size() == 0) {
			toast(this, "手机里没有照片");
		}
		// The adapters are built even when there are no photos, so the mode switch still works.
		listAdapter = new SelectPhotosListAdapter(this, rows, photos);
		listAdapter.setAlbumDays(albumDays);
		listAdapter.setAlbumsDate(albumsDate);
		listAdapter.setPreviewTv(previewTv);
		listAdapter.setSelectPhotos(selectPhotos);
		listView.setAdapter(listAdapter);
		gridAdapter = new SelectPhotosGridAdapter(this, photos);
		gridView.setAdapter(gridAdapter);

		// 影集页提示的相同照片, 手机里还在的预先选中
		if (imageJson != null && imageJson.getImages() != null) {
			// A set makes the membership test cheap. Paths no longer on the phone, and paths
			// already selected, are skipped.
			HashSet<String> all = new HashSet<String>(photos);
			for (String path : imageJson.getImages()) {
				if (all.contains(path) && !selectPhotos.contains(path)) {
					selectPhotos.add(path);
				}
			}
		}
		showMode(isSort);
	}

	/**
	 * 切换列表(按日期)/网格, 两边的选中状态按selectPhotos同步
	 */
	private void showMode(boolean list) {
		isListMode = list;
		// Syncs before the view changes, so the newly shown view reflects picks made in the other
		// one.
		syncSelection();
		listView.setVisibility(list ? View.VISIBLE : View.GONE);
		gridView.setVisibility(list ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.albumName_tv)).setText((list ? "按日期" : "全部照片") + "（" + photos.size() + "张）");
		changeTv.setText(list ? "切换到全部照片" : "切换到按日期");
	}

	private void syncSelection() {
		HashSet<String> selected = new HashSet<String>(selectPhotos);
		for (int i = 0; i < photos.size(); i++) {
			boolean isSelected = selected.contains(photos.get(i));
			// The grid flags are keyed by position in photos, while the list flags are keyed by
			// path. Both are filled for every photo, so later lookups find an entry.
			gridAdapter.isSelected.put(i, isSelected);
			listAdapter.isSelected.put(photos.get(i), isSelected);
		}
		for (String day : albumDays) {
			// A day counts as fully selected only when every one of its photos is in the
			// selection.
			listAdapter.isDaySelectedAll.put(day, selected.containsAll(albumsDate.get(day)));
		}
		previewTv.setText("预览（" + selectPhotos.size() + "）");
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = photos.get(position);
		// A grid click updates only the grid flags and selectPhotos. The list flags catch up at
		// the next syncSelection.
		if (gridAdapter.isSelected.get(position)) {
			gridAdapter.isSelected.put(position, false);
			selectPhotos.remove(path);
		} else {
			gridAdapter.isSelected.put(position, true);
			selectPhotos.add(path);
		}
		gridAdapter.notifyDataSetChanged();
		previewTv.setText("预览（" + selectPhotos.size() + "）");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.change_layout:
			if (listAdapter != null) {
				// Adapters exist only once loading has finished, so the switch does nothing before
				// that.
				showMode(!isListMode);
			}
			break;
		case R.id.preview_tv:
			if (selectPhotos.size() == 0) {
				toast(this, "请先选择照片");
				break;
			}
			Intent intent = new Intent(this, PreViewActivity.class);
			// Sends a copy of the selection, in the order the photos were picked, together with
			// the upload target.
			intent.putStringArrayListExtra("data", new ArrayList<String>(selectPhotos));
			intent.putExtra("isUpload", isUpload);
			intent.putExtra("albumsid", albumsid);
			startActivityForResult(intent, REQUEST_PREVIEW);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 预览里改了选择时带回剩下的照片
		if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null
				&& data.getStringArrayListExtra("selectPhotos") != null && listAdapter != null) {
			// The selection returned from the preview replaces the current one wholesale, then
			// both views are resynced.
			selectPhotos.clear();
			selectPhotos.addAll(data.getStringArrayListExtra("selectPhotos"));
			syncSelection();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listAdapter != null) {
			// gridAdapter is non-null whenever listAdapter is, because showPhotos creates both
			// together.
			listAdapter.resume();
			gridAdapter.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listAdapter != null) {
			listAdapter.pause();
			gridAdapter.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (listAdapter != null) {
			listAdapter.release();
			gridAdapter.release();
		}
		super.onDestroy();
	}
}
