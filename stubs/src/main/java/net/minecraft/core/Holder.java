// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a value, with its registry key when it is registered.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public boolean is(ResourceKey<T> key) {
                return false;
            }
        };
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }
    }
}
