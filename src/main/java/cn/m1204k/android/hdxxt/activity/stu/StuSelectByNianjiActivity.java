/*
 * Lets the user pick grades (年级) for a group message. getData asks for the class list of the
 * classid passed in the starting Intent, from DataCacheDB or the server. parseJson keeps one
 * ClassBean per gradeid and fills name with their getGradeAllName values, and showCheckBoxListView
 * shows them as checkbox rows. Row clicks and select-all keep listStr and gradeidStr matched to
 * the checked rows through classList. OK joins both lists into comma-separated strings, opens
 * StuSendGroupMsgActivity with them and closes this screen, and the title's right button reloads
 * the list from the server.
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
 *  选择年级群发信息
 *
 */

public class StuSelectByNianjiActivity extends Activity {
    ListView lv = null; 
    Button btn_selectAll = null;
    Button btn_calcel = null;
    /**
     * Grade labels in row order; it starts empty, so no rows are built before parseJson fills it.
     */
    String[] name = new String[0];
    /**
     * Grade names of the checked rows. This list runs parallel to gradeidStr, which holds grade
     * ids. Both stay null until a list has been shown.
     */
    ArrayList<String>listStr = null;
    ArrayList<Integer> gradeidStr = null;
    /**
     * Row data for MyAdapter, one map per grade with the label under "item_tv" and an unchecked
     * state under "item_cb", in the same order as classList.
     */
    private List<HashMap<String, Object>> list = null;
    private MyAdapter adapter;  
    Button okButton;
    /**
     * Grades from the latest response with resultcode 0, one ClassBean per gradeid; position i in
     * the list view reads entry i here.
     */
    ArrayList<ClassBean> classList;
    /**
     * Loading dialog shown by getDataByHttp and dismissed by its callbacks or by parseJson.
     */
    Dialog mDialog;
    /**
     * Response cache shared through XxtApplication; entries are found by URL plus parameter
     * string.
     */
    DataCacheDB cacheDB;
    /**
     * Read from the starting Intent's "classid" extra and sent with every request, so it is also
     * part of the cache key.
     */
    String classid;
    String classname;

    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_select);
        classname = this.getIntent().getStringExtra("classname");
        classid = this.getIntent().getStringExtra("classid");
        cacheDB = XxtApplication.getInstance().getDataCacheDB();
        TitleView titleView = (TitleView)findViewById(R.id.titleview);
        titleView.setTitle("年级群发");
        titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Forces a network load; this screen always sends usertype "1" and the classid it
                // was started with.
                getData(XxtApplication.getInstance().getUserid() + "", 
                        1 + "", 
                        classid,
                        true);
            }
        });
        lv = (ListView) findViewById(R.id.list);
        btn_selectAll = (Button)findViewById(R.id.all_select_bt);
        okButton = (Button)findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The lists are null until rows have been built, and then OK only closes the
                // screen. Once rows exist the message screen opens even with nothing checked,
                // getting empty names and ids.
                if(listStr != null && gradeidStr != null )
                {
                    StringBuffer namesBuff = new StringBuffer();
                    StringBuffer idsBuff = new StringBuffer();
                    for (int i=0;i<listStr.size();i++) {
                        L.i("listStr = "+ listStr.get(i));
                        // Entries are joined with commas in check order; e.g. grades G1 (id 7) and
                        // then G2 (id 9) give "G1,G2" and "7,9". Index i of listStr matches index
                        // i of gradeidStr because every add and remove touches both lists.
                        if(namesBuff.length() == 0)
                        {
                            namesBuff.append(listStr.get(i));
                            idsBuff.append(gradeidStr.get(i));
                        }else{
                            namesBuff.append(",").append(listStr.get(i));
                            idsBuff.append(",").append(gradeidStr.get(i));
                        }
                    }
                    Intent intent = new Intent(StuSelectByNianjiActivity.this,StuSendGroupMsgActivity.class);
                    // This grade screen sends type 2; the part screen sends type 1.
                    intent.putExtra("type",2);
                    intent.putExtra("names",namesBuff.toString());
                    intent.putExtra("ids",idsBuff.toString());
                    startActivity(intent);
                }
                // Outside the if, so OK always closes this screen, with or without starting the
                // next one.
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
                gradeidStr = new ArrayList<Integer>();
                for (int i=0; i<list.size(); i++) {  
                    // Marks every position in MyAdapter's static isSelected map and adds each
                    // grade once in row order; notifyDataSetChanged then makes the list redraw.
                    MyAdapter.isSelected.put(i, true);  
                    ClassBean classBean = classList.get(i);
                    listStr.add(classBean.getGradeAllName());
                    gradeidStr.add(classBean.getGradeid());
                }  
                adapter.notifyDataSetChanged();
            }
        });
        // Cache first on open; the server is asked only when no cached body is stored for this
        // user and classid.
        getData(XxtApplication.getInstance().getUserid() + "",
                1+"",
                classid,
                false);
    }  

    /**
     * Turns name into unchecked rows bound to lv through MyAdapter and, when there is at least one
     * row, resets both selection lists. The click handler reads classList by position, so
     * parseJson must have set classList before this runs.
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
            gradeidStr = new ArrayList<Integer>();
            // 单击事件，单击后切换复选框的钩子  
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                // The row view's tag holds MyAdapter's ViewHolder, whose checkbox is toggled; the
                // new state decides whether the grade is added to or removed from both lists.
                public void onItemClick(AdapterView<?> arg0, View view,  
                        int position, long arg3) {  
                    MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();  
                    // 改变CheckBox的状态  
                    holder.cb.toggle();  
                    // 将CheckBox的选中状况记录下来  
                    MyAdapter.isSelected.put(position, holder.cb.isChecked());
                    if(holder.cb.isChecked())
                    {
                        listStr.add(classList.get(position).getGradeAllName());
                        gradeidStr.add(classList.get(position).getGradeid());
                    }else{
                        // Removal is by value, and the first equal entry goes. Integer.valueOf
                        // picks List.remove(Object); with a bare int, remove(int) would treat a
                        // gradeid such as 1 as an index and drop the second entry.
                        listStr.remove(classList.get(position).getGradeAllName());
                        gradeidStr.remove(Integer.valueOf(classList.get(position).getGradeid()));
                    }
                }  
            }); 
        }  
    }  
      
    /**
     *  获取网络年级列表数据
     * @param userid
     * @param usertype
     * @param classid
     * @param byNet
     */
    void getData(String userid,String usertype,String classid,Boolean byNet){
        // The request carries userid, usertype and classid, and the same three values, as a
        // string, form the cache lookup key.
        String urlStr =URLManage.getEcClassList(); 
        RequestParams params = new RequestParams();
        params.put("userid",userid);
        params.put("usertype",usertype);
        params.put("classid",classid);
        // true goes straight to the server; false parses a cached body that has non-null text,
        // with no dialog, and requests only on a miss.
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
        // Shown before the request; one of the callbacks below or parseJson dismisses it.
        mDialog = DialogUtil.getLoginDialog(this);
        mDialog.show();
        L.i("url",urlString +"?" +   params.toString());
        HttpUtil.get(urlString,params,new JsonHttpResponseHandler(){
            // A plain JSON array reply is only logged and does not change the rows.
            @Override
            public void onSuccess(JSONArray arg0) {
                if(mDialog != null)
                    mDialog.dismiss();
                Log.i("hck", arg0.length()+"");
            }

            // A failed request keeps the current rows and shows a connection-error toast.
            @Override
            public void onFailure(Throwable arg0) {
                if(mDialog != null)
                    mDialog.dismiss();
                Log.e("hck", " onFailure" +  arg0.toString());
                Toast.makeText(StuSelectByNianjiActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
            }

            // Runs after the request ends, so the dialog is hidden on every outcome.
            @Override
            public void onFinish() {
                if(mDialog != null)
                    mDialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i("json",""+json.toString());
                String jsonStr = json.toString(); 
                // Stored under the same URL and parameter string that getData looks up, so the
                // next cache-first open can reuse this reply; parsing follows.
                cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
                parseJson(jsonStr);
            }
        });
    }
    
    /**
     *  解析年级名称
     * @param josnStr
     */
    void parseJson(String josnStr){
        // parseJson is also reached from the cache path, where getDataByHttp has not run and
        // mDialog may still be null.
        if(mDialog != null)
            mDialog.dismiss();
        try {
            JSONObject json = new JSONObject(josnStr);
            int resultcode = json.getInt("resultcode");
            // Any resultcode other than 0 leaves the screen unchanged.
            if(resultcode == 0){
                JSONArray stuJSONArray = json.getJSONArray("list");
                // With an empty array no new classList is created.
                if(stuJSONArray != null && stuJSONArray.length()>0){
                    classList = new ArrayList<ClassBean>();
                    for(int i=0;i<stuJSONArray.length();i++)
                    {
                        JSONObject jo = (JSONObject)stuJSONArray.opt(i);
                        if(jo != null)
                        {
                            ClassBean classBean = new ClassBean();
                            classBean.setClassid(jo.optInt("classid",-1));
                            classBean.setClassname(jo.optString("classname",""));
                            // Ids fall back to -1 and names to an empty string when a field is
                            // missing.
                            classBean.setGradeid(jo.optInt("gradeid",-1));
                            classBean.setGradename(jo.optString("gradename",""));
                            classBean.setPartid(jo.optInt("partid",-1));
                            classBean.setPartname(jo.optString("partname",""));
                            // Many classes share a grade, so only the first entry for each gradeid
                            // is kept; e.g. gradeid values 4, 4, 6 leave two rows, for grades 4
                            // and 6.
                            boolean isHave = false;
                            for(int j = 0;j<classList.size();j++)
                            {
                                if(classBean.getGradeid() == classList.get(j).getGradeid())
                                    isHave = true;
                            }
                            if(!isHave)
                            {
                                classList.add(classBean);
                            }
                        }
                    }
                }
                // Labels come from getGradeAllName in classList order, so row i and classList
                // entry i always refer to the same grade.
                name = new String[classList.size()];
                for(int i=0;i<name.length;i++)
                    name[i] = classList.get(i).getGradeAllName();
                showCheckBoxListView();
            }
        } catch (Exception e) {
            // Errors while parsing are only logged; no message reaches the user.
            Log.e("hck", e.toString());
        }
    }
}
