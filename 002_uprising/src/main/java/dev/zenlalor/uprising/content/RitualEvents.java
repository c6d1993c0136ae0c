/*
 * Starts the ritual when a player uses the monolith item on the ritual altar. The handler cancels
 * the normal interaction on both sides and leaves the work to start on the server. start creates
 * and binds a RitualBossEntity only if no unfinished boss exists, terrain planning finds a center
 * and, in the f_46428_ level, that center is at least 224 blocks from a generated boss home. The
 * advancement is given only when the boss actually joins the level.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class RitualEvents {
    @SubscribeEvent
    public static void ritual(PlayerInteractEvent.RightClickBlock event) {
        // Using the monolith on the altar replaces the vanilla interaction with the ritual.
        if (!event.getItemStack().m_150930_(Content.MONOLITH.get())
            || !event.getLevel().m_8055_(event.getPos()).m_60713_(Content.RITUAL_ALTAR.get())) return;
        // Cancelling on the client as well keeps it from running its own interaction before the
        // server answers.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) return;
        BlockPos altar = event.getPos();
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // On success one monolith is used unless m_7500_ is true for the player, and on failure
        // the item is kept.
        if (start(player, altar)) {
            if (!player.m_7500_()) event.getItemStack().m_41774_(1);
            player.m_5661_(Component.m_237115_("ritual.false_failure"), true);
        } else {
            player.m_5661_(Component.m_237115_("ritual.no_space"), true);
        }
    }

    public static boolean start(ServerPlayer player, BlockPos altar) {
        // Only one unfinished ritual may exist in a level.
        for (Entity existing : player.m_284548_().m_8583_()) {
            if (existing instanceof RitualBossEntity boss && boss.stage() < 3) return false;
        }
        Vec3 center = RitualTerrain.plan(player.m_284548_(), altar);
        if (center == null) return false;
        BossHomeData home = BossHomeData.get(player.m_284548_());
        if (player.m_9236_().m_46472_() == Level.f_46428_ && home.generated()
            && Vec3.m_82512_(home.position()).m_82557_(center) < 224D * 224D) return false;
        RitualBossEntity boss = Content.RITUAL_BOSS.get().m_20615_(player.m_284548_());
        if (boss == null) return false;
        // Position, binding and the opening are set before the boss is added, so it enters the
        // level already set up.
        boss.m_146884_(center);
        boss.bind(player);
        boss.deceptiveOpening();
        // Clear personal horror events for every player within 160 blocks of the field.
        for (ServerPlayer nearby : player.m_284548_().m_6907_()) {
            if (nearby.m_20238_(center) <= 160D * 160D) HorrorDirector.clearPersonal(nearby);
        }
        // If adding fails, the clearing of nearby players above is not undone, and false is
        // returned.
        boolean added = player.m_284548_().m_7967_(boss);
        if (added) PatchAdvancements.award(player, "ritual");
        return added;
    }
}
