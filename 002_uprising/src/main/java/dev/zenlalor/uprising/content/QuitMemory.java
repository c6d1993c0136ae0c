/*
 * Records at logout which threat a player was fleeing, in the player's saved scene tag, and plays
 * a reaction after the next login. Login schedules the replay 100 ticks later in a per-server map
 * kept in memory. The server tick fires due entries, delaying them while the player is dead or
 * inside BackupDirector's area. remember consumes the stored value, then sends a message, a
 * whisper, a shock and a tally point. mark and replayNow set or fire the value directly.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Remembers the threat a player logged out from and reacts to it shortly after the next login. */
@Mod.EventBusSubscriber(modid="uprising")
public final class QuitMemory{
	static final String KEY="hell_quit_from",VISITOR="visitor",SEWN="sewn",PARALYSIS="paralysis";
	private static final int DELAY_TICKS=100;
	/**
	 * Maps each player to the server tick at which the replay is due. Only the stored tag survives
	 * a restart.
	 */
	private static final Map<MinecraftServer,Map<UUID,Integer>>PENDING=new IdentityHashMap<>();

	private QuitMemory(){}
	private static CompoundTag n(ServerPlayer p){return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes;}

	/** The threat the player is currently fleeing from, or null. */
	public static String fleeing(ServerPlayer p){if(BlackVisitorDirector.hunted(p))return VISITOR;if(SewnDirector.active(p))return SEWN;
		if(SleepParalysis.active(p))return PARALYSIS;return null;}
	/**
	 * A missing key reads as an empty string, which is shown as -.
	 */
	public static String waiting(ServerPlayer p){String v=n(p).m_128461_(KEY);return v.isEmpty()?"-":v;}

	/** Marks a pending quit source; unknown ids are rejected. */
	public static boolean mark(ServerPlayer p,String from){if(!VISITOR.equals(from)&&!SEWN.equals(from)&&!PARALYSIS.equals(from))return false;
		n(p).m_128359_(KEY,from);UprisingSavedData.get(p.f_8924_).m_77762_();return true;}

	/** Replays an already marked quit immediately. */
	public static boolean replayNow(ServerPlayer p){if(!n(p).m_128441_(KEY))return false;remember(p);return true;}

	@SubscribeEvent(priority=EventPriority.HIGHEST)public static void logout(PlayerEvent.PlayerLoggedOutEvent e){
		// Highest priority runs this before lower-priority logout listeners. A pending replay is
		// dropped, but the stored value stays, so the next login schedules it again.
		if(!(e.getEntity()instanceof ServerPlayer p))return;Map<UUID,Integer>m=PENDING.get(p.f_8924_);if(m!=null)m.remove(p.m_20148_());
		if(!HellConfig.on(HellConfig.QUIT_MEMORY)||p.m_7500_()||p.m_5833_()||!p.m_6084_())return;
		// fleeing checks visitor, then sewn, then paralysis, and the first active one is stored. A
		// player fleeing none of them keeps any earlier stored value.
		String from=fleeing(p);if(from==null)return;n(p).m_128359_(KEY,from);UprisingSavedData.get(p.f_8924_).m_77762_();}

	@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){
		// Example: logging in at server tick 5000 makes the replay due at tick 5100.
		if(e.getEntity()instanceof ServerPlayer p&&n(p).m_128441_(KEY))
			PENDING.computeIfAbsent(p.f_8924_,k->new HashMap<>()).put(p.m_20148_(),p.f_8924_.m_129921_()+DELAY_TICKS);}

	@SubscribeEvent public static void tick(TickEvent.ServerTickEvent e){
		if(e.phase!=TickEvent.Phase.END)return;Map<UUID,Integer>m=PENDING.get(e.getServer());if(m==null||m.isEmpty())return;
		int tick=e.getServer().m_129921_();for(Iterator<Map.Entry<UUID,Integer>>it=m.entrySet().iterator();it.hasNext();){
			Map.Entry<UUID,Integer>entry=it.next();if(tick<entry.getValue())continue;
			// A player who is offline when the entry falls due loses only the pending entry. The
			// stored value remains for the next login.
			ServerPlayer p=e.getServer().m_6846_().m_11259_(entry.getKey());if(p==null){it.remove();continue;}
			// Retry in 20 ticks while the player is dead or inside BackupDirector's area.
			if(!p.m_6084_()||BackupDirector.inside(p)){entry.setValue(tick+20);continue;}it.remove();remember(p);}}

	private static void remember(ServerPlayer p){
		// The value is removed and the data marked dirty before the config and mode checks. So a
		// replay skipped for creative or spectator mode is still consumed.
		CompoundTag s=n(p);String from=s.m_128461_(KEY);s.m_128473_(KEY);UprisingSavedData.get(p.f_8924_).m_77762_();
		if(!HellConfig.on(HellConfig.QUIT_MEMORY)||p.m_7500_()||p.m_5833_())return;
		// Unknown stored values fall back to the visitor message.
		from=VISITOR.equals(from)||SEWN.equals(from)||PARALYSIS.equals(from)?from:VISITOR;
		p.m_213846_(Component.m_237115_("patch.hell.quit."+from).m_130944_(ChatFormatting.DARK_RED,ChatFormatting.ITALIC));
		// A sewn quit also calls SewnDirector.soon with 240.
		HorrorDirector.sound(p,"whisper",.5f,.6f);Mind.shock(p,10);Tally.add(p,1);if(SEWN.equals(from))SewnDirector.soon(p,240);}
	@SubscribeEvent public static void stopped(ServerStoppedEvent e){PENDING.remove(e.getServer());}
}
