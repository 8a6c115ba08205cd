/*
 * Lays out a photo picker as a list that mixes day header rows with rows showing up to three
 * thumbnails, built from a map of row index to string list. A header row toggles selection of all
 * that day's photos, which it finds in the table set by setAlbumsDate, while tapping a thumbnail
 * toggles one photo. Both paths keep isSelected (keyed by path), the selectPhotos list and the
 * preview label's count in step. setAlbumDays, setAlbumsDate and setPreviewTv must run before rows
 * are shown or clicked, since getView and its listeners read what they set.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SelectPhotosListAdapter extends AbsImageBaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Maps row index to row contents. A header row's first entry is the day key; an image row
	 * holds photo paths, of which the first three are drawn.
	 */
	HashMap<Integer, ArrayList<String>> data;
	public ArrayList<String> photos,selectPhotos;
	/**
	 * isSelected maps every path from photos to its checked state and is unboxed in getView, so
	 * each shown path must be a key. isDaySelectedAll maps each day key to whether its select-all
	 * toggle is on.
	 */
	public HashMap<String,Boolean> isSelected,isDaySelectedAll;
	private ArrayList<String> albumDays;
	private Hashtable<String, ArrayList<String>> albumsDate;
	public boolean editFlag;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	private TextView previewTv;
	
	public void setPreviewTv(TextView previewTv) {
		this.previewTv = previewTv;
	}
	public void setAlbumsDate(
			Hashtable<String, ArrayList<String>> albumsDate) {
		this.albumsDate = albumsDate;
	}

	/**
	 * Replaces isDaySelectedAll with a fresh map that marks every given day as not fully selected,
	 * so any earlier select-all state is dropped.
	 */
	public void setAlbumDays(ArrayList<String> albumDays){
		this.albumDays = albumDays;
		isDaySelectedAll = new HashMap<String, Boolean>();
		for(int i=0;i<albumDays.size();i++){
			isDaySelectedAll.put(albumDays.get(i), false);
		}
	}
	public void setSelectPhotos(ArrayList<String> selectPhotos) {
		this.selectPhotos = selectPhotos;
	}

	public void setIsSelected(HashMap<String, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	public SelectPhotosListAdapter(Context context,HashMap<Integer, ArrayList<String>> data,ArrayList<String> photos) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.photos = photos;
		isSelected = new HashMap<String, Boolean>();
		for(int i=0;i<photos.size();i++){
			isSelected.put(photos.get(i),false);
		}
		// Starts empty to match the all-false isSelected map. setSelectPhotos and setIsSelected
		// replace the two separately, so a caller swapping one has to keep the other consistent.
		selectPhotos = new ArrayList<String>();
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig.setNeedThumbnail(true);
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(200, 200));
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int pos) {
		// For example, a row whose first entry is "a.jpg" is IMAGE_XML (1), while a day key
		// without a dot is TEXT_XML (0), so day keys must not contain a dot.
		ArrayList<String> temp = data.get(pos);
		// rows whose first entry is a file path are image rows, otherwise day headers
		if(temp.get(0).contains(".")){
			return PhotoViewType.IMAGE_XML;
		}
		return PhotoViewType.TEXT_XML;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list view hand back only a convertView built from the same layout, so
		// the holder fields read below are the ones this row type filled.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler holder = null;
		if (convertView == null) {
			holder = new Hodler();
			if(getItemViewType(position)==PhotoViewType.TEXT_XML){
				convertView = inflater.inflate(
						R.layout.select_photos_time_item, null);
				holder.day_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.sellect_all_tv = (TextView)convertView.findViewById(R.id.select_all_tv);
			}else{
				convertView = inflater.inflate(
						R.layout.select_photos_images_item, null);
				holder.imageView_one = (ImageView) convertView
						.findViewById(R.id.imageView_one);
				holder.imageView_two = (ImageView) convertView
						.findViewById(R.id.imageView_two);
				holder.imageView_three = (ImageView) convertView
						.findViewById(R.id.imageView_three);
				holder.select_layout_one = (LinearLayout)convertView.findViewById(R.id.select_layout_one);
				holder.select_layout_two = (LinearLayout)convertView.findViewById(R.id.select_layout_two);
				holder.select_layout_three = (LinearLayout)convertView.findViewById(R.id.select_layout_three);
				
				holder.select_iv_one = (ImageView)convertView.findViewById(R.id.select_iv_one);
				holder.select_iv_two = (ImageView)convertView.findViewById(R.id.select_iv_two);
				holder.select_iv_three = (ImageView)convertView.findViewById(R.id.select_iv_three);
				// The holder is also tagged on each thumbnail, so click handlers can get it from
				// the clicked view and update overlays directly without a full refresh.
				holder.imageView_one.setTag(holder);
				holder.imageView_two.setTag(holder);
				holder.imageView_three.setTag(holder);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (Hodler) (convertView.getTag());
		}

		ArrayList<String> tempList = data.get(position);
		if (getItemViewType(position) == PhotoViewType.TEXT_XML ) {
			final String theDay = tempList.get(0);
			holder.day_tv.setText(theDay);
			// The label text doubles as the toggle state: the click handler compares it with
			// "选择全部" (select all) to decide which way to go, so both places must use the same
			// strings.
			if(isDaySelectedAll.get(theDay)){
				holder.sellect_all_tv.setText("取消选择");
			}else{
				holder.sellect_all_tv.setText("选择全部");
			}
			holder.sellect_all_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> photosTemp = albumsDate.get(theDay);
					if(((TextView)v).getText().toString().equals("选择全部")){
						((TextView)v).setText("取消选择");
						// Selecting all marks each of the day's paths and appends only those not
						// already chosen, so photos picked one by one earlier are not listed twice
						// in selectPhotos.
						for(int j=0;j<photosTemp.size();j++){
							isSelected.put(photosTemp.get(j), true);
							isDaySelectedAll.put(theDay, true);
							if(!selectPhotos.contains(photosTemp.get(j))){
								selectPhotos.add(photosTemp.get(j));
							}
						}
					}else{
						((TextView)v).setText("选择全部");
						for(int j=0;j<photosTemp.size();j++){
							isSelected.put(photosTemp.get(j), false);
							isDaySelectedAll.put(theDay, false);
							selectPhotos.remove(photosTemp.get(j));
						}
					}
					// A full refresh is needed here because the day's photos may sit in several
					// image rows, whereas a single tap updates only the clicked cell. The preview
					// label then shows the new count, for example "预览（3）" after three photos are
					// chosen.
					notifyDataSetChanged();
					previewTv.setText("预览（"+selectPhotos.size()+"）");
				}
			});
		} else {
			
			final String imgUrl_one = tempList.get(0);
			if(!StringUtils.isEmpty(imgUrl_one)){
				// Uses the original path when the thumbnail file is missing or has zero length.
				String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl_one);
				File f = new File(thumbnailPath);
				if(!f.exists() || ( f.exists() && f.length()<=0 )){
					thumbnailPath = imgUrl_one;
				}
				bitmapUtils.display(holder.imageView_one, thumbnailPath,bmBitmapDisplayConfig);
				
				// Overlay visibility is set on every bind because the recycled row may still show
				// the previous row's selection.
				if (isSelected.get(imgUrl_one)) {
					holder.select_layout_one.setVisibility(View.VISIBLE);
					holder.select_iv_one.setVisibility(View.VISIBLE);
				} else {
					holder.select_layout_one.setVisibility(View.GONE);
					holder.select_iv_one.setVisibility(View.GONE);
				}
				
				holder.imageView_one.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Gets the holder from the clicked view's tag, then toggles this path in
						// isSelected and selectPhotos, updating only this cell's overlays and the
						// preview count.
						Hodler holder = (Hodler)v.getTag();
						if (isSelected.get(imgUrl_one)) {
							isSelected.put(imgUrl_one, false);
							holder.select_layout_one.setVisibility(View.GONE);
							holder.select_iv_one.setVisibility(View.GONE);
							selectPhotos.remove(imgUrl_one);
						} else {
							isSelected.put(imgUrl_one, true);
							holder.select_layout_one.setVisibility(View.VISIBLE);
							holder.select_iv_one.setVisibility(View.VISIBLE);
							selectPhotos.add(imgUrl_one);
						}
						previewTv.setText("预览（"+selectPhotos.size()+"）");
					}
				});
			}
			
			
			if (tempList.size() > 1) {
				holder.imageView_two.setVisibility(View.VISIBLE);
				final String imgUrl_two = tempList.get(1);
				if(!StringUtils.isEmpty(imgUrl_two)){
					String thumbnailPathImgtwo = ImageUtils.getThumbnailPath(imgUrl_two);
					File fImgTwo = new File(thumbnailPathImgtwo);
					if(!fImgTwo.exists() || ( fImgTwo.exists() && fImgTwo.length()<=0 )){
						thumbnailPathImgtwo = imgUrl_two;
					}
					bitmapUtils.display(holder.imageView_two, thumbnailPathImgtwo,bmBitmapDisplayConfig);
					
					if (isSelected.get(imgUrl_two)) {
						holder.select_layout_two.setVisibility(View.VISIBLE);
						holder.select_iv_two.setVisibility(View.VISIBLE);
					} else {
						holder.select_layout_two.setVisibility(View.GONE);
						holder.select_iv_two.setVisibility(View.GONE);
					}
					
					holder.imageView_two.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Hodler holder = (Hodler)v.getTag();
							if (isSelected.get(imgUrl_two)) {
								isSelected.put(imgUrl_two, false);
								holder.select_layout_two.setVisibility(View.GONE);
								holder.select_iv_two.setVisibility(View.GONE);
								selectPhotos.remove(imgUrl_two);
							} else {
								isSelected.put(imgUrl_two, true);
								holder.select_layout_two.setVisibility(View.VISIBLE);
								holder.select_iv_two.setVisibility(View.VISIBLE);
								selectPhotos.add(imgUrl_two);
							}
							previewTv.setText("预览（"+selectPhotos.size()+"）");
						}
					});
				}
			} else {
				// With fewer than two paths, the second cell is INVISIBLE rather than GONE, so it
				// keeps its width and the first thumbnail stays in place. Its overlays are hidden
				// so a recycled row's selection marks don't linger.
				holder.imageView_two.setVisibility(View.INVISIBLE);
				holder.select_layout_two.setVisibility(View.GONE);
				holder.select_iv_two.setVisibility(View.GONE);
			}
			
			if (tempList.size() > 2) {
				holder.imageView_three.setVisibility(View.VISIBLE);
				final String imgUrl_three = tempList.get(2);
				if(!StringUtils.isEmpty(imgUrl_three)){
					String thumbnailPathimgThree = ImageUtils.getThumbnailPath(imgUrl_three);
					File flImgThree = new File(thumbnailPathimgThree);
					if(!flImgThree.exists() || ( flImgThree.exists() && flImgThree.length()<=0 )){
						thumbnailPathimgThree = imgUrl_three;
					}
					bitmapUtils.display(holder.imageView_three, thumbnailPathimgThree,bmBitmapDisplayConfig);
					if (isSelected.get(imgUrl_three)) {
						holder.select_layout_three.setVisibility(View.VISIBLE);
						holder.select_iv_three.setVisibility(View.VISIBLE);
					} else {
						holder.select_layout_three.setVisibility(View.GONE);
						holder.select_iv_three.setVisibility(View.GONE);
					}
					holder.imageView_three.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Hodler holder = (Hodler)v.getTag();
							if (isSelected.get(imgUrl_three)) {
								isSelected.put(imgUrl_three, false);
								holder.select_layout_three.setVisibility(View.GONE);
								holder.select_iv_three.setVisibility(View.GONE);
								selectPhotos.remove(imgUrl_three);
							} else {
								isSelected.put(imgUrl_three, true);
								holder.select_layout_three.setVisibility(View.VISIBLE);
								holder.select_iv_three.setVisibility(View.VISIBLE);
								selectPhotos.add(imgUrl_three);
							}
							previewTv.setText("预览（"+selectPhotos.size()+"）");
						}
					});
				}
				
			}else{
				// Hidden in the same way as the second cell when the row has fewer than three
				// paths.
				holder.imageView_three.setVisibility(View.INVISIBLE);
				holder.select_layout_three.setVisibility(View.GONE);
				holder.select_iv_three.setVisibility(View.GONE);
			}
			
			
		}
		return convertView;
	}

	/**
	 * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount()
	 * minus one, here 0 and 1.
	 */
	public interface PhotoViewType {
		int TEXT_XML = 0;
		int IMAGE_XML = 1;
	}

	class Hodler {
		TextView day_tv, sellect_all_tv;
		ImageView imageView_one, imageView_two, imageView_three;
		LinearLayout select_layout_one,select_layout_two,select_layout_three;
		ImageView select_iv_one,select_iv_two,select_iv_three;
	}

}
