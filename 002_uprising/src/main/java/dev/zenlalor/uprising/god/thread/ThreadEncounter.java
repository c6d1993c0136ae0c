/*
 * Runs one boss encounter's attack loop on the server. Each tick it counts encounter time during
 * phases 1–3, picks attack patterns and resolves them into hazards aimed at one target player,
 * then applies hits, parries and counters as each hazard's window arrives. Patterns come from the
 * selected trial's script when it is playable, otherwise from a random pool that avoids the last
 * three ids. Every start or clear of a pattern bumps serial and resends the plan packet to the
 * audience, and a per-player state packet goes out every fifth boss age tick. In phase 3 a counter
 * or parry opens the heart for a timed exposure, after which the seal index advances.
 */
package dev.zenlalor.uprising.god.thread;

import dev.zenlalor.uprising.god.GodCombat;
import dev.zenlalor.uprising.god.GodSound;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ThreadNetwork;
import dev.zenlalor.uprising.network.ThreadPlanPacket;
import dev.zenlalor.uprising.network.ThreadStatePacket;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class ThreadEncounter {
    /**
     * recent keeps at most the last three pattern ids, trimmed in begin. hit maps a hazard id to
     * the players it has already struck in the current pattern, so each hazard damages a player at
     * most once; begin and clear empty it.
     */
    private final WorldGodEntity boss; private final ArrayDeque<String> recent=new ArrayDeque<>();
    /**
     * coreHit stores, per player, the clock value from which their next core hit is accepted.
     * informed marks players already sent a plan since the last phase change or load.
     */
    private final Map<Integer,Set<UUID>> hit=new HashMap<>(); private final Map<UUID,Integer> coreHit=new HashMap<>(); private final Set<UUID> informed=new HashSet<>();
    /**
     * steps counts patterns started per boss phase and is indexed by the phase number; save and
     * load persist it.
     */
    private final int[] steps=new int[4]; private ThreadPattern pattern; private List<ThreadHazard> hazards=List.of(); private UUID target;
    /**
     * breath is the idle countdown before the next pattern can be chosen. lastCollapsed is the
     * most negative floor row already removed in pursuit, starting at -48.
     */
    private int clock, serial, attackTick, breath=50, recovery, sinceCounter, mode=ThreadConfig.difficulty(), targetCursor, lastCollapsed=-48;
    private double rotation; private float power=1F; private String trial="story";

    public ThreadEncounter(WorldGodEntity boss){this.boss=boss;}
    public int elapsed(){return clock;} public int difficulty(){return mode;} public int attackTick(){return attackTick;} public int serial(){return serial;}
    public String trialId(){return trial;} public String attackId(){return pattern==null?"":pattern.id();} public List<ThreadHazard> hazards(){return hazards;}

    /**
     * Throws for an unplayable trial; otherwise the trial's difficulty replaces mode and is pushed
     * to the boss before its health is scaled.
     */
    public void selectTrial(ThreadTrials.Trial value){if(!ThreadTrials.playable(value))throw new IllegalArgumentException("Unplayable Threadholder trial");trial=value.id();mode=value.difficulty();boss.combatDifficulty(mode);boss.scaleHealth(mode);}
    /**
     * Resets per-phase pacing, but keeps clock, steps and serial. clear() also bumps serial and
     * resends empty plans.
     */
    public void phase(){clear();recent.clear();informed.clear();breath=50;sinceCounter=0;lastCollapsed=-48;boss.combatDifficulty(mode);for(ServerPlayer p:boss.audience())ThreadPlayers.phase(p,boss);}

    public void tick(List<ServerPlayer> alive){
        // informed.add is true only on a player's first tick after a reset, so each newcomer
        // receives the current plan exactly once.
        for(ServerPlayer p:alive){ThreadPlayers.ensure(p,boss);if(informed.add(p.m_20148_()))plan(p);}
        // clock advances only in phases 1–3, but sync below still runs in any phase.
        int phase=boss.phase(); if(phase>=1&&phase<=3)clock++;
        if(boss.age()%5==0)sync(alive);
        if(phase<1||phase>3)return;
        recoverFalls(alive);
        if(phase==2)pursuit(alive);
        // While the heart is exposed no attacks run. When exposure reaches zero the seal cycles
        // 0→1→2→3→0 and an 18-tick breath follows.
        if(boss.exposed()>0){boss.exposure(boss.exposed()-1);if(boss.exposed()==0){boss.selectedSeal((boss.seal()+1)%4);breath=18;caption("thread.caption.heart_closed",58);}return;}
        // With no pattern, breath is spent first, then choose is tried only on clock multiples of
        // 8. It may start nothing if the pool is empty.
        if(pattern==null){if(breath>0)breath--;else if(clock%8==0)choose(alive);return;}
        attackTick++;boss.choreographyTime(attackTick);followCounter(alive);
        for(ThreadHazard hazard:hazards){
            // Impact fires on the exact impact tick. In phase 3 a counter hazard whose centre
            // passes GodCombat.counter for the current seal opens the heart and stops this tick's
            // processing.
            if(attackTick==hazard.impact()){impact(hazard);if(hazard.counter()&&boss.phase()==3&&GodCombat.counter(hazard.center().x(),hazard.center().z(),boss.seal())){openHeart("thread.feedback.severed");break;}}
            if(!hazard.dangerous(attackTick))continue;
            Set<UUID> struck=hit.computeIfAbsent(hazard.id(),key->new HashSet<>());
            for(ServerPlayer p:alive){
                // Skips players who fail the liveness check, are in another level, are not
                // participants, were already struck, or are outside the hazard at this tick.
                if(!p.m_6084_()||p.m_9236_()!=boss.m_9236_()||!boss.participant(p.m_20148_())||struck.contains(p.m_20148_())||!hazard.hits(p.m_20185_(),p.m_20186_(),p.m_20189_(),attackTick))continue;
                ThreadPlayers.Defence defence=ThreadPlayers.defend(p,hazard);
                // IMMUNE does not mark the player as struck, so the same hazard can still hit them
                // later in its window.
                if(defence==ThreadPlayers.Defence.IMMUNE)continue;
                struck.add(p.m_20148_());
                // In phase 3 a parry opens the heart if the hazard is a counter or the player's
                // resonance is at least 3.
                if(defence==ThreadPlayers.Defence.PARRIED){ThreadPlayers.State s=ThreadPlayers.state(p);if(boss.phase()==3&&(hazard.counter()||s.resonance>=3)){openHeart("thread.feedback.counter_open");break;}}
                else if(defence==ThreadPlayers.Defence.HIT){if(p.m_6469_(boss.m_269291_().m_269104_(boss,boss),hazard.damage())&&p.m_9236_()==boss.m_9236_()){Vec3 away=p.m_20182_().m_82492_(hazard.center().x(),p.m_20186_(),hazard.center().z());if(away.m_82556_()<.01)away=p.m_20154_().m_82490_(-1);away=away.m_82541_().m_82490_(.26);p.m_5997_(away.f_82479_,.12,away.f_82481_);p.f_19864_=true;}}
            }
            // openHeart cleared the pattern, so the outer loop must stop as well.
            if(boss.exposed()>0)break;
        }
        // pattern is already null if the heart opened; otherwise the pattern's own recovery
        // becomes the next breath.
        if(pattern!=null&&attackTick>=pattern.duration()){clear();breath=recovery;}
    }

    private void choose(List<ServerPlayer> alive){
        if(alive.isEmpty())return;int phase=boss.phase();ThreadTrials.Trial replay=ThreadTrials.get(trial);ThreadPattern selected=null;ThreadTrials.Step scheduled=null;
        // The scripted step is taken by this phase's step count; selected stays null if its attack
        // id is unknown.
        if(replay!=null&&ThreadTrials.playable(replay)){scheduled=replay.step(phase,steps[phase]);selected=ThreadPatterns.get(scheduled.attack());}
        // Phase 3 forces a core-opening pattern after three patterns in a row that did not open
        // it.
        boolean mustCounter=phase==3&&sinceCounter>=3;
        // The pool tier is min(20, steps/2 + mode), e.g. 6 steps at mode 2 gives 5. Recently used
        // ids are filtered out unless that empties the pool. An empty pool returns before steps or
        // target change.
        if(selected==null||mustCounter&&!selected.opensCore()){List<ThreadPattern>pool=ThreadPatterns.available(phase,Math.min(20,steps[phase]/2+mode),mustCounter);List<ThreadPattern>varied=pool.stream().filter(p->!recent.contains(p.id())).toList();if(!varied.isEmpty())pool=varied;if(pool.isEmpty())return;selected=pool.get(boss.m_217043_().m_188503_(pool.size()));}
        // Targets rotate round-robin through alive; floorMod keeps the index valid even if the
        // cursor overflows negative.
        ServerPlayer chosen=alive.get(Math.floorMod(targetCursor++,alive.size())); target=chosen.m_20148_();
        // Unscripted rotation is 0 in phase 2, else steps%4*90, e.g. 5 steps gives 90.
        // Core-opening patterns always use 0.
        rotation=scheduled==null?phase==2?0:steps[phase]%4*90:scheduled.rotation(); power=scheduled==null?1F:scheduled.power(); if(selected.opensCore())rotation=0;
        // Unscripted recovery is 4 ticks at mode 2 or above, else 8. steps is incremented before
        // begin runs.
        steps[phase]++;if(selected.opensCore())sinceCounter=0;else sinceCounter++;recovery=scheduled==null?mode>=2?4:8:scheduled.breath();begin(selected,chosen);if(scheduled!=null&&!scheduled.cue().isEmpty())caption(scheduled.cue(),68);
    }

    /**
     * Rejects unknown ids, patterns for another phase and non-participants. It does not advance
     * steps, sinceCounter or targetCursor.
     */
    public boolean force(String id,ServerPlayer target){ThreadPattern value=ThreadPatterns.get(id);if(value==null||value.phase()!=boss.phase()||!boss.participant(target.m_20148_()))return false;clear();this.target=target.m_20148_();rotation=0;power=1F;recovery=mode>=2?4:8;begin(value,target);return true;}
    /**
     * Resets the attack clock and strike records, records the id in recent, resolves hazards on
     * the player, then announces the plan and telegraph.
     */
    private void begin(ThreadPattern value,ServerPlayer player){pattern=value;attackTick=0;hit.clear();serial++;recent.addLast(value.id());while(recent.size()>3)recent.removeFirst();resolve(player);boss.choreography(value.id(),value.animation(),value.firstImpact(),player.m_20185_(),player.m_20189_());for(ServerPlayer p:boss.audience())plan(p);GodSound.telegraph(boss,value.animation());if(value.opensCore())caption("thread.caption.bait_the_hand",74);}
    /**
     * Damage scale is power times the difficulty rule times the configured multiplier.
     */
    private void resolve(ServerPlayer player){hazards=pattern.resolve(new ThreadGeometry.Point(player.m_20185_(),player.m_20189_()),new ThreadGeometry.Point(boss.m_20185_(),boss.m_20189_()),boss.seal(),rotation,power*ThreadRules.damageScale(mode)*ThreadConfig.damage());}
    /**
     * Only for core-opening patterns, every 4th tick until 20 ticks before first impact, hazards
     * re-aim at the target's current position. With firstImpact 60 that is ticks 4, 8 … 36.
     * Nothing happens if the target is not alive.
     */
    private void followCounter(List<ServerPlayer>alive){if(pattern==null||!pattern.opensCore()||attackTick>=pattern.firstImpact()-20||attackTick%4!=0)return;for(ServerPlayer p:alive)if(p.m_20148_().equals(target)){resolve(p);boss.lockTarget(p.m_20185_(),p.m_20189_());for(ServerPlayer listener:alive)plan(listener);return;}}
    /**
     * Particle spread is capped at 4. Sound plays only for hazard id 0 or impact ticks that are
     * multiples of 8, which limits overlapping sounds.
     */
    private void impact(ThreadHazard hazard){ServerLevel world=(ServerLevel)boss.m_9236_();ThreadGeometry.Point center=hazard.center();world.m_8767_(ParticleTypes.f_123759_,center.x(),65.1,center.z(),12,Math.min(4,hazard.radius()*.3),.3,Math.min(4,hazard.radius()*.3),.08);if(hazard.shape()==ThreadGeometry.Shape.DISC||hazard.counter())world.m_8767_(ParticleTypes.f_123813_,center.x(),65.6,center.z(),1,0,0,0,0);if(hazard.id()==0||hazard.impact()%8==0)GodSound.impact(boss,pattern==null?1:pattern.animation(),.72F);}

    /**
     * Exposure lasts 112 ticks, or 144 at mode 0. Every audience member gets resonance 0, two
     * charges and 16 safety.
     */
    public void openHeart(String reason){if(boss.phase()!=3||boss.exposed()>0)return;clear();boss.exposure(112+(mode==0?32:0));GodSound.expose(boss);caption(reason,76);for(ServerPlayer p:boss.audience()){ThreadPlayers.State s=ThreadPlayers.ensure(p,boss);s.resonance=0;s.charges=2;s.safety=16;}}
    /**
     * Each player may land a core hit at most once per 4 clock ticks, and clock only advances in
     * phases 1–3.
     */
    public boolean acceptCoreHit(ServerPlayer p){int next=coreHit.getOrDefault(p.m_20148_(),0);if(clock<next)return false;coreHit.put(p.m_20148_(),clock+4);return true;}
    public void coreDamage(ServerPlayer p,float amount){ThreadPlayers.State s=ThreadPlayers.ensure(p,boss);s.coreDamage+=amount;s.caption("thread.feedback.heart_hit",20);}
    /**
     * Role 0 is a seal, anything else an anchor. Each audience member gains a charge, capped at 2.
     */
    public void node(int slot,int role){caption(role==0?"thread.caption.seal_broken":"thread.caption.anchor_broken",55);for(ServerPlayer p:boss.audience()){ThreadPlayers.State state=ThreadPlayers.ensure(p,boss);state.charges=Math.min(2,state.charges+1);}}

    /**
     * front is the lowest z among alive players, or -48 if there are none. The boss z passed is
     * the larger of front+22 and its z minus (.14+mode*.015). Every 4 ticks, rows from
     * lastCollapsed down to at most 2 further are replaced with Blocks.f_50016_ across x -10..10
     * at y 63 and 64, never past -135 or the edge. For example lastCollapsed -48 with edge -60
     * clears -48 to -50. Every 20 ticks, players within 8 behind the boss's z take 4 damage if
     * safety and hurtGap are spent.
     */
    private void pursuit(List<ServerPlayer>alive){double front=alive.stream().mapToDouble(Entity::m_20189_).min().orElse(-48);boss.m_6034_(0,65,Math.max(front+22,boss.m_20189_()-(.14+mode*.015)));int edge=(int)Math.floor(boss.m_20189_()+7);if(edge<-50&&edge<lastCollapsed&&boss.age()%4==0){int stop=Math.max(-135,Math.max(edge,lastCollapsed-2));for(int z=lastCollapsed;z>=stop;z--)for(int x=-10;x<=10;x++){boss.m_9236_().m_7731_(new BlockPos(x,64,z),Blocks.f_50016_.m_49966_(),2);boss.m_9236_().m_7731_(new BlockPos(x,63,z),Blocks.f_50016_.m_49966_(),2);}lastCollapsed=stop;}if(boss.age()%20==0)for(ServerPlayer p:alive)if(p.m_20189_()>boss.m_20189_()-8){ThreadPlayers.State s=ThreadPlayers.state(p);if(s!=null&&s.safety<=0&&s.hurtGap<=0&&!p.m_7500_()){s.hurtGap=24;p.m_6469_(boss.m_269291_().m_269104_(boss,boss),4);s.caption("thread.caption.keep_running",40);}}}
    /**
     * Players below y 56 return to x 0, y 65. Phase 3 uses z -164, phase 2 uses boss z minus 18
     * clamped to -130..-55, and otherwise 32. They then get 32 safety and take 4 damage.
     */
    private void recoverFalls(List<ServerPlayer>alive){for(ServerPlayer p:alive)if(p.m_9236_()==boss.m_9236_()&&boss.participant(p.m_20148_())&&p.m_20186_()<56){double z=boss.phase()==3?-164:boss.phase()==2?Math.max(-130,Math.min(-55,boss.m_20189_()-18)):32;p.m_8127_();p.m_8999_((ServerLevel)boss.m_9236_(),0,65,z,p.m_146908_(),0);p.m_20256_(Vec3.f_82478_);p.f_19789_=0;ThreadPlayers.State s=ThreadPlayers.ensure(p,boss);s.safety=32;s.caption("thread.caption.fall",55);p.m_6469_(boss.m_269291_().m_269425_(),4);}}
    /**
     * ensure creates a state for audience members that lack one, so captions are never dropped.
     */
    public void caption(String key,int ticks){for(ServerPlayer p:boss.audience())ThreadPlayers.ensure(p,boss).caption(key,ticks);}
    /**
     * With no pattern the packet carries empty strings, zeros and the current, empty hazard list.
     */
    private void plan(ServerPlayer player){ThreadNetwork.send(player,new ThreadPlanPacket(boss.m_19879_(),serial,pattern==null?"":pattern.id(),pattern==null?"":pattern.instruction(),pattern==null?0:pattern.duration(),pattern==null?0:pattern.firstImpact(),hazards));}
    public void sync(List<ServerPlayer>players){for(ServerPlayer p:players){ThreadPlayers.State s=ThreadPlayers.ensure(p,boss);ThreadNetwork.send(p,new ThreadStatePacket(boss.m_19879_(),serial,attackTick,clock,s.charges,s.recharge,s.guard,s.guardCooldown,s.resonance,s.combo,s.hits,s.parries,s.dodges,mode,s.caption,s.captionTicks,s.damageTaken));}}
    /**
     * serial is bumped here too, so clients can tell an emptied plan from the previous one.
     */
    private void clear(){pattern=null;hazards=List.of();attackTick=0;hit.clear();serial++;boss.clearChoreography();for(ServerPlayer p:boss.audience())plan(p);}

    /**
     * Only scheduling counters are stored; the active pattern, hazards, recent ids and strike
     * records are not.
     */
    public CompoundTag save(){CompoundTag n=new CompoundTag();n.m_128405_("clock",clock);n.m_128405_("mode",mode);n.m_128359_("trial",trial);n.m_128405_("targetCursor",targetCursor);n.m_128405_("sinceCounter",sinceCounter);n.m_128385_("steps",steps);n.m_128405_("serial",serial);n.m_128405_("lastCollapsed",lastCollapsed);return n;}
    /**
     * Values are clamped: mode to 0..3 or the config default when absent, sinceCounter to 0..3,
     * steps to non-negative over at most four entries, and an empty trial falls back to "story".
     * serial resumes one above the saved value. Any attack in progress is dropped and a 60-tick
     * breath follows.
     */
    public void load(CompoundTag n){clock=Math.max(0,n.m_128451_("clock"));mode=n.m_128441_("mode")?Math.max(0,Math.min(3,n.m_128451_("mode"))):ThreadConfig.difficulty();trial=n.m_128461_("trial").isEmpty()?"story":n.m_128461_("trial");targetCursor=Math.max(0,n.m_128451_("targetCursor"));sinceCounter=Math.max(0,Math.min(3,n.m_128451_("sinceCounter")));int[] saved=n.m_128465_("steps");for(int i=0;i<Math.min(saved.length,steps.length);i++)steps[i]=Math.max(0,saved[i]);serial=n.m_128451_("serial")+1;lastCollapsed=n.m_128441_("lastCollapsed")?n.m_128451_("lastCollapsed"):-48;breath=60;pattern=null;hazards=List.of();attackTick=0;hit.clear();coreHit.clear();informed.clear();recent.clear();boss.clearChoreography();boss.combatDifficulty(mode);}
}
