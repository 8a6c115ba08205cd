/*
 * Shows a list of strings as single-text rows, reusing inflated rows by keeping each row's
 * TextView as the view tag.
 */
package com.talbevel.inshare.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbevel.inshare.R;

import java.util.List;

public class DataAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public DataAdapter(LayoutInflater inflater, List<String> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		// A row is inflated only when none is recycled. Its TextView becomes the tag, so later
		// binds skip the lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.option_list_item,
					null);
			textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		// Text is set on every bind so that a reused row does not keep the previous string.
		textView.setText(list.get(position));
		return convertView;
	}

}
