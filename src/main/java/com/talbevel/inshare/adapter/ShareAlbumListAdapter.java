/*
 * Binds a list of albums to rows that show a cover, a title and a selection overlay. The
 * constructor stores the list, marks each position unselected, and sets up image loading with one
 * shared display config. getView reuses rows through a holder kept in the tag, loads each cover,
 * and shows the overlay from the selection map, so callers change selection by editing the map
 * from getIsSelected and then refreshing the adapter.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.response.Album;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ShareAlbumListAdapter extends AbsImageBaseAdapter {
	private LayoutInflater inflater = null;
	private List<Album> data;
	private Context context;
	/**
	 * Maps row position to its selected state; callers toggle entries here, and getView reads it
	 * on every bind.
	 */
	public HashMap<Integer, Boolean> isSelected;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public ShareAlbumListAdapter(Context context, List<Album> data) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
		// Must run after data is assigned, since initSelectMap loops up to getCount, which reads
		// data.size().
		initSelectMap();

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 200 x 200 cover takes 80,000 bytes
		// rather than 160,000.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	// 初始化isSelected的数据
	public void initSelectMap() {
		// Sets every position from 0 to getCount() - 1 to false, so calling it again clears any
		// selection.
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are looked up once and kept in the holder tag.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.share_album_list_item, null);
			hodler.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			hodler.albumTitle = (TextView) convertView.findViewById(R.id.album_title_tv);
			hodler.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.selected_layout);
			convertView.setTag(hodler);

		} else {
			hodler = (Hodler) convertView.getTag();
		}
		
		Album album = data.get(position);
		
		hodler.albumTitle.setText(album.getTitle());
		String imgUrl = album.getCover();
		if(!StringUtils.isEmpty(imgUrl)){
			// Swaps the thumbnail suffix for the full-size one, so a cover ending in a_thumb.jpg
			// loads as a_origin.jpg; every occurrence in the string is replaced.
			imgUrl = imgUrl.replace("_thumb", "_origin");
			bitmapUtils.display(hodler.albumCover, imgUrl,bmBitmapDisplayConfig);
		}else{// an empty cover shows the default image and stops the recycled view's load
			bitmapUtils.display(hodler.albumCover, imgUrl,bmBitmapDisplayConfig);
		}
		
		// Both branches set visibility because a recycled row may still carry the previous row's
		// overlay.
		if (getIsSelected().get(position)) {
			hodler.selectedLayout.setVisibility(View.VISIBLE);
		} else {
			hodler.selectedLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Hodler {
		ImageView albumCover;
		TextView albumTitle;
		RelativeLayout selectedLayout;
	}
}
