/*
 * Shows the current user's teacher contacts as a list with avatar, name and phone, and opens a
 * detail screen when a row is tapped. initView sets up the title buttons and the adapter, then
 * calls getData. getData first looks in the shared data cache, keyed by URL and request-parameter
 * string, and only goes to the network when nothing is cached or the refresh button forces it.
 * Both paths end in parseJson, which rebuilds userList and tells the adapter to redraw. The
 * mDialog field is shared by the HTTP callbacks and parseJson so that any of them can close the
 * loading dialog.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.beans.UserBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachListActivity extends Activity {
    ImageLoader imageLoader;
    ListView listView;
    private Adapter adapter;
    /**
     * Stays null until parseJson sees a non-empty "list"; the adapter, the row click handler and
     * getView all read rows from it by the same position.
     */
    ArrayList<UserBean> userList;
    String classname;// 班级名称
    String classid;// 班级id
    DataCacheDB cacheDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);

        classname = getIntent().getStringExtra("classname");// 获取传值过来的班级名称
        classid = getIntent().getStringExtra("classid");
        // The application-wide cache store; getData reads it and getDataByHttp writes it, both
        // under the same URL-plus-parameters key.
        cacheDB = XxtApplication.getInstance().getDataCacheDB();
        imageLoader = ImageLoader.getInstance();
        initView();
    }

    void initView() {
        TitleView mTitleView = (TitleView) findViewById(R.id.titleview);// 实例化标题组件

        mTitleView.setTitle("教师通讯录");// 设置标题显示内容
        mTitleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        mTitleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // byNet = true skips the cache lookup. A fresh successful response then overwrites
                // the cached entry in onSuccess(JSONObject).
                getData(XxtApplication.getInstance().getUserid() + "", XxtApplication.getInstance().getUsertype() + "", true);
            }
        });

        listView = (ListView) findViewById(R.id.teacher_list_listview);
        // The adapter must exist before getData runs, because a cache hit calls parseJson
        // synchronously and parseJson calls adapter.notifyDataSetChanged().
        adapter = new Adapter();
        listView.setAdapter(adapter);

        // Passing false makes the first load try the cache, so reopening the screen shows the last
        // saved list without a request.
        getData(XxtApplication.getInstance().getUserid() + "", XxtApplication.getInstance().getUsertype() + "", false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes userList directly, because getView draws row n from
                // userList.get(n).
                UserBean userBean = userList.get(position);
                Intent intent = new Intent(TeachListActivity.this, TeachInfoActivity.class);
                intent.putExtra("username", userBean.getName());
                intent.putExtra("phone", userBean.getPhone());
                intent.putExtra("userid", userBean.getId());
                intent.putExtra("photo", userBean.getPhoto());
                intent.putExtra("usertype", userBean.getUsertype());
                intent.putExtra("baidu_userid", userBean.getBaidu_userid());
                intent.putExtra("baidu_channelid", userBean.getBaidu_channelid());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds params from userid and usertype only. A cached entry is used only when both the entry
     * and its stored string are non-null; otherwise it falls through to HTTP. A cache hit is
     * parsed on the calling thread and shows no loading dialog.
     */
    void getData(String user_id, String usertype, Boolean byNet) {
        String urlStr = URLManage.getTeacher();// 教师列表接口地址
        RequestParams params = new RequestParams();// 请求参数对象
        params.put("userid", user_id);
        params.put("usertype", usertype);
        if (byNet) {
            getDataByHttp(urlStr, params);
        } else {
            // The lookup key is the URL plus params.toString(), so a different user id or user
            // type gets its own cached entry.
            DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
            if (cacheBean != null && cacheBean.getDatastr() != null) {
                parseJson(cacheBean.getDatastr());
            } else {
                getDataByHttp(urlStr, params);
            }
        }
    }

    void getDataByHttp(final String urlString, final RequestParams params) {
        // Stored in the field rather than a local so the callbacks and parseJson can dismiss it.
        mDialog = DialogUtil.getLoginDialog(this);// 加载登陆动画
        mDialog.show();

        L.i("url", urlString + "?" + params.toString());

        // The handler's overloads split by response shape: a top-level JSON array is only logged,
        // a JSON object is cached and parsed, and a failure shows a toast.
        HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray array) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Log.i("hck", array.length() + "");
            }

            @Override
            public void onFailure(Throwable error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Log.e("hck", " onFailure" + error.toString());
                Toast.makeText(TeachListActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();

            }

            // Called after success or failure alike, so the dialog closes even when neither
            // onSuccess overload matches the response.
            @Override
            public void onFinish() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.i("json", json + "");

                if (mDialog != null) {
                    mDialog.dismiss();
                }

                String jsonStr = json.toString();
                // Stores the response under the same URL-and-params key that getData reads, before
                // it is parsed, so the next non-forced load can find it.
                cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
                parseJson(jsonStr);
            }
        });

    }

    /**
     * Only resultcode 0 changes anything. If the result code is nonzero, or the text is malformed,
     * or a key is missing, the exception is logged and the current list stays. If "list" is empty,
     * userList is not replaced, but the adapter is still notified. For example,
     * {"resultcode":0,"list":[{"id":"7","realname":"A","mobile":"1"}]} yields one row with id "7",
     * name "A" and phone "1".
     */
    void parseJson(String josnStr) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        try {
            JSONObject json = new JSONObject(josnStr);// 基于josnStr创建对象
            int resultcode = json.getInt("resultcode");// 获取对象中的对应键的值
            if (resultcode == 0) {// 请求成功
                // 解析教师列表

                JSONArray stuJSONArray = json.getJSONArray("list");
                if (stuJSONArray != null && stuJSONArray.length() > 0) {
                    userList = new ArrayList<UserBean>();// 用户列表
                    for (int i = 0; i < stuJSONArray.length(); i++) {
                        // The cast means an element that is not an object throws and ends the
                        // whole parse in the catch below.
                        JSONObject jo = (JSONObject) stuJSONArray.opt(i);

                        if (jo != null) {
                            UserBean userBean = new UserBean();

                            // Missing id, realname and mobile become empty strings. optString
                            // without a default also returns an empty string for a missing photo
                            // or push id.
                            userBean.setId(jo.optString("id", ""));
                            userBean.setName(jo.optString("realname", ""));
                            userBean.setPhone(jo.optString("mobile", ""));
                            userBean.setPhoto(jo.optString("photo"));
                            userBean.setBaidu_channelid(jo.optString("baidu_channelid"));
                            userBean.setBaidu_userid(jo.optString("baidu_userid"));
                            userBean.setDevicetype(jo.optInt("devicetype"));
                            // Every entry gets user type 1, and that value is forwarded as the
                            // "usertype" extra when a row is opened.
                            userBean.setUsertype(1);
                            userList.add(userBean);
                        }

                    }

                }

                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            Log.e("hck", e.toString());
        }
    }

    /**
     * Reads userList from the enclosing activity. getItem and getItemId both return the position,
     * so callers look up the bean in userList themselves.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList != null ? userList.size() : 0;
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
            // Rows are recycled. A new row gets its views looked up once and cached in the tag; a
            // reused row reads them back.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.teach_head_list_view, parent, false);
                holder = new ViewHolder();
                holder.head_img = (ImageView) convertView.findViewById(R.id.head);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.sign_tv = (TextView) convertView.findViewById(R.id.sign_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserBean userBean = userList.get(position);

            holder.name_tv.setText(userBean.getName());
            holder.sign_tv.setText(userBean.getPhone());

            L.i(userBean.getPhoto());
            // The image loads asynchronously. Because the call is repeated for each bind, a
            // recycled row is pointed at the current teacher's photo.
            imageLoader.displayImage(userBean.getPhoto(), holder.head_img, ImageUtil.getHeadOptions());

            return convertView;
        }

        private class ViewHolder {
            public ImageView head_img;
            public TextView name_tv;
            public TextView sign_tv;

        }

    }

    /**
     * Set each time getDataByHttp starts a request; may still be null when parseJson runs on a
     * cache hit, which is why every use checks it.
     */
    Dialog mDialog;

    /**
     * Offers six actions for a phone number. Item 0 opens the dialer with the number filled in,
     * item 1 opens an SMS composer addressed to it, and items 2 to 5 only show a short toast with
     * their own label.
     */
    void showDialog(final String tel) {
        String[] item = { "电话", "短信", "消息", "通知", "作业", "评语" };
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                case 0:
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                    break;
                case 1:
                    Uri uri = Uri.parse("smsto:" + tel);
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                    break;
                case 2:

                    T.showShort(TeachListActivity.this, "消息");
                    break;
                case 3:

                    T.showShort(TeachListActivity.this, "通知");
                    break;
                case 4:

                    T.showShort(TeachListActivity.this, "作业");
                    break;
                case 5:

                    T.showShort(TeachListActivity.this, "评语");
                    break;

                default:
                    break;
                }

            }
        }).create();
        // A freshly created dialog is not yet showing, so this check always passes here.
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

}
