/*
 * Screen that only inflates the video_update_activity layout when created; it holds no state and
 * reads no extras.
 */
package cn.m1204k.android.hdxxt.activity.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.m1204k.android.hdxxt.R;

public class VideoUpdateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_update_activity);
    }
}
