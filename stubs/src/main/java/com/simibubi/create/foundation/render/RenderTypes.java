// Stand-in for Create's RenderTypes: only the chain layer the mod asks for.
package com.simibubi.create.foundation.render;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

public class RenderTypes {
    /** The chain layer of a texture, one per texture. */
    public static class_1921 chain(class_2960 texture) {
        return class_1921.of("create_chain:" + texture);
    }
}
