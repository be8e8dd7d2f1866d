/*
 * Builds a small progress dialog entirely in code: a spinner and a line of white text on a dark
 * rounded panel. Its two entry points differ only in the text. All sizes are dp values scaled by
 * the screen density.
 */
package cn.m1204k.android.hdxxt.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框。只创建不显示，由调用方 show()/dismiss()。
 */
public class DialogUtil {

	/**
	 * 加载对话框（版本A）
	 *
	 * @param context 界面（Activity）
	 * @param msg     提示文字，为空时显示“加载中...”
	 */
	public static Dialog loadingDialog(Context context, String msg) {
		return createDialog(context, TextUtils.isEmpty(msg) ? "加载中..." : msg);
	}

	/**
	 * 加载对话框（版本B）
	 */
	public static Dialog getLoginDialog(Context context) {
		return createDialog(context, "请稍候...");
	}

	private static Dialog createDialog(Context context, String msg) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: at density 2.0 the padding is 32 px, the spinner is 72 px square and the corner
		// radius is 16 px.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xE0333333);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		int size = (int) (36 * density);
		layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

		TextView textView = new TextView(context);
		textView.setText(msg);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding;
		layout.addView(textView, textParams);

		Dialog dialog = new Dialog(context);
		// The window feature must be requested before setContentView, or the call throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background leaves only the rounded panel visible, not the
			// default dialog frame.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		// Touches outside do not close it; the Back key still can, because the dialog stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
