/*
 * Fabric common entry point; startup is delegated entirely to the shared CleanCombos.init.
 */
package com.midadex.clean_combos.fabric;

import com.midadex.clean_combos.CleanCombos;

import net.fabricmc.api.ModInitializer;

public class CleanCombosFabric implements ModInitializer {

    @Override
    public void onInitialize() {


        CleanCombos.init();
    }
}
