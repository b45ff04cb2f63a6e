package com.gluonhq.impl.glisten.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Named suppliers whose results are created on first request and then reused.
 */
public class CachedFactory<T> {

    private final Map<String, Supplier<T>> suppliers = new HashMap<>();
    private final Map<String, T> cache = new HashMap<>();

    public boolean containsKey(String name) {
        return suppliers.containsKey(name);
    }

    public void put(String name, Supplier<T> supplier) {
        suppliers.put(name, supplier);
    }

    public void remove(String name) {
        suppliers.remove(name);
        cache.remove(name);
    }

    /**
     * Empty for an unknown or null name, and when the supplier gives null (then it is asked again
     * next time).
     */
    public Optional<T> get(String name) {
        T result = cache.get(name);
        if (result == null) {
            Supplier<T> supplier = suppliers.get(name);
            if (supplier == null) {
                return Optional.empty();
            }
            result = supplier.get();
            if (result != null) {
                cache.put(name, result);
            }
        }
        return Optional.ofNullable(result);
    }
}
