/*
 * Ties game events to advancement grants: logging in, picking up an eligible trophy, using an item
 * carrying the home note flag, and being at the generated boss home. Every grant goes through
 * PatchAdvancements, so repeats add no second toast.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="uprising")
public final class PatchProgressEvents{
	@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){if(e.getEntity()instanceof ServerPlayer p)PatchAdvancements.award(p,"root");}
	@SubscribeEvent public static void pickup(PlayerEvent.ItemPickupEvent e){if(e.getEntity()instanceof ServerPlayer p&&BrokenCompassItem.eligibleTrophy(e.getStack(),p))
		PatchAdvancements.award(p,"impossible","trophy");}
	/**
	 * Only that item counts, and only with a true PatchHomeNote flag. Stacks without a tag are
	 * skipped before the tag is read.
	 */
	@SubscribeEvent public static void read(PlayerInteractEvent.RightClickItem e){if(e.getEntity()instanceof ServerPlayer p&&e.getItemStack().m_150930_(Items.f_42615_)&&e.getItemStack().m_41782_()&&
			e.getItemStack().m_41783_().m_128471_("PatchHomeNote"))PatchAdvancements.award(p,"his_story");}
	@SubscribeEvent public static void tick(TickEvent.ServerTickEvent e){if(e.phase!=TickEvent.Phase.END||e.getServer().m_129921_()%20!=0)return;ServerLevel w=e.getServer().m_129880_(Level.f_46428_);
		// Once per 20 ticks, and only after the overworld's boss home has been generated, the home
		// is checked. Players in its safe area mark it occupied, and those inside also earn
		// welcome_home. An occupied home clears the sanctuary within 64 blocks of its centre.
		if(w==null)return;BossHomeData h=BossHomeData.get(w);if(!h.generated())return;boolean nearby=false;for(ServerPlayer p:w.m_6907_())if(h.safe(p.m_20182_())){nearby=true;if(h.inside(p.m_20182_()))PatchAdvancements.award(p,"welcome_home");}
		if(nearby)RitualSanctuary.clear(w,Vec3.m_82512_(h.position()),64.0);}
}
