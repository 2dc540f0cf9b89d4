// Stand-in for the NeoForge/Fabric loader (host, not rebuilt): names the loader's Mixin service (system property mixin.bootstrapService).
package net.neoforged.fml.loading.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Selected through {@code mixin.bootstrapService}; nothing to prepare before the service starts. */
public class LoaderMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "MixinLoader";
    }

    @Override
    public String getServiceClassName() {
        return LoaderMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
