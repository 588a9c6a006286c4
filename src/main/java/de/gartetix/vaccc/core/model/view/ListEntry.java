package de.gartetix.vaccc.core.model.view;

/**
 * Whole purpose of this class is, to proof what
 * kind of type the object is.
 */

public abstract class ListEntry {

    /**
     * Common base so one list can hold mixed row types, told apart with instanceof.
     */
    public ListEntry() {
    }
}
