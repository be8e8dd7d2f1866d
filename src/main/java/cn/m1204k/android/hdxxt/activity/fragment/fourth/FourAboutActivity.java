/*
 * Shows the about screen: a titled page with a back arrow that closes it, and a text line built
 * from the version name of the app's own installed package.
 */
package cn.m1204k.android.hdxxt.activity.fragment.fourth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;

/**
 * 关于页面
 */

public class FourAboutActivity extends AppCompatActivity{
    /**
     * Written only by initView, which fills it with the product name followed by the version name.
     */
    TextView banbenhao_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_four_about_activity);

        initView();
    }

    void initView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);

        tv_title.setText("关于");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The version comes from the package manager for this app's package with no extra flags.
        // With a version name such as 2.1, the line reads 移动和成长v2.1.
        banbenhao_tv = (TextView) findViewById(R.id.banbenhao_tv);
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
            String versionStr = packInfo.versionName;
            banbenhao_tv.setText("移动和成长v"+versionStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
