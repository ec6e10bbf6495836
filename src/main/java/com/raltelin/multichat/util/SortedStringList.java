/*
 * List that keeps its elements in case-insensitive order of their toString text, finding the place
 * for each add by binary search.
 */
package com.raltelin.multichat.util;

import java.util.ArrayList;
import java.util.Locale;

public class SortedStringList extends ArrayList {

    /**
     * Searches the half-open range from to to; e.g. adding b to [a, c] calls (0,2): b is not below
     * a, middle is 1, b is below c, so (1,1) inserts at 1, giving [a, b, c].
     */
    private void insertSorted(Object element, int from, int to) {
        if (from == to) {
            add(from, element);
            return;
        }
        int diff = compareIgnoreCase(element, get(from));
        if (diff < 0) {
            add(from, element);
            return;
        }
        if (from + 1 == to) {
            add(to, element);
            return;
        }
        int middle = (from + to) >> 1;
        diff = compareIgnoreCase(element, get(middle));
        if (diff < 0) {
            insertSorted(element, from + 1, middle);
        } else {
            insertSorted(element, middle, to);
        }
    }
    
    public int compareIgnoreCase(Object lhs, Object rhs) {
        return lhs.toString().toLowerCase(Locale.US).compareTo(rhs.toString().toLowerCase(Locale.US));
    }

    @Override
    public boolean add(Object object) {
        insertSorted(object, 0, size());
        return true;
    }

}
