package de.gartetix.vaccc.core.model.view;

/**
 * This class is used to render a list divider into the views.
 */

public class Spacer extends ListEntry {

    /**
     * Carries no data. Its type alone marks a divider row.
     */
    public Spacer() {
    }
}
