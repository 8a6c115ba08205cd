/*
 * Shows a grid of image paths as small thumbnails and marks chosen cells with an overlay.
 * Selection lives in a position-to-boolean map that the constructor fills with false for each
 * index, and callers may read or replace it through the getter and setter. getView only reflects
 * that map and never changes it. Images load through the inherited bitmapUtils with a config
 * capped at 200 by 200 pixels.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectPhotosGridAdapter extends AbsImageBaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<String> data;
	/**
	 * Keyed by grid position. getView unboxes the value for every shown position, so each index
	 * below getCount needs an entry.
	 */
	public HashMap<Integer, Boolean> isSelected;
	public boolean editFlag;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public SelectPhotosGridAdapter(Context context, ArrayList<String> data) {
		super(context);
		
		inflater = LayoutInflater.from(context);
		this.data = data;
		isSelected = new HashMap<Integer, Boolean>();
		for(int i=0;i<getCount();i++){
			isSelected.put(i, false);
		}
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig.setNeedThumbnail(true);
		// Capping decoded size at 200 by 200 in RGB_565 keeps each cell's bitmap to at most
		// 200*200*2 = 80,000 bytes.
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(200, 200));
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler holder = null;
		if (convertView == null) {
			holder = new Hodler();
			convertView = inflater.inflate(
					R.layout.select_photos_grid_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.selectImage = (ImageView)convertView.findViewById(R.id.select_iv);
			holder.selecteLayout = (LinearLayout)convertView.findViewById(R.id.select_layout);
			convertView.setTag(holder);
		} else {
			holder = (Hodler) (convertView.getTag());
		}

		String imgUrl = data.get(position);
		if(!StringUtils.isEmpty(imgUrl)){
			// Prefers a prebuilt thumbnail file and falls back to the original path when that file
			// is missing or empty, so a zero-length thumbnail is never passed to the loader.
			String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl);
			File f = new File(thumbnailPath);
			if(!f.exists() || ( f.exists() && f.length()<=0 )){
				thumbnailPath = imgUrl;
			}
			bitmapUtils.display(holder.imageView, thumbnailPath,bmBitmapDisplayConfig);
		}
		
		// Both the check icon and the overlay layout are set in each branch because a recycled
		// cell may still show the previous position's state.
		if (getIsSelected().get(position)) {
			holder.selectImage.setVisibility(View.VISIBLE);
			holder.selecteLayout.setVisibility(View.VISIBLE);
		} else {
			holder.selectImage.setVisibility(View.GONE);
			holder.selecteLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class Hodler {
		LinearLayout selecteLayout;
		ImageView imageView,selectImage;
	}
}
