// Stand-in for Fabric Loader's PreLaunchEntrypoint: the preLaunch entrypoint type.
package net.fabricmc.loader.api.entrypoint;

@FunctionalInterface
public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
