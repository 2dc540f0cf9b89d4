// Stand-in for NeoForge 21.1 / FML (host, not rebuilt): the physical side; the host is a client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
