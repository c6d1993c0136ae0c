/*
 * Lets nearby players share scares, and rations server-wide presence spawns and optional sound
 * cues per second. Each server has its own State. That State holds a spatial grid of eligible
 * players and the per-second spawn and cue counters. The grid is rebuilt at most once per game
 * second, and companions() reads it to find the nearby players that tick(), sharedChoir() and
 * debug() send cues to. Every cue goes through reserveCue(), so a spent budget silently drops it.
 * depart() and invalidate() force a rebuild, and stop() drops the state when a server ends.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The grid buckets players into 64-block columns per level, so a player at x=130 falls in cell 2.
 * phase() returns a UUID-derived value in 0 to period-1 for positive periods, even when the hash
 * is negative.
 */
public final class MultiplayerDread{private record Cell(ServerLevel level,int x,int z){}private static final class State{long gridTick=-1L,window=-1L;int spawns,cues;final Map<Cell,List<ServerPlayer>> cells=new HashMap<>();}private static final Map<MinecraftServer,State> STATES=new IdentityHashMap<>();private static State state(MinecraftServer s){return STATES.computeIfAbsent(s,k->new State());}public static int phase(UUID id,int period){return Math.floorMod(id.hashCode(),period);}private static int cell(double v){return Mth.m_14107_(v/64.0);}private static void grid(MinecraftServer server){State s=state(server);long now=server.m_129921_()/20;if(s.gridTick==now)return;s.gridTick=now;s.cells.clear();for(ServerLevel w:server.m_129785_())for(ServerPlayer p:w.m_6907_())if(VeilDirector.eligible(p))s.cells.computeIfAbsent(new Cell(w,cell(p.m_20185_()),cell(p.m_20189_())),k->new ArrayList<>()).add(p);}
    /**
     * Companions come from the player's own cell and the 8 around it, in the same level only. At
     * most 4 entries are sampled per bucket, starting at an offset that moves each second. For a
     * bucket of 6 with offset 4, it tries indices 4, 5, 0 and 1. The player itself can use one of
     * those slots. Survivors must be within 48 blocks, and the list is sorted nearest first.
     */
    public static List<ServerPlayer> companions(ServerPlayer p){grid(p.f_8924_);State s=state(p.f_8924_);ArrayList<ServerPlayer> result=new ArrayList<>();int epoch=p.f_8924_.m_129921_()/20;for(int x=-1;x<=1;x++)for(int z=-1;z<=1;z++){List<ServerPlayer> bucket=s.cells.get(new Cell(p.m_284548_(),cell(p.m_20185_())+x,cell(p.m_20189_())+z));if(bucket==null)continue;int offset=Math.floorMod(p.m_20148_().hashCode()+epoch,bucket.size());for(int i=0;i<Math.min(4,bucket.size());i++){ServerPlayer q=bucket.get((offset+i)%bucket.size());if(q!=p&&!q.m_213877_()&&VeilDirector.eligible(q)&&q.m_20280_(p)<=48.0*48.0)result.add(q);}}result.sort(Comparator.comparingDouble(p::m_20280_));return result;}
    /**
     * Both counters are server-wide and reset together when the second changes. admit() also
     * refuses once the live presence count reaches the cap. Each successful call uses up one slot.
     */
    private static State budget(MinecraftServer server){State s=state(server);long now=server.m_129921_()/20;if(s.window!=now){s.window=now;s.cues=0;s.spawns=0;}return s;}public static boolean admit(ServerPlayer p){State s=budget(p.f_8924_);if(PresenceIndex.count(p.f_8924_)>=MultiplayerConfig.ACTIVE.get()||s.spawns>=MultiplayerConfig.SPAWNS.get())return false;s.spawns++;return true;}public static boolean reserveCue(ServerPlayer p){State s=budget(p.f_8924_);if(!VeilDirector.eligible(p)||s.cues>=MultiplayerConfig.CUES.get())return false;s.cues++;return true;}
    /**
     * cue() plays nothing when the budget refuses. depart() clears the leaving player's hold on
     * horizon apparitions, personal effects, ritual credit and every loaded ritual boss. It then
     * forces a grid rebuild so the player drops out of the buckets.
     */
    public static boolean cue(ServerPlayer p,String sound,Vec3 at,float gain,float pitch){if(!reserveCue(p))return false;HorrorDirector.spatial(p,sound,at,gain,pitch);return true;}public static void invalidate(MinecraftServer server){State s=STATES.get(server);if(s!=null)s.gridTick=-1L;}public static void stop(MinecraftServer server){STATES.remove(server);}public static void depart(ServerPlayer p){for(Entity e:PresenceIndex.owned(p))if(e instanceof ApparitionEntity a&&a.isHorizon())a.handoff(p);HorrorDirector.clearPersonal(p);RitualCreditsGuard.release(p.m_20148_());for(ServerLevel w:p.f_8924_.m_129785_())for(Entity e:w.m_8583_())if(e instanceof RitualBossEntity boss)boss.participantDeparted(p.m_20148_());invalidate(p.f_8924_);}
    /**
     * mp_was_group holds last tick's grouped state. It only sets mp_has_group once the player was
     * grouped on an earlier tick, so a first meeting never counts as a reunion.
     */
    public static void tick(ServerPlayer p){if(!VeilDirector.eligible(p)||StoryDirector.active(p)||StoryDirector.resting(p)||!MultiplayerConfig.GROUP_EVENTS.get())return;UprisingSavedData.PlayerData d=UprisingSavedData.get(p.f_8924_).get(p.m_20148_());CompoundTag n=d.scenes;List<ServerPlayer> peers=companions(p);boolean grouped=!peers.isEmpty();if(n.m_128471_("mp_was_group"))n.m_128379_("mp_has_group",true);if(HabitConfig.enabled()){BehaviorMemory.action(p,grouped?"group_seconds":"alone_seconds");if(grouped){n.m_128356_("mp_last_group",d.seconds);}}
        // A separation plays a step 10 blocks behind the player, then waits 90 to 149 seconds. A
        // reunion plays a whisper, then waits 90 seconds. A shared event also needs a 1-in-3 roll
        // and the nearest companion being off cooldown. Only the caller's cue decides whether it
        // counts. When it does, both players get a cooldown: at 200 seconds, mp_after becomes 290
        // to 409.
        if(n.m_128471_("mp_was_group")&&!grouped&&d.seconds>=90L&&d.seconds>=n.m_128454_("mp_after")){cue(p,"single_step",p.m_20182_().m_82549_(p.m_20154_().m_82490_(-10.0)),0.18F,0.8F);n.m_128356_("mp_after",d.seconds+90L+p.m_217043_().m_188503_(60));BehaviorMemory.action(p,"separations");}if(!n.m_128471_("mp_was_group")&&grouped&&n.m_128471_("mp_has_group")&&d.seconds>=90L&&d.seconds>=n.m_128454_("mp_after")){cue(p,"whisper",p.m_20182_().m_82520_(0.0,1.0,0.0),0.12F,0.9F);n.m_128356_("mp_after",d.seconds+90L);BehaviorMemory.action(p,"reunions");}n.m_128379_("mp_was_group",grouped);if(!grouped||d.seconds<90L||d.seconds<n.m_128454_("mp_after")||VeilDirector.active(p)||p.m_217043_().m_188503_(3)!=0)return;ServerPlayer buddy=peers.get(0);UprisingSavedData.PlayerData bd=UprisingSavedData.get(p.f_8924_).get(buddy.m_20148_());if(bd.seconds<90L||StoryDirector.active(buddy)||StoryDirector.resting(buddy)||bd.scenes.m_128454_("mp_after")>bd.seconds)return;int kind=p.m_217043_().m_188503_(3);boolean made=false;if(kind==0){Vec3 at=buddy.m_20182_().m_82549_(buddy.m_20154_().m_82490_(-7.0));made=cue(p,"single_step",at,0.22F,0.85F);cue(buddy,"knock_wall",p.m_20182_().m_82520_(0.0,1.0,0.0),0.18F,0.8F);}else if(kind==1){Vec3 at=p.m_20182_().m_165921_(buddy.m_20182_(),0.5).m_82520_(0.0,-2.0,0.0);made=cue(p,"underfloor",at,0.20F,0.8F);cue(buddy,"underfloor",at,0.20F,0.8F);}else{made=cue(p,"breath_close",buddy.m_20182_().m_82520_(0.0,1.0,0.0),0.17F,0.8F);cue(buddy,"single_step",p.m_20182_().m_82520_(0.0,1.0,0.0),0.17F,0.8F);}if(made){n.m_128356_("mp_after",d.seconds+90L+p.m_217043_().m_188503_(120));bd.scenes.m_128356_("mp_after",bd.seconds+90L+p.m_217043_().m_188503_(120));BehaviorMemory.action(p,"shared_events");BehaviorMemory.action(buddy,"shared_events");}}
    /**
     * The owner hears the sound outside the cue budget. Companions get it only through the budget,
     * and shared_choir is recorded even when their cue is dropped.
     */
    public static void sharedChoir(ServerPlayer owner,String sound,Vec3 source,float gain,float pitch){HorrorDirector.spatial(owner,sound,source,gain,pitch);if(!MultiplayerConfig.GROUP_EVENTS.get())return;for(ServerPlayer q:companions(owner)){cue(q,sound,source,gain,pitch);BehaviorMemory.action(q,"shared_choir");}}
    /**
     * Kind 0 plays a step and kind 1 plays underfloor two blocks down; any other kind plays
     * breath. The count includes only deliveries the budget allowed.
     */
    public static int debug(ServerPlayer p,int kind){int sent=0;Vec3 at=p.m_20182_().m_82520_(0.0,kind==1?-2.0:1.0,0.0);String sound=kind==0?"single_step":kind==1?"underfloor":"breath_close";if(cue(p,sound,at,0.24F,0.85F))sent++;for(ServerPlayer q:companions(p))if(cue(q,sound,at,0.24F,0.85F))sent++;return sent;}
    /**
     * Health grows with the square root of the player count and is capped at three times the base.
     * One player gives 160, four give 320, and nine or more give 480.
     */
    public static double limbHealth(int players){return 160.0*Math.min(3.0,Math.sqrt(Math.max(1,players)));}
}
