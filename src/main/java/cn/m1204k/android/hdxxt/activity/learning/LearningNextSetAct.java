/*
 * Lets the user pick a grade and a textbook edition for learning content. The stored choices are
 * read as indexes from the application's preferences helper and shown as labels. Tapping either
 * row opens a list dialog over the matching array. Picking an item updates the label and writes
 * the index back.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.TitleView;

public class LearningNextSetAct extends Activity {
	private XxtApplication app;
	private LinearLayout bjLayout;
	private LinearLayout jcLayout;
	private TextView tv_bj, tv_jc;
	/**
	 * Both hold indexes into classstr and jcs; a stored value outside those ranges would throw
	 * when the labels are built.
	 */
	private int bj, jc;
	/**
	 * An entry's array position is the value that gets saved, for example 7 means 初中一年级, so
	 * reordering entries would change the meaning of existing settings.
	 */
	private String[] classstr = { "全部", "小学一年级", "小学二年级", "小学三年级", "小学四年级", "小学五年级", "小学六年级", "初中一年级", "初中二年级",
			"初中三年级", "高中一年级", "高中二年级", "高中三年级", "必修二", "必修三", "必修四", "必修五", "选修二", "选修三", "选修四", "选修六" };
	private String[] jcs = { "全部", "牛津版", "苏科版", "北师大版", "人教版", "苏教版", "沪教版", "沪科版" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_learnnextseting);
		initView();
	}

	private void initView() {
		app = XxtApplication.getInstance();
		TitleView titleView = (TitleView) this.findViewById(R.id.titleview);
		titleView.setTitle(R.string.shezhi);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				LearningNextSetAct.this.finish();
			}
		});
		bjLayout = (LinearLayout) this.findViewById(R.id.learnset_bj_layout);
		jcLayout = (LinearLayout) this.findViewById(R.id.learnset_jc_layout);
		tv_bj = (TextView) this.findViewById(R.id.learnset_tv_bj);
		tv_jc = (TextView) this.findViewById(R.id.learnset_tv_jc);
		bj = app.getmSpUtil().getLearnInClass();
		jc = app.getmSpUtil().getLearnjc();
		tv_bj.setText("所在班级 : " + classstr[bj]);
		tv_jc.setText("教材版本 : " + jcs[jc]);
		bjLayout.setOnClickListener(btn_ocl);
		jcLayout.setOnClickListener(btn_ocl);
	}

	private View.OnClickListener btn_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.learnset_bj_layout:
				// Flag 1 selects the grade list and flag 2 selects the edition list.
				showListDalg(1);
				break;
			case R.id.learnset_jc_layout:
				showListDalg(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 弹出列表对话框，并设置监听器。
	 */
	private void showListDalg(int flag) {
		// A new builder is made on each tap; any other flag would show a dialog with no title and
		// no items.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (1 == flag) {
			builder.setTitle("选择所在年级");
			builder.setItems(classstr, new DialogInterface.OnClickListener() {
				// which is the tapped row's index, so it always falls within classstr.
				public void onClick(DialogInterface dialog, int which) {
					bj = which;
					// jc is only refreshed from storage here; only the grade label and the stored
					// grade change.
					jc = app.getmSpUtil().getLearnjc();
					tv_bj.setText("所在班级 : " + classstr[bj]);
					// The label is updated before the choice is persisted, and the next visit
					// reads it back in initView.
					app.getmSpUtil().setLearnInClass(bj);
				}
			});
		} else if (2 == flag) {
			builder.setTitle("选择教材版本");
			builder.setItems(jcs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					jc = which;
					tv_jc.setText("教材版本 : " + jcs[jc]);
					app.getmSpUtil().setLearnjc(jc);
				}
			});
		}
		// Choosing an item from a setItems list closes the dialog.
		builder.create().show();
	}
}
