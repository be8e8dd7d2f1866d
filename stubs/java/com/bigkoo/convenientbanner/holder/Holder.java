// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): makes and fills the
// view of one banner page. A holder that wants taps sets its own click listener on its view.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    /** Creates the page view. Called once per page. */
    View createView(Context context);

    /** Shows data, the item at position in the list given to setPages, in the page view. */
    void UpdateUI(Context context, int position, T data);
}
