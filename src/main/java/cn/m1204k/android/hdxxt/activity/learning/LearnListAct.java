/*
 * Shows a pull-to-refresh list of learning resources filtered by search text, and opens
 * LearnDetailsAct for a tapped row. A header pull runs GetDataAsy with 1, which replaces the list;
 * a footer pull runs it with 2, which appends. The task builds 40 entries in the background and
 * keeps only those whose name contains str_search. The search button stores the typed text, and
 * the radio group calls headerRefreshing and then runs the task with 1. learnResList is a
 * LinkedList read by the adapter and changed only through the adapter's add and clear methods.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.beans.LearnResData;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.view.PullToRefreshView;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LearnListAct extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView listview;
	private PullToRefreshView mPullToRefreshView;

	private EditText et_searchkey;

	private RadioGroup rg_bot;
	private LinkedList<LearnResData> learnResList;

	private ListItemAdp listAdp;

	/**
	 * Defaults to 0 when the "type" extra is absent.
	 */
	private int classType;

	private Button btn_search;

	private RelativeLayout rl_search;

	/**
	 * Every string contains "", so all entries pass the filter until a search is made.
	 */
	private String str_search = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_edu_learnlist);

		initView();
	}

	private void initView() {
		classType = this.getIntent().getIntExtra("type", 0);
		String title = this.getIntent().getStringExtra("title");

		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(title);
		titleView.setRightIco(R.drawable.btn_search_selector);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				LearnListAct.this.finish();
			}
		});

		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// isShown is true only when the view and all its ancestors are visible. The title
				// button therefore toggles the search bar, and the keyboard is toggled when the
				// bar hides.
				if (rl_search.isShown()) {
					rl_search.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					rl_search.setVisibility(View.VISIBLE);
				}
			}
		});

		rl_search = (RelativeLayout) findViewById(R.id.learnlist_seacher);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		listview = (ListView) findViewById(R.id.learn_list_listview);
		learnResList = new LinkedList<LearnResData>();
		listAdp = new ListItemAdp(this);
		listview.setAdapter(listAdp);
		listview.setOnItemClickListener(list_oicl);
		mPullToRefreshView.headerRefreshing();

		rg_bot = (RadioGroup) findViewById(R.id.learnlist_rgroup);
		rg_bot.setOnCheckedChangeListener(rg_occl);

		btn_search = (Button) findViewById(R.id.learnlist_btn_right);
		et_searchkey = (EditText) findViewById(R.id.learnlist_tv_text);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time. An empty field gives "", which matches every
				// entry again.
				str_search = et_searchkey.getText().toString();
				rl_search.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mPullToRefreshView.headerRefreshing();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each footer pull starts a new task that appends its results to the end of the list.
		new GetDataAsy().execute(2);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new GetDataAsy().execute(1);
	}

	// Parameter: 1 = refresh from the top, 2 = append more items
	class GetDataAsy extends
			AsyncTask<Integer, Integer, ArrayList<LearnResData>> {
		private int refOrLoad;

		@Override
		protected ArrayList<LearnResData> doInBackground(Integer... params) {
			// This value is set in the background and read in onPostExecute, which runs after
			// doInBackground has returned.
			refOrLoad = params[0];

			// Builds a fixed list of sample entries
			ArrayList<LearnResData> learnresList = new ArrayList<LearnResData>();
			for (int i = 0; i < 40; i++) {
				LearnResData lrd = new LearnResData();
				// The id is "012245" followed by the index, so i=7 gives "0122457".
				lrd.setResID("012245" + i);
				lrd.setResName(i + "模拟考试试题.pdf");
				lrd.setResBrowseNum(50);
				lrd.setResfileSize("200k");
				lrd.setIsdowned(0);
				lrd.setResDownNum(10);
				lrd.setResJSh("详细介绍........");
				lrd.setResApplyTo("高中二年级");
				lrd.setResVersions("苏教版");
				lrd.setResUpDate("2014-08-14 10:24:12");
				lrd.setResSubject("语文");
				lrd.setFileName("模拟考试试题.jpg");
				lrd.setDownurl(URLManage.at("http://c.hiphotos.baidu.com/image/pic/item/4034970a304e251f6fb56a18a586c9177e3e5394.jpg"));
				// Names are the index followed by fixed text, so searching "1" keeps i=1, 10 to
				// 19, 21 and 31, which is 13 entries.
				if (lrd.getResName().contains(str_search)) {
					learnresList.add(lrd);
				}
			}

			return learnresList;
		}

		@Override
		protected void onPostExecute(ArrayList<LearnResData> result) {

			// Any value other than 1 or 2 changes nothing, and neither refresh is marked complete.
			if (1 == refOrLoad) {
				listAdp.clearList();
				// After clearList, addItemTop leaves the results in their original order.
				listAdp.addItemTop(result);
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (2 == refOrLoad) {
				listAdp.addItemLast(result);
				mPullToRefreshView.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	class ListItemAdp extends BaseAdapter {

		ViewHodler vh;
		private LayoutInflater layoutInflator;

		public ListItemAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);

		}

		/**
		 * These methods change learnResList and notify the view, so they are called on the main
		 * thread, from onPostExecute.
		 */
		public void addItemLast(List<LearnResData> datas) {
			learnResList.addAll(datas);
			notifyDataSetChanged();
		}

		public void addItemTop(List<LearnResData> datas) {
			int size = datas.size();
			// Walking backwards while calling addFirst keeps the order. For example, [A,B,C] added
			// onto [X] gives [C,X], then [B,C,X], then [A,B,C,X].
			for (int i = size - 1; i >= 0; i--) {
				LearnResData info = datas.get(i);
				learnResList.addFirst(info);
			}

			notifyDataSetChanged();
		}

		public void clearList() {
			learnResList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return learnResList.size();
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
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(
						R.layout.list_item_eduresdyxq, null);

				vh.title = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqtitle);
				vh.date = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqdate);
				convertView.setTag(vh);
			}
			// Both new and recycled rows take their holder back from the tag.
			vh = (ViewHodler) convertView.getTag();
			vh.title.setText(learnResList.get(position).getResName());
			vh.date.setText(learnResList.get(position).getResUpDate());
			return convertView;
		}
	}

	class ViewHodler {
		TextView title;
		TextView date;
	}

	private AdapterView.OnItemClickListener list_oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(LearnListAct.this,
					LearnDetailsAct.class);
			// The entry is passed as a Parcelable under the key that LearnDetailsAct reads.
			intent.putExtra("learnData", learnResList.get(position));
			LearnListAct.this.startActivity(intent);

		}
	};

	private RadioGroup.OnCheckedChangeListener rg_occl = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Both ids start a full refresh with 1, and any other id does nothing.
			if (checkedId == R.id.rb_update) {
				mPullToRefreshView.headerRefreshing();
				new GetDataAsy().execute(1);
			} else if (checkedId == R.id.rb_download) {
				mPullToRefreshView.headerRefreshing();
				new GetDataAsy().execute(1);
			}

		}
	};
}
