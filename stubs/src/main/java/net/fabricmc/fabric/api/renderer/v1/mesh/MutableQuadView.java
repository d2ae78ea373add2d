// Stand-in for Fabric API's MutableQuadView: write access to a quad.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.class_2350;

public interface MutableQuadView extends QuadView {
    MutableQuadView pos(int vertexIndex, float x, float y, float z);

    MutableQuadView color(int vertexIndex, int color);

    MutableQuadView uv(int vertexIndex, float u, float v);

    MutableQuadView lightmap(int vertexIndex, int lightmap);

    MutableQuadView normal(int vertexIndex, float x, float y, float z);

    MutableQuadView cullFace(class_2350 face);

    MutableQuadView nominalFace(class_2350 face);

    MutableQuadView colorIndex(int colorIndex);

    MutableQuadView tag(int tag);

    MutableQuadView material(RenderMaterial material);

    MutableQuadView copyFrom(QuadView quad);
}
