/*
 * Builds a month grid in code: a title row, a weekday row and 42 day cells kept in dayViews. month
 * always holds the first day of the shown month. refresh redraws every cell from month, today,
 * selectDate and markDateList, and every state change ends with it: the constructor, a day click,
 * preMonth, nextMonth and setMonth. Each day cell keeps its Date in the view tag, and blank cells
 * keep null, so a click reads the date from the tag. The title buttons only notify
 * HDCalendarEvent, and moving the month is left to the listener.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历控件：标题栏（上月、年月、下月）、星期行和 6 行日期。
 * markDateList 中的日期（yyyy-MM-dd）标记显示，点中的日期高亮；改了 markDateList 后调用 refresh()。
 * 按钮和日期的点击交给 HDCalendarEvent，翻月由调用方调 preMonth()/nextMonth()/setMonth()。
 */
public class HDCalendarView extends LinearLayout {

	/** 要标记的日期，格式 yyyy-MM-dd */
	public ArrayList<String> markDateList = new ArrayList<String>();

	/**
	 * Starts on Sunday, to match the column refresh computes for the first day of the month.
	 */
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };

	private HDCalendarEvent hdCalendarEvent;
	/** 当前显示的月份（该月 1 日） */
	private Calendar month;
	/** 点中的日期 */
	private String selectDate = "";
	/**
	 * One format serves today, the cell dates and selectDate, so plain string equality compares
	 * them by day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private TextView tv_month;
	/**
	 * 6 rows of 7 fit every month: at most 6 leading blanks plus 31 days is 37 cells.
	 */
	private TextView[] dayViews = new TextView[42];

	public HDCalendarView(Context context) {
		this(context, null);
	}

	public HDCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		month = Calendar.getInstance();
		// Must be day 1, because refresh reads DAY_OF_WEEK from month to place the first day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		initView(context);
		refresh();
	}

	private void initView(Context context) {
		// 标题栏
		LinearLayout titleLay = new LinearLayout(context);
		titleLay.setGravity(Gravity.CENTER_VERTICAL);
		Button btn_pre = new Button(context);
		btn_pre.setText("上月");
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hdCalendarEvent != null) {
					hdCalendarEvent.preMonthEvent();
				}
			}
		});
		tv_month = new TextView(context);
		tv_month.setGravity(Gravity.CENTER);
		tv_month.setTextSize(18);
		tv_month.setTextColor(getResources().getColor(R.color.b_text));
		tv_month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hdCalendarEvent != null) {
					hdCalendarEvent.TitleMonthClickEvent();
				}
			}
		});
		Button btn_next = new Button(context);
		btn_next.setText("下月");
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hdCalendarEvent != null) {
					hdCalendarEvent.nextMonthEvent();
				}
			}
		});
		titleLay.addView(btn_pre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleLay.addView(tv_month, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		titleLay.addView(btn_next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(titleLay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 星期行
		LinearLayout weekLay = new LinearLayout(context);
		for (String w : WEEKS) {
			weekLay.addView(cell(context, w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekLay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 日期：6 行 7 列
		int h = (int) (36 * getResources().getDisplayMetrics().density);
		for (int row = 0; row < 6; row++) {
			LinearLayout rowLay = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				final TextView tv = cell(context, "");
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Blank cells have a null tag, so clicks on them do nothing.
						Date date = (Date) v.getTag();
						if (date == null) {
							return;
						}
						// The selection is stored and drawn before the listener is told, so the
						// listener already sees the highlight.
						selectDate = sdf.format(date);
						refresh();
						if (hdCalendarEvent != null) {
							hdCalendarEvent.MonthClickEvent(date);
						}
					}
				});
				dayViews[row * 7 + col] = tv;
				rowLay.addView(tv, new LayoutParams(0, h, 1));
			}
			addView(rowLay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private TextView cell(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setTextColor(getResources().getColor(R.color.b_text));
		return tv;
	}

	public void setHDCalendarEvent(HDCalendarEvent hdCalendarEvent) {
		this.hdCalendarEvent = hdCalendarEvent;
	}

	/**
	 * 按当前月份、markDateList 和点中的日期重画
	 */
	public void refresh() {
		tv_month.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		String today = sdf.format(new Date());
		Calendar c = (Calendar) month.clone();
		// Column of day 1 with Sunday as 0. A month starting on Wednesday gives 4 - 1 = 3, so
		// cells 0 to 2 are blank. With 30 days, cells 3 to 32 show 1 to 30 and cells 33 to 41 are
		// blank.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayViews.length; i++) {
			TextView tv = dayViews[i];
			int day = i - first + 1;
			if (day < 1 || day > days) {
				tv.setText("");
				tv.setTag(null);
				tv.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			// Only the clone c is moved through the days; month stays on day 1.
			c.set(Calendar.DAY_OF_MONTH, day);
			String datestr = sdf.format(c.getTime());
			tv.setText(String.valueOf(day));
			tv.setTag(c.getTime());
			tv.setTypeface(null, datestr.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
			// A selected day shows the selection colour even when it is also marked.
			if (datestr.equals(selectDate)) {
				tv.setBackgroundColor(getResources().getColor(R.color.h12_calendar_select));
			} else if (markDateList.contains(datestr)) {
				tv.setBackgroundColor(getResources().getColor(R.color.h12_calendar_mark));
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * 显示上一个月
	 * 
	 * @return 该月 1 日
	 */
	public Date preMonth() {
		// Adding months on day 1 never overflows the day; January moves back to December of the
		// previous year.
		month.add(Calendar.MONTH, -1);
		refresh();
		return month.getTime();
	}

	/**
	 * 显示下一个月
	 * 
	 * @return 该月 1 日
	 */
	public Date nextMonth() {
		month.add(Calendar.MONTH, 1);
		refresh();
		return month.getTime();
	}

	/**
	 * 显示 date 所在的月份
	 */
	public void setMonth(Date date) {
		month.setTime(date);
		// Resets to day 1 whatever day date falls on.
		month.set(Calendar.DAY_OF_MONTH, 1);
		refresh();
	}

	/**
	 * 月历的点击事件
	 */
	public interface HDCalendarEvent {
		/** 点了“上月” */
		void preMonthEvent();

		/** 点了“下月” */
		void nextMonthEvent();

		/** 点了标题的年月 */
		void TitleMonthClickEvent();

		/** 点了某一天 */
		void MonthClickEvent(Date date);
	}
}
