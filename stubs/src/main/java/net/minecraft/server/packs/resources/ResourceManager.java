// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the files of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Every file under {@code <namespace>/<path>/} whose id passes {@code filter}, the last pack winning. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
