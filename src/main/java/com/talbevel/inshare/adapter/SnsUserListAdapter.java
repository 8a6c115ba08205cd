/*
 * Expandable list of social-network friends in two fixed groups, whose lists the caller passes in
 * and the adapter keeps by reference. Every per-group method goes through users(), so group 0
 * reads inshareUsers and any other position reads otherUsers. Child rows are recycled through a
 * Holder, and one BitmapUtils with a shared rounded display config loads every avatar.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.SnsUser;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 微博好友列表adapter: two groups, always both present (the screen expands them unconditionally):
 * group 0 the friends already using InShare, group 1 the others, who can be invited.
 */
public class SnsUserListAdapter extends BaseExpandableListAdapter {

	/**
	 * Indexed by group position, so the order must match users(): index 0 titles inshareUsers.
	 */
	private static final String[] GROUP_TITLES = { "已加入影享的好友", "邀请好友加入影享" };

	private LayoutInflater inflater;
	private List<SnsUser> inshareUsers;
	private List<SnsUser> otherUsers;
	private BitmapUtils bitmapUtils;// 网络图片缓存工具类
	private BitmapDisplayConfig bmBitmapDisplayConfig;

	/**
	 * Both lists must be non-null; an empty one still shows its group, with no children and 0 in
	 * the title.
	 */
	public SnsUserListAdapter(Context context, List<SnsUser> inshareUsers, List<SnsUser> otherUsers) {
		inflater = LayoutInflater.from(context);
		this.inshareUsers = inshareUsers;
		this.otherUsers = otherUsers;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		// The same placeholder serves for loading and failure, matching the BitmapUtils defaults
		// set above.
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setShowOriginal(false);
		// Avatars are drawn rounded, with the radius from Constants.ROUND_RADIUS.
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	private List<SnsUser> users(int groupPosition) {
		return groupPosition == 0 ? inshareUsers : otherUsers;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return users(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's list itself, not its title.
		return users(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return users(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false: they shift whenever a
		// list changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sns_select_friends, parent, false);
		}
		TextView titleTv = (TextView) convertView.findViewById(R.id.addfriend_list_title_tv);
		// Title plus child count in full-width brackets; the first group with 3 friends reads
		// 已加入影享的好友（3）.
		titleTv.setText(GROUP_TITLES[groupPosition] + "（" + getChildrenCount(groupPosition) + "）");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The Holder caches the two child views, so a recycled row skips findViewById.
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.snsuser_select_item, parent, false);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.nickname_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SnsUser user = users(groupPosition).get(childPosition);
		holder.name.setText(user.getScreen_name());
		// Runs on every bind, recycled rows included, with the current user's avatar address.
		bitmapUtils.display(holder.avatar, user.getProfile_image_url(), bmBitmapDisplayConfig);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable so that child clicks reach the list's click listener.
		return true;
	}

	private static class Holder {
		ImageView avatar;
		TextView name;
	}
}
