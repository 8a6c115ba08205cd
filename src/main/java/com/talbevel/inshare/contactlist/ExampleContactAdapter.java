package com.talbevel.inshare.contactlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talbevel.inshare.R;

import java.util.List;

/**
 * The friend and contact list adapter: rows show the item's nickname instead of its index letter.
 */
public class ExampleContactAdapter extends ContactListAdapter {

	public ExampleContactAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
	}

	@Override
	public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
		// The row layout must hold infoRowContainer with nickNameView inside it. Only the nickname
		// is set here.
		View infoRowContainer = parentView.findViewById(R.id.infoRowContainer);
		TextView nickNameView = (TextView) infoRowContainer.findViewById(R.id.nickNameView);
		// The cast assumes every item given to this adapter is an ExampleContactItem.
		nickNameView.setText(((ExampleContactItem) item).getNickName());
	}
}
