// Stand-in for the Telerik chart library's ChartTooltipBehavior, written for this app: only the
// members the app calls. It keeps its settings; nothing shows a tooltip.
package com.telerik.widget.chart.visualization.behaviors;

import android.content.Context;

import com.telerik.android.primitives.widget.tooltip.contracts.TooltipContentAdapter;

public class ChartTooltipBehavior {

    private final PopupPresenter popupPresenter = new PopupPresenter();

    public ChartTooltipBehavior(Context context) {
    }

    public PopupPresenter getPopupPresenter() {
        return popupPresenter;
    }

    /**
     * The tooltip's popup, holding the adapter that turns a data point into tooltip text.
     */
    public static class PopupPresenter {

        private final TooltipContentAdapter contentAdapter = new TooltipContentAdapter();

        public TooltipContentAdapter getContentAdapter() {
            return contentAdapter;
        }
    }
}
