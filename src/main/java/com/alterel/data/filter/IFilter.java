package com.alterel.data.filter;

/**
 * Says whether an item is caught by a filter.
 */
public interface IFilter<T> {
    boolean onFilter(T item);
}
