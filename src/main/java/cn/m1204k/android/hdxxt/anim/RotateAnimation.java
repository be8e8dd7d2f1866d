/*
 * Adds nothing to Animation itself; it only declares a callback that receives each frame's
 * interpolated time.
 */
package cn.m1204k.android.hdxxt.anim;

import android.view.animation.Animation;

/**
 * 旋转动画；InterpolatedTimeListener 接收动画每一帧插值后的时间
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
