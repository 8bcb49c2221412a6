/*
 * Lists the current user's stored messages in a swipe list with a load-again-after-change pattern.
 * LoadAsyncTask reads the messages for the user id (or "" with no user) off the main thread, then
 * replaces the list and hands it to the adapter. Tapping a row marks it read, opens its URL if
 * any, and reloads. A row's back view holds a delete button that removes the message from the list
 * and from storage. The title's right button marks every message read, and a MSGNOTIFY event
 * triggers another load.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.norsaro.dao.MsgHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.Msg;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

	private SwipeListView swipelistview;
	private Adapter mAdapter;
	/**
	 * The adapter receives this same list object at construction. Each load then replaces it with
	 * the query result and passes that to the adapter, so both keep pointing at one list.
	 */
	private List<Msg> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		bindTitleViews();
		mTvTitle.setText(R.string.sys_messages);
		mTvRight.setText(R.string.allread);
		bindViews();
		bindLoadingViews();

		// Runs before the first load so LoadAsyncTask can read userInfo.
		getUserInfo();

		new LoadAsyncTask().execute();
	}

	private void bindViews() {
		swipelistview = (SwipeListView) findViewById(R.id.swipelistview);
		mAdapter = new Adapter(this, list, swipelistview);
		swipelistview.setAdapter(mAdapter);
		// Offset is screen width minus 80dp. For example, a 1080px screen where 80dp is 240px
		// gives an offset of 840px.
		swipelistview.setOffsetLeft(CommonUtil.getScreenWidth(this) - CommonUtil.dip2px(this, 80));

		BaseSwipeListViewListener listener = new BaseSwipeListViewListener() {
			public void onListChanged() {
				swipelistview.closeOpenedItems();
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				swipelistview.closeOpenedItems();
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);

				// position indexes the activity's list, which is the adapter's data after each
				// reload.
				Msg msg = list.get(position);
				// Saved to storage before leaving, so the reload below shows the message as read.
				msg.setHasread(1L);
				MsgHelper.getInstance().update(msg);

				if (!StringUtils.isNullOrEmpty(msg.getUrl())) {
					Intent intent = new Intent(MessageActivity.this, Html5Activity.class);
					intent.putExtra("URL", msg.getUrl());
					startActivityWithAnim(intent);
				}

				// Reloads from storage even when a page was opened, so the unread mark is
				// refreshed on return.
				new LoadAsyncTask().execute();
			}
		};

		swipelistview.setSwipeListViewListener(listener);
	}

	class LoadAsyncTask extends AsyncTask<Void, Void, List<Msg>> {

		@Override
		protected List<Msg> doInBackground(Void... params) {
			// Runs on a background thread; a missing user queries with "" as the id.
			return MsgHelper.getInstance().getList(userInfo == null ? "" : userInfo.getUserId());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<Msg> result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);

			// An empty result shows the no-data view and hides its action button.
			list = result;
			mAdapter.reload(list);
			if (list.size() == 0) {
				showErrorOrNoData(R.string.query_no_message, R.string.click_return, R.drawable.tip1);
				btnToDo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds message rows; datas is replaced by reload, not copied.
	 */
	private class Adapter extends BaseAdapter {
		private Context context;
		private List<Msg> datas;
		private SwipeListView mSwipeListView;

		public Adapter(Context context, List<Msg> datas, SwipeListView swipeListView) {
			this.context = context;
			this.datas = datas;
			this.mSwipeListView = swipeListView;
		}

		public void reload(List<Msg> list) {
			this.datas = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Msg getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when a row above is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
				holder = new ViewHolder();
				holder.layout_contain = (LinearLayout) convertView.findViewById(R.id.layout_contain);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.imgUnread = (ImageView) convertView.findViewById(R.id.imgUnread);
				holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Msg item = getItem(position);
			holder.tvTitle.setText(item.getTitle());
			holder.tvCategory.setText(item.getCategory());
			holder.tvTime.setText(item.getCreatetime());

			// Any hasread value of 1 or more counts as read. INVISIBLE keeps the dot's space so
			// rows stay aligned.
			if (item.getHasread() >= 1) {
				holder.imgUnread.setVisibility(View.INVISIBLE);
			} else {
				holder.imgUnread.setVisibility(View.VISIBLE);
			}

			// Rebuilt on every bind, capturing this row's position and item. The row leaves the
			// in-memory list and storage without a fresh load.
			holder.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datas.remove(position);
					mSwipeListView.closeOpenedItems();
					MsgHelper.getInstance().delete(item);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private LinearLayout layout_contain;
			private CheckBox checkbox;
			private TextView tvTitle;
			private TextView tvCategory;
			private TextView tvTime;
			private ImageView imgUnread;
			private Button btn_del;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_right:
			// Marks everything read in storage for the user, then mirrors that in memory and
			// redraws without reloading.
			MsgHelper.getInstance().updateRead(userInfo == null ? "" : userInfo.getUserId());
			for (Msg msg : list) {
				msg.setHasread(1L);
			}
			mAdapter.reload(list);
			break;

		}
	}

	public void onEvent(BaseEvent eventBase) {
		switch (eventBase.getFlag()) {
		// Other event flags are ignored.
		case BaseEvent.MSGNOTIFY:
			new LoadAsyncTask().execute();
			break;
		}
	}
}
