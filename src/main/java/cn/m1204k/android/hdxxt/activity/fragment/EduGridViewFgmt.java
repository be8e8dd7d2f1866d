/*
 * Shows one page of a paged grid of categories, up to six cells in two columns. The page index pos
 * comes from the fragment arguments. Every cell maps to index pos*6 + position in the itemList
 * owned by the hosting EduResAct. Tapping the item flagged islast opens EduCategoryListResAct to
 * add categories, and tapping any other item opens EduCategoryXqListAct with its title. A long
 * press on a normal item offers to unsubscribe: this clears its flag, saves it, removes it from
 * the shared list, redraws this page and calls the activity's setItem. The fragment must be hosted
 * by an EduResAct, because onCreateView casts getActivity() to that type.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.edures.EduCategoryListResAct;
import cn.m1204k.android.hdxxt.activity.edures.EduCategoryXqListAct;
import cn.m1204k.android.hdxxt.activity.edures.EduResAct;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.TitleView;

/**
 * Description: 教育资源网格的一页，每页最多6项
 */
public class EduGridViewFgmt extends Fragment {
	private ItemAdp itemAdp;
	private GridView gridView;
	private int pos;
	private XxtApplication app;
	private EduResAct eduResAct;
	private int heigth;
	private float dip;

	/**
	 * Stores pos and size in the arguments so they survive when the fragment is re-created. Only
	 * pos is read back in this fragment.
	 */
	public static EduGridViewFgmt newInstance(int pos, int size, EduResAct eduResAct) {
		EduGridViewFgmt wf = new EduGridViewFgmt(eduResAct);
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putInt("size", size);
		wf.setArguments(args);

		return wf;
	}

	/**
	 * Android needs a public no-argument constructor to re-create fragments. eduResAct is then set
	 * in onCreateView.
	 */
	public EduGridViewFgmt() {
	}

	public EduGridViewFgmt(EduResAct eduResAct) {
		this.eduResAct = eduResAct;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_resmarket, null);
		app = XxtApplication.getInstance();
		// Replaces any reference from the constructor with the current host. A host that is not an
		// EduResAct throws ClassCastException.
		eduResAct = (EduResAct) getActivity();
		initView(v);
		return v;
	}

	private void initView(View v) {
		// pos must be read before the adapter is attached, since getCount uses it.
		pos = getArguments().getInt("pos");
		TitleView titleView = (TitleView) v.findViewById(R.id.titleview);
		titleView.setVisibility(View.GONE);
		itemAdp = new ItemAdp(getActivity());
		gridView = (GridView) v.findViewById(R.id.resmarket_gridView);
		gridView.setNumColumns(2);
		gridView.setAdapter(itemAdp);
		gridView.setOnItemClickListener(gv_oicl);
		gridView.setOnItemLongClickListener(gv_otlcl);
		// The screen height and density are kept for sizing grid cells in getView.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		heigth = dm.heightPixels;
		dip = dm.density;
	}

	private AdapterView.OnItemClickListener gv_oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Maps the cell on this page to the shared list. For example, page 1, cell 3 gives
			// index 1*6+3 = 9.
			if (eduResAct.itemList.get(pos * 6 + position).islast) {// 最后一个添加按钮
				Intent intent = new Intent(getActivity(), EduCategoryListResAct.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), EduCategoryXqListAct.class);
				intent.putExtra("title", eduResAct.itemList.get(pos * 6 + position).title);
				startActivity(intent);
			}
		}

	};

	private AdapterView.OnItemLongClickListener gv_otlcl = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!eduResAct.itemList.get(pos * 6 + position).islast) {// 最后一个添加按钮
				showListDialog(position);
			}
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		}
	};

	/**
	 * 
	 * @Description: Item 点击长按弹出选择对话框
	 * @param poss
	 *            本页内的位置
	 */
	private void showListDialog(final int poss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String[] item = new String[] { "取消订阅" };
		builder.setTitle(eduResAct.itemList.get(pos * 6 + poss).title);
		builder.setItems(item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				eduResAct.itemList.get(pos * 6 + poss).isselected = false;
				// The item is saved before it is removed from the list, while pos * 6 + poss still
				// points at it.
				app.getDataCacheDB().upDataItemData(eduResAct.itemList.get(pos * 6 + poss));// 更新数据库
				eduResAct.itemList.remove(pos * 6 + poss);
				itemAdp.notifyDataSetChanged();
				eduResAct.setItem();

			}
		});
		builder.create().show();
	}

	class ItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		int sizes = 6;

		public ItemAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the items left from this page's first index, up to 6. For example, with 14
			// items, page 2 gets 14-12 = 2 cells and page 0 gets 6.
			sizes = eduResAct.itemList.size() - pos * 6;
			if (sizes > 6) {
				sizes = 6;
			}
			return sizes;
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
				ViewHodler vh = new ViewHodler();
				convertView = layoutInflator.inflate(R.layout.gv_item_edures, null);
				// Three rows fill the screen height minus 120dp. For example, 1920px at density 3
				// gives (1920-360)/3 = 520px per cell.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						(int) ((heigth - 120 * dip) / 3)));// 设置宽高
				vh.title = (TextView) convertView.findViewById(R.id.gv_item_tvedu_title);
				vh.rl = (RelativeLayout) convertView.findViewById(R.id.gv_itemedu_rl);
				convertView.setTag(vh);
			}
			ViewHodler vh = (ViewHodler) convertView.getTag();
			vh.rl.setBackgroundResource(eduResAct.itemList.get(pos * 6 + position).resid);
			// The islast cell hides its title and shows only its background image.
			if (eduResAct.itemList.get(pos * 6 + position).islast) {
				vh.title.setVisibility(View.GONE);
			} else {
				vh.title.setVisibility(View.VISIBLE);
			}
			vh.title.setText(eduResAct.itemList.get(pos * 6 + position).title);
			return convertView;
		}

	}

	class ViewHodler {
		TextView title;
		RelativeLayout rl;
	}
}
