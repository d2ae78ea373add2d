// Stand-in for Create's KineticBlockEntityRenderer: the angle of a kinetic block entity at the render time.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_827;

public abstract class KineticBlockEntityRenderer<T extends KineticBlockEntity> implements class_827<T> {
    /** The game's animation clock in ticks (partial tick included), advanced by the client every frame. */
    private static float renderTime;

    public static void setRenderTime(float ticks) {
        renderTime = ticks;
    }

    /** Radians turned by then: speed RPM is speed * 360 / 1200 degrees per tick. */
    public static float getAngleForBe(KineticBlockEntity be, class_2338 pos, class_2350.class_2351 axis) {
        // The pos and axis are ignored here; Create adds a position-based rotation offset.
        return (renderTime * be.getSpeed() * 0.3F % 360) / 180 * (float) Math.PI;
    }
}
