// Stand-in for Fabric API's QuadView: read access to a quad's four vertices and its faces.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.class_2350;

public interface QuadView {
    float x(int vertexIndex);

    float y(int vertexIndex);

    float z(int vertexIndex);

    int color(int vertexIndex);

    float u(int vertexIndex);

    float v(int vertexIndex);

    int lightmap(int vertexIndex);

    boolean hasNormal(int vertexIndex);

    float normalX(int vertexIndex);

    float normalY(int vertexIndex);

    float normalZ(int vertexIndex);

    class_2350 cullFace();

    class_2350 nominalFace();

    int colorIndex();

    int tag();

    RenderMaterial material();
}
