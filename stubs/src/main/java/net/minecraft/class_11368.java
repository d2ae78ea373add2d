// Stand-in for Minecraft's ReadView (class_11368): read access to saved data.
package net.minecraft;

import java.util.Optional;

public interface class_11368 {
    Optional<String> method_71439(String key);

    int method_71424(String key, int fallback);

    Optional<class_11368> method_71420(String key);
}
