/*
 * Holds the question and answer TextViews of one FAQ row, so an adapter fills them without
 * searching the row again.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.gartetix.vaccc.R;

/**
 * Holds one FAQ entry: its question and its answer.
 */
public class FaqViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private TextView contentTextView;

    public FaqViewHolder(View itemView) {
        super(itemView);
        // The lookups run once per holder, not on every bind; an id missing from the row layout
        // leaves the field null.
        titleTextView = (TextView) itemView.findViewById(R.id.faq1);
        contentTextView = (TextView) itemView.findViewById(R.id.faq1_content);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }
}
