/*
 * Lays out discovery albums as rows of up to three tiles. Each row is one album list from a map
 * keyed by row position. The first album fills the first tile, and the second and third tiles
 * appear only when the list holds that many albums. getView recycles rows through a holder tag and
 * loads covers through one shared loader and display config. It also wires tile clicks to
 * intentAct, which opens the album detail screen with the album id.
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

public class DiscoveryAlbumListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Kept for intentAct, which starts the detail activity from this context.
	 */
	private Context context;
	/**
	 * Keys must run from 0 to size minus one, because getCount returns the map size and getView
	 * looks rows up by position.
	 */
	HashMap<Integer, ArrayList<Album>> data;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public DiscoveryAlbumListAdapter(Context context,
			HashMap<Integer, ArrayList<Album>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 默认是ARGB_8888，这里指定为RGB_565。减少内存开销。
		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false); // 调整大小
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// The lookup uses an Integer key, so this returns the row's whole album list, or null if
		// no key equals the position.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when rows before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler holder = null;
		// Tile views are looked up once per inflated row and then reached through the holder tag
		// on reuse.
		if (convertView == null) {
			holder = new Hodler();
			convertView = inflater.inflate(R.layout.album_listview_item, null);
			holder.imageView_one = (ImageView) convertView
					.findViewById(R.id.imageView_one);
			holder.imageView_two = (ImageView) convertView
					.findViewById(R.id.imageView_two);
			holder.imageView_three = (ImageView) convertView
					.findViewById(R.id.imageView_three);
			holder.title_one = (TextView) convertView
					.findViewById(R.id.title_one);
			holder.title_two = (TextView) convertView
					.findViewById(R.id.title_two);
			holder.title_three = (TextView) convertView
					.findViewById(R.id.title_three);
			holder.viewCount_one = (TextView) convertView
					.findViewById(R.id.view_count_one);
			holder.viewCount_two = (TextView) convertView
					.findViewById(R.id.view_count_two);
			holder.viewCount_three = (TextView) convertView
					.findViewById(R.id.view_count_three);
			holder.collectionsCount_one = (TextView) convertView
					.findViewById(R.id.collections_count_one);
			holder.collectionsCount_two = (TextView) convertView
					.findViewById(R.id.collections_count_two);
			holder.collectionsCount_three = (TextView) convertView
					.findViewById(R.id.collections_count_three);
			holder.layout_one = (RelativeLayout) convertView.findViewById(R.id.image_layout_one);
			holder.layout_two = (RelativeLayout) convertView.findViewById(R.id.image_layout_two);
			holder.layout_three = (RelativeLayout) convertView.findViewById(R.id.image_layout_three);
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}

		// For example, a row whose list holds two albums fills tiles one and two and hides tile
		// three.
		ArrayList<Album> albums = data.get(position);
		// get(0) throws on an empty list, so every row list needs at least one album.
		final Album album = albums.get(0);
		String imgUrl = album.getCover();
		// With an empty cover URL the default image is shown and no click listener is attached;
		// the recycled view's old image, load and listener are dropped.
		if (!StringUtils.isEmpty(imgUrl)) {
			bitmapUtils.display(holder.imageView_one, imgUrl,
					bmBitmapDisplayConfig);
			// The listener captures this album, so a recycled tile opens the album it now shows.
			holder.imageView_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int albumsid = album.getAlbumsid();
					intentAct(albumsid);
				}

			});
		} else {
			bitmapUtils.display(holder.imageView_one, imgUrl,
					bmBitmapDisplayConfig);
			holder.imageView_one.setOnClickListener(null);
		}
		holder.title_one.setText(album.getTitle());
		// String concatenation turns the count into text for setText.
		holder.viewCount_one.setText(album.getViews() + "");
		holder.collectionsCount_one.setText(album.getCollections() + "");
		if (albums.size() > 1) {
			// The tile is set back to VISIBLE because a recycled row may have hidden it for a
			// shorter list.
			holder.layout_two.setVisibility(RelativeLayout.VISIBLE);
			final Album album1 = albums.get(1);
			String imgUrl_two = album1.getCover();
			if (!StringUtils.isEmpty(imgUrl_two)) {
				bitmapUtils.display(holder.imageView_two, imgUrl_two,
						bmBitmapDisplayConfig);
			} else { // an empty cover shows the default image and stops the recycled view's load
				bitmapUtils.display(holder.imageView_two, imgUrl_two,
						bmBitmapDisplayConfig);
			}
			// Unlike the first tile, this tile gets its listener whatever its cover URL is.
			holder.imageView_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int albumsid = album1.getAlbumsid();
					intentAct(albumsid);
				}

			});
			holder.title_two.setText(album1.getTitle());
			holder.viewCount_two.setText(album1.getViews() + "");
			holder.collectionsCount_two.setText(album1.getCollections() + "");
		}else{
			// INVISIBLE rather than GONE keeps the empty tile's space, so the other tiles do not
			// move.
			holder.layout_two.setVisibility(RelativeLayout.INVISIBLE);
		}
		if (albums.size() > 2) {
			// Restored for the same reason as the second tile: a recycled row may have hidden it.
			holder.layout_three.setVisibility(RelativeLayout.VISIBLE);
			final Album album2 = albums.get(2);
			String imgUrl_three = album2.getCover();
			if (!StringUtils.isEmpty(imgUrl_three)) {
				bitmapUtils.display(holder.imageView_three, imgUrl_three,
						bmBitmapDisplayConfig);
			} else { // an empty cover shows the default image and stops the recycled view's load
				bitmapUtils.display(holder.imageView_three, imgUrl_three,
						bmBitmapDisplayConfig);
			}
			holder.imageView_three.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int albumsid = album2.getAlbumsid();
					intentAct(albumsid);
				}

			});
			holder.title_three.setText(album2.getTitle());
			holder.viewCount_three.setText(album2.getViews() + "");
			holder.collectionsCount_three.setText(album2.getCollections() + "");
		}else{
			// Hidden with INVISIBLE, so a row with one or two albums keeps three equal slots.
			holder.layout_three.setVisibility(RelativeLayout.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches one row's three tiles, each with an image, a title, a view count, a collection count
	 * and the tile's layout.
	 */
	class Hodler {
		ImageView imageView_one;
		ImageView imageView_two;
		ImageView imageView_three;
		TextView title_one;
		TextView title_two;
		TextView title_three;
		TextView viewCount_one;
		TextView viewCount_two;
		TextView viewCount_three;
		TextView collectionsCount_one;
		TextView collectionsCount_two;
		TextView collectionsCount_three;
		RelativeLayout layout_one;
		RelativeLayout layout_two;
		RelativeLayout layout_three;
	}

	/**
	 * Puts the id under the "albumsid" extra and starts AlbumInfoActivity from the context given
	 * to the constructor.
	 */
	protected void intentAct(int albumsid) {
		Intent intent = new Intent(context,AlbumInfoActivity.class);
		intent.putExtra("albumsid", albumsid);
		context.startActivity(intent);
	}
}
