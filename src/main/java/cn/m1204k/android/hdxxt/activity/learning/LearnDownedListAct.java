/*
 * Lists the resources recorded as downloaded, opens a file in an outside viewer when its row is
 * tapped, and deletes the selected entries. initView shows a progress dialog and starts
 * GetDataAsy, which reads the cache database off the main thread and then swaps in the loaded
 * list. learnResList holds the rows the adapter shows, and delList holds the rows ticked for
 * deletion. Both lists are shared by each row's checkbox, the select-all checkbox and the delete
 * button. Each deletion removes the row from the list, removes its database record and deletes its
 * file under userFolder.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.LearnResData;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.io.File;
import java.util.ArrayList;

public class LearnDownedListAct extends Activity {

	private ListView listview;

	private ArrayList<LearnResData> learnResList;
	/**
	 * Holds the same objects as learnResList. Deletion finds them through remove(Object), which
	 * matches by equals.
	 */
	private ArrayList<LearnResData> delList;

	private ListItemAdp listAdp;

	private XxtApplication app;

	private Dialog pdlg;

	private LinearLayout linelay_empty;

	private CheckBox chbox_all;

	private TextView tv_filepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_edu_downlist);

		initView();

	}

	private void initView() {
		app = XxtApplication.getInstance();

		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("学习资料下载");
		titleView.setRightIco(R.drawable.title_btn_delete);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				LearnDownedListAct.this.finish();
			}
		});

		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// The bulk path runs only when select-all is ticked and every row is in delList.
				// For example, with 5 rows and 5 selected, it clears all database records and
				// deletes the files in userFolder. Any other selection takes the per-item path
				// below.
				if (chbox_all.isChecked() && delList.size() == learnResList.size()) {
					learnResList.clear();
					app.getDataCacheDB().delLearnFilesAll();
					// delFolder only deletes the entries found directly in userFolder.
					delFolder(XxtApplication.userFolder);
					listAdp.notifyDataSetChanged();
					Toast.makeText(LearnDownedListAct.this, "全部删除成功!",
							Toast.LENGTH_SHORT).show();
					// The list was just cleared, so this test always passes and the empty view is
					// shown.
					if (learnResList.size() == 0) {
						linelay_empty.setVisibility(View.VISIBLE);

					}
				} else {
					int size = delList.size();
					if (size == 0) {
						Toast.makeText(LearnDownedListAct.this, "请选择要删除的文件!",
								Toast.LENGTH_SHORT).show();
					} else {
						// Each selected entry is removed in three places: the shown list, its
						// database record, and the file named by userFolder plus its file name.
						for (int i = 0; i < size; i++) {
							learnResList.remove(delList.get(i));
							app.getDataCacheDB().delLearnFiles(
									delList.get(i));
							delFiles(XxtApplication.userFolder
									+ delList.get(i).getFileName());

						}
						// Emptying delList keeps references to removed rows out of the next
						// delete.
						delList.clear();
						listAdp.notifyDataSetChanged();
						if (learnResList.size() == 0) {
							linelay_empty.setVisibility(View.VISIBLE);
						}
						Toast.makeText(LearnDownedListAct.this, "删除成功!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		listview = (ListView) findViewById(R.id.learn_list_listview);
		learnResList = new ArrayList<LearnResData>();
		delList = new ArrayList<LearnResData>();
		listAdp = new ListItemAdp(this);
		listview.setAdapter(listAdp);
		listview.setOnItemClickListener(list_oicl);

		linelay_empty = (LinearLayout) findViewById(R.id.learndown_emptyfile);
		tv_filepath = (TextView) findViewById(R.id.learndown_tv_filepath);
		tv_filepath.setVisibility(View.VISIBLE);
		tv_filepath.setText(XxtApplication.downFolder
				+ XxtApplication.userid + "/");

		chbox_all = (CheckBox) findViewById(R.id.learndown_chBox);
		// Select-all rebuilds delList from scratch. Ticking it adds every row, and unticking it
		// leaves delList empty. notifyDataSetChanged then redraws the row checkboxes from
		// isSelect.
		chbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int size = learnResList.size();
				delList.clear();
				for (int i = 0; i < size; i++) {
					learnResList.get(i).isSelect = isChecked;
					if (isChecked) {
						delList.add(learnResList.get(i));
					}
				}

				listAdp.notifyDataSetChanged();

			}
		});

		pdlg = DialogUtil.getLoginDialog(this);
		pdlg.show();
		// The argument is saved into refOrLoad, but onPostExecute here does not branch on it.
		new GetDataAsy().execute(1);

	}

	class GetDataAsy extends AsyncTask<Integer, Integer, Integer> {
		private int refOrLoad;
		private ArrayList<LearnResData> files;

		@Override
		protected Integer doInBackground(Integer... params) {
			refOrLoad = params[0];

			// Runs on the background thread. The list is only handed to learnResList later, in
			// onPostExecute on the main thread.
			files = app.getDataCacheDB().getLearnFiles();

			int flag = 0;
			// The flag is 1 when at least one record exists and 0 when there are none.
			if (files.size() > 0) {
				flag = 1;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pdlg != null) {
				pdlg.dismiss();
			}
			// The adapter reads the learnResList field on every call, so it sees the new list
			// after this assignment.
			learnResList = files;
			// With no records, the empty layout is shown and no notify call is made.
			if (result == 0) {
				linelay_empty.setVisibility(View.VISIBLE);
			} else {
				listAdp.notifyDataSetChanged();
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
			// The final copy lets the checkbox listener below refer to this row's position.
			final int pos = position;
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(
						R.layout.list_item_eduresdyxq, null);
				vh.title = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqtitle);
				vh.date = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqdate);
				vh.chbox = (CheckBox) convertView
						.findViewById(R.id.list_item_chBox);

				convertView.setTag(vh);
			}
			// Both freshly inflated and recycled rows get their holder back from the tag.
			vh = (ViewHodler) convertView.getTag();

			vh.chbox.setVisibility(View.VISIBLE);
			// Removing the listener first stops setChecked on a recycled view from firing the
			// previous row's listener. That would add or remove the wrong entry in delList.
			vh.chbox.setOnCheckedChangeListener(null);
			vh.chbox.setChecked(learnResList.get(pos).isSelect);
			vh.chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Ticking a row adds it to delList, and unticking removes it. The select-all
					// checkbox is not updated here.
					learnResList.get(pos).isSelect = isChecked;
					if (learnResList.get(pos).isSelect) {
						delList.add(learnResList.get(pos));
					} else {
						delList.remove(learnResList.get(pos));
					}
				}
			});

			vh.title.setText(learnResList.get(position).getResName());
			vh.date.setText(learnResList.get(position).getDownDate());
			return convertView;
		}

	}

	class ViewHodler {
		TextView title;
		TextView date;
		CheckBox chbox;
	}

	private AdapterView.OnItemClickListener list_oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The greedy pattern strips everything up to and including the last dot. For example,
			// "notes.v2.doc" gives "doc", and a name with no dot stays whole. "x.pdf" becomes
			// "application/pdf", while "a.pptx" starts with "ppt" and so maps to the PowerPoint
			// type.
			final String extension = learnResList.get(position).getFileName()
					.replaceAll(".*[.]", "");
			String mimeType = "application/" + extension;
			if (extension.toLowerCase().startsWith("ppt")) {
				mimeType = "application/vnd.ms-powerpoint";
			} else if (extension.toLowerCase().startsWith("doc")) {
				mimeType = "application/msword";
			} else if (extension.toLowerCase().startsWith("jpg")) {
				mimeType = "image/";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// This flag is needed when the target activity has to start in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The file is found as userFolder plus its stored file name, the same path used when
			// deleting it.
			Uri path = Uri.fromFile(new File(XxtApplication.userFolder
					+ learnResList.get(position).getFileName()));
			intent.setDataAndType(path, mimeType);
			LearnDownedListAct.this.startActivity(intent);
		}
	};

	/**
	 * Deletes a single file if it exists; the result of delete() is not checked.
	 */
	private void delFiles(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Lists only the direct children of the folder and deletes each one. A child folder that is
	 * not empty is not removed by File.delete().
	 */
	private void delFolder(String path) {
		File file = new File(path);
		if (file.exists()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
}
