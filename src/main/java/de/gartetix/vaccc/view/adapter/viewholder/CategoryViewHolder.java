package de.gartetix.vaccc.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Holds a heading row; the row layout is the title TextView itself.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private TextView title;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView;
    }

    public TextView getTitle() {
        return title;
    }
}
