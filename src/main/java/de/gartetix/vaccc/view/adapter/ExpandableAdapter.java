/*
 * Shows an FAQ list built from two parallel string arrays, one row per header. Tapping a title
 * expands or collapses its content with a height animation. During each animation frame, positions
 * are reported to the host through RecViewScrollInterface. Open or closed state is kept per
 * position, so a rebind restores each row.
 */
package de.gartetix.vaccc.view.adapter;

import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.view.adapter.viewholder.FaqViewHolder;

import java.util.Arrays;

public class ExpandableAdapter extends RecyclerView.Adapter<FaqViewHolder> implements View.OnClickListener {

    /**
     * Static and reassigned by every constructor call, so all instances share one curve.
     */
    private static Interpolator easeInOutQuart;
    private static final int ANIMATION_DURATION_MS = 500; // 0.5 seconds

    private String[] headerArray;
    private String[] contentArray;

    /**
     * Open state per position, sized to headerArray; it outlives recycled holders.
     */
    private boolean[] isOpenedArray;

    private RecViewScrollInterface scrollI;

    public interface RecViewScrollInterface {

        void doSmoothScrollBy(int bottom, int top, boolean isExpanding);
    }

    public ExpandableAdapter(Context mContext, RecViewScrollInterface scrollInterface) {
        // PathInterpolatorCompat builds a cubic Bezier curve from (0, 0) to (1, 1) using these two
        // control points.
        easeInOutQuart = PathInterpolatorCompat.create(0.77f, 0f, 0.175f, 1f);

        this.scrollI = scrollInterface;

        this.headerArray = mContext.getResources().getStringArray(R.array.faq_headers);
        // Content is indexed by header position, so faq_content needs at least as many entries as
        // faq_headers.
        this.contentArray = mContext.getResources().getStringArray(R.array.faq_content);
        this.isOpenedArray = new boolean[headerArray.length];
        Arrays.fill(isOpenedArray, false); // default value
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FaqViewHolder(inflater.inflate(R.layout.layout_faq_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {

        holder.getTitleTextView().setText(headerArray[position]);

        holder.getContentTextView().setText(contentArray[position]);

        // Open rows get WRAP_CONTENT and visible content; closed rows get only a height of 0.
        if (isOpenedArray[position]) {
            holder.getContentTextView().setVisibility(View.VISIBLE);
            holder.getContentTextView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.getContentTextView().getLayoutParams().height = 0;
        }

        // The tag carries the position to onClick, and the adapter itself is the one listener for
        // every title.
        holder.getTitleTextView().setTag(position);
        holder.getTitleTextView().setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return headerArray.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Acts only on views with id faq1. It finds the content in the title's parent LinearLayout,
     * animates according to the stored state, then flips that state.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.faq1) {
            TextView contentView = (TextView) ((LinearLayout) view.getParent()).findViewById(R.id.faq1_content);

            // The position comes from the tag set at bind time, so it reflects the last bind of
            // this view.
            int position = Integer.parseInt(view.getTag().toString());

            if (!isOpenedArray[position]) {
                this.expand(contentView);
            } else if (isOpenedArray[position]) {
                collapse(contentView);
            }
            isOpenedArray[position] = !isOpenedArray[position];
        }
    }

    /**
     * Expand a given view with an animation.
     *
     * @param v The view to expand
     */
    public void expand(final View v) {

        // Measures the content at its current width with unbounded height to get its full height,
        // then grows it from 1 px. Example: a target of 200 px at interpolated time 0.5 gives 100
        // px. At 1 the height becomes WRAP_CONTENT rather than a fixed number.
        if (v != null && v.getParent() != null) {
            int matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY);
            int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(matchParentMeasureSpec, wrapContentMeasureSpec);
            final int targetHeight = v.getMeasuredHeight();

            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                    // Each frame passes the content's bottom, its parent's top and true for
                    // expanding to the scroll callback.
                    scrollI.doSmoothScrollBy(v.getBottom(), ((View) v.getParent()).getTop(), true);
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setInterpolator(easeInOutQuart);
            a.setDuration(ANIMATION_DURATION_MS);
            v.startAnimation(a);
        }
    }

    /**
     * Collapse a given view with an animation.
     *
     * @param v The view to collapse
     */
    public void collapse(final View v) {
        // Shrinks from the last measured height; 200 px at interpolated time 0.25 gives 200 - 50 =
        // 150. At 1 the view is set GONE instead of reaching height 0.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
                // Unlike expand, this passes the content's own top rather than its parent's.
                scrollI.doSmoothScrollBy(v.getBottom(), v.getTop(), false);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(easeInOutQuart);
        a.setDuration(ANIMATION_DURATION_MS);
        v.startAnimation(a);
    }

    /**
     * @param view The view to be animated
     */
    private static int computeDurationFromHeight(View view) {
        return ((int) (view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density)) * 4;
    }
}
