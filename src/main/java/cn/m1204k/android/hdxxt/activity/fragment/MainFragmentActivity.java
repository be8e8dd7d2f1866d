/*
 * Hosts the app's four main screens in a ViewPager, with a bottom bar of four tabs that each pair
 * an icon and a label. Tapping a tab's layout moves the pager to that page. Any page change,
 * whether by tap or swipe, goes through the page listener, which repaints all four icons and
 * labels so that only the selected tab is highlighted. Fragments, icon views, label views and icon
 * ids are kept in parallel collections indexed by page number. Pressing back twice within 1.5
 * seconds leaves the app.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.first.FirstFragment;
import cn.m1204k.android.hdxxt.activity.fragment.fourth.FourthFragment;
import cn.m1204k.android.hdxxt.activity.fragment.second.SecondFragment;
import cn.m1204k.android.hdxxt.activity.fragment.third.ThirdFragment;

import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;

public class MainFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager vp_main;
    /**
     * Page fragments in tab order. Index 0 to 3 matches the order of views and texts and the page
     * numbers used in onClick.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<ImageView> views;
    private ArrayList<TextView> texts;
    /**
     * 判断返回的图标并重复利用数组
     */
    private int[] images;
    /**
     * 按返回键当前时间判断
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        fragments = new ArrayList<>();
        views = new ArrayList<>();
        texts = new ArrayList<>();

        // Selected-state icons come first (indexes 0 to 3) and unselected ones second (4 to 7), so
        // tab i shows images[i] when selected and images[i + 4] otherwise.
        images = new int[]{R.drawable.main_btn_one, R.drawable.main_btn_two, R.drawable.main_btn_three,
                R.drawable.main_btn_four, R.drawable.main_btn_one1, R.drawable.main_btn_two1,
                R.drawable.main_btn_three1, R.drawable.main_btn_four1};
        // Must run after the lists and the array exist, because initView fills the lists and
        // installs the listener that reads all of them.
        initView();
    }

    private void initView() {
        fragments.add(new FirstFragment());
        fragments.add(new SecondFragment());
        fragments.add(new ThirdFragment());
        fragments.add(new FourthFragment());

        views.add((ImageView) findViewById(R.id.iv_main_one));
        views.add((ImageView) findViewById(R.id.iv_main_two));
        views.add((ImageView) findViewById(R.id.iv_main_three));
        views.add((ImageView) findViewById(R.id.iv_main_four));


        texts.add((TextView) findViewById(R.id.tv_main_one));
        texts.add((TextView) findViewById(R.id.tv_main_two));
        texts.add((TextView) findViewById(R.id.tv_main_three));
        texts.add((TextView) findViewById(R.id.tv_main_four));

        PercentRelativeLayout rl_one = (PercentRelativeLayout) findViewById(R.id.rl_main_one);
        PercentRelativeLayout rl_two = (PercentRelativeLayout) findViewById(R.id.rl_main_two);
        PercentRelativeLayout rl_three = (PercentRelativeLayout) findViewById(R.id.rl_main_three);
        PercentRelativeLayout rl_four = (PercentRelativeLayout) findViewById(R.id.rl_main_four);
        vp_main = (ViewPager) findViewById(R.id.vp_main);

        rl_one.setOnClickListener(this);
        rl_two.setOnClickListener(this);
        rl_three.setOnClickListener(this);
        rl_four.setOnClickListener(this);

        vp_main.addOnPageChangeListener(new MyOnPageChangeListener());
        // The adapter hands the pager the fragments already built in the list rather than creating
        // new ones per position.
        vp_main.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }

    /**
     * 底部菜单点击监听
     * @param view 点击的view
     */
    @Override
    public void onClick(View view) {
        // Each bottom layout maps to a fixed page index. Any other view id is ignored.
        switch (view.getId()) {
            case R.id.rl_main_one:
                vp_main.setCurrentItem(0);
                break;
            case R.id.rl_main_two:
                vp_main.setCurrentItem(1);
                break;
            case R.id.rl_main_three:
                vp_main.setCurrentItem(2);
                break;
            case R.id.rl_main_four:
                vp_main.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * ViewPager的适配器
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * ViewPager滑动监听器
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The bound of 4 relies on views and texts holding four entries and images holding
            // eight. For example, selecting page 2 gives tab 2 images[2] and text color
            // 0xFF64B4FF, while tabs 0, 1 and 3 get images[4], images[5] and images[7] with
            // 0xFFBBBBBB.
            for (int i = 0; i < 4; i++) {
                if (position == i) {
                    views.get(i).setImageResource(images[i]);
                    texts.get(i).setTextColor(0xFF64B4FF);
                } else {
                    views.get(i).setImageResource(images[i + 4]);
                    texts.get(i).setTextColor(0xFFBBBBBB);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 连续两次点击返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exitTime starts at 0, so the first back press always shows the prompt. A second
            // press within 1500 ms of the last prompt finishes the activity and exits the process.
            // A later press only shows the prompt again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 1500) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
                super.onBackPressed();
            }
            // Back is reported as handled in both branches, so the default back handling is
            // skipped.
            result = true;
        } else {
            // Every key other than back gets the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
