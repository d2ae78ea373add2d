// Stand-in for Copycats+' CopycatModelFabric: a copycat model copies the quads of the block it imitates into the emitter
// it is given, through the renderer API's copyFrom or Indigo's own.
package com.copycatsplus.copycats.foundation.copycat.model.fabric;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.impl.client.indigo.renderer.mesh.MutableQuadViewImpl;

public class CopycatModelFabric {
    public MutableQuadView emitQuad(MutableQuadView emitter, QuadView quad) {
        return emitter.copyFrom(quad);
    }

    /** The same copy into Indigo's own quad, called on its concrete type. */
    public MutableQuadViewImpl emitQuad(MutableQuadViewImpl emitter, QuadView quad) {
        return emitter.copyFrom(quad);
    }
}
