/*
 * Stand-in for com.daimajia.androidanimations.library.BaseViewAnimator of the view animation library
 * (no published version has animate() with nineoldandroids listeners). Built on nineoldandroids.
 */
package com.daimajia.androidanimations.library;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * An animation of one view: prepare adds its animators to the set, animate plays them. A listener
 * added after animate still hears the end, since the set reads its listeners when it ends.
 */
public abstract class BaseViewAnimator {
	public static final long DURATION = 1000;

	private AnimatorSet mAnimatorSet;
	private long mDuration = DURATION;

	{
		mAnimatorSet = new AnimatorSet();
	}

	/**
	 * Adds this animation's animators for the target to the set.
	 */
	public abstract void prepare(View target);

	public void animate() {
		mAnimatorSet.setDuration(mDuration);
		mAnimatorSet.start();
	}

	public BaseViewAnimator setDuration(long duration) {
		mDuration = duration;
		return this;
	}

	public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener l) {
		mAnimatorSet.addListener(l);
		return this;
	}

	public AnimatorSet getAnimatorAgent() {
		return mAnimatorSet;
	}
}
