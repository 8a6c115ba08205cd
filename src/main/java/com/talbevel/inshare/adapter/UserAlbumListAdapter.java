/*
 * Lays out albums up to three to a row, shows each cover with its title, and opens an album's
 * detail screen when a cover is tapped. The data map is keyed by row index and each value holds
 * that row's albums, so getCount is the number of rows and getView looks a row up by position.
 * Views are recycled through a holder kept in the row's tag, so each slot's visibility, image and
 * listener is set again on every bind. Taps go through intentAct, which starts the detail activity
 * with the album id.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AlbumInfoActivity;
import com.talbevel.inshare.http.response.Album;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAlbumListAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	/**
	 * Keys must run from 0 to size - 1 and each list must hold at least one album, because getView
	 * fetches rows by position and always reads index 0.
	 */
	private HashMap<Integer, ArrayList<Album>> data;
	private Context context;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	
	@SuppressWarnings("deprecation")
	public UserAlbumListAdapter(Context context, HashMap<Integer, ArrayList<Album>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole list of albums for that row, not a single album.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler hodler;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.album_listview_item, null);
			hodler.imageView_one = (ImageView) convertView.findViewById(R.id.imageView_one);
			hodler.imageView_two = (ImageView) convertView.findViewById(R.id.imageView_two);
			hodler.imageView_three = (ImageView) convertView.findViewById(R.id.imageView_three);
			hodler.title_one = (TextView) convertView.findViewById(R.id.title_one);
			hodler.title_two = (TextView) convertView.findViewById(R.id.title_two);
			hodler.title_three = (TextView) convertView.findViewById(R.id.title_three);
			hodler.count_layout_one = (RelativeLayout) convertView.findViewById(R.id.count_layout_one);
			hodler.count_layout_two = (RelativeLayout) convertView.findViewById(R.id.count_layout_two);
			hodler.count_layout_three = (RelativeLayout) convertView.findViewById(R.id.count_layout_three);
			hodler.layout_one = (RelativeLayout) convertView.findViewById(R.id.image_layout_one);
			hodler.layout_two = (RelativeLayout) convertView.findViewById(R.id.image_layout_two);
			hodler.layout_three = (RelativeLayout) convertView.findViewById(R.id.image_layout_three);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		
		ArrayList<Album> albums = data.get(position);
		/**
		 * 每行最多显示三个相册
		 */
			final Album album = albums.get(0);
			String imgUrl = album.getCover();
			// The first image only gets a click listener when it has a cover; the second and third
			// get one regardless. Without a cover it shows the default image and the recycled
			// view's load and listener are dropped.
			if(!StringUtils.isEmpty(imgUrl)){
				bitmapUtils.display(hodler.imageView_one, imgUrl,bmBitmapDisplayConfig);
				hodler.imageView_one.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The album is a final local captured by the listener, so a tap reads the id
					// of the album bound when the listener was set.
					int albumsid = album.getAlbumsid();
					intentAct(albumsid);
				}
			});
			}else{
				bitmapUtils.display(hodler.imageView_one, imgUrl,bmBitmapDisplayConfig);
				hodler.imageView_one.setOnClickListener(null);
			}
			hodler.title_one.setText(album.getTitle());
			// The count overlays are hidden for every slot that gets filled.
			hodler.count_layout_one.setVisibility(View.GONE);
			
			// With one album, for example, both later slots turn INVISIBLE, which keeps their
			// space so the first cover stays in its column, rather than GONE, which would drop
			// that space from the layout.
			if(albums.size()>1){
				// Reset to VISIBLE because a recycled row may have hidden this slot while showing
				// a shorter row.
				hodler.layout_two.setVisibility(View.VISIBLE);
				final Album album_1 = albums.get(1);
				String imgUrl_two = album_1.getCover();
				if(!StringUtils.isEmpty(imgUrl_two)){
					bitmapUtils.display(hodler.imageView_two, imgUrl_two,bmBitmapDisplayConfig);
				}else{// an empty cover shows the default image and stops the recycled view's load
					bitmapUtils.display(hodler.imageView_two, imgUrl_two,bmBitmapDisplayConfig);
				}
				// Set on every bind so that a recycled view's listener for a different album is
				// replaced.
				hodler.imageView_two.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int albumsid = album_1.getAlbumsid();
						intentAct(albumsid);
					}
				});
				
				hodler.title_two.setText(album_1.getTitle());
				hodler.count_layout_two.setVisibility(View.GONE);
			}else{
				hodler.layout_two.setVisibility(View.INVISIBLE);
			}
			
			if(albums.size()>2){
				hodler.layout_three.setVisibility(View.VISIBLE);
				final Album album_2 = albums.get(2);
				String imgUrl_three = album_2.getCover();
				if(!StringUtils.isEmpty(imgUrl_three)){
					bitmapUtils.display(hodler.imageView_three, imgUrl_three,bmBitmapDisplayConfig);
				}else{// an empty cover shows the default image and stops the recycled view's load
					bitmapUtils.display(hodler.imageView_three, imgUrl_three,bmBitmapDisplayConfig);
				}
				hodler.imageView_three.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int albumsid = album_2.getAlbumsid();
						intentAct(albumsid);
					}
				});
				
				hodler.title_three.setText(album_2.getTitle());
				hodler.count_layout_three.setVisibility(View.GONE);
			}else{
				hodler.layout_three.setVisibility(View.INVISIBLE);
			}

		return convertView;
	}
	/**
	 * Passes the id under the key albumsid; the context must be able to start activities directly,
	 * since no FLAG_ACTIVITY_NEW_TASK is added, which in practice means an Activity.
	 */
	protected void intentAct(int albumsid) {
		Intent intent = new Intent(context, AlbumInfoActivity.class);
		intent.putExtra("albumsid", albumsid);
        context.startActivity(intent);
	}

	/**
	 * Caches the twelve child views found at inflate time so rebinding skips findViewById;
	 * layout_one is looked up but never changed by getView.
	 */
	class Hodler {
		ImageView imageView_one;
		ImageView imageView_two;
		ImageView imageView_three;
		
		TextView title_one;
		TextView title_two;
		TextView title_three;
		
		RelativeLayout count_layout_one;
		RelativeLayout count_layout_two;
		RelativeLayout count_layout_three;
		
		RelativeLayout layout_one;
		RelativeLayout layout_two;
		RelativeLayout layout_three;
	}
}
