// Stand-in for VulkanMod's FRAPI MutableQuadViewImpl: a quad in plain arrays. Its own copyFrom copies
// another VulkanMod quad's arrays directly and fails on any other quad, as a renderer-specific copy does.
package net.vulkanmod.render.chunk.build.frapi.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;

public class MutableQuadViewImpl extends net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl {
    @Override
    public MutableQuadViewImpl copyFrom(QuadView quad) {
        copyArrays((MutableQuadViewImpl) quad);
        return this;
    }

    @Override
    public MutableQuadViewImpl material(RenderMaterial material) {
        this.material = material;
        return this;
    }
}
