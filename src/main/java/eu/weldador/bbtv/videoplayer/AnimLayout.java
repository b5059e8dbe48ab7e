/*
 * Slides a RelativeLayout in and out with a 200 ms translate animation and sets it GONE once a
 * slide-out ends. showBottom and showTop each flip one shared isOpen flag and slide to or from the
 * bottom or top edge by the view's height. showAd and hideAd keep a separate isAdOpen flag and
 * move only when it changes. Every slide-out uses the same listener that hides the view.
 */
package eu.weldador.bbtv.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class AnimLayout extends RelativeLayout {

	/**
	 * Duration of each slide, in milliseconds.
	 */
	private int speed = 200;
	/**
	 * Starts true, so the first showBottom or showTop call slides the view out.
	 */
	private boolean isOpen = true;
	/**
	 * Kept apart from isOpen and starts false, so the first showAd slides the view in.
	 */
	private boolean isAdOpen = false;

	public AnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpen() {
		return isOpen;
	}
	
	/**
	 * Both branches call showBottom, so each call toggles the panel whatever its state.
	 */
	public void showB() {
		if (!isOpen) {
			showBottom();
		} else {
			showBottom();
		}
	}

	public void showT() {
		if (!isOpen) {
			showTop();
		} else {
			showTop();
		}
	}
	
	/**
	 * On a slide-in the view is made visible first so the motion is drawn. On a slide-out it turns
	 * GONE only in the listener, after the motion ends. With height 120 the view slides in from
	 * offset 120 to 0, and out from 0 to 120.
	 */
	public void showBottom() {
		isOpen = !isOpen;
		TranslateAnimation anim;
		if (isOpen) {
			setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f);
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
			anim.setAnimationListener(animationListenerInvisible);
		}
		anim.setDuration(speed);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(anim);
	}
	
	/**
	 * Does nothing when the ad flag is already set, so repeated calls don't restart the animation.
	 */
	public void showAd() {
		if (!isAdOpen) {
			setVisibility(View.VISIBLE);
			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f);
			anim.setDuration(speed);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
			isAdOpen = true;
		}
	}
	
	/**
	 * Does nothing unless the ad flag is set. The listener hides the view once it has slid down by
	 * its height.
	 */
	public void hideAd(){
		if(isAdOpen){
			setVisibility(View.VISIBLE);
			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
			anim.setAnimationListener(animationListenerInvisible);
			anim.setDuration(speed);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
			isAdOpen = false;
		}
	}

	/**
	 * Works like showBottom with negated offsets. With height 120 it slides in from -120 to 0 and
	 * out from 0 to -120, over the top edge.
	 */
	public void showTop() {
		isOpen = !isOpen;
		TranslateAnimation anim;
		if (isOpen) {
			setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(0.0f, 0.0f, -this.getHeight(), 0.0f);
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -this.getHeight());
			anim.setAnimationListener(animationListenerInvisible);
		}
		anim.setDuration(speed);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(anim);
	}


	/**
	 * Shared by every slide-out. Setting GONE at the end also stops the view from taking layout
	 * space.
	 */
	Animation.AnimationListener animationListenerInvisible = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}
	};
}
