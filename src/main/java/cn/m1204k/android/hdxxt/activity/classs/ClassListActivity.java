/*
 * Shows the user's classes as an expandable list, lets the user tick students, and passes the
 * picked students on to MsgSendActivity. Classes come from the serialized cache under "classlist".
 * When that cache is empty, or on pull-to-refresh, they come from the class-list request instead.
 * Each class's students are fetched by getStudentList when its group is expanded or its group
 * button is pressed while none are loaded. Selection lives on the data objects: each StudentList
 * has a boolean and each ClassListModel an int state, which MyAdapter reads to draw the counter
 * and icon. Picks leave this screen only through the Model singleton's userids and usernames
 * lists, which are cleared and refilled before each hand-off.
 */
package cn.m1204k.android.hdxxt.activity.classs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.activity.msgs.MsgSendActivity;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.view.MyExpandableListView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassListActivity extends AppCompatActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    private PullToRefreshLayout refresh;
    /**
     * Backing data for the adapter. The same list object is filled from the cache, cleared and
     * refilled by getClassList, and written back to the cache after each successful class or
     * student load.
     */
    private List<ClassListModel> list;
    private MyAdapter adapter;
    private Model model;
    private AES aes;
    private ImageLoader imageLoader;
    private CacheLoaderManager cache;
    /**
     * Loading dialog, created on first need and reused afterwards. Every request's onFinish
     * dismisses it if it is showing.
     */
    private Dialog dialog;
    /**
     * True while a pull-to-refresh request is pending. It keeps the loading dialog from showing,
     * and it makes getClassList report the outcome through refreshFinish instead of a toast.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_phone_activity);

        // Request credentials, user type and corp id are read from this singleton, and it also
        // carries the chosen recipients out of this screen.
        model = Model.getInstance();
        aes = new AES();


        imageLoader = ImageLoader.getInstance();
        cache = CacheLoaderManager.getInstance();

        // The adapter and list must exist before initView runs, because initView binds the adapter
        // and ends by calling getCache, which fills the list.
        adapter = new MyAdapter();
        list = new ArrayList<>();
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
        TextView tv_send = (TextView) findViewById(R.id.tv_title_send);
        tv_title.setText("班级列表");
        tv_send.setText("发送");
        iv_back.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);
        refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        MyExpandableListView elv_phone = (MyExpandableListView) findViewById(R.id.elv_book_phone);
        // Only pull-down refresh is used; onLoadMore below is empty.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        elv_phone.setOnGroupClickListener(this);
        elv_phone.setOnChildClickListener(this);
        //关闭指示器
        elv_phone.setGroupIndicator(null);
        elv_phone.setAdapter(adapter);
        // Data is loaded last, once the adapter and all listeners are attached, so the first
        // notifyDataSetChanged reaches a wired list view.
        getCache();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.tv_title_send:
                // Counts the selected students across every group; zero blocks the send.
                int index = 0;
                if (model.userids == null) {
                    model.userids = new ArrayList<>();
                } else {
                    model.userids.clear();
                }
                if (model.usernames == null) {
                    model.usernames = new ArrayList<>();
                } else {
                    model.usernames.clear();
                }
                // Groups whose students were never fetched have no children and add nothing, so
                // only students of loaded classes can be sent.
                for (ClassListModel role : list) {
                    if (role.getStudents() != null && role.getStudents().size() > 0) {
                        for (ClassListModel.StudentList pop : role.getStudents()) {
                            if (pop.isSeleted()) {
                                model.userids.add(pop.getStudentid());
                                model.usernames.add(pop.getStudentname());
                                index++;
                            }
                        }
                    }
                }
                if (index == 0) {
                    Toast.makeText(this, "至少选择一个联系人", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Recipients reach MsgSendActivity through the Model singleton filled above, not
                // through intent extras; only "type" goes in the intent. Opened by MsgSendActivity
                // for its recipients (ismsg), the picks go back to it.
                if (getIntent().getBooleanExtra("ismsg", false)) {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                startActivity(new Intent(this, MsgSendActivity.class).putExtra("type", 1));
                break;
        }
    }

    /**
     * Fetches students only when a collapsed group with none loaded is tapped. Returning false
     * lets the list view expand or collapse as usual, so the group opens empty and fills in when
     * the request's notifyDataSetChanged runs.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {//判断是否展开
            //折叠
        } else {//如果没有展开
            if (list.get(groupPosition).getStudents() == null || list.get(groupPosition).getStudents().size() <= 0) {
                getStudentList(groupPosition, false);
            }
        }
        return false;
    }

    /**
     * A tap anywhere on a student row flips that student through toCheck; returning false keeps
     * the list view's default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        adapter.toCheck(groupPosition, childPosition);
        return false;
    }

    /**
     * Maps list entries to groups and each class's students to children. It also handles the group
     * select button and the per-student message and call icons, which find their data through
     * positions stored in view tags.
     */
    private class MyAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A class whose students have not been fetched reports zero children.
            return list.get(i).getStudents() == null ? 0 : list.get(i).getStudents().size();
        }

        @Override
        public Object getGroup(int i) {
            return list.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return list.get(i).getStudents() == null ? null : list.get(i).getStudents().get(i1);
        }

        /**
         * Ids are plain positions, matching hasStableIds returning false.
         */
        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            ViewHolderG holder;
            final ClassListModel book = list.get(i);
            // size is 0 both before students are loaded and when the class has none.
            final int size = book.getStudents() == null || book.getStudents().size() <= 0 ? 0 : book.getStudents().size();
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.book_group_item, viewGroup, false);
                holder = new ViewHolderG(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderG) view.getTag();
            }
            holder.tv_group.setText(book.getClassname());
            // The counter stays hidden until the group has students to count.
            if (size == 0) {
                holder.tv_add.setVisibility(View.GONE);
            } else {
                holder.tv_add.setVisibility(View.VISIBLE);
            }
            // The group position is read back from this tag in onClick.
            holder.iv_add.setTag(i);
            holder.iv_add.setOnClickListener(this);
            // Reads the group state. A state of 1 shows size/size with the all icon. A state of 2
            // counts the selected students and shows the part icon, so 2 of 5 reads "2/5". States
            // 0 and 3 show 0/size with the none icon.
            switch (book.getSeleted()) {
                case 0:
                case 3:
                    if (size != 0) {
                        holder.tv_add.setText("0/" + size);
                    }
                    holder.iv_add.setImageResource(R.drawable.book_add_none);
                    break;
                case 1:
                    if (size != 0) {
                        holder.tv_add.setText(size + "/" + size);
                    }
                    holder.iv_add.setImageResource(R.drawable.book_add_all);
                    break;
                case 2:
                    if (size != 0) {
                        int index = 0;
                        for (ClassListModel.StudentList stu : book.getStudents()) {
                            if (stu.isSeleted()) {
                                index++;
                            }
                        }
                        holder.tv_add.setText(index + "/" + size);
                    }
                    holder.iv_add.setImageResource(R.drawable.book_add_part);
                    break;
            }
            return view;
        }

        @Override
        public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
            ViewHolderC holder;
            // Students are non-null here because getChildrenCount returns 0 for unloaded groups,
            // so no child views are asked for.
            final ClassListModel.StudentList stu = list.get(i).getStudents().get(i1);
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.book_child_item, viewGroup, false);
                holder = new ViewHolderC(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderC) view.getTag();
            }
            holder.tv_name.setText(stu.getStudentname());
            holder.tv_num.setText(stu.getMobile());
            imageLoader.displayImage(stu.getPicurl(), holder.iv_head, ImageUtil.getOptions());
            // The listener is attached before setChecked below. So when a recycled CheckBox
            // changes state, it reports to this row's student, writing back the value just read
            // from it, and the group state is recomputed.
            holder.cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        stu.setSeleted(true);
                    } else {
                        stu.setSeleted(false);
                    }
                    setGroupItemCheckedState(i);
                    adapter.notifyDataSetChanged();
                }
            });
            if (stu.isSeleted()) {
                holder.cb_child.setChecked(true);
            } else {
                holder.cb_child.setChecked(false);
            }
            // Group and child positions go into two keyed tags so onClick can locate the student
            // for the message and call icons.
            holder.iv_msg.setTag(R.id.book_group, i);
            holder.iv_msg.setTag(R.id.book_child, i1);
            holder.iv_msg.setOnClickListener(this);
            holder.iv_call.setTag(R.id.book_group, i);
            holder.iv_call.setTag(R.id.book_child, i1);
            holder.iv_call.setOnClickListener(this);
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_book_group_add:
                    // Position stored by getGroupView through setTag.
                    int position = (int) view.getTag();
                    ClassListModel role = list.get(position);
                    List<ClassListModel.StudentList> childItems = role.getStudents();
                    // For an unloaded group, the students are fetched first. getStudentList with
                    // isadd true applies the same toggle once they arrive.
                    if (childItems == null || childItems.isEmpty()) {
                        getStudentList(position, true);
                        return;
                    }
                    int checkedNum = 0;
                    for (ClassListModel.StudentList childItem : childItems) {
                        if (childItem.isSeleted()) {
                            checkedNum += 1;
                        }
                    }
                    boolean checked;
                    // Toggle rule: if every student is already selected, clear all and set state
                    // 3; otherwise select all and set state 1. For example, 3 of 5 selected
                    // becomes 5 of 5.
                    if (checkedNum == childItems.size()) {
                        checked = false;
                        role.setSeleted(3);
                    } else {
                        checked = true;
                        role.setSeleted(1);
                    }
                    for (ClassListModel.StudentList childItem : childItems) {
                        if (checked) {
                            childItem.setSeleted(true);
                        } else {
                            childItem.setSeleted(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.iv_book_child_msg:
                    // Messaging a single student replaces any earlier recipients with just this
                    // one, then opens MsgSendActivity directly.
                    if (model.userids == null) {
                        model.userids = new ArrayList<>();
                    } else {
                        model.userids.clear();
                    }
                    if (model.usernames == null) {
                        model.usernames = new ArrayList<>();
                    } else {
                        model.usernames.clear();
                    }
                    int group = (int) view.getTag(R.id.book_group);
                    int child = (int) view.getTag(R.id.book_child);
                    list.get(group).getStudents().get(child).setSeleted(true);
                    // Sets the group to state 2 when the class has more than one student and to 1
                    // when this is its only student.
                    if (list.get(group).getStudents().size() > 1) {
                        list.get(group).setSeleted(2);
                    } else {
                        list.get(group).setSeleted(1);
                    }
                    model.userids.add(list.get(group).getStudents().get(child).getStudentid());
                    model.usernames.add(list.get(group).getStudents().get(child).getStudentname());
                    startActivity(new Intent(ClassListActivity.this, MsgSendActivity.class).putExtra("type", 1));
                    break;
                case R.id.iv_book_child_call:
                    int group1 = (int) view.getTag(R.id.book_group);
                    int child1 = (int) view.getTag(R.id.book_child);
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(group1).getStudents().get(child1).getMobile())));
                    break;
            }
        }

        /**
         * Derives the group state from its children: 3 for none selected or no students, 1 for
         * all, 2 for some. For example, 4 of 4 gives 1 and 1 of 4 gives 2.
         */
        private void setGroupItemCheckedState(int position) {
            List<ClassListModel.StudentList> peoples = list.get(position).getStudents();
            if (peoples == null || peoples.isEmpty()) {
                list.get(position).setSeleted(3);
                return;
            }
            int checkedCount = 0;
            for (ClassListModel.StudentList childItem : peoples) {
                if (childItem.isSeleted()) {
                    checkedCount += 1;
                }
            }
            int state;
            if (checkedCount == 0) {
                state = 3;
            } else if (checkedCount == peoples.size()) {
                state = 1;
            } else {
                state = 2;
            }
            list.get(position).setSeleted(state);
        }

        /**
         * Flips one student's selection, then refreshes the group state and redraws, so the
         * counter and icon follow the row.
         */
        private void toCheck(int group, int child) {
            if (list.get(group).getStudents().get(child).isSeleted()) {
                list.get(group).getStudents().get(child).setSeleted(false);
            } else {
                list.get(group).getStudents().get(child).setSeleted(true);
            }
            setGroupItemCheckedState(group);
            adapter.notifyDataSetChanged();
        }

        private class ViewHolderC {
            private ImageView iv_head;
            private TextView tv_name;
            private TextView tv_num;
            private ImageView iv_msg;
            private ImageView iv_call;
            private CheckBox cb_child;

            ViewHolderC(View view) {
                iv_head = (ImageView) view.findViewById(R.id.iv_book_child_head);
                tv_name = (TextView) view.findViewById(R.id.tv_book_child_name);
                tv_num = (TextView) view.findViewById(R.id.tv_book_child_num);
                iv_msg = (ImageView) view.findViewById(R.id.iv_book_child_msg);
                iv_call = (ImageView) view.findViewById(R.id.iv_book_child_call);
                cb_child = (CheckBox) view.findViewById(R.id.cb_book_child_choice);
            }
        }

        private class ViewHolderG {
            private TextView tv_group;
            private ImageView iv_add;
            private TextView tv_add;

            ViewHolderG(View view) {
                tv_group = (TextView) view.findViewById(R.id.tv_book_group);
                iv_add = (ImageView) view.findViewById(R.id.iv_book_group_add);
                tv_add = (TextView) view.findViewById(R.id.tv_book_group_add);
            }
        }
    }

    /**
     * Fills list from the cache under "classlist". A missing or empty cache falls back to the
     * network, showing a loading dialog only when none exists yet and no refresh is running.
     */
    private void getCache() {
        List<ClassListModel> cacheList = (List<ClassListModel>) cache.loadSerializable("classlist");
        if (cacheList == null || cacheList.size() <= 0) {
            if (dialog == null && !isRefresh) {
                dialog = DialogUtil.loadingDialog(this, "");
                dialog.show();
            }
            getClassList();
        } else {
            //清除选择状态
            for (ClassListModel clas : cacheList) {
                // Only groups with a nonzero state have their students walked, and each of them
                // ends at state 0. Selections from an earlier visit therefore do not reach a new
                // send.
                if (clas.getSeleted() != 0) {
                    clas.setSeleted(0);
                    for (ClassListModel.StudentList stu : clas.getStudents()) {
                        if (stu.isSeleted()) {
                            stu.setSeleted(false);
                        }
                    }
                }
            }
            // Cached classes may already carry students, so those groups expand without a request.
            list.addAll(cacheList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends userid and pwd AES-encrypted from their UTF-8 bytes and corpaccount as is. UTF-8 is
     * always supported, so the catch is not reached in practice.
     */
    private void getClassList() {
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount", model.getCorpid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getClassList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the dialog closes either way.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // During a refresh, the failure ends the pull animation instead of showing a
                // toast.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    Toast.makeText(ClassListActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                // Every successful HTTP response clears the list first. A resultcode other than 1
                // therefore leaves the list empty and shows the server's tips.
                list.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                // New class objects carry no students, so after a load each group
                                // fetches its students again when expanded.
                                ClassListModel clm = new ClassListModel();
                                clm.setClassid(jo.optString("classid"));
                                clm.setClassname(jo.optString("classname"));
                                list.add(clm);
                            }
                        }
                        // Saved only when at least one class came back. Saving replaces the whole
                        // cached list, dropping any students cached before.
                        cache.saveSerializable("classlist", (Serializable) list, -1);
                    }
                } else {
                    Toast.makeText(ClassListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads one class's students and attaches them to that group. With isadd true, which comes
     * from the group button, it also applies the select-all-or-none toggle once they arrive.
     */
    private void getStudentList(final int position, final boolean isadd) {
        // No dialog during a refresh; otherwise one shared dialog is created once and shown for
        // each request.
        if (!isRefresh) {
            if (dialog == null) {
                dialog = DialogUtil.loadingDialog(this, "");
            }
            dialog.show();
        }
        RequestParams params = new RequestParams();
        // The callback below writes the students to this group, even if a refresh has rebuilt the
        // list in the meantime.
        final ClassListModel group = list.get(position);
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            // Unlike the class request, this one also sends the user type and the class id.
            params.put("usertype", model.getUsertype());
            params.put("classid", group.getClassid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getStudentList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(ClassListActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        List<ClassListModel.StudentList> stuList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                ClassListModel.StudentList stu = new ClassListModel.StudentList();
                                stu.setMobile(jo.optString("mobile"));
                                stu.setPicurl(jo.optString("picurl"));
                                stu.setStudentid(jo.optString("studentid"));
                                stu.setStudentname(jo.optString("studentname"));
                                stuList.add(stu);
                            }
                        }
                        // The new list replaces the group's children, and the whole list is
                        // re-cached, so the next visit starts with these students loaded.
                        group.setStudents(stuList);
                        cache.saveSerializable("classlist", (Serializable) list, -1);
                        // Repeats the group button's toggle, because the tap that started this
                        // load found no students to act on.
                        if (isadd && group.getStudents() != null && group.getStudents().size() > 0) {
                            List<ClassListModel.StudentList> childItems = group.getStudents();
                            int checkedNum = 0;
                            for (ClassListModel.StudentList childItem : childItems) {
                                if (childItem.isSeleted()) {
                                    checkedNum += 1;
                                }
                            }
                            boolean checked;
                            if (checkedNum == childItems.size()) {
                                checked = false;
                                group.setSeleted(3);
                            } else {
                                checked = true;
                                group.setSeleted(1);
                            }
                            for (ClassListModel.StudentList childItem : childItems) {
                                if (checked) {
                                    childItem.setSeleted(true);
                                } else {
                                    childItem.setSeleted(false);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(ClassListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                // Redraws after both outcomes, so the group's counter appears once students exist.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A pull-down sets isRefresh before reloading the classes, so the response handlers end the
     * refresh animation and skip the loading dialog. The cache is not read on this path.
     */
    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            isRefresh = true;
            getClassList();

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
