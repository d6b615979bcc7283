/*
 * Stand-in for the store SDK's saved-user list (the SDK is not rebuilt): one row a saved user,
 * carrying its UserData as the tag mzw_login_list_type; a click on a row goes to the callback.
 */
package com.jaldara.sdk.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldara.libs.accounts.UserData;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.sdk.utils.ResourceUtils;
import com.jaldara.sdk.widget.ItemClickCallBack;

import java.util.List;

public class LoginUserHistoryAdapter extends BaseAdapter {

	private final Context context;
	private final ItemClickCallBack callBack;
	private final List<UserData> users;

	public LoginUserHistoryAdapter(Context context, ItemClickCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		this.users = MzwAccountManager.getInstance().getHistory(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(ResourceUtils.getLayoutID(context, "mzw_sdk_login_list_item"), parent, false);
		UserData user = users.get(position);
		((TextView) row.findViewById(ResourceUtils.getID(context, "mzw_login_list_username"))).setText(user.getUserName());
		row.setTag(ResourceUtils.getID(context, "mzw_login_list_type"), user);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onItemClickCallBack(v);
			}
		});
		return row;
	}
}
