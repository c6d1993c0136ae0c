/*
 * Once every 1200 counts of m_129921_, at the end of a server tick, this checks each player whose
 * level key is Level.f_46428_ and who passes the exclusion checks, and may spawn a
 * RememberedStoryEntity for them. spawn tries up to 32 random spots around the player and keeps a
 * site only if its 5x5 footprint passes validSite. It refuses when the player already owns one
 * nearby. The rememberedStoryStarted flag in UprisingSavedData is set only after a successful
 * spawn, and the command path never sets it.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class RememberedStoryDirector {
    private RememberedStoryDirector() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 1200 != 0 || !PaintConfig.ENABLED.get()) return;

        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            if (p.m_9236_().m_46472_() != Level.f_46428_ || p.m_7500_() || p.m_5833_() || !p.m_6084_()
                    || p.m_284548_().m_46791_() == Difficulty.PEACEFUL || !VeilDirector.eligible(p)
                    || HorrorDirector.protectedAt(p) || PaintEncounters.busy(p)) {
                continue;
            }

            UprisingSavedData.PlayerData data = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
            // The check needs data.seconds of at least 3 * 60, no earlier flag, and a 0 roll from
            // m_188503_(12). spawn comes last in the condition, so the world is searched only when
            // the cheaper checks pass.
            if (data.seconds >= 3 * 60L && !data.scenes.m_128471_("rememberedStoryStarted")
                    && p.m_217043_().m_188503_(12) == 0 && spawn(p)) {
                // A failed spawn leaves the flag unset, so the player is tried again at a later
                // 1200 check.
                data.scenes.m_128379_("rememberedStoryStarted", true);
            }
        }
    }

    /** @return whether the entity was spawned */
    public static boolean spawn(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // Only one story per player: any RememberedStoryEntity whose belongs matches this player
        // inside the box grown by 96 prevents a second spawn.
        if (!level.m_6443_(RememberedStoryEntity.class, p.m_20191_().m_82400_(96.0),
                e -> e.belongs(p.m_20148_())).isEmpty()) {
            return false;
        }

        for (int i = 0; i < 32; i++) {
            double angle = p.m_217043_().m_188500_() * Math.PI * 2.0;
            // x and z each draw their own random distance term on top of 20, so the point lies
            // near a circle rather than exactly on one.
            int x = (int) Math.floor(p.m_20185_() + Math.cos(angle) * (20 + p.m_217043_().m_188503_(9)));
            int z = (int) Math.floor(p.m_20189_() + Math.sin(angle) * (20 + p.m_217043_().m_188503_(9)));
            BlockPos pos = new BlockPos(x, p.m_146904_(), z);
            if (!level.m_46805_(pos)) continue;
            // Site height comes from the MOTION_BLOCKING_NO_LEAVES heightmap, and a site more than
            // 8 above or below the player is skipped.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos site = new BlockPos(x, y, z);
            if (Math.abs(y - p.m_20186_()) > 8.0 || !validSite(level, site)) continue;

            RememberedStoryEntity m = Content.REMEMBERED_STORY.get().m_20615_(level);
            if (m == null) continue;
            m.setup(p, site);
            // The result of adding the entity is returned directly. A failed m_45756_ check moves
            // on to the next attempt.
            if (level.m_45756_(m, m.m_20191_())) return level.m_7967_(m);
        }
        return false;
    }

    private static boolean validSite(ServerLevel level, BlockPos site) {
        // This is the same 5x5, five-high space that RememberedStoryEntity.build later fills
        // around home. Each column needs ground that passes m_60783_ on its UP face, and each of
        // cells 0 to 4 must pass m_46859_ with an empty fluid state.
        if (!level.m_45527_(site.m_6630_(4))) return false;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos pos = site.m_7918_(x, 0, z);
                if (!level.m_46805_(pos) || !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) return false;
                for (int y = 0; y <= 4; y++) {
                    if (!level.m_46859_(pos.m_6630_(y)) || !level.m_6425_(pos.m_6630_(y)).m_76178_()) return false;
                }
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The command requires m_6761_(2) on the source. It returns 1 when spawn succeeds and 0
        // otherwise.
        event.getDispatcher().register(Commands.m_82127_("rememberedscene")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("start").executes(ctx -> spawn(ctx.getSource().m_81375_()) ? 1 : 0)));
    }
}
