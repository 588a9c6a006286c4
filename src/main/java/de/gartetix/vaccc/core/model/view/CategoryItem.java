package de.gartetix.vaccc.core.model.view;

/**
 * Heading row of a list, such as "paired devices".
 */
public class CategoryItem extends ListEntry {

    private String title;

    public CategoryItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
