/*
 * Names six image scaling strategies; no behaviour is attached to them here.
 */
package com.dalvenor.lazy.util.bitmap;

public enum ImageScaleType
{
	NONE, NONE_SAFE, 
	IN_SAMPLE_POWER_OF_2, 
	IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
