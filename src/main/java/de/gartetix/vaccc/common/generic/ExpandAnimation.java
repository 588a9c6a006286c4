/*
 * Mirrors CollapseAnimation in reverse, raising a view's LinearLayout weight from a start to an
 * end value over 500 ms. It also grows a TextView's text from its current size to the larger
 * orientation-dependent dimension. Both values are interpolated linearly in each frame.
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

public class ExpandAnimation extends Animation {

    private final float mStartWeight;
    private final float mDeltaWeight;

    private final float mTargetTextSize;
    private final float mStartTextSize;

    private View mView;
    private TextView mTextView;

    public ExpandAnimation(View v, TextView tv, float startWeight, float endWeight) {
        mView = v;
        mTextView = tv;

        mStartWeight = startWeight;
        // The sign is the reverse of the collapse version. With start 1 and end 2 the delta is 1,
        // so at time 0.5 the weight is 1.5.
        mDeltaWeight = endWeight - startWeight;

        Context context = mView.getContext();
        int orientation = context.getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The "_large" dimensions are the targets here, while the collapse animation returns
            // to the plain ones.
            mTargetTextSize = mView.getContext().getResources().getDimension(R.dimen.single_channel_value_landscape_large);
        }
        else {
            mTargetTextSize = mView.getContext().getResources().getDimension(R.dimen.single_channel_value_large);
        }

        mStartTextSize = mTextView.getTextSize();

        setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        try {
            // A non-LinearLayout parent makes this cast throw. The catch prints the exception and
            // skips that frame.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView.getLayoutParams();

            lp.weight = mStartWeight + (mDeltaWeight * interpolatedTime);

            // With start 20 px and target 40 px, time 0.25 gives 20 + 20 * 0.25 = 25 px.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStartTextSize + ((mTargetTextSize - mStartTextSize) * interpolatedTime));
            mTextView.requestLayout();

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
