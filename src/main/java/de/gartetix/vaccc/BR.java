/*
 * Holds integer ids for bindable names; each value is the index of the same name in
 * DataBinderMapper's key array.
 */
package de.gartetix.vaccc;

public class BR {
    public static final int _all = 0;

    public static final int help = 1;

    public static final int helper = 2;

    public static final int viewModel = 3;
}
