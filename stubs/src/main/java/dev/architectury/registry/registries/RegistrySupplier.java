// Stand-in for Architectury API 13 (library, working replacement): a registered entry, available once its register has run.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public interface RegistrySupplier<T> extends Supplier<T> {
    ResourceLocation getId();
}
