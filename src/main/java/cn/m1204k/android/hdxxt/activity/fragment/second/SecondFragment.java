/*
 * Inflates the video tab layout and opens the class video list when its video row is tapped; the
 * fragment itself is the click listener.
 */
package cn.m1204k.android.hdxxt.activity.fragment.second;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.video.VideoListActivity;

/**
 * 第二个标签页：视频。点“班级视频”打开班级视频列表
 */
public class SecondFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_second_fragment, container, false);
        view.findViewById(R.id.new_ll_second_video).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any other id does nothing. A new clickable row needs a case here as well as a
        // setOnClickListener call in onCreateView.
        switch (view.getId()) {
            case R.id.new_ll_second_video://班级视频
                startActivity(new Intent(getActivity(), VideoListActivity.class));
                break;
            default:
                break;
        }
    }
}
