/*
 * Tracks which player owns each spawned presence entity, separately for each running server. This
 * lets callers ask whether a player has active or nearby presences and remove them. Each state
 * keeps an entity-to-entry map and an owner-to-entities map in step through add and remove, and
 * entities are compared by identity. Repeated prune calls unregister removed entities and discard
 * ones that are too far away, in another level, or outside ticking range. stop drops a server's
 * whole state.
 */
package dev.zenlalor.uprising.content;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PresenceIndex{
	private static final Map<MinecraftServer,State>STATES=new IdentityHashMap<>();
	private static State state(MinecraftServer s){return STATES.computeIfAbsent(s,k->new State());}
	/**
	 * Null owners and entities outside a server level are ignored. Any earlier registration is
	 * removed first, so an entity is listed under one owner only.
	 */
	public static void add(Entity e,UUID owner){if(owner==null||!(e.m_9236_()instanceof ServerLevel w))return;remove(e);
		State s=state(w.m_7654_());s.entries.put(e,new Entry(owner));s.owners.computeIfAbsent(owner,k->Collections.newSetFromMap(new IdentityHashMap<>())).add(e);}
	public static void remove(Entity e){if(!(e.m_9236_()instanceof ServerLevel w))return;State s=STATES.get(w.m_7654_());if(s==null)return;
		// An owner set that becomes empty is deleted, so the owners map keeps no players with
		// nothing left.
		Entry entry=s.entries.remove(e);if(entry==null)return;Set<Entity>set=s.owners.get(entry.owner);if(set!=null){set.remove(e);if(set.isEmpty())s.owners.remove(entry.owner);}}
	public static void clear(ServerPlayer p){State s=STATES.get(p.f_8924_);if(s==null)return;
		// Discarding does not unregister here; entries stay until prune or remove sees them. A
		// copy is iterated so the set may change during the loop.
		for(Entity e:List.copyOf(s.owners.getOrDefault(p.m_20148_(),Set.of())))e.m_146870_();}
	public static void prune(ServerPlayer p){State s=STATES.get(p.f_8924_);if(s==null)return;
		for(Entity e:List.copyOf(s.owners.getOrDefault(p.m_20148_(),Set.of()))){
			if(e.m_213877_()){remove(e);continue;}
			// Distances are squared, so 21000 is about 145 blocks.
			if(e.m_9236_()!=p.m_9236_()||e.m_20280_(p)>21000){e.m_146870_();continue;}
			Entry entry=s.entries.get(e);
			if(entry!=null&&e.m_9236_()instanceof ServerLevel w){
				// Entities outside entity-ticking range are discarded after four consecutive checks.
				if(w.m_143340_(e.m_20183_())){entry.dormant=0;}
				else if(++entry.dormant>=4){e.m_146870_();}
			}
		}}
	public static boolean active(ServerPlayer p){State s=STATES.get(p.f_8924_);return s!=null&&s.owners.getOrDefault(p.m_20148_(),Set.of()).stream()
		.anyMatch(e->!e.m_213877_()&&e.m_9236_()==p.m_9236_());}
	/** Whether any tracked entity is in the player's level within 100 blocks. */
	public static boolean crowded(ServerPlayer p){State s=STATES.get(p.f_8924_);return s!=null&&s.entries.keySet().stream()
		.anyMatch(e->!e.m_213877_()&&e.m_9236_()==p.m_9236_()&&e.m_20280_(p)<10000);}
	public static List<Entity>owned(ServerPlayer p){State s=STATES.get(p.f_8924_);return s==null?List.of():List.copyOf(s.owners.getOrDefault(p.m_20148_(),Set.of()));}
	/**
	 * Skips entities that are already removed but still indexed.
	 */
	public static int count(MinecraftServer server){State s=STATES.get(server);return s==null?0:(int)s.entries.keySet().stream().filter(e->!e.m_213877_()).count();}
	public static void stop(MinecraftServer s){STATES.remove(s);}
	private static final class Entry{final UUID owner;int dormant;Entry(UUID owner){this.owner=owner;}}
	private static final class State{final Map<Entity,Entry>entries=new IdentityHashMap<>();
		final Map<UUID,Set<Entity>>owners=new HashMap<>();}
}
