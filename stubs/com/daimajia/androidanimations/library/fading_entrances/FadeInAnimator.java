/*
 * Stand-in for com.daimajia.androidanimations.library.fading_entrances.FadeInAnimator of the view
 * animation library (no published version fits the app's calls). Built on nineoldandroids.
 */
package com.daimajia.androidanimations.library.fading_entrances;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fades the view in from transparent.
 */
public class FadeInAnimator extends BaseViewAnimator {
	@Override
	public void prepare(View target) {
		getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1));
	}
}
