// Stand-in for the host's BlockEntityRendererProvider: makes a block entity renderer from the context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
        /**
         * Each context makes its own block dispatcher and model set, unlike Minecraft, where the
         * game's shared ones are passed in.
         */
        private final BlockRenderDispatcher blockRenderDispatcher = new BlockRenderDispatcher();
        private final EntityModelSet modelSet = new EntityModelSet();

        public Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher) {
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        }

        public Context() {
            this(new BlockEntityRenderDispatcher());
        }

        /** getBlockEntityRenderDispatcher */
        public BlockEntityRenderDispatcher m_173581_() { return blockEntityRenderDispatcher; }

        /** getBlockRenderDispatcher */
        public BlockRenderDispatcher m_173584_() { return blockRenderDispatcher; }

        /** bakeLayer */
        public ModelPart m_173582_(ModelLayerLocation layer) { return modelSet.m_171103_(layer); }
    }
}
