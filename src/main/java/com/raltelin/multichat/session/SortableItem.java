/*
 * Holds a listed item and orders it by sortKey through Comparable, so sorting arranges items by
 * that string. Equality and hashing go by key instead.
 */
package com.raltelin.multichat.session;

public class SortableItem implements Comparable
{
    final Scope scope;

    public String key;
    public String title;
    public String summary;
    public String author;
    public String date;
    public String thumbnail;
    public String link;

    public String sortKey;

    public String category;
    public String slug;


    public SortableItem(Scope initScope)
    {
        scope = initScope;

        key = null;
        title = null;
        summary = null;
        author = null;
        date = null;
        thumbnail = null;
        link = null;

        sortKey = null;
        category = null;
        slug = null;
    }


    public int compareSortKey(SortableItem other)
    {
        // Uses natural String order, which is case-sensitive, so "B" sorts before "a". A null
        // sortKey on either side throws NullPointerException.
        int cmp = sortKey.compareTo(other.sortKey);

        return cmp;
    }


    //
    // Orders items by sortKey
    //
    @Override
    public int compareTo(Object other)
    {
        SortableItem item = (SortableItem) other;

        // Items with equal sortKey compare as 0 even when their keys differ, so a TreeSet or
        // TreeMap keeps only one of them.
        int cmp = compareSortKey(item);

        return cmp;
    }


    public boolean equals(Object other)
    {
        // The cast throws ClassCastException when other is not a SortableItem.
        SortableItem item = (SortableItem) other;

        // Compares by key only. A null key on this item throws NullPointerException.
        boolean same = key.equals(item.key);

        return same;
    }


    /**
     * This is derived from key, consistent with equals.
     */
    public int hashCode()
    {
        return key == null ? 0 : key.hashCode();
    }
}
