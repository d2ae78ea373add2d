/*
 * Copies Fabric renderer quads through the public QuadView accessors, then brings their metadata
 * in line with their geometry. copy writes the per-vertex data and the quad-level fields.
 * sanitizeQuad uses computeDominantFace to derive the nominal face from the vertex winding, and
 * isCoplanarWithBoundary to decide whether the cull face may stay. It then whitens grey colours on
 * untinted quads. Every method is static and keeps no state.
 */
package net.rentavio;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.minecraft.class_2350;

public final class QuadCopyHelper {
    /**
     * Vertex coordinates within this distance of 0 or 1 count as lying on that boundary plane; a y
     * of 0.0005 passes for the plane at 0, but a y of 0.002 does not.
     */
    private static final float EPSILON = 0.001F;

    private QuadCopyHelper() {}

    /**
     * Does nothing when either quad is null. Vertex data for all four corners is written first,
     * then the face, colour-index and tag fields, and the material last.
     */
    public static void copy(QuadView from, MutableQuadView to) {
        if (from == null || to == null) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            to.pos(i, from.x(i), from.y(i), from.z(i));
            to.color(i, from.color(i));
            to.uv(i, from.u(i), from.v(i));
            to.lightmap(i, from.lightmap(i));

            // When the source vertex has no normal, no normal call is made for that vertex on the
            // target.
            if (from.hasNormal(i)) {
                to.normal(i, from.normalX(i), from.normalY(i), from.normalZ(i));
            }
        }

        to.cullFace(from.cullFace());
        to.nominalFace(from.nominalFace());
        to.colorIndex(from.colorIndex());
        to.tag(from.tag());

        // Any Throwable here is swallowed, so the vertex data already written is kept; a null
        // material is skipped rather than applied.
        try {
            RenderMaterial material = from.material();
            if (material != null) {
                to.material(material);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * True when every vertex is within EPSILON of the face's plane: at most 0.001 for three faces
     * and at least 0.999 for the other three. Null input gives false, and any other face value
     * gives true, since the switch then checks nothing.
     */
    public static boolean isCoplanarWithBoundary(QuadView quad, class_2350 face) {
        if (face == null || quad == null) {
            return false;
        }

        for (int i = 0; i < 4; i++) {
            switch (face) {
                case field_11033:
                    if (quad.y(i) > EPSILON) {
                        return false;
                    }
                    break;
                case field_11036:
                    if (quad.y(i) < (1.0F - EPSILON)) {
                        return false;
                    }
                    break;
                case field_11043:
                    if (quad.z(i) > EPSILON) {
                        return false;
                    }
                    break;
                case field_11035:
                    if (quad.z(i) < (1.0F - EPSILON)) {
                        return false;
                    }
                    break;
                case field_11039:
                    if (quad.x(i) > EPSILON) {
                        return false;
                    }
                    break;
                case field_11034:
                    if (quad.x(i) < (1.0F - EPSILON)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * For the top square (0,1,0),(0,1,1),(1,1,1),(1,1,0) the sums are nx 0, ny 2 and nz 0. Y wins
     * with a positive sign, so field_11036 is returned. Stored normals are not consulted.
     */
    public static class_2350 computeDominantFace(QuadView quad) {
        if (quad == null) {
            return null;
        }

        float nx = 0f;
        float ny = 0f;
        float nz = 0f;

        // Accumulate the polygon normal over the four edges (Newell's method)
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            float x1 = quad.x(i);
            float y1 = quad.y(i);
            float z1 = quad.z(i);
            float x2 = quad.x(j);
            float y2 = quad.y(j);
            float z2 = quad.z(j);

            nx += ((y1 - y2) * (z1 + z2));
            ny += ((z1 - z2) * (x1 + x2));
            nz += ((x1 - x2) * (y1 + y2));
        }

        final float ax = Math.abs(nx);
        final float ay = Math.abs(ny);
        final float az = Math.abs(nz);

        // Near-zero sums on all three axes mean the vertices enclose no area, so no face can be
        // chosen.
        if (ax < 0.0001f && ay < 0.0001f && az < 0.0001f) {
            return null;
        }

        // Ties favour Y over X and X over Z; the sign of the winning sum then picks the direction.
        if (ay >= ax && ay >= az) {
            return ny > 0f ? class_2350.field_11036 : class_2350.field_11033;
        } else if (ax >= az) {
            return nx > 0f ? class_2350.field_11034 : class_2350.field_11039;
        } else {
            return nz > 0f ? class_2350.field_11035 : class_2350.field_11043;
        }
    }

    public static void sanitizeQuad(MutableQuadView quad) {
        if (quad == null) {
            return;
        }

        class_2350 dominant = computeDominantFace(quad);
        if (dominant != null) {
            quad.nominalFace(dominant);
        }

        // The cull face is cleared, never replaced, unless all vertices sit on its plane. When a
        // dominant face exists, the cull face must also equal it or the value method_10153 returns
        // for it.
        class_2350 cullFace = quad.cullFace();
        if (cullFace != null) {
            if (!isCoplanarWithBoundary(quad, cullFace)) {
                quad.cullFace(null);
            } else if (dominant != null
                    && cullFace != dominant
                    && cullFace != dominant.method_10153()) {
                quad.cullFace(null);
            }
        }

        // Untinted quads: reset zero or grey vertex colours to plain white
        if (quad.colorIndex() == -1) {
            // A colour of 0 becomes -1, which has every bit set, so all channels including alpha
            // become 255. A grey such as 0xFF808080 (128 per channel) is reset, while 0xFFFAFAFA
            // (250) is kept. Alpha is not examined in the grey test.
            for (int i = 0; i < 4; i++) {
                int color = quad.color(i);
                if (color == 0) {
                    quad.color(i, -1);
                } else {
                    int r = (color >> 16) & 0xFF;
                    int g = (color >> 8) & 0xFF;
                    int b = color & 0xFF;
                    if (r == g && g == b && r < 250) {
                        quad.color(i, -1);
                    }
                }
            }
        }
    }
}
