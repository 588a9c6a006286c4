package de.gartetix.vaccc.common.generic;

import java.util.Comparator;

/**
 * Sorting support for all objects that implement the ISortable interface.
 */
public class GenericSorter<T extends GenericSorter.ISortable> implements Comparator<T> {

    private Order order;

    public GenericSorter() {
        this.order = Order.ASC;
    }

    public GenericSorter(Order order) {
        this.order = order;
    }

    /**
     * Compares two objects of type T and returns a primitive number of their order.
     */
    @Override
    public int compare(T lhs, T rhs) {
        int returnValue = 0;

        // compareTo() returns a sort key, not a comparison result. It is called several times per
        // compare, so it must return the same value each time for a given item.
        if(lhs.compareTo() < rhs.compareTo()) {
            returnValue = -1;
        }
        else if(lhs.compareTo() > rhs.compareTo()) {
            returnValue = 1;
        }
        else if(lhs.compareTo() == rhs.compareTo()) {
            returnValue = 0;
        }

        switch (order) {
            case ASC:
                break;
            case DESC:
                if(returnValue != 0) {
                    // DESC flips -1 and 1. Equal keys stay 0.
                    returnValue = returnValue == 1 ? -1 : 1;
                }
                break;
            default:
                // Neither enum value reaches this branch. A null order throws at the switch, so
                // order must be set.
                returnValue = 0;
                break;
        }

        return returnValue;
    }

    public enum Order {
        ASC,
        DESC;
    }

    /**
     * Interface which defines the necessary methods an item to sort has to offer.
     */
    public interface ISortable {
        int compareTo();
    }
}
