// Stand-in for the Telerik chart library's ObservableCollection, written for this app: a plain
// list, as the app only adds to it and clears it.
package com.telerik.android.common;

import java.util.ArrayList;

public class ObservableCollection<E> extends ArrayList<E> {
}
