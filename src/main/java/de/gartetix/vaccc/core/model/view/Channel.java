/*
 * Wraps a ChannelItem for list display and reads its value and index through it on every call. It
 * also keeps a category reference that stays null until it is set.
 */
package de.gartetix.vaccc.core.model.view;

import de.gartetix.vaccc.core.model.domain.ChannelItem;

public class Channel extends ListEntry {

    private ChannelItem modelItem;
    private CategoryItem categoryReference;

    /**
     * modelItem must be non-null, because getValue and getIndex dereference it without a check.
     */
    public Channel(ChannelItem modelItem) {
        this.modelItem = modelItem;
    }

    public float getValue() {
        return modelItem.getValue();
    }

    public int getIndex() {
        return modelItem.getChannelIndex();
    }

    public ChannelItem getModelItem() {
        return modelItem;
    }

    public CategoryItem getCategoryReference() {
        return categoryReference;
    }
    public void setCategoryReference(CategoryItem category) {
        categoryReference = category;
    }
}
