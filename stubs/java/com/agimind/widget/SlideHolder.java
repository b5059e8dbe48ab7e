/*
 * Stand-in for the SlideHolder sliding side panel: the first child is the menu, the other the
 * content. Always opened, the menu stands beside the content; otherwise open() shows it over the
 * content and close() hides it, and with touch interception on a horizontal drag does the same.
 */
package com.agimind.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {
    private boolean alwaysOpened;
    private boolean allowInterceptTouch;
    private View menu, content;
    private float downX, downY;
    private final int touchSlop;

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menu = getChildAt(0);
        content = getChildAt(1);
        menu.setBackgroundColor(Color.BLACK);
    }

    public void setAlwaysOpened(boolean opened) {
        alwaysOpened = opened;
        ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).leftMargin =
                opened ? menu.getLayoutParams().width : 0;
        menu.setVisibility(opened ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    public void setAllowInterceptTouch(boolean allow) {
        allowInterceptTouch = allow;
    }

    /**
     * This stub shows the menu at once over the content, with no slide animation, unlike the
     * library's SlideHolder, which animates the content sliding aside to reveal the menu behind
     * it.
     */
    public void open() {
        menu.setVisibility(View.VISIBLE);
        menu.bringToFront();
    }

    public void close() {
        if (!alwaysOpened) {
            menu.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!allowInterceptTouch || alwaysOpened) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = ev.getX() - downX;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!allowInterceptTouch || alwaysOpened) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (dx > touchSlop) {
                open();
            } else if (dx < -touchSlop) {
                close();
            }
        }
        return true;
    }
}
