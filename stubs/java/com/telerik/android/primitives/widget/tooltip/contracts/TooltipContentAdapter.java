// Stand-in for the Telerik chart library's TooltipContentAdapter, written for this app: only the
// members the app calls. It keeps the converters it is given; nothing shows a tooltip.
package com.telerik.android.primitives.widget.tooltip.contracts;

import com.telerik.android.common.Function;

public class TooltipContentAdapter {

    private Function<Object, String> categoryToStringConverter;
    private Function<Object, String> valueToStringConverter;

    public void setCategoryToStringConverter(Function<Object, String> converter) {
        categoryToStringConverter = converter;
    }

    public void setValueToStringConverter(Function<Object, String> converter) {
        valueToStringConverter = converter;
    }
}
