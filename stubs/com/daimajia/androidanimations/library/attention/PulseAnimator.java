/*
 * Stand-in for com.daimajia.androidanimations.library.attention.PulseAnimator of the view animation
 * library (no published version has PulseAnimator(float)). Built on nineoldandroids.
 */
package com.daimajia.androidanimations.library.attention;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Grows the view to the given scale and back.
 */
public class PulseAnimator extends BaseViewAnimator {
	private final float scale;

	public PulseAnimator() {
		this(1.1f);
	}

	public PulseAnimator(float scale) {
		this.scale = scale;
	}

	@Override
	public void prepare(View target) {
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "scaleY", 1, scale, 1),
				ObjectAnimator.ofFloat(target, "scaleX", 1, scale, 1));
	}
}
