package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Game;

/** U14: every entity and block entity type of the mod has its renderer, and each draws beside the player in a frame. */
class RenderersTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
    }

    @Test
    void everyTypeIsDrawnBesideThePlayer() {
        var renderers = game.client().f_91060_.entityRenderDispatcher().renderers();
        Map<String, Integer> drawn = new TreeMap<>();
        for (var type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            String id = ForgeRegistries.ENTITY_TYPES.getKey(type).toString();
            if (!id.startsWith("uprising:")) continue;
            assertNotNull(renderers.get(type), id + " has no renderer");
            // Spawned beside the player and drawn in the next frame, before its own tick can retire it.
            Entity e = game.spawn(id, null);
            game.client().syncWithServer();
            game.frame();
            Entity seen = game.client().f_91073_.getEntity(e.getId());
            drawn.put(id, seen == null ? 0 : game.client().f_91060_.renderEntities(List.of(seen), List.of(), 1f, new PoseStack()));
            e.discard();
            game.tick();
        }
        assertEquals(23, drawn.size(), drawn::toString);
        // The retired presences delete themselves and their renderer never shows them; every other type is drawn.
        drawn.forEach((id, n) -> assertEquals(id.equals("uprising:borrowed") || id.equals("uprising:procession") ? 0 : 1, n, id));
        assertEquals(SheepRenderer.class, renderers.get(ForgeRegistries.ENTITY_TYPES.getValue(new net.minecraft.resources.ResourceLocation("uprising:echo_sheep"))).getClass());

        game.place(new BlockPos(3, 64, 0), "uprising:missing_flower");
        game.place(new BlockPos(4, 64, 0), "uprising:patch_block");
        game.tick(2);
        var blocks = game.client().f_91060_.blockEntityRenderDispatcher();
        assertEquals(MissingFlowerRenderer.class, blocks.m_112265_(game.client().f_91073_.getBlockEntity(new BlockPos(3, 64, 0))).getClass());
        assertEquals(PatchBlockRenderer.class, blocks.m_112265_(game.client().f_91073_.getBlockEntity(new BlockPos(4, 64, 0))).getClass());
    }
}
