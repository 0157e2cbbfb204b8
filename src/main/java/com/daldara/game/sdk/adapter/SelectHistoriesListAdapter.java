/*
 * Lists stored login-history accounts by name, optionally with a delete control on each row. The
 * adapter keeps the caller's list object itself, so a delete removes the entry from that list,
 * refreshes the rows and deletes the matching record through LoginHistoryDao.
 */
package com.daldara.game.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ResourceUtil;
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.user.model.LoginHistory;

import java.util.List;

public class SelectHistoriesListAdapter extends BaseAdapter {


	private Context context;
	private List<LoginHistory> contentList;

	/**
	 * Fixed at construction and decides whether each row's delete layout is visible. Because it
	 * never changes, setting visibility only when a row is first inflated is enough for recycled
	 * rows.
	 */
	private boolean isRemove;

	public SelectHistoriesListAdapter(Context context, List<LoginHistory> contentList, boolean remove) {
		this.context = context;
		this.contentList = contentList;
		this.isRemove = remove;
	}

	@Override
	public int getCount() {
		return contentList == null ? 0 : contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int clickPosition = position;
		LoginHistory history = contentList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View
					.inflate(this.context, ResourceUtil.getLayoutId("br_select_account_item"), null);
			holder = new ViewHolder();
			holder.txtName = ((TextView) convertView.findViewById(ResourceUtil
					.getViewId("br_itemAccountName")));
			holder.layDelete = ((LinearLayout) convertView.findViewById(ResourceUtil
					.getViewId("br_itemAccountDelete")));
			if(isRemove){
				holder.layDelete.setVisibility(View.VISIBLE);
			}else{
				holder.layDelete.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(history.getAccount());
		// A fresh listener is bound on every call so it carries this row's current position. After
		// a delete, notifyDataSetChanged rebinds the rows and positions shift down; e.g. deleting
		// index 1 of three makes the former index 2 row report 1.
		holder.layDelete.setOnClickListener(new DeleteClick(history,clickPosition));
		return convertView;
	}

	private class DeleteClick implements View.OnClickListener{
		private int position;

		private LoginHistory loginHistory;

		public DeleteClick(LoginHistory loginHistory, int position) {
			this.position = position;
			this.loginHistory = loginHistory;
		}

		@Override
		public void onClick(View view) {
			// Removes the entry by position in memory and by id in storage. The list changes
			// before the refresh, so the row count drops right away.
			contentList.remove(position);
			SelectHistoriesListAdapter.this.notifyDataSetChanged();
			new LoginHistoryDao(context).deleteByIds(loginHistory.getId());
		}
	}

	static class ListItemHolder {
		TextView txtName;
		LinearLayout layDelete;
	}

	static class ViewHolder {
		LinearLayout layDelete;
		TextView txtName;
	}



}
