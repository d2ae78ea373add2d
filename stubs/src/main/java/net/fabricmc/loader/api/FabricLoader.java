// Stand-in for Fabric Loader's FabricLoader: answers which mods are loaded, from the stand-in loader.
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    boolean isModLoaded(String id);
}
