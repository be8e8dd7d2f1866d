/*
 * Binds a list of maps to rows with one text view and one checkbox, using from and to like
 * SimpleAdapter but only their first two entries. Each new adapter replaces the static selection
 * map, so the map reflects whichever adapter was built last. getView takes the checkbox state from
 * that map, not from the row data.
 */
package cn.m1204k.android.hdxxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 带复选框的列表适配器（参数同 SimpleAdapter）：from[0]/to[0] 为文字，from[1]/to[1] 为复选框。
 * 各行的选中状态记在静态的 isSelected 中（行号 → 是否选中），界面的点击与全选直接改它。
 */
public class MyAdapter extends BaseAdapter {

	/**
	 * 各行是否选中
	 */
	public static HashMap<Integer, Boolean> isSelected;

	private List<HashMap<String, Object>> list;
	private LayoutInflater mInflater;
	private int resource;
	private String[] from;
	private int[] to;

	public MyAdapter(Context context, List<HashMap<String, Object>> list,
			int resource, String[] from, int[] to) {
		this.list = list;
		this.resource = resource;
		this.from = from;
		this.to = to;
		mInflater = LayoutInflater.from(context);
		// 新建适配器时按数据初始化选中状态
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			// Only a value equal to Boolean.TRUE counts as selected; null, a missing key or the
			// string "true" starts unchecked.
			isSelected.put(i, Boolean.TRUE.equals(list.get(i).get(from[1])));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(to[0]);
			holder.cb = (CheckBox) convertView.findViewById(to[1]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns a missing value into the text "null" rather than throwing.
		holder.tv.setText(String.valueOf(list.get(position).get(from[0])));
		// A position missing from the map, such as a row added after construction, shows
		// unchecked.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public CheckBox cb;
	}
}
