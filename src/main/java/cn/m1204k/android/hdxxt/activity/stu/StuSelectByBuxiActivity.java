/*
 * Lets the user pick parts (部系) for a group message. getData loads a class list from DataCacheDB
 * or the server. parseJson keeps one ClassBean per partid and fills name, and showCheckBoxListView
 * turns those names into checkbox rows. Row clicks and the select-all button keep listStr and
 * partidStr matched to the checked rows, using classList to turn a row position into a part. OK
 * joins both lists into comma-separated strings, opens StuSendGroupMsgActivity with them and
 * closes this screen. The title's right button repeats the load without looking in the cache.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.adapter.MyAdapter;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ClassBean;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  选择群发信息
 *
 */

public class StuSelectByBuxiActivity extends Activity {
    ListView lv = null; 
    Button btn_selectAll = null;
    Button btn_calcel = null;
    /**
     * Part names in row order; it starts as an empty array, so showCheckBoxListView builds no rows
     * until parseJson has filled it.
     */
    String[] name = new String[0];
    /**
     * Names of the checked parts. This list runs parallel to partidStr: entry i of one belongs
     * with entry i of the other. Both stay null until a list has been shown.
     */
    ArrayList<String>listStr = null;
    ArrayList<Integer> partidStr = null;
    /**
     * Row data for MyAdapter: each map holds the label under "item_tv" and an unchecked start
     * state under "item_cb", in the same order as name and classList.
     */
    private List<HashMap<String, Object>> list = null;
    private MyAdapter adapter;  
    Button okButton;
    /**
     * Parts from the latest response with resultcode 0, one per partid; index i is row i, which is
     * how the click handlers map a position to a name and an id.
     */
    ArrayList<ClassBean> classList;
    /**
     * Loading dialog from getDataByHttp; several callbacks and parseJson all dismiss it, so
     * whichever runs first hides it.
     */
    Dialog mDialog;
    /**
     * Holds earlier responses, looked up and saved by URL plus the request parameter string.
     */
    DataCacheDB cacheDB;

    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_select);
        cacheDB = XxtApplication.getInstance().getDataCacheDB();
        TitleView titleView = (TitleView)findViewById(R.id.titleview);
        titleView.setTitle("部系群发");
        titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Passing true makes getData skip the cache, so this button always sends a request
                // to the server.
                getData(XxtApplication.getInstance().getUserid() + "", 
                        XxtApplication.getInstance().getUsertype() + "", 
                        true);
            }
        });
        lv = (ListView) findViewById(R.id.list);
        btn_selectAll = (Button)findViewById(R.id.all_select_bt);
        okButton = (Button)findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both lists exist only after showCheckBoxListView has built rows; until then OK
                // just closes the screen. If nothing is checked the lists are empty and the next
                // screen still opens, with empty names and ids.
                if(listStr != null && partidStr != null )
                {
                    StringBuffer namesBuff = new StringBuffer();
                    StringBuffer idsBuff = new StringBuffer();
                    for (int i=0;i<listStr.size();i++) {
                        L.i("listStr = "+ listStr.get(i));
                        // A comma goes before every entry but the first; e.g. checking A (id 3)
                        // and then B (id 5) gives names "A,B" and ids "3,5", in the order the rows
                        // were checked.
                        if(namesBuff.length() == 0)
                        {
                            namesBuff.append(listStr.get(i));
                            idsBuff.append(partidStr.get(i));
                        }else{
                            namesBuff.append(",").append(listStr.get(i));
                            idsBuff.append(",").append(partidStr.get(i));
                        }
                    }
                    Intent intent = new Intent(StuSelectByBuxiActivity.this,StuSendGroupMsgActivity.class);
                    // This part screen sends type 1; the grade screen sends type 2.
                    intent.putExtra("type",1);
                    intent.putExtra("names",namesBuff.toString());
                    intent.putExtra("ids",idsBuff.toString());
                    startActivity(intent);
                }
                // Outside the if, so the screen closes whether or not a message screen was
                // started.
                finish();
            }
        });
        btn_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rebuilds both lists from scratch so rows already checked by hand are not added
                // twice. Row i matches classList entry i because the rows are built from classList
                // in order. Before a list has been shown there is nothing to select.
                if(adapter == null)
                    return;
                listStr = new ArrayList<String>();
                partidStr = new ArrayList<Integer>();
                for (int i=0; i<list.size(); i++) {  
                    // isSelected is a static map on MyAdapter keyed by row position;
                    // notifyDataSetChanged below makes the list redraw its rows.
                    MyAdapter.isSelected.put(i, true);  
                    ClassBean classBean = classList.get(i);
                    listStr.add(classBean.getPartname());
                    partidStr.add(classBean.getPartid());
                }  
                adapter.notifyDataSetChanged();
            }
        });
        // The first load tries the cache and goes to the network only when no cached body is
        // found.
        getData(XxtApplication.getInstance().getUserid() + "", 
                XxtApplication.getInstance().getUsertype() + "", 
                false);
    }  

    /**
     * Builds one unchecked row per entry in name and binds them to lv through MyAdapter. When
     * there is at least one row it also resets listStr and partidStr, so choices from an earlier
     * list do not carry over. It must run after parseJson has set both name and classList, because
     * the click handler reads classList by position.
     */
    public void showCheckBoxListView() {  
        list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < name.length; i++) {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("item_tv", name[i]);
            map.put("item_cb", false);
            list.add(map);  
            // 自定义适配器  
            adapter = new MyAdapter(this, list,R.layout.listviewitem, new String[] {  
                    "item_tv", "item_cb" }, new int[] { R.id.item_tv, R.id.item_cb });
            // 绑定数据  
            lv.setAdapter(adapter);
            listStr = new ArrayList<String>();
            partidStr = new ArrayList<Integer>();
            // 单击事件，单击后切换复选框的钩子  
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                // A tap anywhere on a row toggles its checkbox through the ViewHolder stored as
                // the row view's tag, then adds that row's part to both lists or removes it.
                public void onItemClick(AdapterView<?> arg0, View view,  
                        int position, long arg3) {  
                    MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();  
                    // 改变CheckBox的状态  
                    holder.cb.toggle();  
                    // 将CheckBox的选中状况记录下来  
                    MyAdapter.isSelected.put(position, holder.cb.isChecked());
                    if(holder.cb.isChecked())
                    {
                        listStr.add(classList.get(position).getPartname());
                        partidStr.add(classList.get(position).getPartid());
                    }else{
                        // Removal is by value, and each call drops the first equal entry.
                        // Integer.valueOf selects List.remove(Object): a plain int would select
                        // remove(int) and drop the entry at that index, so unchecking partid 2
                        // would remove the third entry instead of the value 2.
                        listStr.remove(classList.get(position).getPartname());
                        partidStr.remove(Integer.valueOf(classList.get(position).getPartid()));
                    }
                }  
            }); 
        }  
    }  
      
    /**
     *  获取网络部系列表数据
     * @param userid
     * @param usertype
     * @param byNet
     */
    void getData(String userid,String usertype,Boolean byNet){
        // The lookup key is this URL plus params.toString(), so cached lists are kept apart by
        // userid and usertype.
        String urlStr =URLManage.getEcClassList(); 
        RequestParams params = new RequestParams();
        params.put("userid",userid);
        params.put("usertype",usertype);
        // With byNet false, a cached entry with non-null text is parsed at once and no dialog is
        // shown; a miss falls through to the same request the refresh button makes.
        if(byNet)
        {
            getDataByHttp(urlStr,params);
        }else{
            DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
            if(cacheBean != null && cacheBean.getDatastr() != null)
            {
                parseJson(cacheBean.getDatastr());
            }else{
                getDataByHttp(urlStr,params);
            }
        }
    }
    
    /**
     *  访问网络发送请求
     * @param urlString
     * @param params
     */
    void getDataByHttp(final String urlString,final RequestParams params){
        // The dialog is shown before the request is sent; it is hidden again in the callbacks
        // below or in parseJson.
        mDialog = DialogUtil.getLoginDialog(this);
        mDialog.show();
        L.i("url",urlString +"?" +   params.toString());
        HttpUtil.get(urlString,params,new JsonHttpResponseHandler(){
            // A top-level JSON array is only logged; the rows on screen stay as they were.
            @Override
            public void onSuccess(JSONArray arg0) {
                if(mDialog != null)
                    mDialog.dismiss();
                Log.i("hck", arg0.length()+"");
            }

            // On failure the current list is kept and a toast tells the user the connection
            // failed.
            @Override
            public void onFailure(Throwable arg0) {
                if(mDialog != null)
                    mDialog.dismiss();
                Log.e("hck", " onFailure" +  arg0.toString());
                Toast.makeText(StuSelectByBuxiActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
            }

            // Dismissing here as well hides the dialog however the request ended.
            @Override
            public void onFinish() {
                if(mDialog != null)
                    mDialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i("json",""+json.toString());
                String jsonStr = json.toString(); 
                // Saved under the same URL and parameter string that getData looks up, so a later
                // cache-first load can find this response before it is parsed.
                cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
                parseJson(jsonStr);
            }
        });
    }
    
    /**
     *  解析部系名称
     * @param josnStr
     */
    void parseJson(String josnStr){
        // The cache path reaches this method without going through getDataByHttp, so on a first
        // load from the cache mDialog can still be null.
        if(mDialog != null)
            mDialog.dismiss();
        try {
            JSONObject json = new JSONObject(josnStr);
            int resultcode = json.getInt("resultcode");
            // Only resultcode 0 changes the screen; any other code leaves name, classList and the
            // rows as they were.
            if(resultcode == 0){
                JSONArray stuJSONArray = json.getJSONArray("list");
                // An empty array creates no new classList.
                if(stuJSONArray != null && stuJSONArray.length()>0){
                    classList = new ArrayList<ClassBean>();
                    for(int i=0;i<stuJSONArray.length();i++)
                    {
                        JSONObject jo = (JSONObject)stuJSONArray.opt(i);
                        if(jo != null)
                        {
                            ClassBean classBean = new ClassBean();
                            // Missing fields fall back to -1 for ids and to an empty string for
                            // names.
                            classBean.setClassid(jo.optInt("classid",-1));
                            classBean.setClassname(jo.optString("classname",""));
                            classBean.setGradeid(jo.optInt("gradeid",-1));
                            classBean.setGradename(jo.optString("gradename",""));
                            classBean.setPartid(jo.optInt("partid",-1));
                            classBean.setPartname(jo.optString("partname",""));
                            // Only the first entry for each partid is kept; e.g. classes with
                            // partid 3, 3, 5 leave two parts, 3 and 5, each carrying the fields of
                            // its first class.
                            boolean isHave = false;
                            for(int j = 0;j<classList.size();j++)
                            {
                                if(classBean.getPartid() == classList.get(j).getPartid())
                                    isHave = true;
                            }
                            if(!isHave)
                            {
                                classList.add(classBean);
                            }
                        }
                    }
                }
                // name is rebuilt from classList in the same order, which keeps row i aligned with
                // classList entry i.
                name = new String[classList.size()];
                for(int i=0;i<name.length;i++)
                    name[i] = classList.get(i).getPartname();
                showCheckBoxListView();
            }
        } catch (Exception e) {
            // Any JSON or other error here is only logged; the user sees no message.
            Log.e("hck", e.toString());
        }
    }
}
