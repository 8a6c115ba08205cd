/*
 * Shows a swipeable full-screen preview of the image paths passed in the "data" extra and lets the
 * user deselect or reselect each one before going on. A map of selection flags keyed by index,
 * together with a running count, drives the page title, the 已选择/未选择 toggle and the confirm button
 * label. Back or the left button returns the still-selected paths as a result, but only after at
 * least one toggle has happened. Confirm passes them to an upload screen or an album-creation
 * screen, picked by the "isUpload" extra. Each page loads a thumbnail when one exists on disk, and
 * single taps on an image show or hide the header and bottom bar.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.StringUtils;
import com.talbevel.inshare.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览
 */
public class PreViewActivity extends SnsBaseActivity {
	/**
	 * Album id from the "albumsid" extra, 0 when absent; it is forwarded only on the upload path.
	 */
	private int albumsid;
	private Context context = this;
	private ArrayList<String> selectPhotos; // 图片列表
	private TextView titleTv, ok;
	private HackyViewPager pager;
	/**
	 * Index of the page on screen; it starts at 0, is updated by the page-change listener, and is
	 * the index the right_tv toggle acts on.
	 */
	int pagerPosition;
	private TextView rightTv;
	private ImagePagerAdapter imagePagerAdapter;
	/**
	 * From the "isUpload" extra; true sends the selection to PhotoDescribeActivity, false to
	 * CreateAlbumActivity.
	 */
	private boolean isUpload;
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Keys run from 0 to size-1 and are all put in onCreate, so loops up to isSelected.size()
	 * visit each photo index exactly once.
	 */
	public HashMap<Integer, Boolean> isSelected;// 每张图片的选中状态
	/**
	 * Count of entries flagged true. It starts at the list size and is adjusted by each toggle
	 * rather than recounted. With 12 photos and two deselected it is 10, and the button reads
	 * 确定（10）.
	 */
	private int photoCount;
	/**
	 * Points at the most recently created instance; assigned in onCreate.
	 */
	static PreViewActivity instance = null;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	private GestureDetector mGestureDetector;
	/**
	 * Set by a PhotoView tap and cleared by onSingleTapUp; it gates both onTouchEvent and the bar
	 * toggle in MyGesture.
	 */
	private boolean isClick;
	/**
	 * Becomes true on the first selection toggle; only then do back and the left button hand a
	 * result to the caller.
	 */
	private boolean isRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);
		instance = this;
		selectPhotos = getIntent().getStringArrayListExtra("data");
		// A missing extra falls back to an empty list, so the size-based code below never sees
		// null.
		if (selectPhotos == null) {
			selectPhotos = new ArrayList<String>();
		}
		photoCount = selectPhotos.size();
		isUpload = getIntent().getBooleanExtra("isUpload", false);
		albumsid=getIntent().getIntExtra("albumsid", 0);
		isSelected = new HashMap<Integer, Boolean>();
		// Every photo starts selected, which matches photoCount being the full size.
		for (int i = 0; i < photoCount; i++) {
			isSelected.put(i, true);
		}
		initPage();
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);// 加载时默认显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_photo);// 加载失败后默认显示的图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 像素优化 减小内存开销
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false); // 显示原始图片, 不压缩. 尽量不要使用, 图片太大时容易OOM.
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// Limits decoded bitmaps to Constants.WIDTH_PIXELS by Constants.HEIGHT_PIXELS.
		BitmapSize size = new BitmapSize((int) (Constants.WIDTH_PIXELS), (int) (Constants.HEIGHT_PIXELS));
		bmBitmapDisplayConfig.setBitmapMaxSize(size);
	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		ok = (TextView) findViewById(R.id.ok_tv);
		ok.setOnClickListener(this);
		rightTv = (TextView) findViewById(R.id.right_tv);
		rightTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		findViewById(R.id.pager).setOnClickListener(this);
		// Java evaluates left to right, so pagerPosition + 1 is added as an int before
		// concatenation: page 0 of 5 shows "1/5".
		titleTv.setText(pagerPosition + 1 + "/" + selectPhotos.size());
		ok.setText("确定（" + selectPhotos.size() + "）");

		pager = (HackyViewPager) findViewById(R.id.pager);
		imagePagerAdapter = new ImagePagerAdapter(selectPhotos, this);
		pager.setAdapter(imagePagerAdapter);
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pagerPosition = position;
				titleTv.setText(position + 1 + "/" + selectPhotos.size());
				// Unboxing the flag relies on every index having an entry from onCreate.
				if (isSelected.get(pagerPosition)) {
					rightTv.setText("已选择");
					rightTv.setTextColor(getResources().getColor(R.color.blue_four));
				} else {
					rightTv.setText("未选择");
					rightTv.setTextColor(getResources().getColor(R.color.separator));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The detector forwards to MyGesture and is fed every event by dispatchTouchEvent.
		mGestureDetector = new GestureDetector(new MyGesture());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops references to views and loaders before the superclass teardown, then requests a
		// garbage collection.
		context = null;
		pager = null;
		imagePagerAdapter = null;
		titleTv = null;
		if (bitmapUtils != null) {
			bitmapUtils = null;
		}
		if (bmBitmapDisplayConfig != null) {
			bmBitmapDisplayConfig = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key act only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下的是Back
			if (isRefresh) {
				Intent intent = new Intent();
				ArrayList<String> tempList = new ArrayList<String>();
				// Rebuilds the selected paths in their original order; flags {0:true, 1:false,
				// 2:true} yield paths 0 and 2.
				for (int i = 0; i < isSelected.size(); i++) {
					if (isSelected.get(i)) {
						tempList.add(selectPhotos.get(i));
					}
				}
				intent.putStringArrayListExtra("selectPhotos", tempList);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Same result building as the back key: a result is set only when isRefresh is true,
		// otherwise the screen just finishes.
		case R.id.left_tv:
			if (isRefresh) {
				Intent intent = new Intent();
				ArrayList<String> tempList = new ArrayList<String>();
				for (int i = 0; i < isSelected.size(); i++) {
					if (isSelected.get(i)) {
						tempList.add(selectPhotos.get(i));
					}
				}
				intent.putStringArrayListExtra("selectPhotos", tempList);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.right_tv:// 切换当前图片的选中状态
			// Any toggle marks the result to be returned, even if a later toggle undoes it.
			isRefresh=true;
			if (isSelected.get(pagerPosition)) {
				isSelected.put(pagerPosition, false);
				rightTv.setText("未选择");
				rightTv.setTextColor(getResources().getColor(R.color.separator));
				photoCount--;
				ok.setText("确定（" + photoCount + "）");
			} else {
				isSelected.put(pagerPosition, true);
				rightTv.setText("已选择");
				rightTv.setTextColor(getResources().getColor(R.color.blue_four));
				photoCount++;
				ok.setText("确定（" + photoCount + "）");
			}

			break;
		// Confirm button of the dialog that ok_tv shows for large selections; it closes the dialog
		// and then uploads.
		case R.id.confirm:
			getMsgDialog().dismiss();
			upLoadPhotos();
			break;
		case R.id.ok_tv:
			// 0 selected gives a toast, 1 to 10 upload at once, and 11 or more ask for
			// confirmation first.
			if (photoCount > 0) {
				if (photoCount > 10) {
					msgDialog("", "您选择的照片较多，影享会尽力用火箭速度上传，是否继续？");
					// Routes the dialog's confirm button back into this onClick, where it reaches
					// the R.id.confirm case.
					getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
				} else {
					upLoadPhotos();
				}
			} else {
				toast(context, "未选择图片");
			}
			break;
		}
	}
	

	/**
	 * Starts the next screen with the still-selected paths under "photos"; this activity stays
	 * open underneath.
	 */
	private void upLoadPhotos() {
		Intent intent = new Intent();
		if (isUpload) {
			intent.setClass(this, PhotoDescribeActivity.class);
			intent.putExtra("albumsid", albumsid);// 相册id
			}else {
				intent.setClass(this, CreateAlbumActivity.class);
			}
		ArrayList<String> tempList = new ArrayList<String>();
		for (int i = 0; i < isSelected.size(); i++) {
			if (isSelected.get(i)) {
				tempList.add(selectPhotos.get(i));
			}
		}
		intent.putStringArrayListExtra("photos", tempList);
		startActivity(intent);
	}

	/**
	 * Pages over the path list; each page is inflated when the pager asks for it and removed when
	 * the pager discards it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<String> images, Context context) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the layout that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			// PhotoView takes single taps through its tap listener (after this screen's own
			// gesture detector has seen them), so the header and bottom bar are toggled from here.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View v, float x, float y) {
					isClick = true;
					// Runs the toggle directly with a null event; isClick was just set, so the
					// header and bottom bar flip.
					new MyGesture().onSingleTapConfirmed(null);
				}
			});
			String imgUrl = images.get(position);
			// For an empty path the page is added with no image loaded.
			if (!StringUtils.isEmpty(imgUrl)) {
				// Tries the thumbnail path from ImageUtils.getThumbnailPath first.
				imgUrl = ImageUtils.getThumbnailPath(imgUrl);
				File file = new File(imgUrl);
				// 缩略图不存在或为空时显示原图
				if (!file.exists() || file.length() <= 0) {
					imgUrl = images.get(position);
				}
				bitmapUtils.display(imageView, imgUrl, bmBitmapDisplayConfig);
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches because instantiateItem returns the inflated layout itself as the page key.
			return view.equals(object);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events that no child view consumed arrive here, and they reach the detector only
		// while isClick is set.
		if (isClick) {
			return mGestureDetector.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the pager and PhotoView handle it; normal dispatch
		// then continues unchanged.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private class MyGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isClick) {
				// isShown is false once head is GONE, so each call flips the header and bottom bar
				// together.
				if (findViewById(R.id.head).isShown()) {
					findViewById(R.id.head).setVisibility(View.GONE);
					findViewById(R.id.bottom_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.head).setVisibility(View.VISIBLE);
					findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
				}
				return super.onSingleTapConfirmed(e);
			}
			// Without isClick the tap is consumed and nothing changes.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Every tap the activity's detector completes clears the flag, so only a PhotoView tap
			// sets it again.
			isClick = false;
			return super.onSingleTapUp(e);
		}
	}
}
