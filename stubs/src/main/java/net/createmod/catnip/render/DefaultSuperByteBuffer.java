// Stand-in for Catnip's DefaultSuperByteBuffer: a vertex template (per vertex: position, colour bytes, uv, light, normal
// bytes) drawn with the transforms, colour, overlay, light and sprite shift set on it since its last reset.
package net.createmod.catnip.render;

import java.nio.ByteBuffer;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class DefaultSuperByteBuffer {
    protected static final Long2IntMap WORLD_LIGHT_CACHE = new Long2IntOpenHashMap();

    protected ByteBuffer template;
    protected int formatSize;
    protected class_4587 transforms;
    protected boolean shouldColor;
    protected int r, g, b, a;
    protected boolean disableDiffuse;
    protected Object spriteShiftFunc;
    protected boolean hasOverlay;
    protected int overlay;
    protected boolean useWorldLight;
    protected Matrix4f lightTransform;
    protected boolean hasCustomLight;
    protected int packedLightCoordinates;
    protected boolean hybridLight;
    protected boolean fullNormalTransform;
    protected Object shiftOutput = new SuperByteBuffer.ShiftOutput();

    public DefaultSuperByteBuffer(ByteBuffer template, int formatSize) {
        this.template = template;
        this.formatSize = formatSize;
        reset();
    }

    protected int vertexCount() {
        return template.limit() / formatSize;
    }

    protected boolean isEmpty() {
        return vertexCount() == 0;
    }

    protected Object reset() {
        transforms = new class_4587();
        shouldColor = hasOverlay = useWorldLight = hasCustomLight = hybridLight = fullNormalTransform = disableDiffuse = false;
        r = g = b = a = 0xFF;
        overlay = class_4608.field_21444;
        spriteShiftFunc = null;
        lightTransform = null;
        packedLightCoordinates = 0;
        return this;
    }

    public DefaultSuperByteBuffer translate(float x, float y, float z) {
        transforms.method_22904(x, y, z);
        return this;
    }

    public DefaultSuperByteBuffer color(int r, int g, int b, int a) {
        shouldColor = true;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public DefaultSuperByteBuffer light(int packedLight) {
        hasCustomLight = true;
        packedLightCoordinates = packedLight;
        return this;
    }

    /** Light from the world, sampled where the transformed vertices lie (moved by lightTransform when given). */
    public DefaultSuperByteBuffer useLevelLight(Matrix4f lightTransform) {
        useWorldLight = true;
        this.lightTransform = lightTransform;
        return this;
    }

    /** The template's own light stays the least light. */
    public DefaultSuperByteBuffer hybridLight() {
        hybridLight = true;
        return this;
    }

    public DefaultSuperByteBuffer shiftUV(SuperByteBuffer.SpriteShiftFunc function) {
        spriteShiftFunc = function;
        return this;
    }

    /** Writes each template vertex, moved by pose and transforms, then resets. */
    public void renderInto(class_4587.class_4665 pose, class_4588 consumer) {
        Matrix4f matrix = new Matrix4f(pose.method_23761()).mul(transforms.method_23760().method_23761());
        // Unlike Catnip, which applies them, this stub ignores the colour, sprite shift, level
        // light, hybrid light and diffuse settings: colour and UV come straight from the template,
        // and light comes from light() or else the template.
        for (int i = 0, o = 0; i < vertexCount(); i++, o = i * formatSize) {
            Vector3f p = matrix.transformPosition(template.getFloat(o), template.getFloat(o + 4), template.getFloat(o + 8), new Vector3f());
            int color = (template.get(o + 15) & 0xFF) << 24 | (template.get(o + 12) & 0xFF) << 16 | (template.get(o + 13) & 0xFF) << 8 | template.get(o + 14) & 0xFF;
            int light = hasCustomLight ? packedLightCoordinates : template.getInt(o + 24);
            // Normals are passed on as stored in the template, while Catnip turns them by the
            // pose's normal matrix.
            consumer.method_23919(p.x, p.y, p.z, color, template.getFloat(o + 16), template.getFloat(o + 20), overlay, light,
                template.get(o + 28) / 127F, template.get(o + 29) / 127F, template.get(o + 30) / 127F);
        }
        reset();
    }
}
