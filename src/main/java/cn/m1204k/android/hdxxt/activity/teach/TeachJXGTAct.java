/*
 * Shows a teacher's home-school communication screen as a grid of four fixed entries: SMS,
 * homework, remarks and the class address book. initView fills itemList through setItemList and
 * attaches ItemAdp, which reads that same outer list to draw each cell. A tap's grid position is
 * mapped by gv_oicl to an activity to start. The position-to-action mapping depends on the order
 * in which setItemList adds the entries.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.stu.StuSendMsgActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ItemData;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachJXGTAct extends FragmentActivity {
	private TitleView titleView;
	/**
	 * Filled by setItemList and read by ItemAdp; an entry's index is its grid position, which the
	 * click switch relies on.
	 */
	private ArrayList<ItemData> itemList;
	private ItemAdp itemAdp;
	private GridView gridView;
	XxtApplication app;

	private JSONArray classJSONArray;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_resmarket);
		initView();
	}

	private void initView() {
		app = XxtApplication.getInstance();

		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("家校沟通");
		titleView.setRightIco(R.drawable.nav_setting_button);
		// The left title button only closes this screen.
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		itemList = new ArrayList<ItemData>();
		itemAdp = new ItemAdp(this);
		gridView = (GridView) findViewById(R.id.resmarket_gridView);
		// Filling the list before setAdapter lets the grid's first layout see all four entries;
		// adding entries later would need notifyDataSetChanged.
		setItemList();
		gridView.setAdapter(this.itemAdp);
		gridView.setOnItemClickListener(gv_oicl);

	}

	/**
	 * 项目点击侦听
	 */
	private AdapterView.OnItemClickListener gv_oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions follow the insertion order in setItemList. For example, tapping the third
			// cell (position 2) opens StuSendMsgActivity with PINGYU_CODE. Any position other than
			// 0 to 3 does nothing.
			switch (position) {
			case 0:
				startSendMsgActivity(StuSendMsgActivity.DUANXIN_CODE);
				break;
			case 1:
				startSendMsgActivity(StuSendMsgActivity.ZUOYE_CODE);
				break;
			case 2:
				startSendMsgActivity(StuSendMsgActivity.PINGYU_CODE);
				break;
			case 3:
				Intent intent1 = new Intent(TeachJXGTAct.this,
						TeachClassListActivity.class);
				// The class address book entry opens TeachClassListActivity with the integer extra
				// "flag" set to 2.
				intent1.putExtra("flag", 2);
				startActivity(intent1);
			}
		}
	};

	/**
	 * All three message entries open the same activity and are told apart only by the "type"
	 * string extra.
	 */
	void startSendMsgActivity(String msgType) {
		Intent intent = new Intent(TeachJXGTAct.this, StuSendMsgActivity.class);
		intent.putExtra("type", msgType);
		startActivity(intent);
	}

	/**
	 * Adding, removing or reordering entries here shifts the positions that the click switch in
	 * gv_oicl expects.
	 */
	private void setItemList() {
		ItemData item = new ItemData();
		item.title = "短信";
		item.resid = R.drawable.ic_new_discuss;
		itemList.add(item);

		ItemData item1 = new ItemData();
		item1.title = "作业";
		item1.resid = R.drawable.ic_question_bankl;
		itemList.add(item1);
		
		ItemData item2 = new ItemData();
		item2.title = "评语";
		item2.resid = R.drawable.ic_auto_learn;
		itemList.add(item2);
		
		ItemData item3 = new ItemData();
		item3.title = "班级通讯录";
		item3.resid = R.drawable.ic_addressbook;
		itemList.add(item3);

	}

	class ItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		private JSONObject jsonobj;

		public ItemAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// With a null list, the grid shows no cells instead of throwing.
			return (itemList != null) ? itemList.size() : 0;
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

			ViewHodler vh;
			// A layout is inflated only when no recycled view is supplied. The holder is cached in
			// the tag so that recycled views skip findViewById.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(
						R.layout.gv_item_resmarket, null);
				vh.icon = (ImageView) convertView
						.findViewById(R.id.gv_item_ImgV);
				vh.title = (TextView) convertView
						.findViewById(R.id.gv_item_tv_title);
				convertView.setTag(vh);
			}

			// The tag is read back for both new and recycled views, so vh is always the holder
			// bound to this convertView.
			vh = (ViewHodler) convertView.getTag();

			vh.icon.setImageResource(itemList.get(position).resid);
			vh.title.setText(itemList.get(position).title);

			return convertView;
		}

	}

	/**
	 * Caches a cell's icon and title views so getView can rebind them by position.
	 */
	class ViewHodler {
		ImageView icon;
		TextView title;
	}
}
