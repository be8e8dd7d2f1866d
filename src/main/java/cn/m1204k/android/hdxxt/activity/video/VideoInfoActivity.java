/*
 * Screen opened from VideoListActivity with the chosen item under the extra model; it reads no
 * extras and only inflates the video_info_activity layout.
 */
package cn.m1204k.android.hdxxt.activity.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.m1204k.android.hdxxt.R;

public class VideoInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_info_activity);
    }
}
