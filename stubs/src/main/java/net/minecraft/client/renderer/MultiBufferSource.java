// Stand-in for the host's MultiBufferSource: hands out vertex consumers per render type; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** immediate */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    /** Counts the vertices given to each render type until the batch is ended. */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109905_;
        protected final Map<RenderType, BufferBuilder> f_109906_;
        private final Map<RenderType, int[]> pending = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.f_109905_ = builder;
            this.f_109906_ = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            int[] count = pending.computeIfAbsent(type, t -> new int[1]);
            return new VertexConsumer() {
                @Override
                public void m_5752_() { count[0]++; }
            };
        }

        /** endBatch: every pending type */
        public void m_109911_() {
            for (RenderType type : pending.keySet().toArray(new RenderType[0])) m_109912_(type);
        }

        /** endBatch(type): the type's state is set up and cleared around the (empty) draw. */
        public void m_109912_(RenderType type) {
            int[] count = pending.remove(type);
            if (count == null) return;
            type.m_110185_();
            drawn.merge(type, count[0], Integer::sum);
            type.m_110188_();
        }

        /** endLastBatch */
        public void m_173043_() {}

        public void endBatch() { m_109911_(); }

        /** Vertices per render type ended since the last clear. */
        public Map<RenderType, Integer> drawn() { return drawn; }

        public void clearDrawn() { drawn.clear(); }
    }
}
