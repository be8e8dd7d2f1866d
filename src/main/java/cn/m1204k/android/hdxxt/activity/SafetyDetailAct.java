/*
 * Shows one child's card-swipe records as a month calendar, with a list of the records for the
 * chosen day. Moving between months with the arrows, the month picker or the refresh button
 * updates currdate, and getData then asks the sign-info endpoint for that month's first to last
 * day. parseJson keeps the returned list in classJSONArray, marks each carddate on the calendar
 * and refreshes the list. Tapping a day sets dateKey, and on each getCount the list adapter finds
 * the list entry whose carddate equals dateKey to get its rows. A type extra of 50 makes back
 * navigation open the home screen first.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.SafetyDate;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;
import cn.m1204k.android.hdxxt.view.HDCalendarView;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平安通刷卡详情
 * 
 */
public class SafetyDetailAct extends Activity {

	/** 日历月份显示 */
	private HDCalendarView hdCalendarView;
	private HashMap<String, ArrayList<SafetyDate>> safetyMap;

	/**
	 * Preference store from the application; its real name is put in front of each list row title.
	 */
	private SharePreferenceUtil mSpUtile;
	/**
	 * Hint text that is hidden once a day on the calendar is tapped.
	 */
	private TextView tv_shm;
	private XxtApplication app;
	/* 临时变量 */
	private String[] months;
	/**
	 * Reused to split currdate into year and month in both showListDalg and getData.
	 */
	private Calendar calendar;
	private SimpleDateFormat sdf;
	/**
	 * The month being shown and requested; each month change writes here before getData reads it.
	 */
	private Date currdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_safetydetail);
		initView();

	}

	// 获取孩子userid和username
	private String userName, userid;
	/**
	 * Taken from the type extra; the value 50 makes the back actions start HDHomeAct before
	 * finishing.
	 */
	private String pushflag = "0";
	
	private void initView() {

		userName = getIntent().getStringExtra("username");
		userid = getIntent().getStringExtra("userid");
		pushflag= getIntent().getStringExtra("type");
		// Without a userid no request can be built, so the activity closes before any view is
		// wired.
		if (null == userid) {
			finish();
			return;
		}
		app = XxtApplication.getInstance();
		mSpUtile = app.getmSpUtil();
		months = new String[12];
		// Starting day key; until a day is tapped, rows show only if a loaded entry has exactly
		// this carddate.
		dateKey = "2014-11-28";
		currdate = new Date();
		calendar = Calendar.getInstance();
		// The yyyy-MM-dd pattern makes tapped days format the same way as the server's carddate
		// strings, so getListData can match them with equals.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(userName + "刷卡详情");
		titleView.setRightIco(R.drawable.nav_refresh_button);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				
				if ("50".equals(pushflag)) {
					Intent intent = new Intent(SafetyDetailAct.this,HDHomeAct.class);
					startActivity(intent);
				}
				finish();
				
			}
		});
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				getData(userid, "0");
			}
		});

		tv_shm = (TextView) findViewById(R.id.safe_tv_shm);
		hdCalendarView = (HDCalendarView) findViewById(R.id.safety_hDCalendarView);
		listView = (ListView) findViewById(R.id.safety_list_listview);
		hdCalendarView.setHDCalendarEvent(hdcEvent);
		// The adapter exists before the first request, so parseJson can notify it when the
		// response arrives.
		listAdp = new ListItemAdp(this);
		safetyMap = new HashMap<String, ArrayList<SafetyDate>>();
		getData(userid, "0");
		listView.setAdapter(listAdp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first BACK event acts; the method returns true for every key, so no key reaches
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if ("50".equals(pushflag)) {
				Intent intent = new Intent(this,HDHomeAct.class);
				startActivity(intent);
			}
			finish();
		}
		return true;
	}

	private String dateKey = "";
	private Dialog mDialog = null;
	private ListView listView;
	private ListItemAdp listAdp;
	private HDCalendarView.HDCalendarEvent hdcEvent = new HDCalendarView.HDCalendarEvent() {

		@Override
		public void preMonthEvent() {
			// preMonth returns the newly shown month, which is stored so getData requests that
			// month.
			currdate = hdCalendarView.preMonth();
			getData(userid, "0");
		}

		@Override
		public void nextMonthEvent() {
			currdate = hdCalendarView.nextMonth();
			getData(userid, "0");
		}

		@Override
		public void TitleMonthClickEvent() {
			showListDalg();
		}

		@Override
		public void MonthClickEvent(Date date) {
			// Calling notifyDataSetChanged makes getCount run getListData again with the new key,
			// so the list switches to that day's records.
			dateKey = sdf.format(date);
			currdate = date;
			tv_shm.setVisibility(View.GONE);
			Log.d("safe", "=====dateKey=====  "+dateKey);
			listAdp.notifyDataSetChanged();
		}
	};

	/**
	 * Builds the twelve months ending at currdate's month, newest first, as yyyy-MM strings. For
	 * example, starting from month 2 it yields 02, then 01, then m reaches 0 and wraps to 12 of
	 * the previous year.
	 */
	private void showListDalg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // Alert对话框
		builder.setTitle("选择月份");
		calendar.setTime(currdate);
		int year = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < months.length; i++) {
			if (m == 0) {
				m += 12;
				year -= 1;
			}
			sb.append(year).append("-");
			// Pads to two digits so that yyyy-MM plus "-01" parses with sdf.
			if (m < 10) {
				sb.append("0");
			}
			sb.append(m);
			months[i] = sb.toString();
			sb.delete(0, sb.length());
			m--;

		}
		builder.setItems(months, new DialogInterface.OnClickListener() { // 设置列表显示

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked month is turned into its first day, which the calendar and
						// getData then use.
						String datestr = months[which] + "-01";
						try {
							currdate = sdf.parse(datestr);
							hdCalendarView.setMonth(currdate);
							getData(userid, "0");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				});
		builder.create().show();
	}

	/**
	 * Sends the first and last day of currdate's month. For a 30-day month numbered 4, bdate ends
	 * in -04-01 and edate in -04-30.
	 */
	void getData(String userid, String usertype) {
		String urlStr = URLManage.getStudSignInfo();
		RequestParams params = new RequestParams();
		calendar.setTime(currdate);
		int year = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-");
		if (m < 10) {
			sb.append("0");
		}
		sb.append(m);

		params.put("userid", userid);
		params.put("usertype", "0");
		params.put("bdate", sb.toString() + "-01");
		// sb still holds yyyy-MM here; the largest day of a month is at least 28, so the day part
		// is always two digits without padding.
		sb.append("-");
		// 比如31
		sb.append(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		params.put("edate", sb.toString());
		getDataByHttp(urlStr, params);
	}

	void getDataByHttp(String urlStr, RequestParams params) {
		// Loading dialog shown for the request; every callback dismisses it, so it closes on
		// success, on failure or on finish.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		HttpUtil.get(urlStr, params,
				new JsonHttpResponseHandler() {
					// Array responses are only logged; only object responses reach parseJson.
					public void onSuccess(JSONArray array) {
						if (null != mDialog) {
							mDialog.dismiss();
						}
						Log.i("hck",array.length()+"");
					}

					public void onFailure(Throwable error) {
						if (null != mDialog) {
							mDialog.dismiss();
						}
						Log.e("hck", " onFailure"+error.toString());
						Toast.makeText(SafetyDetailAct.this, "网络连接错误", Toast.LENGTH_LONG).show();
					};

					public void onFinish() {
						if (null != mDialog) {
							mDialog.dismiss();
						}
					};

					@Override
					public void onSuccess(JSONObject json) {
						String jsonStr = json.toString();
						parseJson(jsonStr);

					}
				});
	}

	/**
	 * Last successful list; each element holds a carddate string and a rec array of that day's
	 * swipes.
	 */
	private JSONArray classJSONArray;

	/** json数据请求解析 */
	void parseJson(String josnStr) {
		L.i("json", "" + josnStr);
		if (null != mDialog) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			// A missing or non-numeric resultcode throws and is logged below, which leaves the
			// earlier marks and list in place.
			int resultcode = json.getInt("resultcode"); 

			// Code 0 replaces the data, -10 shows a no-data toast, and any other code changes
			// nothing.
			if (0 == resultcode) {
				classJSONArray = json.getJSONArray("list");
				// Cleared so that marks from the previous month do not stay on the calendar.
				hdCalendarView.markDateList.clear();
				
				for (int i = 0; i < classJSONArray.length(); i++) {
					 
					String datestr = classJSONArray.getJSONObject(i)
							.getString("carddate");
					hdCalendarView.markDateList.add(datestr);
				}
				hdCalendarView.refresh();
				listAdp.notifyDataSetChanged();

			}  else if (-10 == resultcode) {
				Toast.makeText(SafetyDetailAct.this, "无数据!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("hck", e.toString()  );
		}

	}

	class ListItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		ViewHodler vh;

		public ListItemAdp(Context c) {
			layoutInflator = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			int size = 0;
			// The rows are worked out again on each count from classJSONArray and dateKey, so a
			// change to either only needs notifyDataSetChanged.
			getListData();
			if (null != signJSONArray) {
				size = signJSONArray.length();
			}
			return size;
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

			// A new row is inflated only when there is none to reuse; in both cases the holder is
			// read back from the tag.
			if (null == convertView) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(
						R.layout.list_item_safexq, null);
				vh.title = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqtitle);
				vh.date = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqdate);

				convertView.setTag(vh);
			}
			vh = (ViewHodler) convertView.getTag();
			try {
				// Flag 0 labels the row as leaving school, 1 as arriving and 2 as a plain swipe;
				// any other value leaves a reused row's old title.
				int flag = signJSONArray.getJSONObject(position).getInt("card_flag");
				if (flag == 0) {
					vh.title.setText(mSpUtile.getRealname() + " 出校");
				} else if (flag == 1) {
					vh.title.setText(mSpUtile.getRealname() + " 到校");
				}else if (flag == 2) {
					vh.title.setText(mSpUtile.getRealname() + " 刷卡");
				}
				vh.date.setText(signJSONArray.getJSONObject(position).getString("cardtime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private JSONArray signJSONArray;

		/**
		 * Searches in order and takes the rec array of the first entry whose carddate equals
		 * dateKey; a malformed entry resets the result to null and the search goes on.
		 */
		private void getListData() {
			 
			signJSONArray = null;
			if (null != classJSONArray) {
				int len = classJSONArray.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject jo = classJSONArray.getJSONObject(i);
						String datestr = jo.getString("carddate");
						if (datestr.equals(dateKey)) {
							signJSONArray = jo.getJSONArray("rec");
							break;
						}

					} catch (JSONException e) {
						signJSONArray = null;
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Holds a row's two text views so they are looked up once for each inflated row.
	 */
	class ViewHodler {
		TextView title;
		TextView date;
	}
}
