/*
 * Builds a title bar in code: a centred single-line title, a back button on the left and a button
 * on the right, all white text on the title colour. Both buttons start hidden and appear only when
 * set*Button gives them a listener. The right button shows text, else the icon stored earlier by
 * setRightIco or setRightButtonImg, else the refresh string, so the icon must be set before
 * setRightButton.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;

/**
 * 标题栏：左边返回按钮、中间标题、右边按钮（文字或图标）。按钮在设置监听后才显示。
 */
public class TitleView extends RelativeLayout {

	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightButtonClickListener {
		void onClick(View button);
	}

	private TextView mTitle;
	private TextView mLeftButton;
	private TextView mRightButton;
	private int mRightIco;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.title_bg));
		// pad is 10dp in pixels. The bar is at least 50dp high, and the title is at most 220dp
		// wide and ends with an ellipsis.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setMinimumHeight(pad * 5);

		mTitle = newText(context, 18);
		mTitle.setId(R.id.title_text);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setMaxWidth(pad * 22);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(mTitle, lp);

		mLeftButton = newText(context, 16);
		mLeftButton.setId(R.id.title_left_button);
		mLeftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_btn_back, 0, 0, 0);
		mLeftButton.setPadding(pad, 0, pad, 0);
		// The left button uses MATCH_PARENT height, so its tap area spans the whole bar.
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(mLeftButton, lp);

		mRightButton = newText(context, 16);
		mRightButton.setId(R.id.title_right_button);
		mRightButton.setPadding(pad, 0, pad, 0);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		lp.rightMargin = pad / 2;
		addView(mRightButton, lp);

		mLeftButton.setVisibility(View.GONE);
		mRightButton.setVisibility(View.GONE);
	}

	private static TextView newText(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public void setTitle(String text) {
		mTitle.setText(text);
	}

	public void setTitle(int stringId) {
		mTitle.setText(stringId);
	}

	/**
	 * 显示左边按钮；text 为空时显示“返回”
	 */
	public void setLeftButton(String text, final OnLeftButtonClickListener listener) {
		// Null or empty text shows the back string.
		mLeftButton.setText(TextUtils.isEmpty(text) ? getResources().getString(R.string.title_back) : text);
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called as given, so a non-null one is needed.
				listener.onClick(v);
			}
		});
	}

	/**
	 * 显示右边按钮；text 为空时显示 setRightIco 设的图标，没有图标时显示“刷新”
	 */
	public void setRightButton(String text, final OnRightButtonClickListener listener) {
		if (!TextUtils.isEmpty(text)) {
			mRightButton.setText(text);
			// This clears a background that an earlier icon call set.
			mRightButton.setBackgroundDrawable(null);
		} else if (mRightIco != 0) {
			// Icon mode uses the drawable as background with empty text.
			mRightButton.setText("");
			mRightButton.setBackgroundResource(mRightIco);
		} else {
			// The background is left as it was, so an icon set by an earlier call stays behind the
			// refresh text.
			mRightButton.setText(R.string.title_refresh);
		}
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	/**
	 * 右边按钮的图标（在 setRightButton 之前调用）
	 */
	public void setRightIco(int drawableId) {
		// Only setRightButton reads this, so a button already shown keeps its old look until the
		// next setRightButton call.
		mRightIco = drawableId;
	}

	/**
	 * 右边按钮的背景图片
	 */
	public void setRightButtonImg(int drawableId) {
		setRightIco(drawableId);
	}

	public void hiddenRightButton() {
		// The listener stays attached, and a later setRightButton shows the button again.
		mRightButton.setVisibility(View.GONE);
	}
}
