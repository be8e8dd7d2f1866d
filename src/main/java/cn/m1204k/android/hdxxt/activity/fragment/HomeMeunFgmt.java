/*
 * Shows one page of a nine-tile home menu and opens a different screen for each tile tap.
 * newInstance stores the page index in the fragment arguments. onCreateView fetches the
 * application singleton, and initView then reads that index back, binds the tiles, icons and
 * captions, attaches one shared click listener and calls setMenuData. setMenuData changes the
 * icon, caption or background of a tile, or hides it, depending on the page index, whether the
 * user is logged in with push on, the user type and the act-opened flag. The click listener
 * repeats those same tests to choose the target activity and its extras, so the two methods must
 * change together.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActListActivity;
import cn.m1204k.android.hdxxt.activity.ActWebView;
import cn.m1204k.android.hdxxt.activity.ContactAct;
import cn.m1204k.android.hdxxt.activity.ResSupermarketAct;
import cn.m1204k.android.hdxxt.activity.SafetyDetailAct;
import cn.m1204k.android.hdxxt.activity.ShowHtmlActivity;
import cn.m1204k.android.hdxxt.activity.chat.RecentActivity;
import cn.m1204k.android.hdxxt.activity.space.ClassSpaceListActivity;
import cn.m1204k.android.hdxxt.activity.space.SelectTeachVideoClassActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSelectGroupActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachClassListActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachJXGTAct;
import cn.m1204k.android.hdxxt.activity.teach.TeachSearchInfoActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;

public class HomeMeunFgmt extends Fragment {
    
    /**
     * The nine tappable tile containers; all of them share ocl_Click, which tells them apart by
     * view id.
     */
    private LinearLayout linearLayout_menu1;
    private LinearLayout linearLayout_menu2;
    private LinearLayout linearLayout_menu3;
    private LinearLayout linearLayout_menu4;
    private LinearLayout linearLayout_menu5;
    private LinearLayout linearLayout_menu6;
    private LinearLayout linearLayout_menu7;
    private LinearLayout linearLayout_menu8;
    private LinearLayout linearLayout_menu9;
    
    /**
     * Tile icons, in the same order as the containers; setMenuData swaps their drawables by page
     * and user type.
     */
    private ImageView imgv_menu1;
    private ImageView imgv_menu2;
    private ImageView imgv_menu3;
    private ImageView imgv_menu4;
    private ImageView imgv_menu5;
    private ImageView imgv_menu6;
    private ImageView imgv_menu7;
    private ImageView imgv_menu8;
    private ImageView imgv_menu9;
    
    /**
     * Tile captions, in the same order; the layout's text stays unless setMenuData overrides it.
     */
    private TextView tv_menu1;
    private TextView tv_menu2;
    private TextView tv_menu3;
    private TextView tv_menu4;
    private TextView tv_menu5;
    private TextView tv_menu6;
    private TextView tv_menu7;
    private TextView tv_menu8;
    private TextView tv_menu9;
    
    /**
     * Page index from the arguments. Values 0 and 1 select different tile sets in both setMenuData
     * and ocl_Click; any other value keeps the layout defaults, and only tiles 8 and 9 open
     * anything when tapped.
     */
    private int pos;
    /**
     * Application singleton, assigned in onCreateView before initView runs; setMenuData and the
     * click branches read login state, user type and ids through it.
     */
    XxtApplication app;

    /**
     * Builds the fragment with the page index under the key "pos", which initView reads back; only
     * pos goes into the bundle.
     */
    public static HomeMeunFgmt newInstance( int pos,int size) {

        HomeMeunFgmt wf = new HomeMeunFgmt();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        
        wf.setArguments(args);

        return wf;
    }

    /**
     * Inflates the menu layout, captures the application singleton and wires the views; app has to
     * be assigned first because initView ends in setMenuData, which dereferences it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null root attaches nothing to container and drops the layout root's own
        // layout params; the fragment manager adds the returned view itself.
        View v = inflater.inflate(R.layout.fgmt_homemeun, null);
        app = XxtApplication.getInstance();
        initView(v);
        return v;
    }
    /**
     * 初始化组件
     */
    private void initView(View v) {
        // getArguments() is non-null only when the fragment was given a bundle, as newInstance
        // does. pos must be read before setMenuData runs and before any click is handled.
        pos = getArguments().getInt("pos");
        
        linearLayout_menu1 = (LinearLayout) v.findViewById(R.id.home_meun1);
        linearLayout_menu2 = (LinearLayout) v.findViewById(R.id.home_meun2);
        linearLayout_menu3 = (LinearLayout) v.findViewById(R.id.home_meun3);
        linearLayout_menu4 = (LinearLayout) v.findViewById(R.id.home_meun4);
        linearLayout_menu5 = (LinearLayout) v.findViewById(R.id.home_meun5);
        linearLayout_menu6 = (LinearLayout) v.findViewById(R.id.home_meun6);
        linearLayout_menu7 = (LinearLayout) v.findViewById(R.id.home_meun7);
        linearLayout_menu8 = (LinearLayout) v.findViewById(R.id.home_meun8);
        linearLayout_menu9 = (LinearLayout) v.findViewById(R.id.home_meun9);
        
        // One listener serves all nine tiles and dispatches on the clicked view's id.
        linearLayout_menu1.setOnClickListener(ocl_Click);
        linearLayout_menu2.setOnClickListener(ocl_Click);
        linearLayout_menu3.setOnClickListener(ocl_Click);
        linearLayout_menu4.setOnClickListener(ocl_Click);
        linearLayout_menu5.setOnClickListener(ocl_Click);
        linearLayout_menu6.setOnClickListener(ocl_Click);
        linearLayout_menu7.setOnClickListener(ocl_Click);
        linearLayout_menu8.setOnClickListener(ocl_Click);
        linearLayout_menu9.setOnClickListener(ocl_Click);
        
        imgv_menu1 = (ImageView) v.findViewById(R.id.home_meun_img1);
        imgv_menu2 = (ImageView) v.findViewById(R.id.home_meun_img2);
        imgv_menu3 = (ImageView) v.findViewById(R.id.home_meun_img3);
        imgv_menu4 = (ImageView) v.findViewById(R.id.home_meun_img4);
        imgv_menu5 = (ImageView) v.findViewById(R.id.home_meun_img5);
        imgv_menu6 = (ImageView) v.findViewById(R.id.home_meun_img6);
        imgv_menu7 = (ImageView) v.findViewById(R.id.home_meun_img7);
        imgv_menu8 = (ImageView) v.findViewById(R.id.home_meun_img8);
        imgv_menu9 = (ImageView) v.findViewById(R.id.home_meun_img9);
        
        tv_menu1 = (TextView) v.findViewById(R.id.home_meun_tv_text1);
        tv_menu2 = (TextView) v.findViewById(R.id.home_meun_tv_text2);
        tv_menu3 = (TextView) v.findViewById(R.id.home_meun_tv_text3);
        tv_menu4 = (TextView) v.findViewById(R.id.home_meun_tv_text4);
        tv_menu5 = (TextView) v.findViewById(R.id.home_meun_tv_text5);
        tv_menu6 = (TextView) v.findViewById(R.id.home_meun_tv_text6);
        tv_menu7 = (TextView) v.findViewById(R.id.home_meun_tv_text7);
        tv_menu8 = (TextView) v.findViewById(R.id.home_meun_tv_text8);
        tv_menu9 = (TextView) v.findViewById(R.id.home_meun_tv_text9);
        
        // Runs last because it writes into the icon, caption and container fields assigned just
        // above.
        setMenuData();
    }
    /**
     * 首页按钮初始化
     */
    private void setMenuData() {

        // Page 1 starts with class updates, campus activities and resource supermarket on tiles 1
        // to 3. It overrides those and fills tiles 4 to 7 only when the user is logged in with
        // push on. Tiles 8 and 9 are hidden on this page in every case.
        if (1 == pos) {
                
                imgv_menu1.setImageResource(R.drawable.home_menu_bjdt);
                imgv_menu2.setImageResource(R.drawable.home_menu_xyhd);
                imgv_menu3.setImageResource(R.drawable.home_menu_jyzy);
                tv_menu1.setText("班级动态");
                tv_menu2.setText("校园活动");
                tv_menu3.setText("资源超市");
               
                // Without login and push, the user-type branch is skipped, so tiles 4 to 7 keep
                // whatever the layout gives them.
                if(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {
                  
                    int usertype = app.getUsertype();
                    // User type 0 gets the parent layout; every other value, not only 1, falls
                    // through to the teacher layout below.
                    if (0 == usertype) {
                        // 家长端
                    	
                    	tv_menu2.setText("艺术进校园");
                    	// Parent layout: arts into school moves to tile 2, growth helper to tile 3
                    	// and E学100 to tile 4, each with its own background selector.
                    	imgv_menu2.setImageResource(R.drawable.home_menu_art2school);
                    	linearLayout_menu2.setBackgroundResource(R.drawable.btn_home_fen_selector);

                    	tv_menu3.setText("成长帮手");
                    	imgv_menu3.setImageResource(R.drawable.home_menu_bangshou);
                    	linearLayout_menu3.setBackgroundResource(R.drawable.btn_home_bangshou_selector);

                    	tv_menu4.setText("E学100");
                    	imgv_menu4.setImageResource(R.drawable.home_menu_ex100);
                    	linearLayout_menu4.setBackgroundResource(R.drawable.btn_home_ex100_selector);

                    	// The promotion-notice tile shows only when getActopened() returns exactly
                    	// 1. Otherwise tile 5 is hidden, but INVISIBLE still keeps its grid slot.
                    	if (app.getActopened() == 1) {
                    		tv_menu5.setText("优惠公告");
                    		imgv_menu5.setImageResource(R.drawable.home_menu_promotion);
                    		linearLayout_menu5.setBackgroundResource(R.drawable.btn_home_promotion_selector);
                    		
                    	}else {
                    		
                    		linearLayout_menu5.setVisibility(View.INVISIBLE);

                    	}
                        
                        // Tiles 6 and 7 have no parent action on page 1, so they are hidden;
                        // likewise, the click handler starts nothing for a non-teacher on tiles 6
                        // and 7 of page 1.
                        linearLayout_menu6.setVisibility(View.INVISIBLE);
						linearLayout_menu7.setVisibility(View.INVISIBLE);

                    } else {
                    
                        // 教师端
                        linearLayout_menu2.setBackgroundResource(R.drawable.btn_home_shenhuang_selector);

                    	// Teacher layout: tile 2 keeps its campus-activity caption with a new
                    	// background. The features sit one slot later than in the parent layout:
                    	// arts into school on 4, growth helper on 5, E学100 on 6 and promotion on
                    	// 7.
                    	tv_menu4.setText("艺术进校园");
                    	imgv_menu4.setImageResource(R.drawable.home_menu_art2school);

                    	tv_menu5.setText("成长帮手");
                    	imgv_menu5.setImageResource(R.drawable.home_menu_bangshou);
                    	linearLayout_menu5.setBackgroundResource(R.drawable.btn_home_bangshou_selector);

                    	tv_menu6.setText("E学100");
                    	imgv_menu6.setImageResource(R.drawable.home_menu_ex100);
                    	linearLayout_menu6.setBackgroundResource(R.drawable.btn_home_ex100_selector);
                    	
                    	// The caption is set before the act-opened test, so it stays set even when
                    	// tile 7 is then hidden.
                    	tv_menu7.setText("优惠公告");
                    	if (app.getActopened() == 1) {
                    		tv_menu7.setText("优惠公告");
                    		imgv_menu7.setImageResource(R.drawable.home_menu_promotion);
                    		linearLayout_menu7.setBackgroundResource(R.drawable.btn_home_promotion_selector);
                    		
                    	}else {
                    		
                    		linearLayout_menu7.setVisibility(View.INVISIBLE);

                    	}
                    }
                }


                // These run after the login branch in every page-1 case, so tile 1's background
                // and the hidden tiles 8 and 9 never depend on user type.
                linearLayout_menu1.setBackgroundResource(R.drawable.btn_home_lv_selector);
                linearLayout_menu8.setVisibility(View.INVISIBLE);
                linearLayout_menu9.setVisibility(View.INVISIBLE);

        } else {
            // On page 0 only tiles 3 and 6 change, and only when the user is logged in with push
            // on. Otherwise, and on any page other than 0 or 1, the layout's icons and captions
            // stay.
            if (0 == pos&&app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {

                int usertype = app.getUsertype();
                // User types other than 0 and 1 change nothing here, unlike page 1, where they get
                // the teacher layout.
                if (0 == usertype) {
                    // 家长端	
                 	imgv_menu3.setImageResource(R.drawable.home_menu_xyhd);
                 	imgv_menu6.setImageResource(R.drawable.home_menu_jyzy);
                 	tv_menu3.setText("校园活动");
                 	tv_menu6.setText("资源超市");

                } else if (1 == usertype) {
                    // 教师端
                	imgv_menu3.setImageResource(R.drawable.home_menu_jxgt);
                    // Teacher: tile 3 becomes home-school communication and tile 6 becomes message
                    // mass-send, matching the TeachJXGTAct and StuSelectGroupActivity targets in
                    // the click handler.
                    imgv_menu6.setImageResource(R.drawable.home_menu_qfs);
                    tv_menu3.setText("家校沟通");
                    tv_menu6.setText("信息群发");

                } 
                
           }
        }
     
    }

	/**
	 * Chooses the screen to open from the tapped tile's id, then from pos and, for most tiles, the
	 * user type. The branches mirror the captions setMenuData put on each tile, so relabeling a
	 * tile means changing its case here too.
	 */
	private View.OnClickListener ocl_Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Tile 1 ignores login and user type: it opens contacts on page 0 and the class-space
            // list on page 1.
            case R.id.home_meun1:
            	if(pos==0){
                    Intent teachlistIt = new Intent(getActivity(),
                            ContactAct.class);
                    startActivity(teachlistIt);
            	}else if(1 ==pos){
            		
            		Intent bjkjIt = new Intent(getActivity(),ClassSpaceListActivity.class);
					startActivity(bjkjIt);
            		
            	}
            	
                
                break;
            case R.id.home_meun2:
            	
            	// On page 0, tile 2 opens a search screen only for a user who is logged in with
            	// push on and has type 0 or 1; in any other case the tap does nothing.
            	if(pos==0){
            		if(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {
                    	
                        int usertype = app.getUsertype();
                        if (0 == usertype) {
                            Intent huodongIt = new Intent(getActivity(),
                                    StuSearchInfoActivity.class);
                            startActivity(huodongIt);
                        } else if (1 == usertype) {
                            Intent searchInfoIt = new Intent(getActivity(),
                                    TeachSearchInfoActivity.class);
                            startActivity(searchInfoIt);
                        }

                    }
            	}else if(1 ==pos){
            		
            		// Like setMenuData, the tile keeps its generic campus-activity meaning unless the
            		// user is logged in with push on.
            		int usertype = app.getUsertype();
            	    if (usertype ==1||!(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush())){
            	    	Intent xxqfIt = new Intent(getActivity(),
                                ActListActivity.class);
                        startActivity(xxqfIt);
            		}else{
    			    // Reached for a logged-in, push-enabled user whose type is not 1. For example,
    			    // userid 42 with type 0 gives getIPURL() + "acti.do?userid=42&usertype=0".
    			    String url = app.getIPURL()+"acti.do?userid=" + app.getUserid()+"&usertype="+app.getUsertype();
    				// The application context only names the target component here; the launch
    				// still goes through the fragment's startActivity.
    				Intent artIt = new Intent(app.getApplicationContext(),
    						ActWebView.class);
    				artIt.putExtra("title", "艺术进校园");
    				artIt.putExtra("url", url);
    				startActivity(artIt);
            	    }
            	}
                
                break;
            case R.id.home_meun3:
            	// Page 0 opens the activity list for parents and home-school communication for
            	// teachers, again only when the user is logged in with push on.
            	if(pos==0){
            		if(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {
                    	
                        int usertype = app.getUsertype();
                        if (0 == usertype) {
                            Intent huodongIt = new Intent(getActivity(),
                                    ActListActivity.class);
                            startActivity(huodongIt);
                        } else if (1 == usertype) {
                            Intent techerClassListActivityIt = new Intent(getActivity(),
                                    TeachJXGTAct.class);
                            startActivity(techerClassListActivityIt);
                        }

                    }
            	}else if(1 ==pos){
            		 int usertype = app.getUsertype();
            		 // Same test as tile 2 on page 1. Teachers, and users without login plus push,
            		 // get the resource supermarket, which matches the default caption; everyone
            		 // else gets the growth-helper page.
            		 if(usertype ==1||!(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush())){
            		 Intent resActivityIt = new Intent(getActivity(),
            				 ResSupermarketAct.class);
                     startActivity(resActivityIt);
            		 }else{
            			 Intent artIt = new Intent(app.getApplicationContext(), ShowHtmlActivity.class);
            			 artIt.putExtra("title", "成长帮手");
						// In this handler, WorkType 2 always goes with the growth-helper title and
						// WorkType 1 with the E学100 title.
						artIt.putExtra("WorkType", 2);
            			 startActivity(artIt);
            		 }
            	}
                
                
                break;
            case R.id.home_meun4:
            	// On page 0, tile 4 opens RecentActivity with no login or user-type check.
            	if(pos==0){
                    Intent xiaoxiIt = new Intent(getActivity(), RecentActivity.class);
                    startActivity(xiaoxiIt);
            	}else if(1 ==pos){
            		int usertype = app.getUsertype();
            		 // Page 1 branches only on user type, not on login. Type 1 gets the
            		 // arts-into-school web page, matching the teacher caption; any other type
            		 // gets the E学100 page.
            		 if(usertype ==1){
            			 String url = app.getIPURL()+"acti.do?userid=" + app.getUserid()+"&usertype="+app.getUsertype();
     					System.out.println("艺术进校园url="+url);
     					Intent artIt = new Intent(app.getApplicationContext(),
     							ActWebView.class);
     					artIt.putExtra("title", "艺术进校园");
     					artIt.putExtra("url", url);
     					startActivity(artIt);
            		 }else{
            			 Intent artIt = new Intent(app.getApplicationContext(), ShowHtmlActivity.class);
            			 artIt.putExtra("title", "E学100");
         				artIt.putExtra("WorkType", 1);
            			 startActivity(artIt);
            		 }
            	}
                
                break;
            case R.id.home_meun5:
            	if(pos==0){
            		// On page 0 this needs login plus push: parents open the safety detail for
            		// their own id and name, and teachers open the class list.
            		if(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {
                    	
                        int usertype = app.getUsertype();
                        if (0 == usertype) {
                        	Intent safetyIt = new Intent(getActivity(),SafetyDetailAct.class);
                        	// Concatenating with "" turns the stored values into strings, so a
                        	// null id or name arrives as the text "null".
                        	safetyIt.putExtra("userid", app.getmSpUtil().getUserid()+"");
    						safetyIt.putExtra("username",app.getmSpUtil().getRealname()+"");
                            startActivity(safetyIt);
                        } else if (1 == usertype) {
                            Intent techerClassListActivityIt = new Intent(getActivity(),
                                    TeachClassListActivity.class);
                            techerClassListActivityIt.putExtra("flag", 1);
                            startActivity(techerClassListActivityIt);
                        }

                    }
            	}else if(1 ==pos){
            		int usertype = app.getUsertype();
            		// On page 1, teachers get growth helper on tile 5 and every other type gets
            		// the promotion page built from getFreeFlowIndex.do, matching the captions
            		// setMenuData gives each user type.
            		if(usertype ==1){
            			Intent artIt = new Intent(app.getApplicationContext(), ShowHtmlActivity.class);
            			artIt.putExtra("title", "成长帮手");
        				artIt.putExtra("WorkType", 2);
            			startActivity(artIt);
            		}else{
            			 String url = app.getIPURL()+"getFreeFlowIndex.do?userid=" + app.getUserid()+"&usertype="+app.getUsertype();
       					Intent artIt = new Intent(app.getApplicationContext(),
       							ActWebView.class);
       					artIt.putExtra("title", "优惠公告");
       					artIt.putExtra("url", url);
       					startActivity(artIt);
            		}
               	}
                break;
            case R.id.home_meun6:
            	if(pos==0){
            		// Page 0 needs login plus push: parents get the resource supermarket and
            		// teachers get group selection for mass messaging.
            		if(app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {
                    	
                        int usertype = app.getUsertype();
                        if (0 == usertype) {
                            Intent resActivityIt = new Intent(getActivity(),
                            		ResSupermarketAct.class);
                            
                            startActivity(resActivityIt);
                        } else if (1 == usertype) {
                            Intent xxqfIt = new Intent(getActivity(),
                                    StuSelectGroupActivity.class);
                            startActivity(xxqfIt);
                        }

                    }
                    
            	}else if(1 ==pos){
            		int usertype = app.getUsertype();
            		// Only teachers have an action here; for a logged-in parent on page 1, tile 6
            		// is hidden and a tap starts nothing.
            		if(usertype ==1){
            			Intent artIt = new Intent(app.getApplicationContext(), ShowHtmlActivity.class);
            			artIt.putExtra("title", "E学100");
        				artIt.putExtra("WorkType", 1);
            			startActivity(artIt);
            		}
               	}
                
                break;
            case R.id.home_meun7:
            	if(pos==0){
            		// Tile 7 on page 0 has no login check. User type 1 first picks a class for
            		// video; any other type goes straight to the space video screen.
            		if (app.getUsertype() == 1){
            			Intent intent = new Intent(getActivity(),
                                SelectTeachVideoClassActivity.class);
                           
            			intent.putExtra("type", SelectTeachVideoClassActivity.TYPE_VIDEO);
                        startActivity(intent);
            		}else{
            			Intent svIntent = new Intent(getActivity(),
                                SpaceVideoActivity.class);
            			startActivity(svIntent);
            		}
            	}else if(1 ==pos){
            		
            		int usertype = app.getUsertype();
            		 if(usertype ==1){
			// The teacher promotion page uses mainlist.do, whereas the parent promotion tile, tile
			// 5, uses getFreeFlowIndex.do; both carry userid and usertype.
			String url = app.getIPURL()+"mainlist.do?userid=" + app.getUserid()+"&usertype="+app.getUsertype();
			Intent artIt = new Intent(app.getApplicationContext(),
					ActWebView.class);
			artIt.putExtra("title", "优惠公告");
			artIt.putExtra("url", url);
			startActivity(artIt);
            		 }
            	}
                
                break;
            case R.id.home_meun8:
            	// Tiles 8 and 9 open the album and sound screens on any page, though on page 1
            	// setMenuData hides them.
            	Intent bxIntent = new Intent(getActivity(),
                        SpaceAlbumActivity.class);
                startActivity(bxIntent);
            	
                break;
            case R.id.home_meun9:
            	Intent sdIntent = new Intent(getActivity(),
                        SpaceSoundActivity.class);
                startActivity(sdIntent);
            	
                break;
            // Ids that do not belong to the nine tiles are ignored.
            default:
                break;
            }
        }
    };

}
