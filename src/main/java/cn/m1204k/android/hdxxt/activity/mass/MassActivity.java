/*
 * Lets a teacher pick one of four bulk-message audiences from a menu and passes the choice to the
 * next screen as an int "type" extra. The class, grade and department choices open the target list
 * first. The all-teachers choice goes straight to the compose screen, since there is no target to
 * pick. Back only finishes the activity.
 */
package cn.m1204k.android.hdxxt.activity.mass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.m1204k.android.hdxxt.R;

/**
 * 信息群发（教师）：选择按班级、按年级、按部门群发给学生家长，或发给全体教师。
 * 前三种先到 MassListActivity 选对象（type 1/2/3），全体教师直接到 MassSendActivity（type 4）。
 */
public class MassActivity extends AppCompatActivity implements View.OnClickListener {
    /** 群发类型，与 MassListActivity / MassSendActivity 读取的 "type" 一致 */
    private static final int TYPE_CLASS = 1;
    private static final int TYPE_GRADE = 2;
    private static final int TYPE_PART = 3;
    /**
     * Only this type skips the list screen; see the teacher case in onClick.
     */
    private static final int TYPE_TEACHER = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_mass_activity);

        // All five tappable views share this activity as their listener, and onClick tells them
        // apart by view id, so a new button needs a registration here and a case there.
        findViewById(R.id.new_tv_mass_back).setOnClickListener(this);
        findViewById(R.id.new_tv_mass_class).setOnClickListener(this);
        findViewById(R.id.new_tv_mass_grade).setOnClickListener(this);
        findViewById(R.id.new_tv_mass_part).setOnClickListener(this);
        findViewById(R.id.new_tv_mass_teacher).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_tv_mass_back:
                finish();
                break;
            case R.id.new_tv_mass_class://按班级
                startActivity(new Intent(this, MassListActivity.class).putExtra("type", TYPE_CLASS));
                break;
            case R.id.new_tv_mass_grade://按年级
                startActivity(new Intent(this, MassListActivity.class).putExtra("type", TYPE_GRADE));
                break;
            case R.id.new_tv_mass_part://按部门
                startActivity(new Intent(this, MassListActivity.class).putExtra("type", TYPE_PART));
                break;
            case R.id.new_tv_mass_teacher://全体教师
                startActivity(new Intent(this, MassSendActivity.class).putExtra("type", TYPE_TEACHER));
                break;
            default:
                break;
        }
    }
}
