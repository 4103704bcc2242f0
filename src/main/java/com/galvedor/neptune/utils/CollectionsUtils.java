/*
 * Static list and collection helpers that take small callback interfaces for converting,
 * generating and grouping elements. Null or empty inputs give an empty immutable collection
 * instead of an exception.
 */
package com.galvedor.neptune.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CollectionsUtils {

    private CollectionsUtils() {
    }

    public static <T> T last(List<T> elements) {
        return elements == null || elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    /**
     * Matching uses equals, so each target element equal to one in source is swapped for the
     * source's instance, and the first match wins if source has duplicates. For example, target
     * [a1, b1] and source [b2] become [a1, b2]. The cost is target size times source size.
     */
    public static <T> void replacePartially(List<T> target, List<T> source) {
        for (int i = 0; i < target.size(); i++) {
            int index = source.indexOf(target.get(i));
            if (index != -1) {
                target.set(i, source.get(index));
            }
        }
    }

    public static <T, G> List<G> convert(Collection<T> elements, Converter<T, G> converter) {
        // The empty result here is immutable, while the normal result is a mutable ArrayList.
        if (elements == null || converter == null) return Collections.emptyList();

        List<G> converted = new ArrayList<>();
        for (T element : elements) {
            // Null elements are skipped before conversion and null results after it, so the output
            // can be shorter than the input.
            if (element != null) {
                G entity = converter.convert(element);
                if (entity != null) {
                    converted.add(entity);
                }
            }
        }
        return converted;
    }

    public static <T> List<T> generate(int size, Generator<T> generator) {
        if (size < 1 || generator == null) return Collections.emptyList();
        List<T> result = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            // Indices run from 0 to size - 1, so generate(3, g) yields [g(0), g(1), g(2)].
            result.add(generator.generate(i));
        }
        return result;
    }

    /**
     * Group elements by key, produced by {@link KeyProducer#getKeyFor}.
     *
     * @return elements, grouped by key
     */
    public static <K, E> Map<K, List<E>> groupBy(List<E> elements, KeyProducer<K, E> keyProducer) {
        if (elements == null || elements.isEmpty() || keyProducer == null) return Collections.emptyMap();

        // HashMap gives no order between groups, but each group keeps elements in input order; a
        // null key is allowed and forms its own group.
        Map<K, List<E>> result = new HashMap<>();

        for (E element : elements) {
            K key = keyProducer.getKeyFor(element);
            List<E> listForUpdate = result.get(key);
            if (listForUpdate == null) {
                result.put(key, (listForUpdate = new ArrayList<E>()));
            }
            listForUpdate.add(element);
        }
        return result;
    }

    public interface Converter<T, G> {
        public G convert(T element);
    }

    public interface Generator<T> {
        public T generate(int index);
    }

    public interface KeyProducer<K, E> {
        public K getKeyFor(E element);
    }
}
