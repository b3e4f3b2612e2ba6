package com.gartaria.android.core.util;

/**
 * Compatible Android Java 7 predicate
 * @param <T> Type of the predicate
 */
public interface PredicateCompat<T> {
    /**
     * Test the predicate
     * @param t Value to test
     * @return true if check is passed. false otherwise
     */
    boolean test(T t);
}
