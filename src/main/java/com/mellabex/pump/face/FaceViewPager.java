package com.mellabex.pump.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the face panel. The transition effect is only kept; pages slide as in a plain
 * ViewPager.
 */
public class FaceViewPager extends ViewPager {

	// Same order as the style enum ids standard … accordion in R.id.
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;

	public FaceViewPager(Context context) {
		super(context);
	}

	/**
	 * Used when the pager is inflated from a layout.
	 */
	public FaceViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}
}
