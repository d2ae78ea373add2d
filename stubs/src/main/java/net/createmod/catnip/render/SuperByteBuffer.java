// Stand-in for Catnip's SuperByteBuffer: only its sprite shift function, that function's output and ShiftOutput.
package net.createmod.catnip.render;

public interface SuperByteBuffer {
    interface SpriteShiftFunc {
        /** Moves a texture coordinate from one sprite to another and hands the result to output. */
        void shift(float u, float v, Output output);

        interface Output {
            void accept(float u, float v);
        }
    }

    /** Keeps the last shifted coordinate. */
    class ShiftOutput implements SpriteShiftFunc.Output {
        public float u, v;

        @Override
        public void accept(float u, float v) {
            this.u = u;
            this.v = v;
        }
    }
}
