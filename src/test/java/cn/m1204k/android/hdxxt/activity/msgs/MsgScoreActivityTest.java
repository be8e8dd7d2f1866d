package cn.m1204k.android.hdxxt.activity.msgs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;

public class MsgScoreActivityTest extends HomeTestBase {

    @Test
    public void parentSeesEachExamsSubjectsAndResults() {
        MsgScoreActivity a = Robolectric.buildActivity(MsgScoreActivity.class,
                openCell("13900000001", "123456", false, "成绩")).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_msgs_score);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        String mid = server.db().optJSONArray("scores").optJSONObject(0).optString("kstime").substring(0, 10);
        String unit = server.db().optJSONArray("scores").optJSONObject(1).optString("kstime").substring(0, 10);
        assertEquals(Arrays.asList(mid + " | 期中考试 | 语文:95 数学:98 英语:92 ",
                unit + " | 第一次单元测验 | 语文:90 数学:96 "), rows(lv));
    }
}
