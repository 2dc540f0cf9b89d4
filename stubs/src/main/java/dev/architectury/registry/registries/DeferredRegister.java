// Stand-in for Architectury API 13 (library, working replacement): entries collected by a mod and put into the game's built-in registry on register().
package dev.architectury.registry.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Supplier<? extends T>> pending = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * The mod id is ignored in this stub, while Architectury uses it to pick that mod's registrar.
     */
    public static <T> DeferredRegister<T> create(String modId, ResourceKey<? extends Registry<T>> key) {
        return new DeferredRegister<>(key);
    }

    public <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> supplier) {
        pending.put(id, supplier);
        return new RegistrySupplier<>() {
            @Override
            public ResourceLocation getId() {
                return id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public R get() {
                R value = (R) BuiltInRegistries.registry(key).get(id);
                if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
                return value;
            }
        };
    }

    public void register() {
        Registry<T> registry = BuiltInRegistries.registry(key);
        pending.forEach((id, supplier) -> Registry.register(registry, id, supplier.get()));
        pending.clear();
    }
}
