/*
 * Animates a view's layout height frame by frame, setting LayoutParams.height and requesting
 * layout on each frame. expand measures the full height first and grows the view from 0 to that
 * height. collapse shrinks the view from its last measured height to 0 and then hides it.
 */
package com.bradelix.revtwolib;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations that show or hide a view by growing it from 0 or shrinking it to 0.
 */
public class ViewAnimationUtils {

    /**
     * Makes the view VISIBLE and grows it from 0 to its measured height.
     */
    public static void expand(final View v, int durationMs) {
        // The parent must already be laid out: its width fixes the measuring width while the
        // height is left unbounded, which gives the full content height.
        int width = ((View) v.getParent()).getWidth();
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height 0 is set before VISIBLE so the view does not flash at full size for a frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // In between, a 200 px target at time 0.5 gives 100 px; at the end WRAP_CONTENT
                // lets the view follow later content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationMs);
        v.startAnimation(animation);
    }

    /**
     * Shrinks the view from its current height to 0, then sets it GONE.
     */
    public static void collapse(final View v, int durationMs) {
        // Uses the height from the last measure pass, so the view should already have been laid
        // out.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, 200 px at time 0.25 gives 200 - 50 = 150 px; at time 1 the view
                    // turns GONE instead.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationMs);
        v.startAnimation(animation);
    }
}
