/*
 * Draws a patch block entity as the block state it mimics, lit by the brightest sky and block
 * light found among its six neighbours instead of the light passed in. Where SeamSky.aligned is
 * false for the position, the block is drawn shifted a sixteenth of a block and turned about its
 * axis. The seed comes from the position alone, so the shift direction, sign and angle do not
 * change from frame to frame. The push and pop on the pose stack keep these transforms from
 * reaching later draws.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlalor.uprising.content.PatchBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.client.model.data.ModelData;

public final class PatchBlockRenderer implements BlockEntityRenderer<PatchBlockEntity> {
    public PatchBlockRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(PatchBlockEntity blockEntity, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // An entity not attached to a level has no light to sample, so it is skipped.
        Level level = blockEntity.m_58904_();
        if (level == null) return;
        BlockPos position = blockEntity.m_58899_();

        // take the brightest sky and block light of the neighbouring positions
        int sky = 0;
        int block = 0;
        for (Direction direction : Direction.values()) {
            // Packed light keeps sky light in the high 16 bits and block light in the low 16,
            // which is why the halves are split with shift and mask here and rejoined as sky << 16
            // | block below. With the maximum, a single bright neighbour lights the whole patch.
            int packed = LevelRenderer.m_109541_(level, position.m_121945_(direction));
            sky = Math.max(sky, packed >> 16 & 0xffff);
            block = Math.max(block, packed & 0xffff);
        }
        // Multiplying by a large odd constant spreads the packed position into a seed whose bits
        // 8, 9 and 10 pick sign, axis and angle. Multiplication by an odd number is invertible
        // modulo 2^64, so distinct packed positions give distinct seeds.
        long seed = position.m_121878_() * -7046029254386353131L;
        pose.m_85836_();
        if (!SeamSky.aligned(position)) {
            // shift by a sixteenth of a block along X or Z and turn a quarter or
            // three quarters around the mimicked block's axis, chosen from the position
            float nudge = (seed >>> 8 & 1) == 0 ? 1 / 16f : -1 / 16f;
            if ((seed >>> 9 & 1) == 0) pose.m_252880_(nudge, 0, 0);
            else pose.m_252880_(0, 0, nudge);

            BlockState state = blockEntity.mimic();
            // Blocks with an axis property turn about that axis; all others turn about Y.
            Direction.Axis axis = state.m_61138_(BlockStateProperties.f_61365_)
                ? state.m_61143_(BlockStateProperties.f_61365_)
                : Direction.Axis.Y;
            // Bit 10 picks the angle: 0 gives 90 * (1 + 0) = 90 degrees, 1 gives 90 * (1 + 2) =
            // 270 degrees.
            float angle = 90 * (1 + (int) ((seed >>> 10) & 1) * 2);
            // Translating to the block centre, rotating, and translating back makes the turn pivot
            // on the centre rather than on the block's corner.
            pose.m_85837_(0.5, 0.5, 0.5);
            pose.m_252781_(axis == Direction.Axis.X ? Axis.f_252529_.m_252977_(angle)
                : axis == Direction.Axis.Z ? Axis.f_252403_.m_252977_(angle)
                : Axis.f_252436_.m_252977_(angle));
            pose.m_85837_(-0.5, -0.5, -0.5);
        }
        Minecraft.m_91087_().m_91289_().renderSingleBlock(
            blockEntity.mimic(), pose, buffers, sky << 16 | block,
            OverlayTexture.f_118083_, ModelData.EMPTY, null);
        // Matches the push above, including when the nudge branch was skipped.
        pose.m_85849_();
    }
}
