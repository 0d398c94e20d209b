/*
 * Shows one row per User, with its name, and passes taps to the owning screen's Handler through
 * send. The adapter keeps the caller's list, so the owner can remove a deleted user from that list
 * and call notifyDataSetChanged to refresh the rows.
 */
package com.renvarex.platform.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.ResourceUtils;

import java.util.List;

/**
 * The drop-down list of local accounts: a row tap sends what 0, its delete control what 2,
 * with the User under "lvUserData" and the position in arg1.
 */
public class ListViewUsersAdapter extends BaseAdapter {
	private final Context context;
	private final List<User> users;
	private final int itemViewResource;
	private final Handler handler;

	public ListViewUsersAdapter(Context context, List<User> users, int itemViewResource, Handler handler) {
		this.context = context;
		this.users = users;
		this.itemViewResource = itemViewResource;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. Inflating with attachToRoot false applies the
		// parent's layout params without adding the row to the parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemViewResource, parent, false);
		}
		// Ids are looked up by name, so the row layout must define swi_adapter_item_textview and
		// swi_adaper_item_delete spelled exactly so; an unknown name gives id 0.
		TextView name = (TextView) convertView.findViewById(ResourceUtils.getId(context, "swi_adapter_item_textview"));
		name.setText(users.get(position).getUserName());
		// Listeners are set again on every bind because a recycled row still holds another
		// position's listeners. The final position is captured per bind.
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(0, position);
			}
		});
		convertView.findViewById(ResourceUtils.getId(context, "swi_adaper_item_delete"))
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2, position);
			}
		});
		return convertView;
	}

	private void send(int what, int position) {
		// obtainMessage takes a pooled Message with position in arg1 and arg2 left 0.
		Message msg = handler.obtainMessage(what, position, 0);
		Bundle data = new Bundle();
		// The User is put as Serializable, which is why User and its Result implement it.
		data.putSerializable("lvUserData", users.get(position));
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
