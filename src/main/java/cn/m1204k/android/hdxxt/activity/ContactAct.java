/*
 * Shows a teacher contact list, grouped by role, in an expandable tree that is loaded from a web
 * endpoint and falls back to a local cache. The "isSelect" intent extra, read once in initView,
 * switches between browse mode and pick mode: in browse mode tapping a teacher opens a detail
 * screen, and in pick mode rows get checkboxes plus select-all and confirm buttons. getData builds
 * the request and getDataByHttp sends it; each JSONObject response is cached under the URL and
 * params text and then passed to parseJson, which appends groups to teachGroupList and refreshes
 * the adapter. If the request fails, getDBData replays the cached text through parseJson. In pick
 * mode each group keeps selectedNum and isSelect in step with its children's flags, and confirming
 * copies the chosen ids and names into the application's shared userids and names lists before
 * finishing.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.teach.TeachInfoActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachSendMsgActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.beans.TeachGroupBean;
import cn.m1204k.android.hdxxt.beans.UserBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.view.PTRListTreeView;
import cn.m1204k.android.hdxxt.view.PTRListTreeView.PTRListTreeHeaderAdapter;
import cn.m1204k.android.hdxxt.view.TitleView;
import cn.m1204k.android.hdxxt.view.TitleView.OnLeftButtonClickListener;
import cn.m1204k.android.hdxxt.view.TitleView.OnRightButtonClickListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactAct extends Activity {	
	 
	/**
	 * The adapter reads teachGroupList directly, so every change to that list or its beans must be
	 * followed by notifyDataSetChanged on this adapter before the tree redraws.
	 */
	private TreeViewAdapter tvadp;
	
	private LayoutInflater mInflater;
		
	/**
	 * Created and shown in getDataByHttp; it can be dismissed by several response callbacks and by
	 * parseJson's finally block, so every dismiss first checks for null.
	 */
	private Dialog mDialog;
	
	private XxtApplication app;
	
	/**
	 * Groups in the order the server sends them; a group's index here is the group position the
	 * adapter and tree view use. Each group carries its userList, a selectedNum count of checked
	 * children and an isSelect flag.
	 */
	private ArrayList<TeachGroupBean>teachGroupList;
	private DataCacheDB cacheDB;
	/**
	 * Fixed for the screen's lifetime once initView reads it; almost every listener and bind
	 * method branches on it.
	 */
	private  boolean isSelect;
	
	private Button btn_allSelect;		//全选按钮
	private Button btn_Ok;				//确定按钮
	private LinearLayout bottomLay;
	private PTRListTreeView pTRListTreeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teacher_txllist);
		
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		app=XxtApplication.getInstance();
		//获得是否进入是要选择的
		isSelect=getIntent().getBooleanExtra("isSelect", false);
		cacheDB=app.getDataCacheDB();
		TitleView titleview = (TitleView) this
				.findViewById(R.id.titleview);
		titleview.setTitle("教师通讯录");
		titleview.setLeftButton("", new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				ContactAct.this.finish();
			}
		});
		

		titleview.setRightButtonImg(R.drawable.ico_sms);// 设置右边的按钮背景图片
		titleview.setRightButton("", new OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				//点击进入站内短信
				Intent mIntent = new Intent(ContactAct.this,
						TeachSendMsgActivity.class);
				mIntent.putExtra("userid", "");
				mIntent.putExtra("username", "");
				startActivity(mIntent);

			}
		});
		
		mInflater = LayoutInflater.from(this); 
		pTRListTreeView = (PTRListTreeView) findViewById(R.id.iphone_tree_view);
		
		 // This inflated group row becomes the floating header that the tree view draws over the
		 // list; configureTreeHeader refills it for whichever group is at the top.
		 View groupView = mInflater.inflate(R.layout.treelist_group, pTRListTreeView,false);
		 pTRListTreeView.setHeaderView(groupView);
		 
		
		teachGroupList=new ArrayList<TeachGroupBean>();
		// A null indicator removes the built-in arrow; getGroupView shows its own expanded or
		// collapsed image instead.
		pTRListTreeView.setGroupIndicator(null);
				
		tvadp=new TreeViewAdapter();		
		pTRListTreeView.setAdapter(tvadp);
		
		//设置child点击事件监听   
		pTRListTreeView.setOnChildClickListener(onChildClick);
		
		//如果调用进入，则为选择教师
        if(isSelect){
			titleview.hiddenRightButton();
			
			bottomLay=(LinearLayout)findViewById(R.id.txl_bot_lay);
			bottomLay.setVisibility(View.VISIBLE);
			btn_allSelect=(Button)findViewById(R.id.all_select_bt);
			btn_Ok=(Button)findViewById(R.id.ok);
			btn_allSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Select-all marks every group and child as selected and sets selectedNum to
					// the child count, so a group of 4 teachers then shows "4/4".
					int groupsize=teachGroupList.size();
					for (int i = 0; i < groupsize; i++) {  
						teachGroupList.get(i).isSelect=true;
						int childsize=teachGroupList.get(i).userList.size();
						teachGroupList.get(i).selectedNum=childsize;
						for (int j = 0; j < childsize; j++) {  
							teachGroupList.get(i).userList.get(j).isSelect=true; 
						}					
					}	
					tvadp.notifyDataSetChanged();
					
				}
			});
			btn_Ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These lists live on the application object so the calling screen can read
					// the result after finish; they are created lazily and cleared so that only
					// this confirmation's picks remain. The id and name of one teacher always
					// share the same index in the two lists.
					if(app.userids==null){
						app.userids=new ArrayList<String>();
					}
					if(app.names==null){
						app.names=new ArrayList<String>();
					}
					app.userids.clear();
					app.names.clear();
				     int groupsize=teachGroupList.size();
				     for (int i = 0; i < groupsize; i++) { 
				    	 // Only groups flagged isSelect are scanned; that flag follows selectedNum
				    	 // > 0 on each child toggle, and follows the group box when it is toggled.
				    	 if(teachGroupList.get(i).isSelect){
				    		 int childsize=teachGroupList.get(i).userList.size();
				    		 for (int j = 0; j < childsize; j++) {  
								if(teachGroupList.get(i).userList.get(j).isSelect){
									app.userids.add(teachGroupList.get(i).userList.get(j).getId());
									app.names.add(teachGroupList.get(i).userList.get(j).getName());
								}					
				    		 }				    		
				    	 }				     
				     }
				     finish();
					
				}
				
				
			});
		
		}
		else{		
			// Browse mode also empties the shared lists, so an earlier pick does not survive a
			// visit to this screen.
			if(app.userids==null){
				app.userids=new ArrayList<String>();
			}
			if(app.names==null){
				app.names=new ArrayList<String>();
			}
			app.userids.clear();
			app.names.clear();
		}
        
		getData(app.getUserid()+"",app.getUsertype()+"");
	}


	/**
	 * child被点击时调用
	 */
	private OnChildClickListener onChildClick=new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
					
			if(isSelect){	
				tvadp.setSelectChildData(groupPosition, childPosition);
				
			}else{
				//非选择好友，点击进入详情界面
				UserBean userBean=teachGroupList.get(groupPosition).userList.get(childPosition);
				Intent intent=new Intent(ContactAct.this,TeachInfoActivity.class);
				intent.putExtra("username", userBean.getName());
				intent.putExtra("phone", userBean.getPhone());
				intent.putExtra("userid", userBean.getId());
				intent.putExtra("photo", userBean.getPhoto());
				intent.putExtra("usertype", userBean.getUsertype());

				intent.putExtra("baidu_userid", userBean.getBaidu_userid());
				intent.putExtra("baidu_channelid", userBean.getBaidu_channelid());
				
				startActivity(intent);
				return false;
			}
			return true;
		}
	};

    /**
     * 获得通讯录
     */
    void getData(String userid,String usertype){
    	String urlStr = URLManage.getCoprDeptTeacher();
		RequestParams params = new RequestParams();
		params.put("userid",userid);
		params.put("usertype",usertype);
		getDataByHttp(urlStr, params);
    }

	
	/**
	 * 从本地中获取数据
	 */
	private void getDBData(String urlStr,RequestParams params){
			// The lookup uses the same URL and params.toString() key that onSuccess saves under,
			// so only an identical earlier request finds an entry.
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr,params.toString());
			if(cacheBean!=null&&cacheBean.getDatastr()!=null){
				parseJson(cacheBean.getDatastr());	
			}else{
				Toast.makeText(getApplicationContext(), "本地无数据!", Toast.LENGTH_SHORT).show();
			}
	}
	
	
	/**
	 * 
	 * 从网络获取数据
	 * 
	 */
	void getDataByHttp(final String urlStr,final RequestParams params){
    	// The dialog is shown before the asynchronous request starts, and a callback dismisses it
    	// later.
    	mDialog=DialogUtil.getLoginDialog(this);
		mDialog.show();
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				if (mDialog!=null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				//从本地加载
				getDBData(urlStr,params);
				Toast.makeText(ContactAct.this, "网络连接错误从本地加载", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (mDialog!=null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				String jsonStr=json.toString();
				//缓存到本地
				cacheDB.saveDataCache(urlStr, params.toString(), jsonStr);			
				parseJson(jsonStr);
			}
		});
	}
	
    
	/**
	 * 解析json数据
	 * @param josnStr
	 */
	void parseJson(String josnStr){
		// Expects an object whose "resultcode" is 0 and whose "list" holds groups with roleid,
		// rolename and a "user" array. Any other result code leaves the list untouched. Exceptions
		// are logged and swallowed, and the finally block always closes the dialog.
		L.i("json", "" + josnStr);
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				
				JSONArray classJSONArray = json.getJSONArray("list");
				

				int length = classJSONArray.length();

				for (int i = 0; i < length; i++) {
					// The json variable is reused as a cursor, first for the group object and then
					// for each user object inside it.
					json = classJSONArray.getJSONObject(i);
					
					TeachGroupBean tgb=new TeachGroupBean();
					tgb.setRoleid(json.optString("roleid", ""));
					tgb.setIsSelect(false);
					tgb.setRolename(json.optString("rolename", ""));
					tgb.setSelectedNum(0);
					JSONArray jsonArrayUser=json.optJSONArray("user");
					// optJSONArray returns null when "user" is missing, so length() then throws.
					// Parsing stops in the catch, groups added so far stay in the list, and no
					// refresh is triggered.
					int len=jsonArrayUser.length();
					for (int j = 0; j < len; j++) {
						json=jsonArrayUser.getJSONObject(j);
						UserBean userbean=new UserBean();
						userbean.setGroupID(json.optString("roleid", ""));
						userbean.setId(json.optString("id",""));
						userbean.setName(json.optString("realname", ""));
						userbean.setPhone(json.optString("mobile", ""));
						userbean.setPhoto(json.optString("photo", ""));
						userbean.setBaidu_channelid(json.optString("baidu_channelid", ""));
						userbean.setBaidu_userid(json.optString("baidu_userid", ""));
						userbean.setDevicetype(json.optInt("devicetype"));
						// Every teacher parsed here is given user type 1, whatever the server
						// sent.
						userbean.setUsertype(1);
						tgb.userList.add(userbean);
					}
					// Groups are appended and the list is never cleared here, so a second parse
					// adds its groups after any already present.
					teachGroupList.add(tgb);
				}         
	            tvadp.notifyDataSetChanged();  		
			}
		} catch (Exception e) {
			Log.e("hcksss", e.toString());
		} finally {
			if (mDialog!=null) {
				mDialog.dismiss();
			}

		}
	}
	
	 
	/**
	 * Maps teachGroupList to the tree, with groups as parents and each userList as children. It
	 * also serves the floating-header callbacks of PTRListTreeView.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter implements PTRListTreeHeaderAdapter {          
        
		/**
		 * vh and gvh are scratch holders that each bind reloads from the row's tag, so they carry
		 * no state between rows.
		 */
		ViewHandler vh;
		 
		ViewHandler gvh;
		 
	class ViewHandler{   
		TextView text;   
		TextView num;   
		ImageView img;  
		CheckBox cb;
	}
    public Object getChild(int groupPosition, int childPosition) {  
		return teachGroupList.get(groupPosition).userList.get(childPosition);
	}
 
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;  
	}
  
	public int getChildrenCount(int groupPosition) {	
		// The guard returns 0 for an empty list instead of indexing into it.
		return teachGroupList.size()==0?0:teachGroupList.get(groupPosition).userList.size();
	}
  
	public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {   
		final int groupPos=groupPosition;
		final int childPos=childPosition;
		// Views are recycled: a holder is built only for a new row, and later binds take it back
		// from the tag.
		if(convertView==null){   
			convertView=mInflater.inflate(R.layout.treelist_item, null);    
			vh=new ViewHandler();    
			vh.text=(TextView) convertView.findViewById(R.id.contact_list_item_name);    
			vh.num=(TextView) convertView.findViewById(R.id.cpntact_list_item_state);
			vh.img=(ImageView) convertView.findViewById(R.id.icon);
			vh.cb=(CheckBox)convertView.findViewById(R.id.treeitem_cb);
			convertView.setTag(vh); 
		}
		vh=(ViewHandler) convertView.getTag();  
		ImageLoader.getInstance().displayImage(teachGroupList.get(groupPosition).userList.get(childPosition).getPhoto(), vh.img, ImageUtil.getOptions());;
		
		vh.text.setText(teachGroupList.get(groupPosition).userList.get(childPosition).getName());
		String moblie = teachGroupList.get(groupPosition).userList.get(childPosition).getPhone();
		// Numbers shorter than 11 characters are shown as a placeholder. Longer ones keep
		// characters 0–2 and 7 onward, so "13812345678" becomes "138****5678".
		if (moblie.length() < 11) {
			moblie = "无手机号";
		} else {
			moblie = moblie.substring(0, 3) + "****"
					+ moblie.substring(7);
		}
		vh.num.setText(moblie);
		
		if(isSelect){
			vh.cb.setChecked(teachGroupList.get(groupPosition).userList.get(childPosition).isSelect());
			// The listener is rebound on every bind because a recycled row may now show a
			// different child.
			vh.cb.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					setSelectChildData(groupPos, childPos);
					
				}
			});
		}else{
			vh.cb.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
  
	public Object getGroup(int groupPosition) {
		return teachGroupList.get(groupPosition);
	}
 
	public int getGroupCount() {
		return teachGroupList.size();
	}
  
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
  
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {      
		
		final int grouppos=groupPosition;
		
		if(convertView==null){     
			convertView=mInflater.inflate(R.layout.treelist_group, null);     
			gvh=new ViewHandler();      
			gvh.text=(TextView) convertView.findViewById(R.id.group_name);      
			gvh.num=(TextView) convertView.findViewById(R.id.online_count);
			gvh.img=(ImageView) convertView.findViewById(R.id.group_indicator);
			gvh.cb=(CheckBox)convertView.findViewById(R.id.grouptreeitem_cb);
			convertView.setTag(gvh);
		}
		gvh=(ViewHandler) convertView.getTag();
		gvh.text.setText(teachGroupList.get(groupPosition).getRolename());
		gvh.num.setText("");
		
		if(isExpanded){
			gvh.img.setImageResource(R.drawable.indicator_expanded);
		}else{
			gvh.img.setImageResource(R.drawable.indicator_unexpanded);
		}
		if(isSelect){
			// The count shows checked children over total children, for example "2/5".
			gvh.num.setText(teachGroupList.get(grouppos).selectedNum+"/"+getChildrenCount(groupPosition));
			// The group flag is re-derived from selectedNum on each bind, so the group box is
			// checked whenever at least one child is checked.
			if(teachGroupList.get(grouppos).getSelectedNum()>0){
				teachGroupList.get(grouppos).setIsSelect(true);
			}else{
				teachGroupList.get(grouppos).setIsSelect(false);
			}
			gvh.cb.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					setChangeData(grouppos);
					
				}
			});
			
			
	        gvh.cb.setChecked(teachGroupList.get(groupPosition).getIsSelect());
		}else{
			gvh.cb.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * 当选项被点击的时候调用
	 * 
	 * @param grouppos
	 *            组位置
	 * @param childpos
	 *            子项位置
	 */
	private void setSelectChildData(int grouppos,int childpos) {
		//选中，与非选中切换
		teachGroupList.get(grouppos).userList.get(childpos).setSelect(!teachGroupList.get(grouppos).userList.get(childpos).isSelect);
		// The count rises only while it is below the child count, so in a group of 3 it stops at 3
		// even if the flags and count fall out of step.
		if(teachGroupList.get(grouppos).userList.get(childpos).isSelect){
			
			if(teachGroupList.get(grouppos).selectedNum<getChildrenCount(grouppos)){
				teachGroupList.get(grouppos).selectedNum++;
			}
		}else{
			// Decrementing is clamped at 0, so the count never goes negative.
			teachGroupList.get(grouppos).selectedNum--;
			if(teachGroupList.get(grouppos).selectedNum<=0){
				teachGroupList.get(grouppos).selectedNum=0;
			}
		}		
		// After a child toggle the group flag follows the count, which the confirm button relies
		// on to decide which groups to scan.
		teachGroupList.get(grouppos).setIsSelect(teachGroupList.get(grouppos).selectedNum>0);
		notifyDataSetChanged();		
	}



	/**
	 * 组勾选框改变调用
	 * 
	 * @param grouppos
	 *            组列表位置
	 */
	private void setChangeData(int grouppos) {
		// 获取该组数据
		int size = teachGroupList.get(grouppos).userList.size();
		// 切换组的选中状态
		teachGroupList.get(grouppos).setIsSelect(!teachGroupList.get(grouppos).getIsSelect());
		// The group flag has just been flipped; all children are set to match it, and selectedNum
		// jumps to either the full child count or 0.
		if(teachGroupList.get(grouppos).getIsSelect()){
			
			for (int i = 0; i < size; i++) {
				teachGroupList.get(grouppos).userList.get(i).setSelect(true);
			}
			teachGroupList.get(grouppos).selectedNum=getChildrenCount(grouppos);
		}else{
			for (int i = 0; i < size; i++) {
				teachGroupList.get(grouppos).userList.get(i).setSelect(false);
			}
			teachGroupList.get(grouppos).selectedNum=0;
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Ids are plain positions from getGroupId and getChildId, which stay stable only while
	 * teachGroupList is not reordered.
	 */
	public boolean hasStableIds() {
		return true;
	}



	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Stores the header click status reported by the tree view for each group position;
     * getHeadViewClickStatus returns 0 for groups that have none.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	//--------以下是悬浮条必须实现的接口------------	
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Returns 2 at the last child of the group, 0 for a collapsed group's own row
		// (childPosition -1), and 1 in every other case.
		final int childCount = getChildrenCount(groupPosition);    
		if (childPosition == childCount - 1) {      
			return 2;    
			} else if (childPosition == -1&& !pTRListTreeView.isGroupExpanded(groupPosition)) {      
				return 0;   
				} else {      
				    return 1;    
				}  
	}



	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		
		((TextView) header.findViewById(R.id.group_name)).setText(teachGroupList.get(groupPosition).getRolename());
	    // The text stays empty in browse mode, so the header shows no count there.
	    String text = "";	
	    final CheckBox cb=(CheckBox) header.findViewById(R.id.grouptreeitem_cb);
		if(isSelect){
			text = teachGroupList.get(groupPosition).getSelectedNum()+"/"+getChildrenCount(groupPosition);	
			
			cb.setChecked(teachGroupList.get(groupPosition).getIsSelect());
			
		}else{
			cb.setVisibility(View.INVISIBLE);
		}
		((TextView) header.findViewById(R.id.online_count)).setText(text);
		
	
	}



	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		
		groupStatusMap.put(groupPosition, status);
	}



	@Override
	public Boolean onheadViewonTouchEvent(MotionEvent ev, View view,
			int groupPosition) {
		boolean isTouch=false;		
		final CheckBox cb=(CheckBox) view.findViewById(R.id.grouptreeitem_cb);
		int width=view.getMeasuredWidth();
		int heigth=view.getMeasuredHeight();
		// A touch counts only inside a strip at the header's right edge that is the checkbox
		// height plus 10 pixels wide. With a width of 480 and a box height of 40, x must be from
		// 430 up to but not including 480. A hit flips the box, updates the group data and redraws
		// the tree.
		if((ev.getX()>=(width-cb.getHeight()-10))&&(ev.getX()<width)&&(ev.getY()<=heigth)){
			isTouch=true;
			cb.setChecked(cb.isChecked()?false:true);
			setChangeData(groupPosition);
			pTRListTreeView.invalidate();
			
			
			
		}else{
			isTouch=false;
		}
		
		return isTouch;
	}



	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {    
			return groupStatusMap.get(groupPosition);    
		} else {      
			return 0;   
		}
	}  
}
	

}
