package com.midadex.clean_combos.neoforge;

import com.midadex.clean_combos.CleanCombos;
import com.midadex.clean_combos.CleanCombosClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("clean_combos")
public class CleanCombosNeoForge {

    // Client setup only runs on the physical client, so a dedicated server
    // never initializes CleanCombosClientNeoForge or CleanCombosClient.
    public CleanCombosNeoForge(IEventBus modEventBus) {
        CleanCombos.init();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            CleanCombosClient.init();
            CleanCombosClientNeoForge.init();
        }
    }
}
