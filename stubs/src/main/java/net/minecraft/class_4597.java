// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and its Immediate: one buffer per layer; drawing a layer
// records the vertices it held.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();
        private final List<Draw> draws = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            // Each layer keeps its own buffer; Minecraft's Immediate draws a layer lacking one
            // once another is asked for.
            class_287 builder = pending.computeIfAbsent(layer, key -> new class_287(key.method_22722()));
            if (!builder.method_22893()) {
                builder.method_1328(layer.method_23033(), layer.method_23031());
            }
            return builder;
        }

        /** draw(layer): the layer's pending vertices are drawn. */
        public void method_22994(class_1921 layer) {
            class_287 builder = pending.get(layer);
            if (builder != null && builder.method_22893()) {
                class_287.class_7433 built = builder.method_1326();
                if (!built.method_43584()) {
                    draws.add(new Draw(layer, built.vertices()));
                }
            }
        }

        /** draw(): every pending layer is drawn. */
        public void method_22993() {
            for (class_1921 layer : List.copyOf(pending.keySet())) {
                method_22994(layer);
            }
        }

        public List<Draw> draws() {
            return List.copyOf(draws);
        }

        /** The layers that hold vertices not drawn yet. */
        public List<class_1921> pendingLayers() {
            List<class_1921> layers = new ArrayList<>();
            pending.forEach((layer, builder) -> {
                if (builder.method_22893() && !builder.vertices().isEmpty()) {
                    layers.add(layer);
                }
            });
            return layers;
        }

        public record Draw(class_1921 layer, List<class_287.Vertex> vertices) {
        }
    }
}
