/*
 * Shows a paged list of the user's questions for one tab, and the list can be refreshed by pulling
 * down or extended by pulling up. The tab's type code comes from the fragment arguments. Every
 * load goes through InnerHandler: visibility changes, reload clicks, events and the pull listeners
 * post a message code, and the handler turns that code into a server status and calls
 * getHelpListByCondition. The response callback then replaces or extends list, updates total and
 * hands the list to the adapter. pageIndex, total and list are shared between the listeners and
 * the handler, so pageIndex must be set before a message is posted.
 */
package com.norsaro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.activity.BaseActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.Question;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuestionListFrag extends BaseFrag {
	InnerHandler mHandler;

	private static Context context;
	private Adapter mAdapter;
	private int questionType;
	/** --分页信 **/
	private final int pageSize = 10;
	/**
	 * One-based page number; a response for page 1 replaces the list, any later page appends to
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Total count from the last successful response; together with pageSize it decides whether a
	 * further page exists.
	 */
	private int total = 0;
	private PullToRefreshListView pullList;
	private ListView listview;
	/**
	 * Replaced by a new ArrayList on each page-1 response, so the adapter only sees the new list
	 * through reload.
	 */
	private ArrayList<Question> list = new ArrayList<>();
	/**
	 * Message code for a pull-down refresh, chosen apart from the tab codes 0 and 1 and the
	 * redisplay code 4.
	 */
	private static final int PULLDOWNTOREFRESH = 5;

	/**
	 * The type code is stored under "position" and read back in onCreate; it doubles as the
	 * message code posted to InnerHandler.
	 */
	public static QuestionListFrag newInstance(int questionType) {
		QuestionListFrag newFragment = new QuestionListFrag();
		Bundle bundle = new Bundle();
		bundle.putInt("position", questionType);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questionType = getArguments().getInt("position");
		// Loads userInfo, whose user id is sent with every list request.
		getUserInfo();
		mHandler = new InnerHandler(this);
		this.netErrorLisenterTag = "QuestionListFrag";
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * fragment reachable.
	 */
	static class InnerHandler extends Handler {

		// kept across messages, so a pull-down refresh reuses the last status
		int status = 0;
		boolean isRefresh = false;
		WeakReference<QuestionListFrag> mFrag;

		public InnerHandler(QuestionListFrag mFrag) {
			this.mFrag = new WeakReference<QuestionListFrag>(mFrag);
		}

		@Override
		public void handleMessage(Message msg) {
			// The fragment may already be collected; the message is then dropped without a
			// request.
			final QuestionListFrag listFrag = mFrag.get();
			if (listFrag == null)
				return;
			// The message code picks the status sent to the server. 1 maps to 310, 0 maps to 2,
			// and any other code keeps the last status. A pull-down refresh therefore repeats the
			// previous query.
			switch (msg.what) {
			// Code 4 only redisplays the cached list and returns before any request is made.
			case 4:
				listFrag.layout_loading.setVisibility(View.GONE);
				listFrag.mAdapter.reload(listFrag.list);
				isRefresh = false;
				return;
			case 1:
				status = 310;
				isRefresh = false;
				break;
			case 0:
				status = 2;
				isRefresh = false;
				break;
			case PULLDOWNTOREFRESH:
				isRefresh = true;
				break;

			default:
				isRefresh = false;
				break;
			}

			// The full loading view is shown only for the first page of a non-refresh load, since
			// a pull-down already shows the pull header.
			if (listFrag.pageIndex == 1 && isRefresh == false) {
				listFrag.showLoading();
			}

			// The callback reads pageIndex when the response arrives, not when the request was
			// sent.
			listFrag.mWebAPI.getHelpListByCondition(listFrag.userInfo.getUserId(), status,
					listFrag.pageIndex, listFrag.pageSize, listFrag.netErrorLisenterTag, new ResponseFactory<List<Question>>(
									new TypeReference<WebResult<List<Question>>>() {
									}) {

								@Override
								public void parseResponse(
										WebResult<List<Question>> response) {
									listFrag.layout_loading.setVisibility(View.GONE);
									// Only result code "0000" counts as success; any other code
									// shows the reload prompt and leaves list unchanged.
									if ("0000"
											.equals(response.getResultCode())) {
										// Starting a fresh list for page 1 keeps a refresh from
										// duplicating entries already shown.
										if (listFrag.pageIndex == 1)
											listFrag.list = new ArrayList<Question>();
										if (response.getObject() != null)
											listFrag.list.addAll(response.getObject());
										listFrag.total = response.getTotalCount();
										// An empty result after a successful load shows the
										// no-question prompt, and the adapter is still reloaded so
										// old rows disappear.
										if (listFrag.list == null || listFrag.list.size() == 0) {
											listFrag.showErrorOrNoData(
													R.string.query_question_fail,
													R.string.click_question,
													R.drawable.tip1);
										}
										listFrag.mAdapter.reload(listFrag.list);

									}else{
										listFrag.showErrorOrNoData(
												R.string.loaddata_fail,
												R.string.click_reload,
												R.drawable.tip1);
						
									}
								}
							});
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the tab becomes visible and the user is logged in, it fetches only if nothing is
		// loaded yet; otherwise it redisplays the cached list through code 4 after 500 ms.
		if (isVisibleToUser) {
			if (checkLogin()) {
				if (list == null || list.size() == 0) {
					Message msg = mHandler.obtainMessage();
					msg.what = questionType;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessageDelayed(4, 500);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_questionlist, null);
		this.activity = (BaseActivity) getActivity();
		bindLoadView();
		pullList = (PullToRefreshListView) view.findViewById(R.id.pullList);
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		pullList.setMode(Mode.BOTH);
		listview = pullList.getRefreshableView();
		if (activity != null) {
			mAdapter = new Adapter(activity);
			listview.setAdapter(mAdapter);
		}
		pullList.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// Pull-to-Refresh state changed, update the internal Layout
				if (state.equals(State.PULL_TO_REFRESH)) {
					// The (false, true) proxy sets the end (footer) labels, whose last-updated
					// text shows total and the loaded count through total_info; the (true, false)
					// proxy sets the start (header) labels.
					refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
							getString(R.string.pullUpToRefresh));
					refreshView.getLoadingLayoutProxy(false, true)
							.setReleaseLabel(getString(R.string.releaseToRefresh));
					refreshView.getLoadingLayoutProxy(false, true)
							.setRefreshingLabel(getString(R.string.loading));
					int size = 0;
					if (list != null) {
						size = list.size();
					}
					refreshView.getLoadingLayoutProxy(false, true)
							.setLastUpdatedLabel(
									String.format(
											getString(R.string.total_info), total,
											size));
					refreshView.getLoadingLayoutProxy(true, false).setPullLabel(
							getString(R.string.pullDownToRefresh));
					refreshView.getLoadingLayoutProxy(true, false)
							.setReleaseLabel(getString(R.string.releaseToRefresh));
					refreshView.getLoadingLayoutProxy(true, false)
							.setRefreshingLabel(getString(R.string.loading));
				}
			}
		});
		pullList.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				pageIndex = 1;
				// pageIndex is reset before posting, so the response replaces the list; the
				// handler reuses the last status for this code.
				mHandler.sendEmptyMessage(PULLDOWNTOREFRESH);
				// The pull indicator is closed at once, not when the response arrives.
				refreshHandler.sendEmptyMessage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				if ((pageIndex + 1) > Math.ceil((double) total / pageSize)) {
					CommonUtil.showToast(activity, R.string.finish_all);// 加载完毕
				} else {
					// Incremented before posting so the handler asks for the next page and the
					// response appends to list.
					pageIndex++;
					// The tab's own code, so the next page is asked with this tab's status.
					mHandler.sendEmptyMessage(questionType);// 加载更多
				}
				refreshHandler.sendEmptyMessage(1);
			}
		});

		// Without a login the list area shows the login prompt instead.
		if (!checkLogin()) {
			showErrorOrNoData(R.string.tips_login_ask, R.string.go_login,
					R.drawable.tip1);
		}
		return view;
	}

	/**
	 * Only closes the pull indicator; the message contents are ignored.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			pullList.onRefreshComplete();
			return false;
		}
	});

	@Override
	protected void clickReload() {
		super.clickReload();
		// Refetches the current pageIndex; the page number is not reset here.
		Message msg = mHandler.obtainMessage();
		msg.what = questionType;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		// Drops queued messages, including a delayed code 4, so no request or view update starts
		// after destruction.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * SUBMIT_ASK, REFRESH_ASK and LOGIN_SUCCESS reload the user info and then requery the list for this tab's type
	 * from page 1.
	 */
	public void onEvent(BaseEvent event) {
		if (event.getFlag() == BaseEvent.SUBMIT_ASK
				|| event.getFlag() == BaseEvent.REFRESH_ASK
				|| event.getFlag() == BaseEvent.LOGIN_SUCCESS) {
			getUserInfo();
			// activity is set in onCreateView, so an event before the view exists only refreshes
			// the user info.
			if (activity != null) {
				pageIndex = 1;
				Message msg = mHandler.obtainMessage();
				msg.what = questionType;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @description 问题列表展示适配
	 */
	private class Adapter extends BaseAdapter {

		private Context context;
		private ArrayList<Question> datas;

		public Adapter(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the given list itself, so a later reload with the same list shows its added items.
		 */
		public void reload(ArrayList<Question> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With no list yet the count is 0, so getItem and getView are not called on a null
			// datas.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Question getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views looked up once, then cached in the tag for
			// reuse.
			if (convertView == null) {

				if (this.context != null) {

					convertView = LayoutInflater.from(this.context).inflate(
							R.layout.item_question, parent, false);
					holder = new ViewHolder();
					holder.createTime = (TextView) convertView
							.findViewById(R.id.createTime);
					holder.imgview = (ImageView) convertView
							.findViewById(R.id.imgview);
					holder.question = (TextView) convertView
							.findViewById(R.id.question);
					holder.content = (TextView) convertView
							.findViewById(R.id.content);
					holder.answer = (TextView) convertView
							.findViewById(R.id.answer);

					convertView.setTag(holder);
				} else {
					return null;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Question question = getItem(position);

			// An empty creation time shows placeholder text instead of the prefixed time.
			if (StringUtils.isNullOrEmpty(question.getCreateTime())) {
				holder.createTime.setText("未知");
			} else {
				holder.createTime.setText("提问:" + question.getCreateTime());
			}

			if (StringUtils.isNullOrEmpty(question.getQuestion())) {
				holder.question.setText("");
			} else {
				holder.question.setText(question.getQuestion());
			}

			holder.content.setText(question.getDescription());

			// Only status 2 shows the answered image and the answer text; 0, negatives and other
			// positive values show the unanswered image and hide the answer.
			if (question.getStatus() > 0) {
				if (question.getStatus() == 2) {
					holder.imgview.setBackgroundResource(R.drawable.doanswer);
					holder.answer.setVisibility(View.VISIBLE);
					holder.answer.setText(question.getAnswer());
				} else {
					holder.imgview.setBackgroundResource(R.drawable.unanswer);
					holder.answer.setVisibility(View.GONE);
				}
			} else {
				holder.imgview.setBackgroundResource(R.drawable.unanswer);
				holder.answer.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Holds the row's views found once per inflated row, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView createTime;
			private ImageView imgview;  // 回答状态图片
			private TextView question;  // 问题名称
			private TextView content;   // 问题描写
			private TextView answer;    // 回答内容
		}
	}
}
