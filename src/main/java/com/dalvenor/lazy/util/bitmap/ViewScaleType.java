/*
 * Reduces an ImageView's scale type to two cases, fitting inside or cropping.
 */
package com.dalvenor.lazy.util.bitmap;

import android.widget.ImageView;

public enum ViewScaleType
{
	FIT_INSIDE, 
	CROP; 
	
	
	public static ViewScaleType fromImageView(ImageView imageView)
	{
		switch (imageView.getScaleType())
		{
		case FIT_CENTER: 
		case FIT_XY: 
		case FIT_START: 
		case FIT_END: 
		case CENTER_INSIDE: 
			
			return FIT_INSIDE;
		// CENTER, CENTER_CROP, MATRIX and all other types become CROP.
		default: 
			return CROP;
		}
		
	}
}
