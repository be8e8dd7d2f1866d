// Stand-in for the zhy percent-support library (com.zhy.android.percent.support): a
// RelativeLayout whose children can be sized in percent. The support library's
// android.support.percent.PercentRelativeLayout does the work.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;

public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
