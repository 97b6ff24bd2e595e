/*
 * Feeds the login screen's saved-account list by reading ParamUtil.getUserModelList on every call,
 * so the adapter keeps no list of its own. Each row shows a username and a delete button. A delete
 * removes the entry, hands the list back to ParamUtil and tells LoginActivity. It then redraws the
 * list and hides it once it is empty.
 */
package com.valtavo.msdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.List;

/**
 * 登录页已保存账号列表
 */
public class UserAdapter extends BaseAdapter {

	private LoginActivity mActivity;

	public UserAdapter(LoginActivity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return ParamUtil.getUserModelList().size();
	}

	@Override
	public Object getItem(int position) {
		return ParamUtil.getUserModelList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(SOCommonUtil.getRes4Lay(mActivity, "xp_item_user"), parent, false);
		}
		// Read again from the shared list at this position, so the row matches what getCount
		// reported.
		final UserModel model = ParamUtil.getUserModelList().get(position);
		TextView tvName = convertView.findViewById(SOCommonUtil.getRes4Id(mActivity, "xp_tv_item_username"));
		ImageButton ibDelete = convertView.findViewById(SOCommonUtil.getRes4Id(mActivity, "xp_ib_item_delete"));
		tvName.setText(model.getUsername());
		ibDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<UserModel> list = ParamUtil.getUserModelList();
				// List.remove(Object) matches by equals, and UserModel defines none, so this
				// removes the very instance captured for this row.
				list.remove(model);
				// Passes the shortened list back to ParamUtil, with the activity as context.
				ParamUtil.setUserModelList(mActivity, list);
				mActivity.deleteUser(model.getUsername());
				notifyDataSetChanged();
				// Checked after the refresh, so the list view hides as soon as its last account is
				// gone.
				if (list.isEmpty()) {
					mActivity.hideUserListView();
				}
			}
		});
		return convertView;
	}
}
