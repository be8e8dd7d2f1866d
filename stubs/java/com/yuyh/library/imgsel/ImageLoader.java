// Stand-in for the image selector library (com.yuyh.library.imgsel): the app supplies this to
// draw a picture file into an ImageView (e.g. with Glide).
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
