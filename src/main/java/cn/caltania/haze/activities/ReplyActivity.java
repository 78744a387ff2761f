/*
 * Shows a list of replies loaded page by page from a server, and posts new replies typed into a
 * text box. The first load and each pull-down fetch page 1 and replace the list only if its first
 * entry has changed. Each pull-up fetches the next page, appends it and keeps at most 100 rows.
 * Every request runs on its own thread and reports back through the handler with a result code;
 * the handler then updates replyList, the adapter, the pull indicators and the progress dialog on
 * the UI thread. A successful save resets pageNo to 1 and refreshes.
 */
package cn.caltania.haze.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.haze.R;
import cn.caltania.ui.refresh.PullToRefreshBase;
import cn.caltania.ui.refresh.PullToRefreshListView;
import cn.caltania.utils.JsonUtil;
import cn.caltania.utils.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	private PullToRefreshListView lv_reply_list;
	/**
	 * One-based page counter that is changed on the UI thread and read by the worker thread when
	 * it builds the request URL; a pull-up raises it before the request and the handler lowers it
	 * again when that page fails or comes back empty.
	 */
	private int pageNo = 1;

	protected ProgressDialog progressDlg = null;
	/**
	 * Stays null until the first successful refresh or load-more, and the adapter reads it
	 * directly by position.
	 */
	private List<ReplyBean> replyList;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_PULL_REFRESH_DATA_SUCCEED:
				@SuppressWarnings("unchecked")
				List<ReplyBean> refreshList = (List<ReplyBean>) msg.obj;
				// Replaces the list when nothing is shown yet and the refresh returned rows, or
				// when the new first row differs by id from the current first row. For example, if
				// both first rows have id 42, the list is kept and the no-update toast appears.
				if (((replyList == null || replyList.isEmpty()) && refreshList.size() > 0)
						|| (replyList != null && replyList.size() > 0
								&& refreshList.size() > 0 && !refreshList
								.get(0).equals(replyList.get(0)))) {
					replyList = refreshList;
					notifyAdapter();
					lv_reply_list.setLastUpdatedLabel(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault())
							.format(new Date()));
				} else {
					// Reached on an empty result or an unchanged first row; a null list becomes
					// empty, so the adapter has a list to count.
					if (replyList == null) {
						replyList = new ArrayList<ReplyBean>();
						notifyAdapter();
						lv_reply_list.setLastUpdatedLabel(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault())
								.format(new Date()));
					} else {
						Toast.makeText(ReplyActivity.this, "暂无更新",
								Toast.LENGTH_SHORT).show();
					}
				}
				pullComplete();
				break;

			case WHAT_PULL_REFRESH_DATA_FAILED:
				Toast.makeText(ReplyActivity.this, "更新失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				pullComplete();
				break;

			case WHAT_LOADMORE_SUCCEED:
				@SuppressWarnings("unchecked")
				List<ReplyBean> loadList = (List<ReplyBean>) msg.obj;
				if (loadList != null && loadList.size() > 0) {
					// nothing is listed yet when the first refresh failed
					if (replyList == null) {
						replyList = new ArrayList<ReplyBean>();
					}
					replyList.addAll(loadList);

					int size = replyList.size();
					// With 95 rows shown and 15 loaded, size is 110, so subList(10, 110) keeps the
					// last 100 rows and drops the earliest ones.
					if (size > 100) {
						replyList = replyList.subList(size - 100, size);
					}
					notifyAdapter();
				} else {
					Toast.makeText(ReplyActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
					// the page brought nothing, so the next pull-up asks for it again
					pageNo--;
				}
				pullComplete();
				break;

			case WHAT_LOADMORE_FAILED:
				Toast.makeText(ReplyActivity.this, "加载失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				pageNo--;
				pullComplete();
				break;

			case WHAT_SAVE_SUCCEED:
				Toast.makeText(ReplyActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				pageNo = 1;
				refreshData(true);
				et_reply_content.setText("");
				// the refresh has replaced the save's dialog with its own, which stays until it ends
				return;

			case WHAT_SAVE_FAILED:
				Toast.makeText(ReplyActivity.this, "保存失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Runs for every other message, so each request's progress dialog is closed whether it
			// succeeded or failed.
			closeProgressDialog();
		};
	};
	/**
	 * Distinct what codes: one success and one failure code for each of the three request kinds.
	 */
	private static final int WHAT_PULL_REFRESH_DATA_SUCCEED = 12201;
	private static final int WHAT_PULL_REFRESH_DATA_FAILED = 12202;
	private static final int WHAT_LOADMORE_SUCCEED = 12203;
	private static final int WHAT_LOADMORE_FAILED = 12204;
	private static final int WHAT_SAVE_SUCCEED = 12205;
	private static final int WHAT_SAVE_FAILED = 12206;
	private String get_reply_list_url;
	private String save_reply_url;

	private EditText et_reply_content;
	private ImageView iv_return;

	private TextView btn_send;

	private ListView listview;

	private ReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);

		String serverUrl = getResources().getString(R.string.server_url);
		// Both endpoint formats take the server address as their argument.
		save_reply_url = String.format(
				getResources().getString(R.string.save_reply_url), serverUrl);
		get_reply_list_url = String.format(
				getResources().getString(R.string.get_reply_list_url),
				serverUrl);
		initViews();
		// The first load goes through the refresh path with pageNo still at 1.
		refreshData(true);
	}

	/**
	 * The first call creates the adapter and attaches it; later calls only tell it that replyList
	 * changed.
	 */
	protected void notifyAdapter() {
		if (adapter == null) {
			adapter = new ReplyAdapter();
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		et_reply_content = (EditText) findViewById(R.id.et_reply_content);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_send = (TextView) findViewById(R.id.btn_send);
		lv_reply_list = (PullToRefreshListView) findViewById(R.id.lv_reply_list);
		lv_reply_list.setOnRefreshListener(this);
		lv_reply_list.setPullLoadEnabled(true);
		lv_reply_list.setPullRefreshEnabled(true);
		listview = lv_reply_list.getRefreshableView();
		listview.setHeaderDividersEnabled(false);
		// The divider uses the same tint as the even rows, and its height is 1dp converted to
		// pixels.
		listview.setDivider(new ColorDrawable(0xffebf3ff));
		listview.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		btn_send.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// a request's dialog still showing would leak its window
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * When the flag is true, results go back under the pull-refresh codes and the handler replaces
	 * the list; when false, they go back under the load-more codes and the handler appends.
	 */
	private void refreshData(final boolean isPullupToRefresh) {
		showProgress("正在加载…");
		new Thread() {

			public void run() {
				// With pageNo 3 this asks for "?pageSize=15&pageNo=3".
				String url = get_reply_list_url + "?pageSize=15&pageNo="
						+ pageNo;
				JSONObject resultInfo;
				Message msg = Message.obtain();
				if (isPullupToRefresh) {
					// The message starts as a failure and changes to success only once the server
					// reports success, so an exception also reaches the handler as a failure.
					msg.what = WHAT_PULL_REFRESH_DATA_FAILED;
					try {
						resultInfo = JsonUtil.getContent(url);
						if (NetUtil.isSuccessful(resultInfo)) {
							List<ReplyBean> replys = parseJsonToList(resultInfo);
							msg.obj = replys;
							msg.what = WHAT_PULL_REFRESH_DATA_SUCCEED;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendMessage(msg);
					}
				} else {
					msg.what = WHAT_LOADMORE_FAILED;
					try {
						resultInfo = JsonUtil.getContent(url);
						if (NetUtil.isSuccessful(resultInfo)) {
							List<ReplyBean> replys = parseJsonToList(resultInfo);
							msg.obj = replys;
							msg.what = WHAT_LOADMORE_SUCCEED;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendMessage(msg);
					}
				}
			}

			private List<ReplyBean> parseJsonToList(JSONObject resultInfo) {
				List<ReplyBean> replyList = new ArrayList<ReplyBean>();
				// A missing "bbsList" array gives an empty list, and entries that are not objects
				// are skipped.
				JSONArray list = resultInfo.optJSONArray("bbsList");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject replyJson = list.optJSONObject(i);
						if (replyJson != null) {
							ReplyBean bean = new ReplyBean();
							bean.id = replyJson.optInt("id");
							bean.content = replyJson.optString("content");
							bean.insertTime = replyJson.optString("insertTime");
							bean.userId = replyJson.optString("userId");
							replyList.add(bean);
						}
					}
				}
				return replyList;
			}

		}.start();
	}

	/**
	 * @see PullToRefreshBase.OnRefreshListener#onPullDownToRefresh(PullToRefreshBase)
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		System.out.println("onPullDownToRefresh");

		// Without a network, no request is made; pullComplete still runs so the pull indicator
		// does not stay open.
		if (NetUtil.getNetworkIsAvailable(ReplyActivity.this)) {
			pageNo = 1;
			refreshData(true);
		} else {
			Toast.makeText(ReplyActivity.this, "网络不可用", Toast.LENGTH_SHORT)
					.show();
			pullComplete();
		}
	}

	/**
	 * @see PullToRefreshBase.OnRefreshListener#onPullUpToRefresh(PullToRefreshBase)
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		System.out.println("onPullUpToRefresh");

		if (NetUtil.getNetworkIsAvailable(ReplyActivity.this)) {
			// The page is advanced before the request because the worker builds its URL from
			// pageNo.
			pageNo++;
			refreshData(false);
		} else {
			Toast.makeText(ReplyActivity.this, "网络不可用", Toast.LENGTH_SHORT)
					.show();
			pullComplete();
		}
	}

	private void pullComplete() {
		// Both indicators are completed whichever direction started the pull, so one helper serves
		// every result.
		lv_reply_list.onPullDownRefreshComplete();
		lv_reply_list.onPullUpRefreshComplete();
	}

	/**
	 * 关闭对话框
	 */
	public void closeProgressDialog() {
		// The dialog is not touched while the activity is finishing or destroyed; onDestroy
		// dismisses it at that point.
		if (progressDlg != null && isContextValid() && progressDlg.isShowing()) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * 判断当前的Context是否有效
	 */
	@SuppressLint("NewApi")
	public boolean isContextValid() {
		// isDestroyed exists only from API 17, so older devices rely on the caller and are always
		// treated as valid.
		if (Build.VERSION.SDK_INT >= 17
				&& (this.isDestroyed() || this.isFinishing()))
			return false;
		return true;
	}

	/**
	 * 显示加载对话框
	 */
	public void showProgress(String msg) {
		// Only one dialog exists at a time; a new request replaces the dialog that is showing.
		closeProgressDialog();
		progressDlg = new ProgressDialog(
				this.getParent() == null ? this : this.getParent());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		// The user cannot dismiss the dialog; only the handler's result closes it.
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			this.onBackPressed();
			break;
		case R.id.btn_send:
			saveReplyContent();
			break;
		}
	}

	private void saveReplyContent() {
		final String content = et_reply_content.getText().toString();
		// Only empty text is rejected; text made only of spaces is still sent.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(ReplyActivity.this, "内容不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (NetUtil.getNetworkIsAvailable(ReplyActivity.this)) {
				showProgress("正在保存…");
				new Thread() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						// Same pattern as the list requests: a failure by default, success only on
						// a successful response, and the finally block always sends.
						msg.what = WHAT_SAVE_FAILED;
						try {
							List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
							ps.add(new BasicNameValuePair("content", content));
							JSONObject resultInfo = JsonUtil.postContent(
									save_reply_url, ps, null, null);
							if (NetUtil.isSuccessful(resultInfo)) {
								msg.what = WHAT_SAVE_SUCCEED;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							handler.sendMessage(msg);
						}
					};
				}.start();

			} else {
				Toast.makeText(ReplyActivity.this, "网络不可用", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Rows are bound straight from replyList by position, so getItem and getItemId are not used to
	 * show anything.
	 */
	private class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replyList.size();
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
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(ReplyActivity.this,
						R.layout.k_reply_list_item, null);
				viewHolder.iv_headimage = (ImageView) view
						.findViewById(R.id.iv_headimage);
				viewHolder.tv_reply_content = (TextView) view
						.findViewById(R.id.tv_reply_content);
				viewHolder.tv_datetime = (TextView) view
						.findViewById(R.id.tv_datetime);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			ReplyBean replyBean = replyList.get(position);
			viewHolder.tv_reply_content.setText(replyBean.content);
			// Drops the last three characters, so a 19-character value is shown as its first 16
			// characters.
			viewHolder.tv_datetime.setText(replyBean.insertTime.substring(0,
					replyBean.insertTime.length() - 3));
			// random avatar for each row
			Random random = new Random();
			// A new random choice is made each time the row is bound, so a reused row can show a
			// different avatar.
			viewHolder.iv_headimage.setImageResource(headIcons[random
					.nextInt(headIcons.length)]);
			// Rows alternate between the divider tint at even positions and white at odd
			// positions.
			if (position % 2 == 0) {
				view.setBackgroundColor(0xffebf3ff);
			} else {
				view.setBackgroundColor(0xffffffff);
			}
			return view;
		}

	}

	private static class ViewHolder {
		ImageView iv_headimage;
		TextView tv_reply_content;
		TextView tv_datetime;
	}

	/**
	 * Two beans are equal when they have the same id and the same enclosing activity; this
	 * equality is what the refresh uses to check the first row.
	 */
	private class ReplyBean {
		public String content;
		protected String userId;
		public int id;
		public String insertTime;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixes in the same two fields that equals compares, so equal beans get equal hash
			// codes.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + id;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ReplyBean other = (ReplyBean) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (id != other.id)
				return false;
			return true;
		}

		private ReplyActivity getOuterType() {
			return ReplyActivity.this;
		}

		@Override
		public String toString() {
			return "ReplyBean [userId=" + userId + ", id=" + id + ", insertTiem="
					+ insertTime + ", content=" + content + "]";
		}
	}

	/**
	 * Six avatar drawables, picked by an index from 0 to 5.
	 */
	private static final int[] headIcons = {R.drawable.k_head_01,R.drawable.k_head_02,R.drawable.k_head_03,R.drawable.k_head_04,R.drawable.k_head_05,R.drawable.k_head_06};
}
