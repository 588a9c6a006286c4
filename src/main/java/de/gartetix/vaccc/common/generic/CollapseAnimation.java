/*
 * Runs a 500 ms animation that shrinks a view's LinearLayout weight from a start value to an end
 * value. At the same time it scales a TextView's text down from its current size to an
 * orientation-dependent dimension. Both values are interpolated linearly each frame.
 */
package de.gartetix.vaccc.common.generic;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.gartetix.vaccc.R;

public class CollapseAnimation extends Animation {

    private final float mStartWeight;
    private final float mDeltaWeight;

    private final float mTargetTextSize;
    private final float mStartTextSize;

    private View mView;
    private TextView mTextView;

    public CollapseAnimation(View v, TextView tv, float startWeight, float endWeight) {
        mView = v;
        mTextView = tv;

        mStartWeight = startWeight;
        // The delta is positive when shrinking. With start 2 and end 1 it is 1, so at time 0.5 the
        // weight is 1.5.
        mDeltaWeight = startWeight - endWeight;

        Context context = mView.getContext();
        int orientation = context.getResources().getConfiguration().orientation;

        // The orientation is read once at construction, so rotating during the animation does not
        // change the target.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTargetTextSize = mView.getContext().getResources().getDimension(R.dimen.single_channel_value_landscape);
        }
        else {
            mTargetTextSize = mView.getContext().getResources().getDimension(R.dimen.single_channel_value);
        }

        // getTextSize gives pixels, which matches the COMPLEX_UNIT_PX unit used when setting the
        // size each frame.
        mStartTextSize = mTextView.getTextSize();

        setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        try {
            // The parent must give LinearLayout params. Otherwise the cast throws, the catch
            // prints it, and that frame changes nothing.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView.getLayoutParams();

            lp.weight = mStartWeight - (mDeltaWeight * interpolatedTime);

            // With start 40 px and target 20 px, time 0.5 gives 40 - 20 * 0.5 = 30 px.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStartTextSize - ((mStartTextSize - mTargetTextSize) * interpolatedTime));
            mTextView.requestLayout();

            // Reassigning the params makes the new weight take effect in the next layout pass.
            mView.setLayoutParams(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
