/*
 * Holder with no fields or logic, wrapping a row view that only takes up space in a list.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacerViewHolder extends RecyclerView.ViewHolder {

    public SpacerViewHolder(View itemView) {
        super(itemView);
    }
}
