// Stand-in for the Telerik chart library's Function, written for this app: only the members the
// app calls.
package com.telerik.android.common;

/**
 * A function from one argument to a result.
 */
public interface Function<T, R> {

    R apply(T argument);
}
