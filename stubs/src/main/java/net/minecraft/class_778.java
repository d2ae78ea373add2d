// Stand-in for Minecraft's BlockModelRenderer (class_778): writes a model's quads through a matrix into a consumer.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class class_778 {
    public void method_3367(class_4587.class_4665 entry, class_4588 consumer, class_2680 state, class_1087 model,
                            float red, float green, float blue, int light, int overlay) {
        class_5819 random = class_5819.create();
        // Only the quads with no cull face are written, while Minecraft's renderer also writes
        // each direction's quads and reseeds the random with 42 before each list.
        for (class_777 quad : model.method_4707(state, null, random)) {
            Vector3f normal = new Vector3f(quad.face().method_10171() == class_2350.class_2352.field_11056 ? 1 : -1, 0, 0);
            switch (quad.face().method_10166()) {
                case field_11052 -> normal.set(0, normal.x, 0);
                case field_11051 -> normal.set(0, 0, normal.x);
                default -> { }
            }
            entry.method_23762().transform(normal);
            for (float[] vertex : quad.vertices()) {
                Vector4f pos = entry.method_23761().transform(new Vector4f(vertex[0], vertex[1], vertex[2], 1.0F));
                consumer.method_22912(pos.x, pos.y, pos.z)
                    .method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), 255)
                    .method_22913(vertex[3], vertex[4])
                    .method_22922(overlay)
                    .method_22916(light)
                    .method_22914(normal.x, normal.y, normal.z)
                    .method_1344();
            }
        }
    }
}
