// Stand-in for VulkanMod's SectionGraph: only the frustum test this mod patches, on 16-block sections.
package net.vulkanmod.render.chunk.graph;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2338;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class SectionGraph {
    private final FrustumIntersection frustum;

    public SectionGraph(Matrix4f viewProjection) {
        frustum = new FrustumIntersection(viewProjection);
    }

    public boolean notInFrustum(Section section) {
        return !frustum.testAab(section.x, section.y, section.z, section.x + 16, section.y + 16, section.z + 16);
    }

    /** A render section: its block origin, its block entities and the graph walk's direction changes. */
    public static class Section {
        public final int x;
        public final int y;
        public final int z;
        public final Set<class_2338> blockEntities = new HashSet<>();
        public byte directionChanges;

        public Section(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public boolean containsBlockEntities() {
            return !blockEntities.isEmpty();
        }
    }
}
