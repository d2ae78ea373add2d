// Stand-in for Copycats+' IntermediateMutableQuadView, the quad its copycat models emit: a quad in plain arrays. Its own copyFrom copies
// another Copycats+ quad's arrays directly and fails on any other quad, as a renderer-specific copy does.
package com.copycatsplus.copycats.foundation.copycat.model.fabric;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;

public class IntermediateMutableQuadView extends net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl {
    @Override
    public IntermediateMutableQuadView copyFrom(QuadView quad) {
        copyArrays((IntermediateMutableQuadView) quad);
        return this;
    }

    @Override
    public IntermediateMutableQuadView material(RenderMaterial material) {
        this.material = material;
        return this;
    }
}
