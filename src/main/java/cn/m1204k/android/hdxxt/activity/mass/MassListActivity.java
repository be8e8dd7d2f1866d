/*
 * Shows the class, grade or department list that a mass message can be sent to, lets the user tick
 * rows, and passes the chosen ids and names to MassSendActivity. The intent extra "type" (1 class,
 * 2 grade, 3 department) decides which of the three lists is filled, which title is shown and
 * which server call loads it. Class lists are first looked up in the cache and only requested when
 * none is stored; grade and department lists are always requested. A pull-down gesture reloads the
 * list. Both the per-row listener and the select-all row update the shared selection flags and the
 * "state" field.
 */
package cn.m1204k.android.hdxxt.activity.mass;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenor.lazy.cache.CacheLoaderManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single click handler serves the back arrow, the "完成" send button and the select-all row,
 * telling them apart by view id.
 */
public class MassListActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Pull-down layout around the list; finishRefresh must be reported to it after each
     * pull-triggered request, or its indicator keeps spinning.
     */
    private PullToRefreshLayout refresh;
    /**
     * Shared instance that supplies the user id, password, user type and corp account sent with
     * every request.
     */
    private Model model;
    /**
     * Encrypts the user id and password before they are put into request parameters.
     */
    private AES aes;
    /**
     * Shared cache used only for type 1, to read a stored class list under the key "masslist".
     */
    private CacheLoaderManager cache;
    /**
     * Adapter whose rows read the selection flag of each model, so it must be notified after any
     * bulk change to those flags.
     */
    private MyAdapter adapter;
    /**
     * Filled only for type 1 and null until loaded; set to null again when the server reports an
     * error.
     */
    private List<MassListModel> classList;
    /**
     * Filled only for type 2 with grades deduplicated by gradeid.
     */
    private List<MassListModel> gradeList;
    /**
     * Filled only for type 3 with departments deduplicated by partid.
     */
    private List<MassListModel> partList;
    /**
     * Loading dialog created on first use and reused; onFinish of each request dismisses it if
     * showing.
     */
    private Dialog dialog;
    /**
     * True while a request started by the pull-down gesture is running; it suppresses the loading
     * dialog and tells the callbacks to report the result to the refresh layout.
     */
    private boolean isRefresh;
    /**
     * Icon of the select-all row, switched between none, part and all images to mirror "state".
     */
    private ImageView iv_all;
    /**
     * List kind from the intent: 1 class, 2 grade, 3 department; 0 when the extra is missing.
     */
    private int type;
    // Selection state of the "select all" toggle: 1 none, 2 some, 3 all
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mass_list_activity);
        model=Model.getInstance();
        aes=new AES();
        cache=CacheLoaderManager.getInstance();
        adapter=new MyAdapter();
        // Read before initView, because the title, the data source and every switch in this class
        // depend on it; with the default 0 no title is set and no list is ever filled.
        type=getIntent().getIntExtra("type",0);

        // Wires views and then starts loading, so the adapter is attached before any data arrives.
        initView();
    }

    private void initView()
    {
        TextView tv_title= (TextView) findViewById(R.id.tv_title);
        ImageView iv_back= (ImageView) findViewById(R.id.iv_title_back);
        TextView tv_send= (TextView) findViewById(R.id.tv_title_send);

        // No default branch: any other type leaves the title text as defined in the layout.
        switch (type)
        {
            case 1:
            {
                tv_title.setText("班级列表");
                break;
            }
            case 2:
            {
                tv_title.setText("年级列表");
                break;
            }
            case 3:
            {
                tv_title.setText("部系列表");
                break;
            }
        }

        tv_send.setText("完成");
        iv_back.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);

        iv_all= (ImageView) findViewById(R.id.iv_mass_list_all);
        PercentRelativeLayout rl_all= (PercentRelativeLayout) findViewById(R.id.rl_mass_list_all);
        refresh= (PullToRefreshLayout) findViewById(R.id.refresh_view);
        PullableListView lv_mass= (PullableListView) findViewById(R.id.lv_mass_list);

        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        rl_all.setOnClickListener(this);
        // Only pull-down refresh is used; pull-up loading is turned off, which is why onLoadMore
        // is empty.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());

        lv_mass.setAdapter(adapter);

        // Starts the first load once the list and refresh views are ready for the callbacks to
        // use.
        getCache();
    }

    @Override
    public void onClick(View view)
    {
        // Each branch reads the list matching "type"; the other two lists stay null for that type.
        switch (view.getId())
        {
            case R.id.iv_title_back:
            {
                finish();
                break;
            }
            case R.id.rl_mass_list_all:
            {
                // Only the "all selected" state clears every row; state 1, state 2 and the initial
                // 0 all select every row. Example: 2 of 5 ticked (state 2) plus a tap ticks all 5
                // and sets state 3.
                if (state==3)
                {
                    switch (type)
                    {
                        case 1:
                        {
                            if (classList!=null&&classList.size()>0)
                            {
                                for (int i=0;i<classList.size();i++)
                                {
                                    classList.get(i).setSelete(false);
                                }
                            }
                            else
                            {
                                Toast.makeText(this,"没有班级列表",Toast.LENGTH_SHORT).show();
                                // Returning here skips the state and icon update, so tapping
                                // select-all with no list loaded changes nothing but shows the
                                // toast.
                                return;
                            }
                            break;
                        }
                        case 2:
                        {
                            if (gradeList!=null&&gradeList.size()>0)
                            {
                                for (int i=0;i<gradeList.size();i++)
                                {
                                    gradeList.get(i).setSelete(false);
                                }
                            }
                            else
                            {
                                Toast.makeText(this,"没有年级列表",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        }
                        case 3:
                        {
                            if (partList!=null&&partList.size()>0)
                            {
                                for (int i=0;i<partList.size();i++)
                                {
                                    partList.get(i).setSelete(false);
                                }
                            }
                            else
                            {
                                Toast.makeText(this,"没有部系列表",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        }
                    }
                    // Set only after the loop succeeded, keeping the icon in step with the row
                    // flags.
                    state=1;
                    iv_all.setImageResource(R.drawable.book_add_none);
                }
                else
                {
                    // Mirrors the clear branch above but sets every flag to true, so a partial
                    // selection becomes a full one in one tap.
                    switch (type)
                    {
                        case 1:
                        {
                            if (classList!=null&&classList.size()>0)
                            {
                                for (int i=0;i<classList.size();i++)
                                {
                                    classList.get(i).setSelete(true);
                                }
                            }
                            else
                            {
                                Toast.makeText(this,"没有班级列表",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        }
                        case 2:
                        {
                            if (gradeList!=null&&gradeList.size()>0)
                            {
                                for (int i=0;i<gradeList.size();i++)
                                {
                                    gradeList.get(i).setSelete(true);
                                }
                            }
                            else
                            {
                                Toast.makeText(this,"没有年级列表",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        }
                        case 3:
                        {
                            if (partList!=null&&partList.size()>0)
                            {
                                for (int i=0;i<partList.size();i++)
                                {
                                    partList.get(i).setSelete(true);
                                }
                            }
                            else
                            {
                                Toast.makeText(this,"没有部系列表",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        }
                    }
                    state=3;
                    iv_all.setImageResource(R.drawable.book_add_all);
                }
                // Needed because the row icons are drawn from each model's flag in getView;
                // without it the visible rows would keep their old icons.
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.tv_title_send:
            {
                // Null marks "nothing picked yet"; the first selected row starts the strings and
                // later rows are appended with a comma.
                String ids=null;
                String names=null;
                Intent intent=new Intent(this,MassSendActivity.class);

                switch (type)
                {
                    case 1:
                    {
                        // An empty or missing list stops here with a toast, before the "no
                        // recipient" check below is reached.
                        if (classList!=null&&classList.size()>0)
                        {
                            for (int i=0;i<classList.size();i++)
                            {
                                if (classList.get(i).isSelete())
                                {
                                    // Example: rows with classid "11" and "14" ticked, named A and
                                    // B, give ids "11,14" and names "A,B", in list order.
                                    if (ids==null)
                                    {
                                        ids=classList.get(i).getClassid();
                                        names=classList.get(i).getClassname();
                                    }
                                    else
                                    {
                                        ids+=","+classList.get(i).getClassid();
                                        names+=","+classList.get(i).getClassname();
                                    }
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(this,"没有班级列表",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (gradeList!=null&&gradeList.size()>0)
                        {
                            for (int i=0;i<gradeList.size();i++)
                            {
                                if (gradeList.get(i).isSelete())
                                {
                                    if (ids==null)
                                    {
                                        ids=gradeList.get(i).getGradeid();
                                        names=gradeList.get(i).getGradename();
                                    }
                                    else
                                    {
                                        ids+=","+gradeList.get(i).getGradeid();
                                        names+=","+gradeList.get(i).getGradename();
                                    }
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(this,"没有年级列表",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                    case 3:
                    {
                        if (partList!=null&&partList.size()>0)
                        {
                            for (int i=0;i<partList.size();i++)
                            {
                                if (partList.get(i).isSelete())
                                {
                                    if (ids==null)
                                    {
                                        ids=partList.get(i).getPartid();
                                        names=partList.get(i).getPartname();
                                    }
                                    else
                                    {
                                        ids+=","+partList.get(i).getPartid();
                                        names+=","+partList.get(i).getPartname();
                                    }
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(this,"没有部系列表",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                }

                // Still null means the list exists but no row is ticked, so the user is asked to
                // pick a recipient and nothing is started.
                if (ids==null)
                {
                    Toast.makeText(this,"请选择收信人",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The receiving screen gets the same type plus matching comma-separated id and
                    // name strings, where the n-th name belongs to the n-th id.
                    intent.putExtra("type",type);
                    intent.putExtra("ids",ids);
                    intent.putExtra("names",names);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Only type 1 tries the cache: a non-empty stored list is appended to classList and no request
     * is made, while a missing or empty one falls back to getClassList. Types 2 and 3 always go to
     * the grade/department endpoint.
     */
    private void getCache()
    {
        if (type==1)
        {
            // Unchecked cast; the stored object is assumed to be a list of MassListModel.
            List<MassListModel> cacheList= (List<MassListModel>) cache.loadSerializable("masslist");
            if (cacheList!=null&&cacheList.size()>0)
            {
                if (classList==null)
                {
                    classList=new ArrayList<>();
                }
                classList.addAll(cacheList);
                adapter.notifyDataSetChanged();
            }
            else
            {
                getClassList();
            }
        }
        else
        {
            getEcList();
        }
    }

    /**
     * Loads the grade (type 2) or department (type 3) list from one endpoint whose rows carry both
     * grade and department fields, then keeps one entry per id. It shares the dialog, isRefresh
     * and refresh-layout handling with getClassList.
     */
    private void getEcList()
    {
        // A pull-down already shows its own indicator, so the dialog is shown only for the first
        // load.
        if (!isRefresh)
        {
            if (dialog==null)
            {
                dialog= DialogUtil.loadingDialog(this,"");
            }
            dialog.show();
        }

        RequestParams params=new RequestParams();
        try
        {
            // Id and password are AES-encrypted from their UTF-8 bytes; UTF-8 is a charset every
            // Java platform must support, so the catch below is not expected to run.
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype",""+model.getUsertype());
            params.put("corpaccount",model.getCorpid());
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Callbacks arrive after this method returns; onFinish runs after either onSuccess or
        // onFailure and dismisses the dialog in both cases.
        HttpUtil.get(URLManage.getEcClassList(), params, new JsonHttpResponseHandler()
        {
            @Override
            public void onFinish()
            {
                super.onFinish();
                if (dialog!=null&&dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The refresh layout is told FAIL here and SUCCEED on success. isRefresh is cleared
                // first so the next non-pull request shows the dialog again.
                if (isRefresh)
                {
                    isRefresh=false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }
                Toast.makeText(MassListActivity.this,"请求失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                // The refresh is reported as finished before parsing, so even a server-side error
                // response closes the pull indicator as a success.
                if (isRefresh)
                {
                    isRefresh=false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                // A resultcode of 1 means success; any other value clears all lists and shows the
                // server's "tips" text.
                if (response.optInt("resultcode")==1)
                {
                    JSONArray array=response.optJSONArray("list");
                    // An empty or missing "list" leaves the current lists untouched, so a pull
                    // refresh that returns no rows keeps showing the old data.
                    if (array!=null&&array.length()>0)
                    {
                        switch (type)
                        {
                            case 2:
                            {
                                // A new list replaces the old one, so selections made before a
                                // refresh are dropped.
                                gradeList=new ArrayList<>();
                                for (int i=0;i<array.length();i++)
                                {
                                    boolean isHave=false;
                                    JSONObject jo=array.optJSONObject(i);

                                    MassListModel mass=new MassListModel();
                                    mass.setGradeid(jo.optString("gradeid"));
                                    mass.setGradename(jo.optString("gradename"));
                                    mass.setPartid(jo.optString("partid"));
                                    mass.setPartname(jo.optString("partname"));

                                    // Linear scan against the entries kept so far, so the first
                                    // row for each gradeid wins. Example: rows with gradeid 7, 7,
                                    // 8 give two entries, 7 and 8, with 7's names taken from the
                                    // first row.
                                    if (gradeList.size()>0)
                                    {
                                        for (int j=0;j<gradeList.size();j++)
                                        {
                                            if (mass.getGradeid().equals(gradeList.get(j).getGradeid()))
                                            {
                                                isHave=true;
                                            }
                                        }
                                    }
                                    if (!isHave)
                                    {
                                        gradeList.add(mass);
                                    }
                                }
                                break;
                            }
                            case 3:
                            {
                                // Same first-wins deduplication as the grade case, keyed on partid
                                // and keeping only the department fields.
                                partList=new ArrayList<>();
                                for (int i=0;i<array.length();i++)
                                {
                                    boolean isHave=false;
                                    JSONObject jo=array.optJSONObject(i);

                                    MassListModel mass=new MassListModel();
                                    mass.setPartid(jo.optString("partid"));
                                    mass.setPartname(jo.optString("partname"));

                                    if (partList.size()>0)
                                    {
                                        for (int j=0;j<partList.size();j++)
                                        {
                                            if (mass.getPartid().equals(partList.get(j).getPartid()))
                                            {
                                                isHave=true;
                                            }
                                        }
                                    }
                                    if (!isHave)
                                    {
                                        partList.add(mass);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // Clearing all three makes getCount return 0, so the list shows empty after an
                    // error.
                    classList=null;
                    gradeList=null;
                    partList=null;
                    Toast.makeText(MassListActivity.this,response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
                // Runs on every successful response, including the error branch, so the list is
                // redrawn from whatever lists remain.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the class list for type 1; unlike getEcList it sends no usertype and adds each row as
     * it comes, without deduplication.
     */
    private void getClassList()
    {
        if (!isRefresh)
        {
            if (dialog==null)
            {
                dialog= DialogUtil.loadingDialog(this,"");
            }
            dialog.show();
        }

        RequestParams params=new RequestParams();
        try
        {
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount",model.getCorpid());
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getClassList(), params, new JsonHttpResponseHandler()
        {
            @Override
            public void onFinish()
            {
                super.onFinish();
                if (dialog!=null&&dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (isRefresh)
                {
                    isRefresh=false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }
                Toast.makeText(MassListActivity.this,"请求失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                if (isRefresh)
                {
                    isRefresh=false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                if (response.optInt("resultcode")==1)
                {
                    JSONArray array=response.optJSONArray("list");
                    if (array!=null&&array.length()>0)
                    {
                        // The new list replaces any list appended from the cache, so a pull
                        // refresh does not duplicate cached rows.
                        classList=new ArrayList<>();
                        for (int i=0;i<array.length();i++)
                        {
                            JSONObject jo=array.optJSONObject(i);
                            MassListModel mass=new MassListModel();
                            // Each class row also keeps its grade and department names, which
                            // getView joins into the row label.
                            mass.setClassid(jo.optString("classid"));
                            mass.setClassname(jo.optString("classname"));
                            mass.setGradeid(jo.optString("gradeid"));
                            mass.setGradename(jo.optString("gradename"));
                            mass.setPartid(jo.optString("partid"));
                            mass.setPartname(jo.optString("partname"));
                            classList.add(mass);
                        }
                    }
                }
                else
                {
                    classList=null;
                    gradeList=null;
                    partList=null;
                    Toast.makeText(MassListActivity.this,response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Serves whichever list is non-null and also acts as the click listener for every row, using
     * tags on the row view to find the position and icon.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener
    {

        @Override
        public int getCount()
        {
            // Checks classList first, then gradeList, then partList; since only the list for the
            // current type is filled, this returns its size. Example: only partList with 4 entries
            // gives 4, and all null gives 0.
            return classList==null&&gradeList==null&&partList==null?0:classList!=null?classList.size():gradeList!=null?gradeList.size():partList.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Uses the same precedence as getCount, so positions line up with the counted list.
            return classList==null&&gradeList==null&&partList==null?null:classList!=null?classList.get(i):gradeList!=null?gradeList.get(i):partList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Recycled row views keep their ViewHolder in the view tag, so findViewById runs only when
         * a row is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder holder;
            if (view==null)
            {
                view=getLayoutInflater().inflate(R.layout.mass_list_item,viewGroup,false);
                holder=new ViewHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder= (ViewHolder) view.getTag();
            }

            // Position and icon are stored on the row container on every bind, because a recycled
            // view may now show a different position; the click handler reads them back.
            holder.prl.setTag(R.id.mass_list_position,i);
            holder.prl.setTag(R.id.mass_list_image,holder.iv_list);
            holder.prl.setOnClickListener(this);

            // Chooses the icon from the model's flag each time, so recycled rows never show
            // another row's selection.
            switch (type)
            {
                case 1:
                {
                    if (classList.get(i).isSelete())
                    {
                        holder.iv_list.setImageResource(R.drawable.book_add_all);
                    }
                    else
                    {
                        holder.iv_list.setImageResource(R.drawable.book_add_none);
                    }
                    // Label is department, grade and class joined by spaces, giving each class its
                    // full path.
                    holder.tv_list.setText(classList.get(i).getPartname()+" "+classList.get(i).getGradename()+" "+classList.get(i).getClassname());
                    break;
                }
                case 2:
                {
                    if (gradeList.get(i).isSelete())
                    {
                        holder.iv_list.setImageResource(R.drawable.book_add_all);
                    }
                    else
                    {
                        holder.iv_list.setImageResource(R.drawable.book_add_none);
                    }
                    holder.tv_list.setText(gradeList.get(i).getPartname()+" "+gradeList.get(i).getGradename());
                    break;
                }
                case 3:
                {
                    if (partList.get(i).isSelete())
                    {
                        holder.iv_list.setImageResource(R.drawable.book_add_all);
                    }
                    else
                    {
                        holder.iv_list.setImageResource(R.drawable.book_add_none);
                    }
                    holder.tv_list.setText(partList.get(i).getPartname());
                    break;
                }
            }
            return view;
        }

        @Override
        public void onClick(View v)
        {
            // The tags set in getView give the tapped position and that row's icon, so only this
            // icon is changed here without a full redraw.
            int position= (int) v.getTag(R.id.mass_list_position);
            ImageView iv= (ImageView) v.getTag(R.id.mass_list_image);
            int selectedCount=0;

            switch (type)
            {
                case 1:
                {
                    if (classList.get(position).isSelete())
                    {
                        iv.setImageResource(R.drawable.book_add_none);
                        classList.get(position).setSelete(false);
                    }
                    else
                    {
                        iv.setImageResource(R.drawable.book_add_all);
                        classList.get(position).setSelete(true);
                    }
                    // Recounts every flag after the toggle rather than tracking a running total,
                    // so the count always matches the list.
                    for (MassListModel ma : classList)
                    {
                        if (ma.isSelete())
                        {selectedCount++;}
                    }
                    // Maps the count to "state" and the select-all icon. Example: with 5 rows, 0
                    // ticked gives state 1, 3 ticked gives state 2 with the part icon, and 5
                    // ticked gives state 3.
                    if (selectedCount==0)
                    {
                        state=1;
                        iv_all.setImageResource(R.drawable.book_add_none);
                    }
                    else if (selectedCount>=classList.size())
                    {
                        state=3;
                        iv_all.setImageResource(R.drawable.book_add_all);
                    }
                    else
                    {
                        state=2;
                        iv_all.setImageResource(R.drawable.book_add_part);
                    }
                    break;
                }
                case 2:
                {
                    // Same toggle and recount as the class case, over the grade list.
                    if (gradeList.get(position).isSelete())
                    {
                        iv.setImageResource(R.drawable.book_add_none);
                        gradeList.get(position).setSelete(false);
                    }
                    else
                    {
                        iv.setImageResource(R.drawable.book_add_all);
                        gradeList.get(position).setSelete(true);
                    }
                    for (MassListModel ma : gradeList)
                    {
                        if (ma.isSelete())
                        {selectedCount++;}
                    }
                    if (selectedCount==0)
                    {
                        state=1;
                        iv_all.setImageResource(R.drawable.book_add_none);
                    }
                    else if (selectedCount>=gradeList.size())
                    {
                        state=3;
                        iv_all.setImageResource(R.drawable.book_add_all);
                    }
                    else
                    {
                        state=2;
                        iv_all.setImageResource(R.drawable.book_add_part);
                    }
                    break;
                }
                case 3:
                {
                    // Same toggle and recount as the class case, over the department list.
                    if (partList.get(position).isSelete())
                    {
                        iv.setImageResource(R.drawable.book_add_none);
                        partList.get(position).setSelete(false);
                    }
                    else
                    {
                        iv.setImageResource(R.drawable.book_add_all);
                        partList.get(position).setSelete(true);
                    }
                    for (MassListModel ma : partList)
                    {
                        if (ma.isSelete())
                        {selectedCount++;}
                    }
                    if (selectedCount==0)
                    {
                        state=1;
                        iv_all.setImageResource(R.drawable.book_add_none);
                    }
                    else if (selectedCount>=partList.size())
                    {
                        state=3;
                        iv_all.setImageResource(R.drawable.book_add_all);
                    }
                    else
                    {
                        state=2;
                        iv_all.setImageResource(R.drawable.book_add_part);
                    }
                    break;
                }
            }
        }

        /**
         * Caches the label, the icon and the clickable container of one row; the container is the
         * view that receives the row click.
         */
        private class ViewHolder
        {
            private TextView tv_list;
            private ImageView iv_list;
            private PercentRelativeLayout prl;

            ViewHolder(View view)
            {
                tv_list= (TextView) view.findViewById(R.id.tv_mass_list);
                iv_list= (ImageView) view.findViewById(R.id.iv_mass_list);
                prl = (PercentRelativeLayout) view.findViewById(R.id.prl_mass_list);
            }
        }
    }

    /**
     * Maps the pull-down gesture to a reload of the current type.
     */
    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            // Set before the request starts, so the loading dialog is skipped and the callbacks
            // report the result to the refresh layout.
            isRefresh=true;
            if (type==1)
            {
                // Type 1 always reloads from the server here, even when the first load came from
                // the cache.
                getClassList();
            }
            else
            {
                getEcList();
            }
        }

        /**
         * Left empty because pull-up is disabled in initView.
         */
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {}
    }
}
