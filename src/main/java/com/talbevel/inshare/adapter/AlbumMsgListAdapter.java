/*
 * Renders an album's message feed as a chat-style list, where each row uses the left or right
 * layout depending on whether the sender is the logged-in user. getView inflates a layout only
 * when no recycled view is given, and caches its child views in a ViewHolder. It then resets every
 * section through initView and shows the one section that matches message_type, 0 to 4. The
 * setters store albumsid, isMembers and photosList, and the click listeners read these only at
 * click time. Photo taps look up the message's image id in photosList to pick the starting page of
 * ImagePagerActivity, and show a toast when the id is not there.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AlbumMembersActivity;
import com.talbevel.inshare.activitys.ImagePagerActivity;
import com.talbevel.inshare.activitys.PhotoInfoActivity;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.http.response.AlbumMsgResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.io.Serializable;
import java.util.List;

/**
 * 相册消息列表
 *
 */
public class AlbumMsgListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<AlbumMsgResponseData> data;
	/**
	 * Stays 0 when no user info is loaded, so getItemViewType then compares each sender id against
	 * 0.
	 */
	private int userid = 0;
	public BitmapUtils bitmapUtils;
	private int albumsid;// 相册id(群组成员页面需要)
	private boolean isMembers;// 我是否是群主或管理员
	/**
	 * Square placeholder style for photo thumbnails; avartaDisplayConfig below is the round style
	 * for avatars.
	 */
	BitmapDisplayConfig coverDisplayConfig;
	BitmapDisplayConfig avartaDisplayConfig;
	/**
	 * Must be set before any photo is tapped, because the click handlers iterate it. It is also
	 * cast to Serializable for the intent extra, so the list object must implement Serializable or
	 * the cast throws ClassCastException.
	 */
	private List<Photos> photosList;

	public AlbumMsgListAdapter(Context context, List<AlbumMsgResponseData> data) {// 初始化

		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		if (Constants.userinfo != null) {
			userid = Constants.userinfo.getUserid();
		}
		bitmapUtils = new BitmapUtils(this.context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4 for ARGB_8888, halving
		// bitmap memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		Bitmap.Config config = Bitmap.Config.RGB_565;
		coverDisplayConfig = new BitmapDisplayConfig();
		coverDisplayConfig.setShowOriginal(false);
		coverDisplayConfig.setRoundStyle(false);
		coverDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_photo));
		coverDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_photo));
		coverDisplayConfig.setBitmapConfig(config);

		avartaDisplayConfig = new BitmapDisplayConfig();
		avartaDisplayConfig.setShowOriginal(false);
		avartaDisplayConfig.setRoundStyle(true);
		avartaDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setBitmapConfig(config);
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	// 上层传过来的值
	public void setMembers(boolean isMembers) {
		this.isMembers = isMembers;
	}

	// 存储所有照片
	public void setPhotosList(List<Photos> photosList) {
		this.photosList = photosList;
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

	/**
	 * Own messages map to IMVT_TO_MSG (1) and everything else to IMVT_COM_MSG (0). ListView uses
	 * these values to index its recycle pools, so they must stay within 0 to getViewTypeCount()-1.
	 */
	public int getItemViewType(int position) {// 消息种类数量
		AlbumMsgResponseData entity = data.get(position);
		return entity.getUserid() == userid ? IMsgViewType.IMVT_TO_MSG : IMsgViewType.IMVT_COM_MSG;
	}

	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, 0 and 1 here.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final AlbumMsgResponseData entity = data.get(position);
		ViewHolder holder = null;
		// ListView only passes back a view from the same view-type pool, so a right-layout view is
		// reused only for the user's own messages. The findViewById lookups therefore run once per
		// inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			// 消息种类
			if (getItemViewType(position) == IMsgViewType.IMVT_COM_MSG) {
				convertView = mInflater.inflate(R.layout.album_msg_item_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.album_msg_item_right, null);
			}
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);// 普通时间
			holder.bg_layout = (RelativeLayout) convertView.findViewById(R.id.bg_layout);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);// 头像
			// 入群消息
			holder.typeText_tv = (TextView) convertView.findViewById(R.id.typeText_tv);// 文字

			// 创群和加相片消息
			holder.typeUpload1_layout = (RelativeLayout) convertView.findViewById(R.id.typeUpload1_layout);// 创建相册或添加照片
			holder.typeUpload1_tv = (TextView) convertView.findViewById(R.id.typeUpload1_tv);// 有共享说
			holder.typeUpload1_iv = (ImageView) convertView.findViewById(R.id.typeUpload1_iv);// 共享图片,可以点击放大
			// 评论
			holder.typeUpload2_layout = (RelativeLayout) convertView.findViewById(R.id.typeUpload2_layout);// 创建相册或添加照片
			holder.typeUpload2_tv = (TextView) convertView.findViewById(R.id.typeUpload2_tv);// 有共享说
			holder.typeUpload2_iv_one = (ImageView) convertView.findViewById(R.id.typeUpload2_iv_one);// 共享图片,可以点击放大
			holder.typeUpload2_iv_two = (ImageView) convertView.findViewById(R.id.typeUpload2_iv_two);// 共享图片,可以点击放大
			// 评论或回复
			holder.typeComment_layout = (RelativeLayout) convertView.findViewById(R.id.typeComment_layout);// 相片评论或回复消息
			holder.webView = (WebView) convertView.findViewById(R.id.webView);// 照片评论或回复的内容,可以点击相片或评论
			holder.send_commen_tv = (TextView) convertView.findViewById(R.id.send_commen_tv);// 加载全文
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views keep the visibility from their previous row, so every section is hidden
		// first and the switch shows just one.
		initView(holder);
		int msgType = entity.getMessage_type();
		// Strips the nickname markers but keeps the name. For example, "|nickname|Amy|/nickname|
		// joined" becomes "Amy joined". getContent() must not be null here.
		String tips = entity.getContent().replace("|nickname|", "").replace("|/nickname|", "");
		switch (msgType) {
		case 0:// 时间
			// A time separator hides the whole bubble, including the avatar.
			holder.bg_layout.setVisibility(View.GONE);
			holder.time_tv.setVisibility(View.VISIBLE);
			holder.time_tv.setText(tips);
			break;
		case 1:// 文字消息

			holder.typeText_tv.setVisibility(View.VISIBLE);

			
			holder.typeText_tv.setText(tips);
			// A listener is set or cleared on every bind, so a recycled TextView never keeps a
			// previous row's listener. albumsid and isMembers are read when clicked, not when
			// bound.
			if (entity.getApply_join() == 1) {// 申请加入的消息，可以点击进入成员页面
				holder.typeText_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, AlbumMembersActivity.class);
						intent.putExtra("albumsid", albumsid);
						intent.putExtra("isMember", isMembers);
						context.startActivity(intent);

					}
				});
			} else { // other notices open nothing, whatever the recycled row opened
				holder.typeText_tv.setOnClickListener(null);
			}
			break;
		case 2:// 增加相片

			holder.typeUpload1_layout.setVisibility(View.VISIBLE);

			holder.typeUpload1_tv.setText(tips);

			bitmapUtils.display(holder.typeUpload1_iv, entity.getImage(), coverDisplayConfig);

			// 进入大图
			holder.typeUpload1_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("data", (Serializable) photosList);
					boolean isExist = false;
					int imageid = entity.getImageid();
					for (int i = 0; i < photosList.size(); i++) {
						if (imageid == photosList.get(i).getImageid()) {
							intent.putExtra("image_index", i);
							intent.putExtra("isMembers", isMembers);
							context.startActivity(intent);
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						Toast.makeText(context, "该照片已被删除", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case 3:// 评论

			holder.typeUpload2_layout.setVisibility(View.VISIBLE);

			holder.typeUpload2_tv.setText(tips);

			// Comment rows carry two images with separate ids, image1id and image2id. Each is
			// looked up independently in photosList.
			bitmapUtils.display(holder.typeUpload2_iv_one, entity.getImage1(), coverDisplayConfig);

			bitmapUtils.display(holder.typeUpload2_iv_two, entity.getImage2(), coverDisplayConfig);

			// 进入大图
			holder.typeUpload2_iv_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("data", (Serializable) photosList);
					boolean isExist = false;
					int image_one = entity.getImage1id();
					for (int i = 0; i < photosList.size(); i++) {
						if (image_one == photosList.get(i).getImageid()) {
							intent.putExtra("image_index", i);
							intent.putExtra("isMembers", isMembers);
							context.startActivity(intent);
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						Toast.makeText(context, "该照片已被删除", Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.typeUpload2_iv_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("data", (Serializable) photosList);
					boolean isExist = false;
					int image_two = entity.getImage2id();
					for (int i = 0; i < photosList.size(); i++) {
						if (image_two == photosList.get(i).getImageid()) {
							intent.putExtra("image_index", i);
							intent.putExtra("isMembers", isMembers);
							context.startActivity(intent);
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						Toast.makeText(context, "该照片已被删除", Toast.LENGTH_SHORT).show();
					}
				}
			});

			break;
		case 4:// 评论或者回复
			holder.typeComment_layout.setVisibility(View.VISIBLE);

			// Captured as final so the click listener below can branch on the value it had at bind
			// time.
			final int message_type_v2 = entity.getMessage_type_v2();

			System.out.println(message_type_v2);

			// 是否显示加载全文
			if (message_type_v2 == 5) {
				holder.send_commen_tv.setVisibility(View.GONE);
			} else {
				holder.send_commen_tv.setVisibility(View.VISIBLE);
			}
			holder.webView.getSettings().setJavaScriptEnabled(false);

			holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// The stripped content string is passed to loadUrl, so it is treated as a URL to load,
			// not as inline HTML.
			holder.webView.loadUrl(tips);
			// 设置背景
			holder.webView.setBackgroundColor(0);
			holder.webView.getBackground().setAlpha(0);
			holder.webView.setClickable(false);
			holder.webView.setLongClickable(false);
			holder.webView.setFocusableInTouchMode(false);

			holder.typeComment_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(android.view.View arg0) {
					if (message_type_v2 == 5) {
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra("data", (Serializable) photosList);
						boolean isExist = false;
						int imageid = entity.getImageid();
						for (int i = 0; i < photosList.size(); i++) {
							if (imageid == photosList.get(i).getImageid()) {
								intent.putExtra("image_index", i);
								intent.putExtra("isMembers", isMembers);
								context.startActivity(intent);
								isExist = true;
								break;
							}
						}
						if (!isExist) {
							Toast.makeText(context, "该照片已被删除", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent();
						// This branch takes albumsid from the message entity, not from the
						// adapter's albumsid field.
						intent.setClass(context, PhotoInfoActivity.class);
						intent.putExtra("albumsid", entity.getAlbumsid());
						intent.putExtra("imageid", entity.getImageid());
						context.startActivity(intent);
					}
				};
			});
			break;
		default:
			break;
		}

		// Every row except a time separator shows the sender's avatar in the round style. Any
		// exception thrown by display is caught so that it cannot abort the row's rendering.
		if (msgType != 0) {
			try {
				// 设置头像
				bitmapUtils.display(holder.avatarIv, entity.getAvatar(), avartaDisplayConfig);
			} catch (Exception e) {
				e.equals(e);
			}
		}

		return convertView;
	}

	/**
	 * Leaves only bg_layout visible as the common state, and getView's switch then reveals one
	 * section.
	 */
	private void initView(ViewHolder holder) {
		holder.time_tv.setVisibility(View.GONE);
		holder.bg_layout.setVisibility(View.VISIBLE);
		holder.typeText_tv.setVisibility(View.GONE);
		holder.typeUpload1_layout.setVisibility(View.GONE);
		holder.typeUpload2_layout.setVisibility(View.GONE);
		holder.typeComment_layout.setVisibility(View.GONE);
	}

	/**
	 * The ints are the ListView view-type ids returned by getItemViewType: 0 selects the left
	 * layout and 1 the right layout.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	};

	/**
	 * Caches one row's child views in the convertView's tag, so rebinding skips findViewById. The
	 * fields cover every section of both layouts.
	 */
	static class ViewHolder {
		public TextView time_tv;
		public RelativeLayout bg_layout;
		public ImageView avatarIv;// 头像
		public TextView typeText_tv;// 文字类
		// 创建相册和上传照片
		public RelativeLayout typeUpload1_layout;
		public TextView typeUpload1_tv;
		public ImageView typeUpload1_iv;
		// 评论消息
		public RelativeLayout typeUpload2_layout;
		public TextView typeUpload2_tv;
		public ImageView typeUpload2_iv_one;
		public ImageView typeUpload2_iv_two;
		// 照片评论或回复
		public RelativeLayout typeComment_layout;
		public WebView webView;
		public TextView send_commen_tv;
	}

}
