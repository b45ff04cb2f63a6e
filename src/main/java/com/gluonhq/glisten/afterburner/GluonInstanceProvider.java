/*
 * Creates objects for requested classes, serving @Singleton classes from a cache and otherwise
 * building a new object on each call. A bound supplier is tried first, then the class's
 * no-argument constructor.
 */
package com.gluonhq.glisten.afterburner;

import com.airhacks.afterburner.injection.Injector;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Singleton;

public class GluonInstanceProvider implements Function<Class<?>, Object> {

    private final Map<Class<?>, Object> instanceCache = new HashMap<>();
    private final Map<Class<?>, Supplier<?>> providerCache = new HashMap<>();

    /**
     * Bindings match the exact requested class; binding the same class again replaces the earlier
     * supplier.
     */
    public <K, T extends K> void bindProvider(Class<K> cls, Supplier<T> provider) {
        providerCache.put(cls, provider);
    }

    @Override
    public Object apply(Class<?> cls) {
        boolean singleton = cls.isAnnotationPresent(Singleton.class);

        try {
            if (singleton) {
                Object instance = instanceCache.get(cls);
                if (instance != null) {
                    return instance;
                }
            }

            Object instance = Optional.ofNullable(providerCache.get(cls))
                    .map(Supplier::get)
                    .orElse(null);

            // A supplier that returns null falls through to the constructor, which must exist but
            // may be private.
            if (instance == null) {
                final Constructor<?> defaultConstructor = cls.getDeclaredConstructor();
                defaultConstructor.setAccessible(true);
                instance = defaultConstructor.newInstance();
            }

            if (singleton) {
                instanceCache.put(cls, instance);
            }

            return instance;
        } catch (Throwable ex) {
            // Any failure, including a missing constructor or one that throws, is rethrown wrapped
            // with the class name.
            throw new IllegalStateException("Cannot instantiate a view: " + cls, ex);
        }
    }

    public static <T> T instantiateModelOrService(Class<T> clazz) {
        return Injector.instantiateModelOrService(clazz);
    }
}
