/*
 * Shows the text messages of one month, fetched from a server, in a list. onCreateView sets
 * yearstr and monthstr to the current month, labels the month button with them and requests that
 * month. The button opens a dialog of earlier months, and picking one changes the two fields and
 * requests again. getData sends the mobile number, user type, year and month, and a JSON object
 * reply replaces or clears searchInfoList. The inner Adapter reads that field on every call, so
 * notifyDataSetChanged redraws whatever list is current.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.SearchInfoBean;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.L;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDuanxinFragment extends Fragment{
	
	ListView listView;
	LinearLayout progressLayout;
	String classid;
	String classname;
	Button dx_monthselect;
	XxtApplication app;
	ArrayList<SearchInfoBean> searchInfoList;
	private Adapter adapter;
	/**
	 * Sent as the year and month request parameters; the month is unpadded, for example "3" rather
	 * than "03".
	 */
	private String yearstr = "";
	private String monthstr = "";
	/**
	 * Filled again each time the dialog opens; its length of seven sets how many months are
	 * offered.
	 */
	private String[] months;
	private FragmentActivity mActivity;

	private Calendar calendar;
	private SimpleDateFormat sdf;
	/**
	 * Captured once per view creation, so the dialog's months count back from this moment and not
	 * from when the dialog opens.
	 */
	Date currdate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = XxtApplication.getInstance();
		mActivity = getActivity();
		
		months = new String[7];
		currdate = new Date();
		calendar = Calendar.getInstance();
        calendar.setTime(currdate);
        sdf = new SimpleDateFormat("yyyy-MM");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        
        yearstr = year + "";
        monthstr = month + "";
        StringBuffer sb = new StringBuffer();
        sb.append(year + "").append("-");
        sb.append(month);
        
		View view= inflater.inflate(R.layout.searchinfo_list, container, false);
    	listView = (ListView) view.findViewById(R.id.info_list);
    	progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
    	dx_monthselect = (Button) view.findViewById(R.id.dx_tv_month);
    	dx_monthselect.setVisibility(View.VISIBLE);
    	dx_monthselect.setText(sb.toString());
    	dx_monthselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListDalg();
			}
		});
    	adapter = new Adapter();
    	listView.setAdapter(adapter);
    	// A fragment instance that still holds rows when its view is rebuilt sends no request and
    	// shows those rows.
    	if(searchInfoList == null ||searchInfoList.size() == 0){
    		getData(XxtApplication.getInstance().getUserid()+"", XxtApplication.getInstance().getUsertype()+"");
    	}
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		return view;
	}
	
	/**
	 * Each pass steps back one month and wraps at zero. If the current month is March of year Y,
	 * the entries are Y-2, Y-1, (Y-1)-12, (Y-1)-11, down to (Y-1)-8. The current month itself is
	 * never offered.
	 */
	private void showListDalg(){
		AlertDialog.Builder  builder = new AlertDialog.Builder(mActivity);
	    builder.setTitle("选择月份");
	    calendar.setTime(currdate);
	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH) + 1;
	    StringBuffer sb = new StringBuffer();
	    // fill the choices with the months preceding the current one, newest first
	    for (int i = 0; i < months.length; i++) {
	    	month -= 1;
	    	if(month==0){
	    		year -= 1;
	    		month += 12;
	    	}
	    	sb.append(year+"").append("-");
	    	sb.append(month);
	    	months[i] = sb.toString();
	    	sb.delete(0, sb.length());
		}
		builder.setItems(months, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String datestr = months[which];
				dx_monthselect.setText(datestr);
				// A chosen entry splits into year and month; without a dash, the previous yearstr
				// and monthstr stay and the same month is requested again.
				String[] str = datestr.split("-");
				if(str.length>1){
					yearstr = str[0];
					monthstr = str[1];
				}
				getData(XxtApplication.getInstance().getUserid()+"", XxtApplication.getInstance().getUsertype()+"");
		   }
		});
		   
		builder.create().show();
	}
	
	/**
	 * Shows the progress layout, then sends a GET whose parameters come from the fields at call
	 * time. Each handler path hides the progress layout again.
	 */
	void getData(String userid,String usertype){
		progressLayout.setVisibility(View.VISIBLE);
		String urlString =  URLManage.getSearchHistorySms();
		RequestParams requestParams = new RequestParams();
		requestParams.put("mobile", app.getmSpUtil().getMobile());
		requestParams.put("usertype", usertype);
		requestParams.put("year", yearstr);
		requestParams.put("month", monthstr);
		L.i("url", urlString+"?"+requestParams.toString());
		HttpUtil.get(urlString, requestParams,
				new JsonHttpResponseHandler() {
			// A top-level JSON array is only logged and leaves the list as it was.
			@Override
			public void onSuccess(JSONArray response) {
				progressLayout.setVisibility(View.GONE);
				Log.i("hck", response.length()+"");
			}
			
			@Override
			public void onFailure(Throwable error) {
				progressLayout.setVisibility(View.GONE);
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
			}
			
			// Hides the progress layout whether the request succeeded or failed.
			@Override
			public void onFinish() {
				progressLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("jsonh", ""+response.toString());
				progressLayout.setVisibility(View.GONE);
				// A missing resultcode or a non-array "list" lands in the catch, which only logs,
				// so the rows already shown stay.
				try {
					int resultcode = response.getInt("resultcode");
					// Resultcode 0 fills the list. Any other code empties it, as an empty month does,
					// so the rows of the month shown before do not stay under the new month.
					if(resultcode == 0){
						JSONArray msgJSONArray = response.getJSONArray("list");
						if(msgJSONArray!=null && msgJSONArray.length()>0){
							searchInfoList = new ArrayList<SearchInfoBean>();
							for (int j = 0; j < msgJSONArray.length(); j++) {
								// Fields absent from an entry default to empty strings, so the
								// row's text views show blank text instead of failing.
								JSONObject jo = (JSONObject) msgJSONArray.opt(j);
								if(jo!= null){
									SearchInfoBean searchInfoBean = new SearchInfoBean();
									searchInfoBean.setContent(jo.optString("content", ""));
									searchInfoBean.setSendid(jo.optString("sendid", ""));
									searchInfoBean.setSendname(jo.optString("sendname", ""));
									searchInfoBean.setSendtime(jo.optString("sendtime", ""));
									searchInfoList.add(searchInfoBean);
								}
							}
						} else {
							// A null list makes getCount return 0, the same as a list with no
							// entries.
							searchInfoList = null;
						}
						adapter.notifyDataSetChanged();
					} else {
						searchInfoList = null;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}

		});
	}
	
	/**
	 * Works on the fragment's searchInfoList field itself, not a copy, so assigning a new list and
	 * notifying is enough to refresh.
	 */
	class Adapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return searchInfoList != null? searchInfoList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the SearchInfoBean; callers needing the bean must index
			// searchInfoList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ; 
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.searchinfo_list_view, parent, false);
		        holder = new ViewHolder();
		         holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		         holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		         holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
		         convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
			// Safe to index because the ListView asks only for positions below getCount, which is
			// 0 when the list is null.
			SearchInfoBean searchInfoBean = searchInfoList.get(position);
			holder.name_tv.setText(searchInfoBean.getSendname());
			holder.time_tv.setText(searchInfoBean.getSendtime());
			holder.content_tv.setText(searchInfoBean.getContent());
			return convertView;
		}
		
		private class ViewHolder{
	         public TextView name_tv;
	         public TextView time_tv;
	         public TextView content_tv;
	    }
		
	}
}
