// Stand-in for NeoForge 21.1 / FML (host, not rebuilt): marks a mod's entry class, constructed by the loader with the mod bus.
package net.neoforged.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
}
