package com.raltelin.multichat.session;

import java.util.Comparator;

/**
 * Comparator used to sort ContractItem instances in descending order.
 */
class DescendingComparator implements Comparator {
    
    /**
     * Not used by the comparison.
     */
    final SessionManager owner;

    /**
     * Constructs a DescendingComparator for the enclosing object.
     * 
     * @param outerThis Parent object
     */
    DescendingComparator(SessionManager outerThis) {
        super();
        owner = outerThis;
    }

    /**
     * Compares descending by member (greaterThan > 0, equal = 0, lesserThan <
     * 0)
     * 
     * @param a first object
     * @param b second object
     * @return comparison result
     */
    public int compareDescending(ContractItem a, ContractItem b) {
        // Negate the ascending comparison for descending order
        return -a.compareTo(b);
    }

    /**
     * Compares descending by member (greaterThan > 0, equal = 0, lesserThan <
     * 0)
     * 
     * @param obj1 first object
     * @param obj2 second object
     * @return comparison result
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        // Both arguments must be ContractItem instances, or this throws ClassCastException. A null
        // first argument throws NullPointerException.
        return compareDescending((ContractItem) obj1, (ContractItem) obj2);
    }
}
