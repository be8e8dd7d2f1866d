/*
 * Shows the current user's class-space posts of type "0" as a list of titles and send times, and
 * lets the user open, add or delete them. The first load reads the DataCacheDB entry keyed by the
 * list URL and the parameter string, and requests the server only when nothing usable is cached;
 * the title's right button always goes to the network. Cached and fresh JSON both pass through
 * parseJson, which rebuilds actBeanList and refreshes the Adapter. A long press offers a delete
 * item. When the server answers resultcode 0, the row is removed locally and the cached list entry
 * is dropped.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *空间动态
 */
public class SpaceDongtaiActivity extends Activity {
    ListView listView;
    Button fabiaoBt;
    /**
     * Sent as the "type" request parameter, so it is part of the cache key; getData and delData
     * both read it when they build that key.
     */
    String type = "0";
    /**
     * Null until the first parse with resultcode 0; the Adapter reports zero rows while it is
     * null, so no click or menu can index into it before then.
     */
    ArrayList<ActBean> actBeanList;
    private Adapter adapter;

    /**
     * One loading dialog shared by every request: each request replaces it, and the callbacks and
     * parseJson dismiss whichever one is current.
     */
    Dialog mDialog;
    XxtApplication app;
    DataCacheDB cacheDB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rizhi_space);

        app=XxtApplication.getInstance();
        cacheDB=app.getDataCacheDB();
        // initView must run first because ItemOnLongClick attaches its listener to the listView
        // that initView looks up.
        initView();
        ItemOnLongClick();
    }
    void initView(){
        TitleView titleView=(TitleView)findViewById(R.id.titleview);
        titleView.setTitle("动态列表");
        titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Refresh: byNet true skips the cache lookup and always sends the request.
                getData(app.getUserid()+"",app.getUsertype()+"",true);
            }
        });

        listView=(ListView)findViewById(R.id.teacher_list_listview);
        fabiaoBt=(Button)findViewById(R.id.fabiao_bt);

        // The adapter must exist before getData runs: a cache hit is parsed synchronously, and
        // parseJson calls notifyDataSetChanged on it.
        adapter=new Adapter();
        listView.setAdapter(adapter);

        getData(app.getUserid()+"",app.getUsertype()+"",false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows map one to one onto actBeanList, so the clicked position is the list index.
                ActBean actBean=actBeanList.get(position);
                Intent intent=new Intent(SpaceDongtaiActivity.this, ActShowActivity.class);
                intent.putExtra("actid",actBean.getId());
                startActivity(intent);
            }
        });

        fabiaoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Usertype 1 first picks a class in SelectTeachClassActivity. Every other type
                // goes straight to AddDongtaiActivity with the class id stored by
                // app.getmSpUtil().
                if(app.getUsertype()==1){
                    Intent intent=new Intent(SpaceDongtaiActivity.this,SelectTeachClassActivity.class);
                    intent.putExtra("type",SelectTeachClassActivity.TYPE_DONGTAI);
                    startActivity(intent);
                }else{
                    String classid=app.getmSpUtil().getClassid();
                    Intent intent=new Intent(SpaceDongtaiActivity.this,AddDongtaiActivity.class);
                    intent.putExtra("classid",classid);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Builds the userid, usertype and type parameters; params.toString() together with the URL
     * forms the cache key. With byNet false, a missing entry or one whose data string is null
     * falls through to the network. Otherwise the cached string is parsed on the calling thread,
     * with no dialog shown.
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
     * a top-level array is only logged by its length, and a failure shows a network-error toast
     * and leaves the list as it was.
     */
    void getDataByHttp(final String urlString, final  RequestParams params){
        mDialog= DialogUtil.getLoginDialog(SpaceDongtaiActivity.this);
        mDialog.show();
        L.i("url",urlString+"?"+params.toString());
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
                        Toast.makeText(SpaceDongtaiActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onFinish() {
                        // Closes the dialog after either outcome; on the JSONObject path parseJson
                        // has usually closed it already.
                        if(mDialog!=null)
                            mDialog.dismiss();
                    }
                    @Override
                    public void onSuccess(JSONObject json) {
                        L.i("json", "" + json.toString() + "");
                        String jsonStr = json.toString();
                        // Cached under the same URL and parameter string that getData looks up, so
                        // a later cache-first load can read it back. Whether anything is stored is
                        // decided inside saveDataCacheIfOk.
                        cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
                        parseJson(jsonStr);

                    }
                }
        );
    }
    /**
     * Handles both cached and fresh JSON. Only resultcode 0 updates the list. A missing "list"
     * throws and is logged, and the list stays as it was; a non-object entry is skipped.
     */
    void parseJson(String josnStr){
        // On the cache path from onCreate no dialog has been made yet, so mDialog is still null;
        // on the network path this closes the dialog before onFinish runs.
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
            Log.e("hck",e.toString());
        }
    }

    /**
     * getItem and getItemId both return the position rather than the bean. onContextItemSelected
     * relies on this to turn the menu's id back into an index into actBeanList.
     */
    class Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Zero rows while actBeanList is still null, before the first parse.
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
            // Only a new row is inflated and has its two TextViews looked up; a recycled row
            // reuses the holder stored in its tag.
            if (view == null) {
                view = SpaceDongtaiActivity.this.getLayoutInflater().inflate(R.layout.act_list_view, parent, false);
                holder=new ViewHolder();
                holder.name_tv=(TextView)view.findViewById(R.id.name_tv);
                holder.time_tv=(TextView)view.findViewById(R.id.time_tv);
                view.setTag(holder);
            }else{
                holder=(ViewHolder)view.getTag();
            }
            ActBean actBean = actBeanList.get(position);
            holder.name_tv.setText(actBean.getTitle());
            holder.time_tv.setText(actBean.getSendtime());
            return view;
        }
        private class ViewHolder {
            public TextView name_tv,time_tv;
        }
    }

    /**
     * Registers a context menu on the list with a single item of id 0, which onContextItemSelected
     * treats as delete.
     */
    private void ItemOnLongClick() {
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 0, 0, "删除");

            }
        });
    }
    /**
     * Position of the row chosen most recently from the context menu.
     */
    public int MID;
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // 获取事件对象
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // 获取到当前选中的位置
        MID = (int) mi.id;
        // mi.id comes from getItemId, which is the position. Long-pressing the third row gives 2,
        // so actBeanList.get(2) supplies the actid, and 2 is the index removed on success.
        switch (item.getItemId()) {
            case 0:
                delClassSpaceLog(app.getUserid(),app.getUsertype(),actBeanList.get(MID).getId(),MID);
                break;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }
    /**
     * Sends userid, usertype and actid to the delete URL. index is the row to drop from
     * actBeanList once the server answers resultcode 0; it was captured when the menu opened.
     */
    void delClassSpaceLog(int userid,int usertype,int actid,final int index){
        mDialog= DialogUtil.getLoginDialog(SpaceDongtaiActivity.this);
        mDialog.show();
        String urlString= URLManage.delClassSpaceLog();
        RequestParams params=new RequestParams();
        params.put("userid",userid+"");
        params.put("usertype", usertype + "");
        params.put("actid",actid+"");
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
                        Toast.makeText(SpaceDongtaiActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onFinish() {
                        if(mDialog!=null)
                            mDialog.dismiss();
                    }
                    @Override
                    public void onSuccess(JSONObject json) {
                        L.i("json",json.toString());
                        if(mDialog!=null)
                            mDialog.dismiss();
                        try{
                            int resultcode=json.getInt("resultcode");
                            if(resultcode==0){
                                // Removes by position, so index names the deleted row only while
                                // actBeanList is still the list that was shown when the menu
                                // opened.
                                actBeanList.remove(index);
                                adapter.notifyDataSetChanged();
                                // The local list no longer matches the cached copy, so the cached
                                // list entry is dropped instead of being left behind.
                                delData(app.getUserid()+"", app.getUsertype()+"");
                            }else{
                                // Any other code is turned into a message by
                                // MUtil.ResultCode2Text, and the row stays.
                                T.showShort(SpaceDongtaiActivity.this, MUtil.ResultCode2Text(resultcode));
                            }
                        }catch (Exception e) {
                            Log.e("hck",e.toString());
                        }

                    }
                }
        );
    }
    /**
     * Rebuilds the same parameter names and values as getData, so that params.toString() matches
     * the key the list was cached under and delDataCahe hits that entry.
     */
    void delData(String userid,String usertype){
        String urlStr= URLManage.getClassSpaceList();
        RequestParams params=new RequestParams();
        params.put("userid",userid);
        params.put("usertype", usertype);
        params.put("type",type);
        cacheDB.delDataCahe(urlStr,params.toString());
    }
}
