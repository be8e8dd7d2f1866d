/*
 * Shows a contact picker with two expandable lists: contacts grouped by role (list) and a second
 * set of named groups (gList). Both lists are filled from the local cache on first open, or from
 * the server when the cache is empty; a pull-down refresh fetches them again. Each person's
 * checkbox flag lives on its bean, and each header keeps a state code that picks its counter and
 * icon: 1 for all, 2 for some, 0 or 3 for none. Sending copies the picked ids and names into the
 * shared Model singleton's userids and usernames lists, which BookSendMsgActivity reads.
 */
package cn.m1204k.android.hdxxt.activity.book;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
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

/**
 * One onClick serves the title bar, and one onChildClick serves both expandable lists; the lists
 * are told apart by the parent view's id.
 */
public class BookPhoneActivity extends AppCompatActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Pull-down container around the lists. Its pull listener calls getPhoneBook, and the response
     * handlers end its animation.
     */
    private PullToRefreshLayout refresh;
    /**
     * Adapter for the role lists. It reads the outer list field directly, so data changes only
     * need notifyDataSetChanged.
     */
    private MyAdapter adapter;
    /**
     * Adapter for the named groups. It reads gList directly, in the same way that adapter reads
     * list.
     */
    private MyGroupAdapter gAdapter;
    /**
     * Holds the group list. It is made visible only when gList ends up non-empty, and is hidden
     * after a fetch that returns no groups.
     */
    private LinearLayout ll_group;
    /**
     * Set by the pull listener before getPhoneBook and cleared in either response handler. While
     * it is true, no loading dialog is shown, and the pull animation is finished instead of a
     * failure toast being shown.
     */
    private boolean isRefresh;
    /**
     * Role entries, each with its users. The same objects are shown, selected and saved to the
     * cache, so replacing the contents must be followed by notifyDataSetChanged.
     */
    private List<BookPhoneModel> list;
    private List<BookGroupModel> gList;
    /**
     * Shared session singleton. It supplies the login fields for the request. Its userids and
     * usernames are kept in step, index by index, as the handoff to the send screen.
     */
    private Model model;
    /**
     * Created once and then kept. Because later calls find it non-null, the loading dialog can
     * appear only on the first network load of this activity instance.
     */
    private Dialog dialog;
    private ImageLoader loader;
    private CacheLoaderManager cache;
    private AES aes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_phone_activity);
        model = Model.getInstance();
        aes = new AES();
        cache = CacheLoaderManager.getInstance();
        loader = ImageLoader.getInstance();
        adapter = new MyAdapter();
        gAdapter = new MyGroupAdapter();
        // Both lists must exist before initView runs, because getCache there fills them and the
        // adapters attached there read them.
        list = new ArrayList<>();
        gList = new ArrayList<>();
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_title_back);
        TextView tv_send = (TextView) this.findViewById(R.id.tv_title_send);
        tv_title.setText("通讯录");
        tv_send.setText("发送");
        iv_back.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);
        refresh = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
        MyExpandableListView elv_group = (MyExpandableListView) this.findViewById(R.id.elv_book_group);
        MyExpandableListView elv_phone = (MyExpandableListView) this.findViewById(R.id.elv_book_phone);
        ll_group = (LinearLayout) this.findViewById(R.id.ll_book_group);
        // Pull-up is turned off, so the listener's onLoadMore has no work to do.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        elv_group.setOnChildClickListener(this);
        elv_phone.setOnChildClickListener(this);
        // Removing the default expand arrow leaves each header showing only its own counter and
        // select-all icon.
        elv_group.setGroupIndicator(null);
        elv_phone.setGroupIndicator(null);
        elv_group.setAdapter(gAdapter);
        elv_phone.setAdapter(adapter);
        // Runs last, after both adapters are attached, so that the notifyDataSetChanged calls
        // inside it reach the list views.
        getCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            // Both model lists are reset on every send, so earlier picks never carry over, except
            // when adding to a message's recipients (isadd). When nothing is selected, the method
            // returns and the send screen is not started.
            case R.id.tv_title_send:
                // Counts every person picked in both lists. Zero stops the send below.
                int index = 0;
                if (model.userids == null) {
                    model.userids = new ArrayList<>();
                } else if (!getIntent().getBooleanExtra("isadd", false)) {
                    model.userids.clear();
                }
                if (model.usernames == null) {
                    model.usernames = new ArrayList<>();
                } else if (!getIntent().getBooleanExtra("isadd", false)) {
                    model.usernames.clear();
                }
                // Role picks are appended first and group picks after, always as id and name
                // together, so the two model lists stay aligned by index.
                for (BookPhoneModel role : list) {
                    for (BookPhoneModel.UserBean user : role.getUser()) {
                        if (user.isSeleted()) {
                            model.userids.add(user.getId());
                            model.usernames.add(user.getRealname());
                            index++;
                        }
                    }
                }
                if (gList.size() > 0) {
                    for (BookGroupModel role : gList) {
                        for (BookGroupModel.ValueBean value : role.getValue()) {
                            if (value.isSeleted()) {
                                model.userids.add(value.getUserid());
                                model.usernames.add(value.getStaffname());
                                index++;
                            }
                        }
                    }
                }
                if (index == 0) {
                    Toast.makeText(BookPhoneActivity.this, "至少选择一个联系人", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opened from the send screen (ismsg), it goes back there, which rereads the lists.
                if (getIntent().getBooleanExtra("ismsg", false)) {
                    finish();
                    break;
                }
                // Without ismsg, a new send screen is opened, and this picker stays below it on
                // the back stack.
                Intent intent = new Intent(BookPhoneActivity.this, BookSendMsgActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The list's view id selects which adapter toggles the tapped person. Returning false
        // reports the click as not consumed.
        switch (parent.getId()){
            case R.id.elv_book_group:
                gAdapter.toCheck(groupPosition, childPosition);
                break;
            case R.id.elv_book_phone:
                adapter.toCheck(groupPosition, childPosition);
                break;
        }
        return false;
    }

    private void getCache() {
        // Cached entries are read under the same keys that getPhoneBook saves to, so a previously
        // fetched book shows without a network call.
        List<BookPhoneModel> cacheList = (List<BookPhoneModel>) cache.loadSerializable("booklist");
        if (cacheList != null && cacheList.size() > 0) {
            for (BookPhoneModel phone : cacheList) {
                // Every header and person flag is cleared, so the screen always opens with nothing
                // picked, whatever flags were stored.
                if (phone.getSeleted() != 0) {
                    phone.setSeleted(0);
                }
                for (BookPhoneModel.UserBean bean : phone.getUser()) {
                    if (bean.isSeleted()) {
                        bean.setSeleted(false);
                    }
                }
            }
            list.addAll(cacheList);
            adapter.notifyDataSetChanged();
            // The group cache is read only when the role cache had entries. For example, with an
            // empty booklist and a saved bookgrouplist, both lists are fetched from the server
            // instead.
            List<BookGroupModel> cacheGroupList = (List<BookGroupModel>) cache.loadSerializable("bookgrouplist");
            if (cacheGroupList != null && cacheGroupList.size() > 0) {
                for (BookGroupModel group : cacheGroupList) {
                    // Groups are reset to 3 while roles are reset to 0; both codes render as "0/n"
                    // with the empty icon.
                    group.setSeleted(3);
                    for (BookGroupModel.ValueBean bean : group.getValue()) {
                        bean.setSeleted(false);
                    }
                }
                // When no groups are cached, ll_group keeps the visibility it was given in the
                // layout.
                ll_group.setVisibility(View.VISIBLE);
                gList.addAll(cacheGroupList);
                gAdapter.notifyDataSetChanged();
            }
        } else {
            getPhoneBook();
        }
    }

    private void getPhoneBook() {
        // The dialog is shown only on a first, non-pull load. On a pull refresh the pull animation
        // already shows progress.
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(this, "");
            dialog.show();
        }
        RequestParams params = new RequestParams();
        try {
            // The account id and password are sent AES-encrypted from their UTF-8 bytes. The
            // corporate account and user type are sent as they are. UTF-8 support is required on
            // every Java platform, so the catch below is not reached in practice.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount", model.getCorpid());
            params.put("usertype", model.getUsertype());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously. onFinish follows either onSuccess or onFailure, so the
        // dialog is dismissed whatever the outcome.
        HttpUtil.get(URLManage.getPhoneBook(), params, new JsonHttpResponseHandler() {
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
                // A failed refresh ends the pull animation with FAIL and shows no toast. A
                // failed first load shows a toast instead.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    Toast.makeText(BookPhoneActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isRefresh) {
                    isRefresh = false;
                    // A successful response ends the pull animation with SUCCEED, whatever its
                    // resultcode.
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                // Both lists are emptied before resultcode is checked, so a response other than 1
                // leaves both lists empty, hides the group list and shows the server's tips text.
                list.clear();
                gList.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    JSONObject jo;
                    // A missing or empty list array yields no roles. Entries that are null or
                    // empty JSON objects are skipped one by one.
                    if (array != null && array.length() > 0) {
                        List<BookPhoneModel.UserBean> itemList = null;
                        for (int i = 0; i < array.length(); i++) {
                            jo = array.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                BookPhoneModel role = new BookPhoneModel();
                                role.setRolename(jo.optString("rolename"));
                                role.setRoleid(jo.optString("roleid"));
                                JSONArray array1 = jo.optJSONArray("user");
                                JSONObject joo;
                                // Each role gets a new user list, even when it has no user array,
                                // so getChildrenCount returns 0 for it instead of reading a null
                                // list.
                                itemList = new ArrayList<>();
                                if (array1 != null && array1.length() > 0) {
                                    for (int j = 0; j < array1.length(); j++) {
                                        joo = array1.optJSONObject(j);
                                        if (joo != null && joo.length() > 0) {
                                            BookPhoneModel.UserBean bean = new BookPhoneModel.UserBean();
                                            bean.setRealname(joo.optString("realname"));
                                            bean.setId(joo.optString("id"));
                                            bean.setPhoto(joo.optString("photo"));
                                            bean.setMobile(joo.optString("mobile"));
                                            itemList.add(bean);
                                        }
                                    }
                                }
                                role.setUser(itemList);
                                list.add(role);
                            }
                        }
                    }
                    // The role list is saved right after parsing, so the next getCache can show
                    // it. The same objects stay in list and are rendered below.
                    cache.saveSerializable("booklist", (Serializable) list, -1);
                    // The named groups are parsed in the same way, with userid and staffname in
                    // place of id and realname.
                    array = response.optJSONArray("grouplist");
                    if (array != null && array.length() > 0) {
                        List<BookGroupModel.ValueBean> beanList;
                        for (int i = 0; i < array.length(); i++) {
                            jo = array.optJSONObject(i);
                            // A new list is made on every pass, so no two groups share one bean
                            // list.
                            beanList = new ArrayList<>();
                            if (jo != null && jo.length() > 0) {
                                BookGroupModel group = new BookGroupModel();
                                group.setKey(jo.optString("key"));
                                JSONArray array1 = jo.optJSONArray("value");
                                JSONObject joo;
                                if (array1 != null && array1.length() > 0) {
                                    for (int j = 0; j < array1.length(); j++) {
                                        joo = array1.optJSONObject(j);
                                        if (joo != null && joo.length() > 0) {
                                            BookGroupModel.ValueBean bean = new BookGroupModel.ValueBean();
                                            bean.setUserid(joo.optString("userid"));
                                            bean.setPhoto(joo.optString("photo"));
                                            bean.setStaffname(joo.optString("staffname"));
                                            bean.setMobile(joo.optString("mobile"));
                                            beanList.add(bean);
                                        }
                                    }
                                }
                                group.setValue(beanList);
                                gList.add(group);
                            }
                        }
                    }
                    cache.saveSerializable("bookgrouplist", (Serializable) gList, -1);
                } else {
                    Toast.makeText(BookPhoneActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                // Both adapters are notified after both lists are rebuilt. The group list is
                // hidden when the fetch produced no groups.
                adapter.notifyDataSetChanged();
                if (gList.size() > 0) {
                    ll_group.setVisibility(View.VISIBLE);
                    gAdapter.notifyDataSetChanged();
                } else {
                    ll_group.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Expandable adapter over the role list. Each header shows the role name, a selected/total
     * counter and a select-all icon. Each child shows a person with a checkbox and with message
     * and call buttons.
     */
    private class MyAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The count comes from the role's user list, which getPhoneBook always sets, even to
            // an empty list.
            return list.get(groupPosition).getUser().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getUser().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. hasStableIds returns false, so the list does not treat them
            // as identities across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            BookPhoneModel book = list.get(groupPosition);
            int size = book.getUser().size();
            ViewHolderG holder;
            // View holder reuse: a new row is inflated only when no recycled view is offered, and
            // its holder is stored in the view's tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.book_group_item, viewGroup, false);
                holder = new ViewHolderG(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderG) view.getTag();
            }
            holder.tv_group.setText(list.get(groupPosition).getRolename());
            // Header views are recycled, so the position tag and the click listener are set again
            // on every bind to point at the current group.
            holder.iv_add.setTag(groupPosition);
            holder.iv_add.setOnClickListener(this);
            // Codes 0 and 3 both mean none picked, and 1 means every member picked, so neither
            // needs a count. Code 2 counts the live flags.
            switch (book.getSeleted()) {
                case 0:
                case 3:
                    holder.tv_add.setText("0/" + size);
                    holder.iv_add.setImageResource(R.drawable.book_add_none);
                    break;
                case 1:
                    holder.tv_add.setText(size + "/" + size);
                    holder.iv_add.setImageResource(R.drawable.book_add_all);
                    break;
                case 2:
                    // For example, with 2 of 5 users flagged, the header reads "2/5" with the
                    // partial icon.
                    int index = 0;
                    for (BookPhoneModel.UserBean people : book.getUser()) {
                        if (people.isSeleted()) {
                            index++;
                        }
                    }
                    holder.tv_add.setText(index + "/" + size);
                    holder.iv_add.setImageResource(R.drawable.book_add_part);
                    break;
            }
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // Final, so the checkbox listener below changes this exact person even after the row
            // is recycled.
            final BookPhoneModel.UserBean people = list.get(groupPosition).getUser().get(childPosition);
            ViewHolderC holder;
            if (view != null) {
                holder = (ViewHolderC) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.book_child_item, viewGroup, false);
                holder = new ViewHolderC(view);
                view.setTag(holder);
            }
            holder.tv_name.setText(people.getRealname());
            holder.tv_num.setText(people.getMobile());
            loader.displayImage(people.getPhoto(), holder.iv_head, ImageUtil.getOptions());
            // The listener is attached before setChecked below, so setChecked fires it whenever
            // the recycled box held a different state. The listener then writes this person's own
            // flag back and recomputes the header state.
            holder.cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        people.setSeleted(true);
                    } else {
                        people.setSeleted(false);
                    }
                    setGroupItemCheckedState(groupPosition);
                    // The whole list is redrawn so the group header's counter and icon follow the
                    // change.
                    adapter.notifyDataSetChanged();
                }
            });
            if (people.isSeleted()) {
                holder.cb_child.setChecked(true);
            } else {
                holder.cb_child.setChecked(false);
            }
            // Keyed tags carry both positions on one view, so the shared onClick can find the
            // person behind a message or call button.
            holder.iv_msg.setTag(R.id.book_group, groupPosition);
            holder.iv_msg.setTag(R.id.book_child, childPosition);
            holder.iv_msg.setOnClickListener(this);
            holder.iv_call.setTag(R.id.book_group, groupPosition);
            holder.iv_call.setTag(R.id.book_child, childPosition);
            holder.iv_call.setOnClickListener(this);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View view) {
            // One handler covers three buttons, told apart by view id: call, message and the
            // header's select-all icon.
            switch (view.getId()) {
                case R.id.iv_book_child_call:
                    int group1 = (Integer) view.getTag(R.id.book_group);
                    int child1 = (Integer) view.getTag(R.id.book_child);
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(group1).getUser().get(child1).getMobile()));
                    startActivity(intent1);
                    break;
                case R.id.iv_book_child_msg:
                    // Messaging one person always empties both model lists, even when isadd is
                    // set, so that person becomes the only recipient.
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
                    int group = (Integer) view.getTag(R.id.book_group);
                    int child = (Integer) view.getTag(R.id.book_child);
                    list.get(group).getUser().get(child).setSeleted(true);
                    // State 2 makes the header count its flags live, so the counter stays right
                    // whatever else in the group is already picked. A group of one is marked 1
                    // directly.
                    if (list.get(group).getUser().size() > 1) {
                        list.get(group).setSeleted(2);
                    } else {
                        list.get(group).setSeleted(1);
                    }
                    model.userids.add(list.get(group).getUser().get(child).getId());
                    model.usernames.add(list.get(group).getUser().get(child).getRealname());
                    startActivity(new Intent(BookPhoneActivity.this, BookSendMsgActivity.class));
                    break;
                case R.id.iv_book_group_add:
                    // The header icon carries only the group position in its plain tag.
                    int position = (Integer) view.getTag();
                    BookPhoneModel role = list.get(position);
                    List<BookPhoneModel.UserBean> childItems = role.getUser();
                    // An empty group is marked none and the method returns without a redraw.
                    if (childItems == null || childItems.isEmpty()) {
                        role.setSeleted(3);
                        return;
                    }
                    boolean checked;
                    int checkedNum = 0;
                    for (BookPhoneModel.UserBean childItem : childItems) {
                        if (childItem.isSeleted()) {
                            ++checkedNum;
                        }
                    }
                    // For example, with 5 members and 2 flagged, all 5 become flagged and the
                    // header shows "5/5". Clicking again clears all 5 and the header shows "0/5".
                    if (checkedNum == childItems.size()) {
                        //已全选，全部取消
                        checked = false;
                        role.setSeleted(3);
                    } else {
                        //未全选，全部选中
                        checked = true;
                        role.setSeleted(1);
                    }
                    for (BookPhoneModel.UserBean childItem : childItems) {
                        if (checked) {
                            childItem.setSeleted(true);
                        } else {
                            childItem.setSeleted(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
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

        /**
         * Recomputes a role's header code from its members' flags. For example, with 3 members, 0
         * flagged gives 3, 3 flagged gives 1, and 1 flagged gives 2, shown as "1/3". A null or
         * empty member list gives 3.
         */
        private void setGroupItemCheckedState(int position) {
            List<BookPhoneModel.UserBean> peoples = list.get(position).getUser();
            if (peoples == null || peoples.isEmpty()) {
                list.get(position).setSeleted(3);
                return;
            }
            int checkedCount = 0;
            for (BookPhoneModel.UserBean childItem : peoples) {
                if (childItem.isSeleted()) {
                    ++checkedCount;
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
         * Flips one person's flag on a row tap, then recomputes that group's code and redraws, so
         * the header and the checkbox follow.
         */
        private void toCheck(int group , int child) {
            if (list.get(group).getUser().get(child).isSeleted()){
                list.get(group).getUser().get(child).setSeleted(false);
            } else {
                list.get(group).getUser().get(child).setSeleted(true);
            }
            setGroupItemCheckedState(group);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same behaviour as MyAdapter, but over gList. Headers show the group key, and children use
     * userid and staffname in place of id and realname.
     */
    private class MyGroupAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public int getGroupCount() {
            return gList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // getPhoneBook always gives each group a value list, even an empty one, so this count
            // does not read a null list.
            return gList.get(groupPosition).getValue().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return gList.get(groupPosition).getValue().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // The header counter and icon follow the same state codes as the role list: 0 or 3
            // show "0/n", 1 shows "n/n", and 2 counts the flags.
            BookGroupModel book = gList.get(groupPosition);
            int size = book.getValue().size();
            ViewHolderG holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.book_group_item, viewGroup, false);
                holder = new ViewHolderG(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderG) view.getTag();
            }
            holder.tv_group.setText(gList.get(groupPosition).getKey());
            holder.iv_add.setTag(groupPosition);
            holder.iv_add.setOnClickListener(this);
            switch (book.getSeleted()) {
                case 0:
                case 3:
                    holder.tv_add.setText("0/" + size);
                    holder.iv_add.setImageResource(R.drawable.book_add_none);
                    break;
                case 1:
                    holder.tv_add.setText(size + "/" + size);
                    holder.iv_add.setImageResource(R.drawable.book_add_all);
                    break;
                case 2:
                    int index = 0;
                    for (BookGroupModel.ValueBean people : book.getValue()) {
                        if (people.isSeleted()) {
                            index++;
                        }
                    }
                    holder.tv_add.setText(index + "/" + size);
                    holder.iv_add.setImageResource(R.drawable.book_add_part);
                    break;
            }
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // Final, so the listener below changes this exact group member even after the row is
            // recycled.
            final BookGroupModel.ValueBean people = gList.get(groupPosition).getValue().get(childPosition);
            ViewHolderC holder;
            if (view != null) {
                holder = (ViewHolderC) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.book_child_item, viewGroup, false);
                holder = new ViewHolderC(view);
                view.setTag(holder);
            }
            holder.tv_name.setText(people.getStaffname());
            holder.tv_num.setText(people.getMobile());
            loader.displayImage(people.getPhoto(), holder.iv_head, ImageUtil.getOptions());
            // As in the role list, this listener is attached before setChecked, so a recycled
            // row's state change runs it with the member's own flag.
            holder.cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        people.setSeleted(true);
                    } else {
                        people.setSeleted(false);
                    }
                    setGroupItemCheckedState(groupPosition);
                    gAdapter.notifyDataSetChanged();
                }
            });
            if (people.isSeleted()) {
                holder.cb_child.setChecked(true);
            } else {
                holder.cb_child.setChecked(false);
            }
            // Keyed tags carry the group and child positions for the shared onClick below.
            holder.iv_msg.setTag(R.id.book_group, groupPosition);
            holder.iv_msg.setTag(R.id.book_child, childPosition);
            holder.iv_msg.setOnClickListener(this);
            holder.iv_call.setTag(R.id.book_group, groupPosition);
            holder.iv_call.setTag(R.id.book_child, childPosition);
            holder.iv_call.setOnClickListener(this);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_book_child_call:
                    int group1 = (Integer) view.getTag(R.id.book_group);
                    int child1 = (Integer) view.getTag(R.id.book_child);
                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gList.get(group1).getValue().get(child1).getMobile()));
                    startActivity(intent1);
                    break;
                case R.id.iv_book_child_msg:
                    // Messaging a group member also replaces any earlier recipients, so only this
                    // member is handed to the send screen.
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
                    int group = (Integer) view.getTag(R.id.book_group);
                    int child = (Integer) view.getTag(R.id.book_child);
                    gList.get(group).getValue().get(child).setSeleted(true);
                    // State 2 makes the header count flags live. A group of one is marked 1.
                    if (gList.get(group).getValue().size() > 1) {
                        gList.get(group).setSeleted(2);
                    } else {
                        gList.get(group).setSeleted(1);
                    }
                    model.userids.add(gList.get(group).getValue().get(child).getUserid());
                    model.usernames.add(gList.get(group).getValue().get(child).getStaffname());
                    startActivity(new Intent(BookPhoneActivity.this, BookSendMsgActivity.class));
                    break;
                case R.id.iv_book_group_add:
                    int position = (Integer) view.getTag();
                    BookGroupModel role = gList.get(position);
                    List<BookGroupModel.ValueBean> childItems = role.getValue();
                    if (childItems == null || childItems.isEmpty()) {
                        role.setSeleted(3);
                        return;
                    }
                    boolean checked;
                    int checkedNum = 0;
                    for (BookGroupModel.ValueBean childItem : childItems) {
                        if (childItem.isSeleted()) {
                            ++checkedNum;
                        }
                    }
                    // This works as the role list's select-all: a fully picked group is cleared,
                    // and any other group is filled.
                    if (checkedNum == childItems.size()) {
                        //已全选，全部取消
                        checked = false;
                        role.setSeleted(3);
                    } else {
                        //未全选，全部选中
                        checked = true;
                        role.setSeleted(1);
                    }
                    for (BookGroupModel.ValueBean childItem : childItems) {
                        if (checked) {
                            childItem.setSeleted(true);
                        } else {
                            childItem.setSeleted(false);
                        }
                    }
                    gAdapter.notifyDataSetChanged();
                    break;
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

        /**
         * Maps a group's flags to a code: none picked gives 3, all gives 1, and otherwise 2. A
         * null or empty value list gives 3.
         */
        private void setGroupItemCheckedState(int position) {
            List<BookGroupModel.ValueBean> peoples = gList.get(position).getValue();
            if (peoples == null || peoples.isEmpty()) {
                gList.get(position).setSeleted(3);
                return;
            }
            int checkedCount = 0;
            for (BookGroupModel.ValueBean childItem : peoples) {
                if (childItem.isSeleted()) {
                    ++checkedCount;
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
            gList.get(position).setSeleted(state);
        }

        /**
         * Row tap on a group member: the flag flips, the header code is recomputed and the group
         * list is redrawn.
         */
        private void toCheck(int group, int child) {
            if (gList.get(group).getValue().get(child).isSeleted()){
                gList.get(group).getValue().get(child).setSeleted(false);
            } else {
                gList.get(group).getValue().get(child).setSeleted(true);
            }
            setGroupItemCheckedState(group);
            gAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drives pull-down refresh. Pull-up is turned off in initView.
     */
    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Set before the fetch, so getPhoneBook skips the dialog and its handlers finish the
            // pull animation instead.
            isRefresh = true;
            getPhoneBook();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
