/*
 * Lists the current user's class-space activity items of type "2" and opens one in ActShowActivity
 * when tapped. The first load reads the DataCacheDB entry keyed by the list URL and the parameter
 * string, and requests the server only when nothing usable is cached. The title's right button
 * forces a network reload. Cached and fresh JSON both pass through parseJson, which rebuilds
 * actBeanList and refreshes the Adapter. The loading dialog in mDialog is shared by the request
 * callbacks and parseJson.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActShowActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ActBean;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *活动列表
 */
public class SpaceHuodongActivity extends Activity {
    ListView listView;
    /**
     * Type "2" goes into the request and therefore into the cache key, which keeps these entries
     * apart from other type values of the same URL.
     */
    String type="2";
    /**
     * Null until the first parse with resultcode 0.
     */
    ArrayList<ActBean> actBeanList;
    private Adapter adapter;

    /**
     * Replaced by each network request; the callbacks and parseJson dismiss whichever dialog is
     * current.
     */
    Dialog mDialog;
    DataCacheDB cacheDB;
    XxtApplication app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_huodong);
        cacheDB=XxtApplication.getInstance().getDataCacheDB();
        app=XxtApplication.getInstance();
        // initView also starts the first load, so cacheDB and app must already be set.
        initView();
    }

    void initView(){
        TitleView titleView=(TitleView)findViewById(R.id.titleview);
        titleView.setTitle("活动列表");
        titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Refresh: byNet true bypasses the cache and always sends the request.
                getData(app.getUserid()+"",app.getUsertype()+"",true);
            }
        });
        listView=(ListView)findViewById(R.id.teacher_list_listview);
        // The adapter must be set before getData, because a cache hit parses synchronously and
        // parseJson calls notifyDataSetChanged on it.
        adapter=new Adapter();
        listView.setAdapter(adapter);

        getData(app.getUserid()+"",app.getUsertype()+"",false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows map one to one onto actBeanList, so position indexes it directly.
                ActBean actBean=actBeanList.get(position);
                Intent intent=new Intent(SpaceHuodongActivity.this, ActShowActivity.class);
                intent.putExtra("actid", actBean.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * params.toString() together with the URL is the cache key. With byNet false, a missing entry
     * or a null data string falls back to the network; otherwise the cached text is parsed at once
     * with no dialog.
     */
    void getData(String userid,String usertype,Boolean byNet){
        String urlStr= URLManage.getClassSpaceList();
        RequestParams params=new RequestParams();
        params.put("userid",userid);
        params.put("usertype",usertype);
        params.put("type",type);
        if(byNet){
            getDataByHttp(urlStr,params);
        }else {
            DataCacheBean cacheBean=  cacheDB.getDataCahe(urlStr,params.toString());
            if(cacheBean==null||cacheBean.getDatastr()==null){
                getDataByHttp(urlStr,params);
            }else{
                parseJson(cacheBean.getDatastr());
            }
        }
    }

    /**
     * Shows the loading dialog and sends a GET. Only a JSON object response is cached and parsed;
     * an array response is only logged, and a failure shows a network-error toast.
     */
    void getDataByHttp(final String urlString, final  RequestParams params){
        mDialog= DialogUtil.getLoginDialog(SpaceHuodongActivity.this);
        mDialog.show();
        L.i("url", urlString + "?" + params.toString());
        HttpUtil.get(urlString, params,new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        if(mDialog!=null)
                            mDialog.dismiss();
                        Log.i("hck", response.length() + "");

                    }
                    @Override
                    public void onFailure(Throwable error) {
                        if(mDialog!=null)
                            mDialog.dismiss();
                        Log.e("hck"," onFailure"+ error.toString());
                        Toast.makeText(SpaceHuodongActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onFinish() {
                        // Closes the dialog after success or failure alike.
                        if(mDialog!=null)
                            mDialog.dismiss();
                    }
                    @Override
                    public void onSuccess(JSONObject json) {
                        L.i("json",""+json.toString()+"");
                        String jsonStr=json.toString();
                        // Stored under the key getData reads, so a later cache-first load can skip
                        // the request; saveDataCacheIfOk decides whether anything is stored.
                        cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
                        parseJson(jsonStr);

                    }
                }
        );
    }
    /**
     * Shared by the cache and network paths. Only resultcode 0 updates the list. A missing "list"
     * throws and is logged, and the list stays as it was; a non-object entry is skipped.
     */
    void parseJson(String josnStr){
        // On the first cache-path load no dialog exists yet, so mDialog is null; on the network
        // path this closes the dialog before onFinish runs.
        if(mDialog!=null)
            mDialog.dismiss();
        try{
            JSONObject json=new JSONObject(josnStr);
            int resultcode=json.getInt("resultcode");
            if(resultcode==0){
                JSONArray msgJSONArray=json.getJSONArray("list");
                // Replaced by every list the server sends, an empty one too.
                actBeanList=new ArrayList<ActBean>();
                if(msgJSONArray!=null&&msgJSONArray.length()>0){
                    for(int i=0;i<msgJSONArray.length();i++){
                        JSONObject jo=msgJSONArray.optJSONObject(i);
                        if(jo!=null){
                            ActBean actBean=new ActBean();
                            // id falls back to 0, title and sendtime to an empty string.
                            actBean.setId( jo.optInt("id"));
                            actBean.setTitle(jo.optString("title"));
                            actBean.setSendtime(jo.optString("sendtime"));

                            actBeanList.add(actBean);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e) {
            Log.e("hck", e.toString());
        }
    }


    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // actBeanList stays null until a list is parsed, so the list shows zero rows
            // until then.
            return actBeanList != null ? actBeanList.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;
            ViewHolder holder;
            // A new row is inflated and has its TextViews found once; a recycled row gets its
            // holder back from the tag.
            if (view == null) {
                view = SpaceHuodongActivity.this.getLayoutInflater().inflate(R.layout.act_list_view, parent, false);
                holder=new ViewHolder();
                holder.name_tv=(TextView)view.findViewById(R.id.name_tv);
                holder.time_tv=(TextView)view.findViewById(R.id.time_tv);
                view.setTag(holder);
            }else{
                holder=(ViewHolder)view.getTag();
            }
            // position is below getCount, so actBeanList is non-null here.
            ActBean actBean = actBeanList.get(position);
            holder.name_tv.setText(actBean.getTitle());
            holder.time_tv.setText(actBean.getSendtime());
            return view;
        }
        private class ViewHolder {
            public TextView name_tv,time_tv;
        }
    }


}
