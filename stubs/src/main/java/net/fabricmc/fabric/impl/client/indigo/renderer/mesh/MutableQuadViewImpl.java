// Stand-in for Fabric's Indigo MutableQuadViewImpl: a quad held in plain arrays. Its own copyFrom copies another Indigo
// quad's arrays directly and fails on any other quad, as a renderer-specific copy does. The stand-ins of the other
// renderers' quads keep their data the same way, so they extend this one and declare only their own copyFrom and material.
package net.fabricmc.fabric.impl.client.indigo.renderer.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.minecraft.class_2350;

public class MutableQuadViewImpl implements MutableQuadView {
    protected final float[][] positions = new float[4][3];
    protected final int[] colors = new int[4];
    protected final float[][] uvs = new float[4][2];
    protected final int[] lightmaps = new int[4];
    protected final float[][] normals = new float[4][];
    protected class_2350 cullFace;
    protected class_2350 nominalFace;
    protected int colorIndex = -1;
    protected int tag;
    protected RenderMaterial material;

    @Override
    public MutableQuadViewImpl copyFrom(QuadView quad) {
        copyArrays((MutableQuadViewImpl) quad);
        return this;
    }

    /** The renderer's own copy: another quad's arrays, taken as they are. */
    protected void copyArrays(MutableQuadViewImpl other) {
        for (int i = 0; i < 4; i++) {
            positions[i] = other.positions[i].clone();
            uvs[i] = other.uvs[i].clone();
            normals[i] = other.normals[i] == null ? null : other.normals[i].clone();
        }
        System.arraycopy(other.colors, 0, colors, 0, 4);
        System.arraycopy(other.lightmaps, 0, lightmaps, 0, 4);
        cullFace = other.cullFace;
        nominalFace = other.nominalFace;
        colorIndex = other.colorIndex;
        tag = other.tag;
        material = other.material;
    }

    @Override
    public MutableQuadViewImpl material(RenderMaterial material) {
        this.material = material;
        return this;
    }

    @Override
    public MutableQuadViewImpl pos(int i, float x, float y, float z) {
        positions[i] = new float[] {x, y, z};
        return this;
    }

    @Override
    public MutableQuadViewImpl color(int i, int color) {
        colors[i] = color;
        return this;
    }

    @Override
    public MutableQuadViewImpl uv(int i, float u, float v) {
        uvs[i] = new float[] {u, v};
        return this;
    }

    @Override
    public MutableQuadViewImpl lightmap(int i, int lightmap) {
        lightmaps[i] = lightmap;
        return this;
    }

    @Override
    public MutableQuadViewImpl normal(int i, float x, float y, float z) {
        normals[i] = new float[] {x, y, z};
        return this;
    }

    @Override
    public MutableQuadViewImpl cullFace(class_2350 face) {
        // Only the cull face is set here, whereas Fabric's renderer API also sets the nominal face
        // to the same value.
        cullFace = face;
        return this;
    }

    @Override
    public MutableQuadViewImpl nominalFace(class_2350 face) {
        nominalFace = face;
        return this;
    }

    @Override
    public MutableQuadViewImpl colorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        return this;
    }

    @Override
    public MutableQuadViewImpl tag(int tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public float x(int i) {
        return positions[i][0];
    }

    @Override
    public float y(int i) {
        return positions[i][1];
    }

    @Override
    public float z(int i) {
        return positions[i][2];
    }

    @Override
    public int color(int i) {
        return colors[i];
    }

    @Override
    public float u(int i) {
        return uvs[i][0];
    }

    @Override
    public float v(int i) {
        return uvs[i][1];
    }

    @Override
    public int lightmap(int i) {
        return lightmaps[i];
    }

    @Override
    public boolean hasNormal(int i) {
        return normals[i] != null;
    }

    @Override
    public float normalX(int i) {
        // Without a normal these return 0, whereas Fabric's quad views return NaN.
        return normals[i] == null ? 0 : normals[i][0];
    }

    @Override
    public float normalY(int i) {
        return normals[i] == null ? 0 : normals[i][1];
    }

    @Override
    public float normalZ(int i) {
        return normals[i] == null ? 0 : normals[i][2];
    }

    @Override
    public class_2350 cullFace() {
        return cullFace;
    }

    @Override
    public class_2350 nominalFace() {
        return nominalFace;
    }

    @Override
    public int colorIndex() {
        return colorIndex;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public RenderMaterial material() {
        return material;
    }
}
