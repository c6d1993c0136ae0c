/*
 * Keeps each player's combat state for a fight against a WorldGodEntity boss, stored per server
 * instance and then per player UUID: dodge charges, guard window, invulnerability timers, combo,
 * resonance and fight statistics. ensure creates or resumes a State, action turns dodge and guard
 * input into timers and motion, and defend resolves each hazard against those timers. The server
 * tick handler counts the timers down and writes the attempt into the player's saved scene data
 * every 100 ticks. complete grades the attempt, updates per-trial records, sends the result packet
 * and drops the State; death and logout both route through this state.
 */
package dev.zenlalor.uprising.god.thread;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ThreadNetwork;
import dev.zenlalor.uprising.network.ThreadResultPacket;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every member is static and the constructor is private, so the annotation's event registration
 * drives the tick, damage, death, logout and stop handlers without any instance.
 */
@Mod.EventBusSubscriber(modid="uprising")
public final class ThreadPlayers{
    /**
     * Results of defend, checked in the order IMMUNE, DODGED, PARRIED, HIT; callers decide what
     * each result costs the player.
     */
    public enum Defence{HIT,DODGED,PARRIED,IMMUNE}
    public static final class State{
        /**
         * All int timers are in ticks and count down to zero in tick; a fresh State starts with
         * two charges, 50 ticks of safety and the arrival caption shown for 100 ticks.
         */
        public UUID boss;public int charges=2,recharge,dash,dashGap,grace,safety=50,guard,guardCooldown,hurtGap,resonance,combo,hits,parries,dodges;public float damageTaken,coreDamage;public String caption="thread.caption.arrival";public int captionTicks=100;public Vec3 direction=Vec3.f_82478_;
        public void caption(String key,int ticks){caption=key;captionTicks=ticks;}
        /**
         * Only charges, recharge timers, combo, resonance and counters are persisted; dash, grace,
         * safety, guard, hurtGap, caption and direction fall back to their defaults when a State
         * is reloaded, so a resumed attempt gets the fresh 50-tick safety. The key "gap" must stay
         * in step with load.
         */
        CompoundTag save(){var tag=new CompoundTag();tag.m_128362_("boss",boss);tag.m_128405_("charges",charges);tag.m_128405_("recharge",recharge);tag.m_128405_("gap",dashGap);tag.m_128405_("guardCooldown",guardCooldown);tag.m_128405_("resonance",resonance);tag.m_128405_("combo",combo);tag.m_128405_("hits",hits);tag.m_128405_("parries",parries);tag.m_128405_("dodges",dodges);tag.m_128350_("damage",damageTaken);tag.m_128350_("coreDamage",coreDamage);return tag;}
        // Saved values are clamped so a tampered or outdated attempt cannot exceed the rule limits
        static State load(CompoundTag tag){var result=new State();if(!tag.m_128403_("boss"))return result;result.boss=tag.m_128342_("boss");result.charges=Math.max(0,Math.min(ThreadRules.DODGE_CHARGES,tag.m_128451_("charges")));result.recharge=Math.max(0,Math.min(ThreadRules.DODGE_RECHARGE,tag.m_128451_("recharge")));result.dashGap=Math.max(0,Math.min(ThreadRules.DODGE_GAP,tag.m_128451_("gap")));result.guardCooldown=Math.max(0,Math.min(ThreadRules.PARRY_COOLDOWN,tag.m_128451_("guardCooldown")));result.resonance=Math.max(0,Math.min(3,tag.m_128451_("resonance")));result.combo=Math.max(0,tag.m_128451_("combo"));result.hits=Math.max(0,tag.m_128451_("hits"));result.parries=Math.max(0,tag.m_128451_("parries"));result.dodges=Math.max(0,tag.m_128451_("dodges"));result.damageTaken=finiteNonnegative(tag.m_128457_("damage"));result.coreDamage=finiteNonnegative(tag.m_128457_("coreDamage"));return result;}
        /**
         * NaN and infinities become 0 and negatives are raised to 0, so a stored -3 or NaN damage
         * both load as 0.
         */
        private static float finiteNonnegative(float value){return Float.isFinite(value)?Math.max(0F,value):0F;}}
    /**
     * Identity keys keep separate maps for separate server instances in one JVM; stopped removes a
     * server's whole map.
     */
    private static final Map<MinecraftServer,Map<UUID,State>>ACTIVE=new IdentityHashMap<>();private static final String ATTEMPT="thread_attempt",RECORDS="thread_records";
    private ThreadPlayers(){}
    /**
     * Returns the scenes compound from the player's saved-data entry, which holds the live attempt
     * under ATTEMPT and per-trial records under RECORDS.
     */
    private static net.minecraft.nbt.CompoundTag scene(ServerPlayer player){return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;}
    /**
     * Null when the server has no map yet or the player has no State.
     */
    public static State state(ServerPlayer player){var map=ACTIVE.get(player.f_8924_);return map==null?null:map.get(player.m_20148_());}
    /**
     * The boss resolves only if the player has a State with a boss UUID, stands in the arena
     * dimension, and that UUID finds a WorldGodEntity in the player's level that counts the player
     * as a participant and is not in omen; every other case gives null, which gates action, tick,
     * damage and death.
     */
    public static WorldGodEntity boss(ServerPlayer player){var state=state(player);if(state==null||state.boss==null||!GodArena.isArena(player.m_9236_().m_46472_()))return null;var entity=player.m_284548_().m_8791_(state.boss);return entity instanceof WorldGodEntity boss&&boss.participant(player.m_20148_())&&!boss.omen?boss:null;}
    /**
     * An existing State for the same boss is reused. Otherwise a saved attempt is resumed only
     * when its boss UUID equals this boss, so switching from boss A to boss B starts fresh unless
     * B's attempt was saved.
     */
    public static State ensure(ServerPlayer player,WorldGodEntity boss){var map=ACTIVE.computeIfAbsent(player.f_8924_,ignored->new HashMap<>());var current=map.get(player.m_20148_());if(current!=null&&boss.m_20148_().equals(current.boss))return current;var scenes=scene(player);var loaded=scenes.m_128469_(ATTEMPT);current=loaded.m_128403_("boss")&&boss.m_20148_().equals(loaded.m_128342_("boss"))
            ?State.load(loaded):new State();current.boss=boss.m_20148_();map.put(player.m_20148_(),current);return current;}
    /**
     * A phase change keeps statistics, combo and resonance but refills both charges, clears dash,
     * guard and hit timers, and grants PHASE_GRACE ticks of immunity with a caption such as
     * thread.caption.phase_2.
     */
    public static void phase(ServerPlayer player,WorldGodEntity boss){var state=ensure(player,boss);state.safety=ThreadRules.PHASE_GRACE;state.hurtGap=0;state.guard=0;state.dash=0;state.grace=0;state.charges=ThreadRules.DODGE_CHARGES;state.recharge=0;state.caption("thread.caption.phase_"+boss.phase(),100);}
    /**
     * Action 0 is a dash and 1 is a guard; the return value says whether the input was accepted.
     * Input is refused outside phases 1 to 3 or when the player fails the status checks. For a
     * dash, the grounded argument accepts either the first player flag or the player field being
     * under .4.
     */
    public static boolean action(ServerPlayer player,int action,float forward,float strafe){var boss=boss(player);var state=state(player);if(boss==null||state==null||boss.phase()<1||
            boss.phase()>3||!player.m_6084_()||player.m_5833_()||player.m_20159_())return false;if(action==0){if(!ThreadRules.canDash(state.charges,state.dashGap,
            player.m_6084_(),player.m_20096_()||player.f_19789_<.4F,true))return false;var yaw=Math.toRadians(player.m_146908_());var sideways
            =-Math.sin(yaw)*forward+Math.cos(yaw)*strafe;var front=Math.cos(yaw)*forward+Math.sin(yaw)*strafe;if(sideways*sideways+front*front<.01){sideways=-Math.sin(yaw);
            // Input is rotated by yaw, so at yaw 0 forward 1 gives direction (0,0,1) and at yaw 90
            // it gives (-1,0,0); near-zero input falls back to the facing direction. The recharge
            // timer starts only if it is not already running, so spending the second charge does
            // not restart it.
            front=Math.cos(yaw);}state.direction=new Vec3(sideways,0,front).m_82541_();state.charges--;if(state.recharge<=0)state.recharge=ThreadRules.DODGE_RECHARGE;
            // The dash cancels any open guard. The push is 0.92 horizontally, and the vertical
            // speed is kept at no less than .05; the motion packet makes the client take the
            // server-set velocity at once.
            state.dash=ThreadRules.DODGE_DURATION;state.grace=ThreadRules.DODGE_GRACE;state.dashGap=ThreadRules.DODGE_GAP;state.guard=0;var velocity=state.direction
            .m_82490_(.92);player.m_20334_(velocity.f_82479_,Math.max(.05,player.m_20184_().f_82480_),velocity.f_82481_);player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));sound(player,"thread_dodge",.65F,1);return true;}
        // A guard needs an elapsed cooldown and no active dash; the 34-tick cooldown starts
        // together with the 7-tick window. Any other action value returns false.
        if(action==1&&state.guardCooldown<=0&&state.dash<=0){state.guard=ThreadRules.PARRY_WINDOW;state.guardCooldown=ThreadRules.PARRY_COOLDOWN;sound(player,"thread_windup",.23F,1.6F);return true;}return false;}
    /**
     * Without a State every hazard hits. Safety, the post-hit gap or the player flag give IMMUNE
     * before any statistic changes.
     */
    public static Defence defend(ServerPlayer player,ThreadHazard hazard){var state=state(player);if(state==null)return Defence.HIT;if(state.safety>0||state.hurtGap>
            0||player.m_7500_())return Defence.IMMUNE;if(state.grace>0){state.dodges++;state.combo++;state.caption("thread.feedback.perfect_dodge",36);
            // Each third consecutive dodge or parry (combo 3, 6, 9...) adds a resonance level,
            // capped at 3. A parry needs a parryable hazard and an open guard; it always adds
            // resonance, closes the guard, gives a 9-tick hurt gap and refunds one dash charge up
            // to the cap.
            if(state.combo%3==0)state.resonance=Math.min(3,state.resonance+1);sound(player,"thread_snap",.42F,1.22F);return Defence.DODGED;}if(hazard.parryable()
            &&state.guard>0){state.guard=0;state.parries++;state.combo++;state.resonance=Math.min(3,state.resonance+1);state.hurtGap=9;
            state.charges=Math.min(ThreadRules.DODGE_CHARGES,state.charges+1);state.caption("thread.feedback.parry",42);sound(player,"thread_parry",.85F,1);return Defence.PARRIED;}
        // A hit breaks the combo and makes hazards within the next PLAYER_HIT_GAP ticks return
        // IMMUNE.
        state.hurtGap=ThreadRules.PLAYER_HIT_GAP;state.combo=0;state.hits++;return Defence.HIT;}
    /**
     * A key missing from Uprising.SOUNDS plays nothing and throws nothing.
     */
    public static void sound(ServerPlayer player,String key,float volume,float pitch){var sound=Uprising.SOUNDS.get(key);if(sound!=null)player.m_6330_(
            sound.get(),SoundSource.PLAYERS,volume,pitch);}
    /**
     * Runs once per server tick, at the END phase, over every online player who has a State.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){if(event.phase!=TickEvent.Phase.END)return;var players=ACTIVE.get(event.getServer());if(players==null)return;
        // If the boss no longer resolves, the State is kept while the player stays in the arena
        // dimension and dropped once they leave it; no timers run in that time.
        for(var player:event.getServer().m_6846_().m_11314_()){var state=players.get(player.m_20148_());if(state==null)continue;if(boss(player)==null){if(!GodArena.isArena(player.m_9236_().m_46472_()))players.remove(player.m_20148_());continue;}
            // The dash push is reapplied at 0.82 horizontally each tick until the last dash tick,
            // and only while the first player flag is clear and the player is at or above
            // GodArena.FLOOR; vertical motion is left as it is.
            if(state.dash>0){state.dash--;if(!player.f_19862_&&state.dash>1&&player.m_20186_()>=GodArena.FLOOR){var velocity=player.m_20184_();player.m_20334_(state.direction.f_82479_*.82,velocity.f_82480_,state.direction.f_82481_*.82);
                player.f_19864_=true;}}if(state.dashGap>0)state.dashGap--;if(state.grace>0)state.grace--;if(state.safety>0)state.safety--;if(state.guard>0)state.guard--;
            if(state.guardCooldown>0)state.guardCooldown--;if(state.hurtGap>0)state.hurtGap--;if(state.captionTicks>0)state.captionTicks--;
            // A charge is regained when recharge reaches zero, and the timer restarts only if
            // charges are still below the cap: from 0 charges, one returns after 76 ticks and the
            // second after 152. The attempt is saved whenever the server counter is a multiple of
            // 100.
            if(state.charges<ThreadRules.DODGE_CHARGES&&--state.recharge<=0){state.charges++;state.recharge=state.charges<ThreadRules.DODGE_CHARGES
                    ?ThreadRules.DODGE_RECHARGE:0;}if(event.getServer().m_129921_()%100==0)scene(player).m_128365_(ATTEMPT,state.save());}}
    /**
     * Lowest priority lets this handler see the amount left after other handlers and skip canceled
     * events. Amounts that are not finite are ignored, and negative ones add 0.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void damage(LivingDamageEvent event){if(event.isCanceled()||!(event.getEntity() instanceof ServerPlayer player))return;var boss=boss(player);if(boss==null)return;var state=state(player);
        if(state!=null&&Float.isFinite(event.getAmount()))state.damageTaken+=Math.max(0,event.getAmount());}
    /**
     * With rescue on, the death is canceled and the player gets max(6, 0.4 of a player value), so
     * a value of 20 gives 8. In both cases the player leaves the boss and the attempt completes as
     * a loss.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void death(LivingDeathEvent event){if(event.isCanceled()||!(event.getEntity() instanceof ServerPlayer player))return;var boss=boss(player);if(boss==null)return;
        if(ThreadConfig.rescue()){event.setCanceled(true);player.m_21153_(Math.max(6,player.m_21233_()*.4F));player.m_7311_(0);}
        boss.leave(player);complete(player,boss.thread().elapsed(),false,boss.thread().trialId());if(ThreadConfig.rescue())GodArena.returnPlayer(player);}
    /**
     * Loss always grades D. Without a State nothing is recorded or sent.
     */
    public static void complete(ServerPlayer player,int elapsed,boolean victory,String trialId){var state=state(player);if(state==null)return;var grade=ThreadRules.grade(elapsed,state.damageTaken,state.parries,state.dodges,victory);
        // best is true only for a win that is the first one recorded or faster than the stored
        // bestTicks.
        var records=scene(player).m_128469_(RECORDS);var stored=records.m_128469_(trialId);var best=victory&&(!stored.m_128441_("bestTicks")||elapsed<stored.m_128451_("bestTicks"));
        // attempts counts every completion, including losses; wins, best time, grade and maxima
        // change only on victory.
        stored.m_128405_("attempts",stored.m_128451_("attempts")+1);if(victory){stored.m_128405_("wins",stored.m_128451_("wins")+1);if(best)stored.m_128405_("bestTicks",elapsed);
            // Grades rank by position in "SABC", so a stored B is replaced by A but not by C.
            var current=stored.m_128461_("grade");if(current.isEmpty()||"SABC".indexOf(grade)<"SABC".indexOf(current))stored.m_128359_("grade",grade);stored.m_128405_("maxParries",Math.max(stored.m_128451_("maxParries"),state.parries));
            // Clearing ATTEMPT makes the next ensure for this boss start a fresh State.
            stored.m_128405_("maxDodges",Math.max(stored.m_128451_("maxDodges"),state.dodges));}records.m_128365_(trialId,stored);scene(player).m_128365_(RECORDS,records);scene(player).m_128473_(ATTEMPT);
        // The map lookup cannot be null here because state found this player's State in it.
        ThreadNetwork.send(player,new ThreadResultPacket(victory,elapsed,state.parries,state.dodges,state.damageTaken,grade,trialId,best));ACTIVE.get(player.f_8924_).remove(player.m_20148_());}
    public static CompoundTag records(ServerPlayer player){return scene(player).m_128469_(RECORDS);}
    /**
     * Logout saves the attempt before dropping the State, so ensure can resume it later when the
     * boss UUID matches.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){if(!(event.getEntity() instanceof ServerPlayer player))return;var state=state(player);
        if(state!=null)scene(player).m_128365_(ATTEMPT,state.save());var map=ACTIVE.get(player.f_8924_);if(map!=null)map.remove(player.m_20148_());}
    @SubscribeEvent public static void stopped(ServerStoppedEvent event){ACTIVE.remove(event.getServer());}
}
