/*
 * Hosts two message pages in a ViewPager with two tab rows above it, and keeps the tab highlight
 * and the title's date spinner in step with the visible page. initView creates the pages in a
 * fixed order, MsgInfoFragment first and MsgHistFragment second. That list order is the page index
 * used by both the tab clicks and the page listener. Tab taps move the pager, and the page
 * listener recolors the tab labels and shows the spinner only on page 0.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;

import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;

public class MsgFragmentActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_info;
    private TextView tv_hist;
    private ViewPager vp_email;
    /**
     * Page list filled once in initView; the adapter reads it directly, so its order and size
     * define the pages.
     */
    private ArrayList<Fragment> fragments;

    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgs_activity);

        fragments = new ArrayList<>();
        this.initView();
    }

    private void initView() {
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_title_back);
        spinner = (Spinner) this.findViewById(R.id.sp_title_date);

        tv_title.setText("信息");
        iv_back.setVisibility(View.VISIBLE);

        // Index 0 is the info page and index 1 the history page; onClick and onPageSelected both
        // depend on this order.
        fragments.add(new MsgInfoFragment());
        fragments.add(new MsgHistFragment());

        PercentRelativeLayout rl_info = (PercentRelativeLayout) this.findViewById(R.id.rl_email_one);
        PercentRelativeLayout rl_hist = (PercentRelativeLayout) this.findViewById(R.id.rl_email_two);

        tv_info = (TextView) this.findViewById(R.id.tv_email_one);
        tv_hist = (TextView) this.findViewById(R.id.tv_email_two);

        vp_email = (ViewPager) this.findViewById(R.id.vp_email);

        rl_info.setOnClickListener(this);
        rl_hist.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Tab colors and spinner visibility change only through this listener, whether the page is
        // selected by a swipe or by setCurrentItem from a tab tap.
        vp_email.addOnPageChangeListener(new MyOnPageChangeListener());
        vp_email.setAdapter(new MyAdapter(this.getSupportFragmentManager()));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                this.finish();
                break;
            case R.id.rl_email_one:
                vp_email.setCurrentItem(0);
                break;
            case R.id.rl_email_two:
                vp_email.setCurrentItem(1);
                break;
        }
    }

    /**
     * Returns the prebuilt fragments from the list instead of creating new ones per position;
     * getCount is the list size, 2 here.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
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

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlight the selected tab; the date spinner only applies to the first page
            if (position == 0) {
                tv_info.setTextColor(Color.rgb(0x64, 0xb4, 0xff));
                tv_hist.setTextColor(Color.rgb(0xbb, 0xbb, 0xbb));
                spinner.setVisibility(View.VISIBLE);
            } else {
                // Any position other than 0 counts as the history tab, and GONE removes the
                // spinner from the title layout entirely rather than just hiding it.
                tv_info.setTextColor(Color.rgb(0xbb, 0xbb, 0xbb));
                tv_hist.setTextColor(Color.rgb(0x64, 0xb4, 0xff));
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
