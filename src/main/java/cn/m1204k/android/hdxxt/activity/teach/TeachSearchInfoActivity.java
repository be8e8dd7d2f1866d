/*
 * Reuses the student info-query screen unchanged except for its first page, which here is the
 * history message fragment.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.support.v4.app.Fragment;

import cn.m1204k.android.hdxxt.activity.fragment.HistoryDuanxinFragment;
import cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivity;

/**
 * 教师的信息查询：短信（按月查询，默认本月，可选之前的月份）、作业、评语、成绩；
 * 推送的 type（"21"～"24"）决定打开哪一页
 */
public class TeachSearchInfoActivity extends StuSearchInfoActivity {

	@Override
	protected Fragment firstFragment() {
		return new HistoryDuanxinFragment();
	}
}
