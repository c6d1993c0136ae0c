/*
 * Runs a scripted multi-phase boss fight as a server-side mob bound to up to eight participants.
 * When omen is set, m_8119_ itself drives phases 0–4: a timed intro, node phases ended through
 * nodeBroken, a pursuit with a collapsing floor, a telegraph/windup/strike attack loop with
 * counter exposure, and a timed death. Otherwise tickThreadholder hands each tick to
 * ThreadEncounter. Phase, age, attack, windup, exposure, seal and target live in synched entity
 * data for clients, while mask, turn and the player set stay server-side and go to NBT. finish
 * tears down music, bar, nodes, trial data and the entity.
 */
package dev.zenlalor.uprising.god;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.HorrorDirector;
import dev.zenlalor.uprising.god.thread.ThreadEncounter;
import dev.zenlalor.uprising.god.thread.ThreadPlayers;
import dev.zenlalor.uprising.god.thread.ThreadRules;
import dev.zenlalor.uprising.network.HorrorPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class WorldGodEntity extends PathfinderMob {
    /**
     * Synched state read by clients. PHASE runs 0–4 (1 and 2 spawn nodes, 3 is the core fight, 4
     * ends in a win); AGE counts ticks since the phase began; ATTACK holds the running attack kind
     * or 0 for none; WIND counts ticks since that attack was telegraphed; OPEN is the remaining
     * core-exposure ticks; SEAL stays in 0..3; TX/TZ hold the locked target.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> WIND = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> OPEN = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> SEAL = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Float> TX = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135029_);
private static final EntityDataAccessor<Float> TZ = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135029_);
/**
 * MOTION, FIRST_IMPACT and DIFFICULTY are set here only through choreography and combatDifficulty,
 * and none of them is written to NBT; FIRST_IMPACT starts at 44 and DIFFICULTY at 1.
 */
private static final EntityDataAccessor<String> MOTION = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135030_);
private static final EntityDataAccessor<Integer> FIRST_IMPACT = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> DIFFICULTY = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
/**
 * Mirrors Integer.bitCount(mask) so clients can show node progress without the mask itself.
 */
private static final EntityDataAccessor<Integer> BROKEN_NODES = SynchedEntityData.m_135353_(WorldGodEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Drives the non-omen encounter; its state is saved under ThreadEncounter and reloaded only
     * when omen is false.
     */
    private final ThreadEncounter thread = new ThreadEncounter(this);
    /**
     * Participant UUIDs; audience, accepts, core hits and finish all key on this set rather than
     * on who is near the boss.
     */
    private final Set<UUID> players = new HashSet<>();
    /**
     * In omen mode it is refreshed every 20 ticks and shown only to living participants.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237115_("god.name"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * mask holds one bit per broken node slot in the current phase; turn rotates target players
     * and attack choice; absent counts consecutive ticks with no living participant; hitCooldown
     * only counts down here.
     */
    private int mask, turn, absent, hitCooldown;
    /**
     * Set once the cage hint has been said; it is not saved, so a reload allows the hint again.
     */
    private boolean hintedCage;
    /**
     * Selects the tick path: true runs the fight in m_8119_, false delegates to ThreadEncounter.
     * It also blocks all damage through m_6469_ and skips health scaling in bind.
     */
    public boolean omen;
    /**
     * track is what is currently playing; pendingTrack waits out musicDelay before it becomes
     * track.
     */
    private String track = "";
    private String pendingTrack = "";
    /**
     * Players already sent the current track; cleared by stopMusic so a restart reaches everyone
     * again.
     */
    private final Set<UUID> heard = new HashSet<>();
    /**
     * Ticks left before pendingTrack starts; 0 means nothing is waiting.
     */
    private int musicDelay;

    public WorldGodEntity(EntityType<? extends WorldGodEntity> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        f_21364_ = 0;
        f_19811_ = true;
    }

    /**
     * Max health 720 is only a starting value; scaleHealth replaces it when players are bound
     * outside omen mode.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 720.0D).m_22268_(Attributes.f_22278_, 1.0D).m_22268_(Attributes.f_22277_, 256.0D);
    }

    /**
     * Registers every synched key with its default; a fresh boss starts from these until
     * enterPhase or a load overwrites them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(PHASE, 0);
        f_19804_.m_135372_(AGE, 0);
f_19804_.m_135372_(ATTACK, 0);
f_19804_.m_135372_(WIND, 0);
f_19804_.m_135372_(OPEN, 0);
f_19804_.m_135372_(SEAL, 0);
f_19804_.m_135372_(TX, 0f);
f_19804_.m_135372_(TZ, 0f);
f_19804_.m_135372_(MOTION, "");
f_19804_.m_135372_(FIRST_IMPACT, 44);
f_19804_.m_135372_(DIFFICULTY, 1);
f_19804_.m_135372_(BROKEN_NODES, 0);
    }

    public ThreadEncounter thread() {
        return thread;
    }
public String motion() {return f_19804_.m_135370_(MOTION);}
public int firstImpact() {return f_19804_.m_135370_(FIRST_IMPACT);}
public int combatDifficulty() {return f_19804_.m_135370_(DIFFICULTY);}
/**
 * Clamped to 0..3, so 5 stores 3 and -1 stores 0.
 */
public void combatDifficulty(int value) {f_19804_.m_135381_(DIFFICULTY, Math.max(0, Math.min(3, value)));}
/**
 * Starts a choreographed move: the motion id and animation go to MOTION and ATTACK, WIND restarts
 * from 0, and the target is locked through lockTarget.
 */
public void choreography(String id, int animation, int impact, double x, double z) {f_19804_.m_135381_(MOTION, id); f_19804_.m_135381_(ATTACK, animation); f_19804_.m_135381_(WIND, 0); f_19804_.m_135381_(FIRST_IMPACT, impact); lockTarget(x, z);}
public void choreographyTime(int value) {f_19804_.m_135381_(WIND, value);}
public void clearChoreography() {f_19804_.m_135381_(MOTION, ""); f_19804_.m_135381_(ATTACK, 0); f_19804_.m_135381_(WIND, 0);}
public void exposure(int ticks) {f_19804_.m_135381_(OPEN, Math.max(0, ticks));}
/**
 * floorMod keeps any int in 0..3, negatives included: -1 stores 3, 6 stores 2.
 */
public void selectedSeal(int value) {f_19804_.m_135381_(SEAL, Math.floorMod(value, 4));}
/**
 * Only x and z are kept, as floats; lock() restores y as 65.
 */
public void lockTarget(double x, double z) {f_19804_.m_135381_(TX, (float) x); f_19804_.m_135381_(TZ, (float) z);}
public int brokenNodes() {return f_19804_.m_135370_(BROKEN_NODES);}
/**
 * Max health comes from ThreadRules.health for the current participant count and difficulty, and
 * current health is then set to that maximum, so rescaling mid-fight refills the boss.
 */
public void scaleHealth(int difficulty) {AttributeInstance attribute = m_21051_(Attributes.f_22276_); if (attribute != null) {attribute.m_22100_(ThreadRules.health(players.size(), difficulty)); m_21153_(m_21233_());}}
    public int phase() {
        return f_19804_.m_135370_(PHASE);
    }

    public int age() {
        return f_19804_.m_135370_(AGE);
    }

    public int attack() {
        return f_19804_.m_135370_(ATTACK);
    }

    public int wind() {
        return f_19804_.m_135370_(WIND);
    }

    public int exposed() {
        return f_19804_.m_135370_(OPEN);
    }

    public int seal() {
        return f_19804_.m_135370_(SEAL);
    }

    /**
     * Target point for attack geometry; y is fixed at 65, the floor height the attack particles
     * are drawn just above.
     */
    public Vec3 lock() {
        return new Vec3(f_19804_.m_135370_(TX), 65.0, f_19804_.m_135370_(TZ));
    }

    public boolean participant(UUID id) {
        return players.contains(id);
    }

    /**
     * Drops the player from the participant set and from the boss bar, so they stop counting for
     * audience and accepts.
     */
    public void leave(ServerPlayer p) {
        players.remove(p.m_20148_());
        bar.m_6539_(p);
    }

    /**
     * Takes at most 8 players per call, in the collection's iteration order; the set drops
     * duplicates. Health is rescaled only outside omen mode.
     */
    public void bind(Collection<ServerPlayer> cohort) {
        for (ServerPlayer p : cohort.stream().limit(8).toList()) players.add(p.m_20148_());
        if (!omen) scaleHealth(thread.difficulty());
    }

    /**
     * Participants present in the boss's level, empty on the client; this is who receives
     * particles, messages, music and phase teleports.
     */
    public List<ServerPlayer> audience() {
        if (!(m_9236_() instanceof ServerLevel level)) return List.of();
        return level.m_6907_().stream().filter(p -> participant(p.m_20148_())).toList();
    }

    /**
     * A hit counts only when its causing entity is a participant ServerPlayer in this same level
     * that passes both player-state checks.
     */
    public boolean accepts(DamageSource source) {
        return source.m_7639_() instanceof ServerPlayer p
                && p.m_6084_()
                && !p.m_5833_()
                && p.m_9236_() == m_9236_()
                && participant(p.m_20148_());
    }

    /**
     * Only one damage type reaches the normal damage path, and the omen form takes none; core
     * damage goes through hitCore instead.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (omen || !source.m_276093_(DamageTypes.f_286979_)) return false;
        return super.m_6469_(source, amount);
    }

    /**
     * Core hits count only in phase 3 while exposed, from an accepted participant, with a finite
     * positive amount, and only if ThreadEncounter also accepts the hit.
     */
    public boolean hitCore(DamageSource source, float amount) {
        if (phase() != 3 || exposed() <= 0 || !accepts(source) || !Float.isFinite(amount) || amount <= 0) return false;
        // The cast holds because accepts already required a ServerPlayer as the causing entity.
        ServerPlayer player = (ServerPlayer) source.m_7639_();
        if (!thread.acceptCoreHit(player)) return false;
        ThreadPlayers.State state = ThreadPlayers.ensure(player, this);
        // Combo adds 0.02 per point up to 12, and the result is capped at 42: amount 10 with combo
        // 5 gives 10 × 1.95 = 19.5; amount 25 with combo 12 gives 52.25, cut to 42.
        float damage = Math.min(42f, amount * (1.85f + Math.min(12, state.combo) * 0.02f));
        float next = m_21223_() - damage;
        // Health never drops below 1 here; the death phase takes over instead.
        m_21153_(Math.max(1f, next));
        thread.coreDamage(player, damage);
        GodSound.impact(this, 1, 0.5f);
        // Uses the unclamped value, so a killing hit moves to phase 4 even though health stays at
        // 1.
        if (next <= 0f) changePhase(4);
        return true;
    }

    /**
     * Role 0 nodes belong to phase 1 with slots 0–3, role 1 to phase 2 with slots 0–2; a wrong
     * phase, out-of-range slot or already-set bit is ignored, so duplicate breaks do nothing. When
     * all bits are set (15 for four slots, 7 for three) the next phase begins: breaking slots 0,
     * 1, 2 and 3 in phase 1 gives mask 15 and phase 2.
     */
    public void nodeBroken(int slot, int role) {
        if (phase() != role + 1 || role < 0 || role > 1 || slot < 0 || slot >= (role == 0 ? 4 : 3) || (mask & (1 << slot)) != 0) return;
        mask |= 1 << slot;
        f_19804_.m_135381_(BROKEN_NODES, Integer.bitCount(mask));
        GodSound.nodeBroken(this, slot);
        thread.node(slot, role);
        if (mask == (role == 0 ? 15 : 7)) GodSound.expose(this);
        if (mask == (role == 0 ? 15 : 7)) changePhase(role == 0 ? 2 : 3);
    }

    /**
     * Spawns count nodes of the given role at GodArena positions; a failed creation is skipped,
     * leaving that slot without a node.
     */
    private void nodes(int role, int count) {
        for (int i = 0; i < count; i++) {
            GodNodeEntity node = GodContent.NODE.get().m_20615_(m_9236_());
            if (node == null) continue;
            node.bind(this, role, i);
            node.m_146884_(GodArena.node(role, i));
            ((ServerLevel) m_9236_()).m_7967_(node);
        }
    }

    /**
     * Scans every entity in the level and removes nodes bound to this boss, so nodes from one
     * phase never carry into the next.
     */
    private void clearNodes() {
        if (m_9236_() instanceof ServerLevel level) for (Entity e : level.m_8583_()) if (e instanceof GodNodeEntity node && node.boss() == this) node.m_146870_();
    }

    /**
     * Server only. Nodes are cleared before migration; GodArena.migrate may return a different
     * boss instance, in which case this instance's bar gets the same call finish makes on it, and
     * the returned instance enters the phase.
     */
    public void changePhase(int next) {
        if (m_9236_().f_46443_) return;
        clearNodes();
        WorldGodEntity self = GodArena.migrate(this, next);
        if (self != this) bar.m_7706_();
        self.enterPhase(next);
    }

    /**
     * Resets every per-phase synched counter plus mask and turn, so node bits and attack rotation
     * start fresh in each phase.
     */
    void enterPhase(int next) {
        if (m_9236_().f_46443_) return;
        f_19804_.m_135381_(PHASE, next);
        f_19804_.m_135381_(AGE, 0);
        f_19804_.m_135381_(ATTACK, 0);
        f_19804_.m_135381_(WIND, 0);
        f_19804_.m_135381_(OPEN, 0);
        f_19804_.m_135381_(BROKEN_NODES, 0);
        mask = 0;
        turn = 0;
        switch (next) {
            case 1 -> nodes(0, 4);
            case 2 -> {
                nodes(1, 3);
                // Phase 2 starts the boss at z -18; the pursuit in m_8119_ then moves it toward
                // negative z.
                m_6034_(0, 65, -18);
                // Players are seated at x = -3 + (seat % 4) × 2, giving -3, -1, 1, 3, with a fifth
                // player back at -3.
                int seat = 0;
                for (ServerPlayer p : audience()) teleport(p, -3 + seat++ % 4 * 2, 65, -47);
            }
            case 3 -> {
                // Phase 3 puts the boss at z -220 with a single role-2 node, and the players 56
                // blocks away at z -164.
                m_6034_(0, 65, -220);
                nodes(2, 1);
                for (ServerPlayer p : audience()) teleport(p, 0, 65, -164);
            }
        }
        // Runs for every phase value, including 0 and 4 where nothing is spawned.
        GodSound.phaseSting(this, next);
        thread.phase();
    }

    /**
     * Sends the translated line to each participant present, not to the whole level.
     */
    public void say(String key) {
        for (ServerPlayer p : audience()) p.m_213846_(Component.m_237115_(key));
    }

    /**
     * Height used for voiced lines: 42 during the intro, 36 afterwards.
     */
    public double voiceHeight() {
        return phase() == 0 ? 42 : 36;
    }

    /**
     * Phase 4 and any other value map to the empty string, which means no track.
     */
    private String desiredTrack() {
        return switch (phase()) {
            case 0 -> "god_awakening";
            case 1 -> "god_seals";
            case 2 -> "god_pursuit";
            case 3 -> "god_battle";
            default -> "";
        };
    }

    /**
     * Schedules a change only when the wanted track is neither playing nor already waiting, so
     * calling this every tick doesn't keep restarting the delay.
     */
    private void updateMusic() {
        String next = desiredTrack();
        if (next.equals(track) || next.equals(pendingTrack)) return;
        scheduleMusic();
    }

    /**
     * Stops all music at once and starts the new track 6 ticks later via musicDelay; stopMusic
     * also clears heard so every player is sent the new track.
     */
    private void scheduleMusic() {
        pendingTrack = desiredTrack();
        stopMusic();
        musicDelay = 6;
    }

    /**
     * Promotes the waiting track and sends it to the current audience; players who arrive later
     * get it through the per-tick playTrack loop in m_8119_.
     */
    private void startTrack() {
        track = pendingTrack;
        pendingTrack = "";
        playTrack();
    }

    private void playTrack() {
        if (track.isEmpty()) return;
        for (ServerPlayer player : audience()) playTrack(player);
    }

    /**
     * An id with no registered sound plays nothing, and heard is only updated when the sound
     * exists.
     */
    private void playTrack(ServerPlayer player) {
        var sound = Uprising.SOUNDS.get(track);
        // Each player hears the current track only once until the music is stopped.
        if (sound != null && heard.add(player.m_20148_())) player.m_6330_(sound.get(), SoundSource.MUSIC, 0.6f, 1f);
    }

    /**
     * Sends a stop for all four boss tracks to each audience player whatever is playing, then
     * forgets the current track. pendingTrack is left as is, so a scheduled start still happens.
     */
    public void stopMusic() {
        for (ServerPlayer player : audience()) for (String id : new String[] {"god_awakening", "god_seals", "god_pursuit", "god_battle"}) {
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Uprising.id(id), SoundSource.MUSIC));
        }
        track = "";
        heard.clear();
    }

    /**
     * Moves the player into the boss's level facing yaw 180, then clears its motion so it doesn't
     * carry speed into the new spot.
     */
    private void teleport(ServerPlayer p, double x, double y, double z) {
        p.m_8127_();
        p.m_8999_((ServerLevel) m_9236_(), x, y, z, 180, 0);
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0;
    }

    /**
     * Motion is cleared every tick on both sides, so the boss only moves where the code sets its
     * position. The rest runs on the server: non-omen instances hand off to tickThreadholder, omen
     * instances count age, check for living participants and the trial's omen id, refresh bar and
     * music, then run the phase script.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20256_(Vec3.f_82478_);
        if (m_9236_().f_46443_) return;
        if (!omen) {
            tickThreadholder();
            return;
        }
        f_19804_.m_135381_(AGE, age() + 1);
        if (hitCooldown > 0) hitCooldown--;
        // Participants passing both player-state checks; every decision below uses this list, not
        // the whole audience.
        List<ServerPlayer> alive = audience().stream().filter(p -> p.m_6084_() && !p.m_5833_()).toList();
        // With no one left, the omen is abandoned and the boss stops processing this tick.
        if (alive.isEmpty()) {
            if (omen) {
                stopMusic();
                GodEmergence.abandon(this);
                return;
            }
            if (phase() == 4 && age() >= 280) finish(true);
            else if (++absent > (phase() == 4 ? 320 : 200)) finish(false);
            return;
        }
        // Any living participant resets the absence counter.
        absent = 0;
        if (omen) {
            // The boss removes itself when the trial data does not name this entity's UUID as its
            // omen, including when that entry is null.
            var data = GodTrialData.get(m_20194_());
            if (data.omen == null || !data.omen.equals(m_20148_())) {
                stopMusic();
                m_146870_();
                return;
            }
        }
        // Every 20 ticks: show the bar to living participants, clear their personal horror
        // effects, and remove bar viewers no longer in the living list; iterating over a copy
        // avoids changing the bar's player collection mid-loop.
        if (age() % 20 == 0) {
            for (ServerPlayer p : alive) {
                bar.m_6543_(p);
                HorrorDirector.clearPersonal(p);
                if (!omen && p.m_20186_() < 56) {
                    Vec3 at = phase() == 2 ? new Vec3(0, 65, -50) : new Vec3(0, 65, phase() == 3 ? -164 : 34);
                    teleport(p, at.f_82479_, at.f_82480_, at.f_82481_);
                    p.m_6469_(m_269291_().m_269425_(), 6f);
                }
            }
            for (ServerPlayer p : new ArrayList<>(bar.m_8324_())) if (!alive.contains(p)) bar.m_6539_(p);
            // The title gets the broken count and the total, 4 in phase 1 and 3 otherwise.
            // Progress falls with broken nodes in phases 1 and 2 (three of four broken in phase 1
            // gives 0.25) and follows health otherwise.
            bar.m_6456_(Component.m_237110_("god.bar." + phase(), Integer.bitCount(mask), phase() == 1 ? 4 : 3));
            bar.m_142711_(phase() == 1 ? 1f - Integer.bitCount(mask) / 4f : phase() == 2 ? 1f - Integer.bitCount(mask) / 3f : m_21223_() / m_21233_());
        }
        // Music work runs every tick: pick up a phase change, count the start delay down, restart
        // the playing track every 1600 ticks of age, and send it to anyone not yet in heard.
        updateMusic();
        if (musicDelay > 0 && --musicDelay == 0) startTrack();
        if (age() > 0 && age() % 1600 == 0 && !track.isEmpty()) scheduleMusic();
        if (!track.isEmpty()) for (ServerPlayer p : alive) playTrack(p);
        // Intro: a line at tick 30, emergence steps every 56 ticks after it, cinematic effects,
        // then the climax at tick 240.
        if (phase() == 0) {
            if (age() == 30) say(omen ? "god.omen.here" : "god.intro");
            if (omen && age() > 30 && age() % 56 == 0) GodSound.emergenceStep(this, age());
            cinematicEffects();
            if (age() >= 240) {
                if (omen) GodEmergence.climax(this);
                else changePhase(1);
            }
            return;
        }
        // Death phase: plays effects and ends as a win at tick 280.
        if (phase() == 4) {
            cinematicEffects();
            if (age() >= 280) finish(true);
            return;
        }
        // Pursuit: the boss z becomes the smaller of (lowest player z + 28) and its own z minus
        // 0.075, so it always creeps toward negative z and jumps to stay within 28 blocks of the
        // lead player. A lead player at z -60 gives -32, so a boss at -18 moves straight to -32.
        if (phase() == 2) {
            double front = alive.stream().mapToDouble(Entity::m_20189_).min().orElse(-40);
            m_6034_(0, 65, Math.min(front + 28, m_20189_() - 0.075));
            if (age() % 20 == 0) {
                // The floor behind the pursuit collapses into air.
                int z = (int) Math.floor(m_20189_() + 12);
                // Only rows strictly between z -137 and -52 are removed: two rows (z and z+1) by
                // 15 columns at y 64, starting 12 blocks behind the boss; outside that band
                // nothing changes.
                if (z < -52 && z > -137) for (int x = -7; x <= 7; x++) for (int dz = 0; dz < 2; dz++) {
                    var at = new BlockPos(x, 64, z + dz);
                    m_9236_().m_7731_(at, Blocks.f_50016_.m_49966_(), 2);
                }
            }
            // Every 100 ticks an attack is telegraphed at the next player in rotation, alternating
            // kinds 1 and 5 by turn parity.
            if (age() % 100 == 0) {
                // alive is non-empty here because the empty case returned above, so the modulo has
                // a non-zero divisor.
                ServerPlayer p = alive.get(turn % alive.size());
                telegraph(turn % 2 == 0 ? 1 : 5, p);
                turn++;
            }
            processAttack(alive);
            return;
        }
        // While the core is exposed the countdown runs and no attack is started or advanced, so an
        // exposed boss is passive.
        if (phase() == 3 && exposed() > 0) {
            f_19804_.m_135381_(OPEN, exposed() - 1);
            return;
        }
        // A new attack starts only when none is running and on a 100-tick beat; phase 1 always
        // uses kind 1, and otherwise GodCombat picks from the turn counter, which then advances.
        if (attack() == 0 && age() % 100 == 0) {
            ServerPlayer p = alive.get(turn % alive.size());
            int kind = phase() == 1 ? 1 : GodCombat.nextAttack(turn++);
            telegraph(kind, p);
        }
        processAttack(alive);
    }

    /**
     * Non-omen tick: ThreadEncounter runs the fight, and this method only keeps age, the timed
     * intro and death phases, and the absence timeout. The win check comes first, so an empty
     * arena after tick 280 of phase 4 still counts as a win; otherwise the loss fires on the 201st
     * consecutive empty tick.
     */
    private void tickThreadholder() {
        f_19804_.m_135381_(AGE, age() + 1);
        List<ServerPlayer> alive = audience().stream().filter(p -> p.m_6084_() && !p.m_5833_()).toList();
        if (alive.isEmpty()) {
            if (phase() == 4 && age() >= 280) finish(true);
            else if (++absent > 200) finish(false);
            return;
        }
        absent = 0;
        bar.m_8321_(false);
        thread.tick(alive);
        if (age() % 20 == 0) for (ServerPlayer p : alive) HorrorDirector.clearPersonal(p);
        if (phase() == 0) {
            cinematicEffects();
            if (age() == 30) thread.caption("thread.caption.arrival", 100);
            if (age() >= 240) changePhase(1);
        } else if (phase() == 4) {
            cinematicEffects();
            if (age() >= 280) finish(true);
        }
    }

    /**
     * Timed beats keyed to age, shared by the intro (phase 0) and death (phase 4). Particles every
     * 8 ticks walk an ellipse of 24 by 15 around the boss; left and right bursts fire at 42/62 in
     * the intro and 66/80 at death; heaves at 114 and 199, or 18, 128, 240 and 268, use a bigger
     * burst, a stronger impact and a hot circle of radius 26.
     */
    private void cinematicEffects() {
        ServerLevel level = (ServerLevel) m_9236_();
        int t = age();
        boolean intro = phase() == 0;
        if (omen && t > 8 && t < 232 && t % 6 == 0) GodEmergence.strike(this);
        if (t % 8 == 0 && t > 16 && t < (intro ? 225 : 269)) {
            double a = t * 2.399;
            level.m_8767_(ParticleTypes.f_123762_, m_20185_() + Math.cos(a) * 24, m_20186_() + 0.3, m_20189_() + Math.sin(a) * 15, 3, 0.7, 0.4, 0.7, 0.025);
        }
        boolean left = t == (intro ? 42 : 66), right = t == (intro ? 62 : 80);
        boolean heave = intro ? t == 114 || t == 199 : t == 18 || t == 128 || t == 240 || t == 268;
        // Death tick 190 is an extra burst that matches none of the flags, so it takes the
        // right-side offset of x 16, z 14.
        if (left || right || heave || !intro && t == 190) {
            double x = heave ? 0 : left ? -16 : 16;
            double z = heave ? 0 : 14;
            level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.3f, 0.025f, 0.045f), 2.0f), m_20185_() + x, m_20186_() + 0.5, m_20189_() + z, heave ? 48 : 24, heave ? 12 : 3, 0.8, heave ? 8 : 2, 0.05);
            GodSound.impact(this, heave ? 6 : 2, heave ? 0.7f : 0.4f);
            if (heave) circle(m_20185_(), m_20186_() + 0.15, m_20189_(), 26, true);
        }
    }

    /**
     * Arms an attack: kind into ATTACK, windup reset to 0, target locked on the player's current x
     * and z.
     */
    private void telegraph(int kind, ServerPlayer p) {
        f_19804_.m_135381_(ATTACK, kind);
        f_19804_.m_135381_(WIND, 0);
        f_19804_.m_135381_(TX, (float) p.m_20185_());
        f_19804_.m_135381_(TZ, (float) p.m_20189_());
        GodSound.telegraph(this, kind);
        // Kind 4 takes its seal from turn - 1, changing every four turns: turn 9 gives (8 / 4) mod
        // 4 = 2. Kinds 6 and 8 use turn mod 4 directly.
        if (kind == 4) {
            f_19804_.m_135381_(SEAL, Math.floorMod((turn - 1) / 4, 4));
            say("god.counter.hint");
        } else if (kind == 6 || kind == 8) {
            f_19804_.m_135381_(SEAL, Math.floorMod(turn, 4));
        } else if (kind == 7 && !hintedCage) {
            hintedCage = true;
            say("god.hint.cage");
        }
    }

    /**
     * Particles go to each participant individually, so others in the level don't see the fight's
     * effects; nothing happens on the client.
     */
    private void fx(net.minecraft.core.particles.ParticleOptions type, double x, double y, double z, int count, double sx, double sy, double sz, double speed) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        for (ServerPlayer p : audience()) level.m_8624_(p, type, true, x, y, z, count, sx, sy, sz, speed);
    }

    /**
     * Floor-impact particles at (x, z), chosen by the block state sampled just below y 65. One
     * branch emits a single plain burst at 0.6× speed; the other uses that block's own particles
     * plus a lighter burst of max(3, count / 3), so 34 gives 11.
     */
    private void debris(double x, double z, int count, double spread, double speed) {
        BlockState st = m_9236_().m_8055_(BlockPos.m_274561_(x, 64.5, z));
        if (st.m_60795_()) fx(ParticleTypes.f_123755_, x, 65.25, z, count, spread, 0.5, spread, speed * 0.6);
        else {
            fx(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.f_123794_, st), x, 65.1, z, count, spread, 0.3, spread, speed);
            fx(ParticleTypes.f_123755_, x, 65.3, z, Math.max(3, count / 3), spread * 0.7, 0.4, spread, speed * 0.4);
        }
    }

    /**
     * Twelve evenly spaced points, 30° apart, two particles each; hot rings are brighter, larger
     * and add a centre burst spread over 0.8 of the radius.
     */
    private void circle(double x, double y, double z, double radius, boolean hot) {
        var dust = new DustParticleOptions(new org.joml.Vector3f(hot ? 1f : 0.55f, 0.025f, 0.04f), hot ? 1.6f : 1.1f);
        int n = 12;
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            fx(dust, x + Math.cos(a) * radius, y, z + Math.sin(a) * radius, 2, 0.4, 0.12, 0.4, 0.02);
        }
        if (hot) fx(ParticleTypes.f_123745_, x, y + 0.1, z, 10, radius * 0.8, 0.4, radius * 0.8, 0.03);
    }

    /**
     * Advances the running attack by one tick. WIND counts up from 1; before windup every third
     * tick shows telegraph dust; at windup the hit resolves; after windup plus GodCombat.recover
     * the attack clears. A successful counter returns early and clears the attack itself, skipping
     * recovery.
     */
    private void processAttack(List<ServerPlayer> alive) {
        int kind = attack();
        if (kind == 0) return;
        int t = wind() + 1;
        f_19804_.m_135381_(WIND, t);
        Vec3 target = lock();
        int windup = GodCombat.windup(kind);
        // Tracking attacks re-aim at the last telegraphed player midway through the windup.
        if (GodCombat.tracks(kind) && t == (kind == 4 ? 30 : windup / 2)) {
            // Adding alive.size() keeps the index non-negative when turn is 0; the list is the
            // current living one, so if players have left since the telegraph the pick can differ.
            ServerPlayer p = alive.get((turn - 1 + alive.size()) % alive.size());
            f_19804_.m_135381_(TX, (float) p.m_20185_());
            f_19804_.m_135381_(TZ, (float) p.m_20189_());
            target = lock();
        }
        if (t < windup && t % 3 == 0) telegraphDust(kind, target, t);
        if (t == windup) {
            GodSound.impact(this, kind, 0.9f);
            // The counter check uses the target and seal as they stand at impact, before any
            // player is hurt.
            boolean counter = kind == 4 && GodCombat.counter(target.f_82479_, target.f_82481_, seal());
            // One strike can hit several players; each one inside the kind's zone takes
            // GodCombat.damage, is knocked back and receives a HorrorPacket.
            for (ServerPlayer p : alive) if (hitBy(kind, p, target)) {
                p.m_6469_(m_269291_().m_269104_(this, this), GodCombat.damage(kind));
                push(kind, p, target);
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HorrorPacket(2, 10, true));
            }
            strikeDust(kind, target);
            // A countered kind-4 strike opens the core for 150 ticks, which phase 3 counts down
            // one per tick while hitCore accepts hits.
            if (counter) {
                f_19804_.m_135381_(OPEN, 150);
                f_19804_.m_135381_(ATTACK, 0);
                GodSound.expose(this);
                say("god.counter.open");
                return;
            }
        }
        // Attack 3 drags everyone toward the arena centre during its windup.
        if (kind == 3 && t >= 10 && t < windup) for (ServerPlayer p : alive) {
            // A fixed 0.075 step per tick toward (0, -188): a player at (9, -188) gets (-0.075,
            // 0). It applies from tick 10 up to the tick before impact.
            Vec3 pull = new Vec3(-p.m_20185_(), 0, -188 - p.m_20189_()).m_82541_().m_82490_(0.075);
            p.m_5997_(pull.f_82479_, 0, pull.f_82481_);
            p.f_19864_ = true;
        }
        // Recovery counts on the same WIND value, so the attack ends windup + recover ticks after
        // the telegraph.
        if (t >= windup + GodCombat.recover(kind)) f_19804_.m_135381_(ATTACK, 0);
    }

    /**
     * Hit tests per kind on the player's x and z, with height caps so players above y 66.1, 66.5
     * or 68 are missed. Kinds 2, 3 and 7 are fixed around (0, -188) whatever the target; kind 5 is
     * a 2.4-wide line from the boss through the target to 8 blocks beyond, skipped when boss and
     * target nearly coincide; unlisted kinds use a circle of 5 (kind 4) or 4 around the target.
     */
    private boolean hitBy(int kind, ServerPlayer p, Vec3 target) {
        double x = p.m_20185_(), z = p.m_20189_();
        return switch (kind) {
            case 3 -> GodCombat.circle(x, z, 0, -188, 9);
            case 2 -> GodCombat.ring(x, z, 0, -188, 25, 5) && p.m_20186_() < 66.1;
            case 7 -> GodCombat.annulus(x, z, 0, -188, 9, 24.5) && p.m_20186_() < 66.5;
            case 5 -> {
                double dx = target.f_82479_ - m_20185_(), dz = target.f_82481_ - m_20189_();
                double l = Math.hypot(dx, dz);
                yield l > 0.001 && GodCombat.line(x, z, m_20185_(), m_20189_(), target.f_82479_ + dx / l * 8, target.f_82481_ + dz / l * 8, 2.4) && p.m_20186_() < 68;
            }
            case 8 -> GodCombat.lanes(x, z, seal()) && p.m_20186_() < 66.5;
            case 6 -> GodCombat.rain(x, z, target.f_82479_, target.f_82481_, seal()) && p.m_20186_() < 68;
            case 9 -> GodCombat.cross(x, z, target.f_82479_, target.f_82481_, 2.6, 34) && p.m_20186_() < 68;
            default -> GodCombat.circle(x, z, target.f_82479_, target.f_82481_, kind == 4 ? 5 : 4);
        };
    }

    /**
     * Knockback per kind. Kind 5 pushes at right angles to its line: a line along +x pushes toward
     * +z at 0.32. Kinds 6 and 9 push away from the target by 0.03 per block of offset, kind 7
     * scales with the player's own x and z, kind 8 sends 0.2 along x away from lane 1, and the
     * default pushes away from the target at 0.04 per block with 0.25 lift.
     */
    private void push(int kind, ServerPlayer p, Vec3 target) {
        double x = p.m_20185_(), z = p.m_20189_();
        switch (kind) {
            case 5 -> {
                double dx = target.f_82479_ - m_20185_(), dz = target.f_82481_ - m_20189_();
                double l = Math.hypot(dx, dz);
                if (l > 0.001) p.m_5997_(-dz / l * 0.32, 0.18, dx / l * 0.32);
            }
            case 6 -> p.m_5997_((x - target.f_82479_) * 0.03, 0.16, (z - target.f_82481_) * 0.03);
            case 7 -> p.m_5997_(x * 0.028, 0.22, z * 0.028);
            case 8 -> p.m_5997_(Math.copySign(0.2, x - GodCombat.laneX(seal(), 1)), 0.16, 0);
            case 9 -> p.m_5997_((x - target.f_82479_) * 0.03, 0.16, (z - target.f_82481_) * 0.03);
            default -> p.m_5997_((x - target.f_82479_) * 0.04, 0.25, (z - target.f_82481_) * 0.04);
        }
        p.f_19864_ = true;
    }

    /**
     * Warning particles during the windup, drawn over the same zones hitBy tests. Kind 3's circle
     * shrinks from 9 toward a floor of 0.8: with windup 60 and 30 ticks gone its radius is 4.5.
     */
    private void telegraphDust(int kind, Vec3 target, int elapsed) {
        int windup = GodCombat.windup(kind);
        switch (kind) {
            case 3 -> {
                double r = Math.max(0.8, 9 * (1 - (double) elapsed / windup));
                circle(0, 65.15, -188, r, false);
                fx(ParticleTypes.f_175830_, 0, 65.5, -188, Math.max(2, elapsed / 4), r * 0.8, 0.4, r * 0.8, 0.05);
            }
            case 5 -> {
                double dx = target.f_82479_ - m_20185_(), dz = target.f_82481_ - m_20189_();
                double l = Math.hypot(dx, dz);
                if (l > 0.001) {
                    double ex = target.f_82479_ + dx / l * 8, ez = target.f_82481_ + dz / l * 8;
                    lineDust(m_20185_(), m_20189_(), ex, ez, false);
                    fx(ParticleTypes.f_175830_, ex, 65.5, ez, 3, 0.8, 0.6, 0.8, 0.04);
                }
            }
            case 6 -> {
                double[][] pts = GodCombat.rainPoints(target.f_82479_, target.f_82481_, seal());
                // Circles redraw every 12 ticks, and falling particles start at y 84 above each
                // rain point.
                if (elapsed % 12 == 0) for (double[] q : pts) circle(q[0], 65.15, q[1], 2.6, false);
                if (elapsed % 3 == 0) for (double[] q : pts) {
                    fx(ParticleTypes.f_123801_, q[0], 84.0, q[1], 1, 0.5, 0.3, 0.5, 0.3);
                }
            }
            case 7 -> {
                circle(0, 65.15, -188, 9, false);
                circle(0, 65.15, -188, 24.5, false);
                // These particles sit at radius 16.75, midway between the 9 and 24.5 rings, and
                // rise by up to 3.4 as the windup completes.
                double progress = Math.min(1.0, (double) elapsed / windup);
                double rise = progress * 3.4;
                int n = 20;
                for (int i = 0; i < n; i++) {
                    double a = i * Math.PI * 2 / n;
                    fx(ParticleTypes.f_123745_, Math.cos(a) * 16.75, 65.2 + rise, -188 + Math.sin(a) * 16.75, 1, 0, 0.2, 0, 0.02);
                }
            }
            case 8 -> {
                // Three lanes placed by seal, centred at z -191.
                for (int i = 0; i < 3; i++) {
                    double x = GodCombat.laneX(seal(), i);
                    fx(ParticleTypes.f_123810_, x, 65.35, -191, 5, 0, 0, 40, 0);
                    if (elapsed % 4 == 0) fx(ParticleTypes.f_123755_, x, 65.2, -191, 3, 0.3, 0.2, 20, 0.01);
                }
            }
            case 9 -> {
                lineDust(target.f_82479_ - 34, target.f_82481_, target.f_82479_ + 34, target.f_82481_, false);
                lineDust(target.f_82479_, target.f_82481_ - 34, target.f_82479_, target.f_82481_ + 34, false);
                fx(ParticleTypes.f_123810_, target.f_82479_, 65.4, target.f_82481_, 14, 34, 0, 0, 0);
                fx(ParticleTypes.f_123810_, target.f_82479_, 65.4, target.f_82481_, 14, 0, 0, 34, 0);
            }
            default -> {
                if (kind == 2) circle(0, 65.15, -188, 25, false);
                else circle(target.f_82479_, 65.15, target.f_82481_, kind == 4 ? 5 : 4, false);
                if (kind == 4) {
                    // Marks the seal the counter has to be struck from.
                    double a = seal() * Math.PI / 2;
                    // Seal s sits at angle s × 90° on a radius-19 ring around (0, -188): seal 1 is
                    // at (0, -169).
                    circle(Math.cos(a) * 19, 65.25, -188 + Math.sin(a) * 19, 4, true);
                }
                if (elapsed % 8 == 0) fx(ParticleTypes.f_123755_, target.f_82479_, 65.3, target.f_82481_, 3, 0.5, 0.3, 0.5, 0.02);
            }
        }
    }

    /**
     * Impact particles at windup, mirroring telegraphDust but hot and with debris; kind 4 also
     * bursts at the marked seal point, and kind 2 throws debris at twelve points on the radius-25
     * ring.
     */
    private void strikeDust(int kind, Vec3 target) {
        switch (kind) {
            case 5 -> {
                double dx = target.f_82479_ - m_20185_(), dz = target.f_82481_ - m_20189_();
                double l = Math.hypot(dx, dz);
                if (l > 0.001) {
                    double ex = target.f_82479_ + dx / l * 8, ez = target.f_82481_ + dz / l * 8;
                    lineDust(m_20185_(), m_20189_(), ex, ez, true);
                    debris(ex, ez, 26, 1.4, 0.14);
                    fx(ParticleTypes.f_123766_, ex, 65.9, ez, 3, 1.2, 0.3, 1.2, 0);
                }
            }
            case 6 -> {
                double[][] q = GodCombat.rainPoints(target.f_82479_, target.f_82481_, seal());
                // Debris at every rain point and a flash on every other one.
                for (int i = 0; i < q.length; i++) {
                    debris(q[i][0], q[i][1], 16, 1.1, 0.12);
                    if (i % 2 == 0) fx(ParticleTypes.f_123813_, q[i][0], 65.7, q[i][1], 1, 0, 0, 0, 0);
                }
                circle(target.f_82479_, 65.3, target.f_82481_, 2.6, true);
                fx(ParticleTypes.f_123756_, target.f_82479_, 65.8, target.f_82481_, 10, 1.2, 0.8, 1.2, 0.08);
            }
            case 7 -> {
                circle(0, 65.3, -188, 9, true);
                circle(0, 65.3, -188, 24.5, true);
                // Sixteen debris points, 22.5° apart, on the midpoint ring of radius 16.75.
                for (int i = 0; i < 16; i++) {
                    double a = i * Math.PI / 8;
                    debris(Math.cos(a) * 16.75, -188 + Math.sin(a) * 16.75, 5, 0.8, 0.1);
                }
                fx(ParticleTypes.f_123755_, 0, 66.0, -188, 30, 16, 0.6, 16, 0.02);
            }
            case 8 -> {
                for (int i = 0; i < 3; i++) {
                    double x = GodCombat.laneX(seal(), i);
                    laneDust(x, true);
                    fx(ParticleTypes.f_123810_, x, 66.5, -191, 14, 0.4, 2.4, 34, 0.05);
                    debris(x, -188, 14, 1.2, 0.12);
                }
            }
            case 9 -> {
                lineDust(target.f_82479_ - 34, target.f_82481_, target.f_82479_ + 34, target.f_82481_, true);
                lineDust(target.f_82479_, target.f_82481_ - 34, target.f_82479_, target.f_82481_ + 34, true);
                fx(ParticleTypes.f_235902_, target.f_82479_, 66.0, target.f_82481_, 1, 0, 0, 0, 0);
                fx(ParticleTypes.f_123810_, target.f_82479_, 66.0, target.f_82481_, 16, 34, 2, 0, 0.04);
                fx(ParticleTypes.f_123810_, target.f_82479_, 66.0, target.f_82481_, 16, 0, 2, 34, 0.04);
                debris(target.f_82479_, target.f_82481_, 20, 1.6, 0.13);
            }
            default -> {
                circle(target.f_82479_, 65.3, target.f_82481_, kind == 4 ? 5 : 4, true);
                debris(target.f_82479_, target.f_82481_, 34, 1.9, 0.15);
                fx(ParticleTypes.f_123813_, target.f_82479_, 65.8, target.f_82481_, 1, 0, 0, 0, 0);
                fx(ParticleTypes.f_123766_, target.f_82479_, 65.9, target.f_82481_, 2, 1.2, 0.2, 1.2, 0);
                if (kind == 2) {
                    for (int i = 0; i < 12; i++) {
                        double a = i * Math.PI / 6;
                        debris(Math.cos(a) * 25, -188 + Math.sin(a) * 25, 4, 0.9, 0.1);
                    }
                }
                if (kind == 3) fx(ParticleTypes.f_123745_, 0, 65.4, -188, 24, 2.2, 1.2, 2.2, 0.12);
                if (kind == 4) {
                    double a = seal() * Math.PI / 2;
                    double cx = Math.cos(a) * 19, cz = -188 + Math.sin(a) * 19;
                    debris(cx, cz, 22, 1.4, 0.14);
                    fx(ParticleTypes.f_175830_, cx, 66.0, cz, 18, 1.4, 1.2, 1.4, 0.15);
                }
            }
        }
    }

    /**
     * Samples the segment at n + 1 evenly spaced points, with n = length / 3.5 clamped to 3..16: a
     * 68-long kind-9 arm gives 16 segments and 17 points; a 7-long line gives 3 segments and 4
     * points. Hot lines are brighter, larger and slightly higher.
     */
    private void lineDust(double x0, double z0, double x1, double z1, boolean hot) {
        var dust = new DustParticleOptions(new org.joml.Vector3f(hot ? 1f : 0.55f, 0.02f, 0.035f), hot ? 1.5f : 1f);
        int n = (int) Math.min(16, Math.max(3, Math.hypot(x1 - x0, z1 - z0) / 3.5));
        for (int i = 0; i <= n; i++) {
            double u = (double) i / n;
            fx(dust, x0 + (x1 - x0) * u, hot ? 65.3 : 65.15, z0 + (z1 - z0) * u, 2, 0.35, 0.1, 0.35, 0.02);
        }
    }

    /**
     * A lane spans z -232 to -150 at a fixed x.
     */
    private void laneDust(double x, boolean hot) {
        lineDust(x, -232, x, -150, hot);
    }

    /**
     * Server only. Ends the encounter for every bound player: on a win both scene flags are stored
     * in saved data even for offline players; online players are completed with ThreadEncounter's
     * elapsed time and trial id, rewarded and returned whatever the outcome. Then the active trial
     * is cleared, the arena released and the boss removed.
     */
    public void finish(boolean win) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        stopMusic();
        bar.m_7706_();
        clearNodes();
        for (UUID id : players) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            if (win) {
                var scenes = UprisingSavedData.get(level.m_7654_()).get(id).scenes;
                scenes.m_128379_("godDefeated", true);
                scenes.m_128379_("godReward", true);
            }
            if (p != null) {
                ThreadPlayers.complete(p, thread.elapsed(), win, thread.trialId());
                GodEvents.reward(p);
                GodArena.returnPlayer(p);
            }
        }
        GodTrialData data = GodTrialData.get(level.m_7654_());
        data.active = null;
        data.m_77762_();
        GodArena.release(level);
        m_146870_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * The argument is compared with 512 squared, so it is treated as a squared distance and
     * anything within 512 blocks passes.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 512 * 512;
    }

    /**
     * MOTION, FIRST_IMPACT, DIFFICULTY, absent, hitCooldown, hintedCage and the music state are
     * not written; BROKEN_NODES is rebuilt from Mask on load.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Phase", phase());
        tag.m_128405_("Age", age());
        tag.m_128405_("Mask", mask);
        tag.m_128405_("Turn", turn);
        tag.m_128405_("Open", exposed());
        tag.m_128405_("Attack", attack());
        tag.m_128405_("Wind", wind());
        tag.m_128405_("Seal", seal());
        tag.m_128379_("Omen", omen);
        tag.m_128350_("TX", f_19804_.m_135370_(TX));
        tag.m_128350_("TZ", f_19804_.m_135370_(TZ));
        tag.m_128365_("ThreadEncounter", thread.save());
        ListTag list = new ListTag();
        for (UUID id : players) list.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("Players", list);
    }

    /**
     * Load clamps values back into the ranges the tick code expects: phase 0–4, non-negative age
     * and exposure, seal 0–3.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(PHASE, Math.max(0, Math.min(4, tag.m_128451_("Phase"))));
        f_19804_.m_135381_(AGE, Math.max(0, tag.m_128451_("Age")));
        // Only the low four bits survive, one per possible node slot, and BROKEN_NODES is rebuilt
        // from them.
        mask = tag.m_128451_("Mask") & 15;
        f_19804_.m_135381_(BROKEN_NODES, Integer.bitCount(mask));
        turn = tag.m_128451_("Turn");
        f_19804_.m_135381_(OPEN, Math.max(0, tag.m_128451_("Open")));
        f_19804_.m_135381_(ATTACK, tag.m_128451_("Attack"));
        f_19804_.m_135381_(WIND, tag.m_128451_("Wind"));
        f_19804_.m_135381_(SEAL, Math.floorMod(tag.m_128451_("Seal"), 4));
        omen = tag.m_128471_("Omen");
        f_19804_.m_135381_(TX, tag.m_128457_("TX"));
        f_19804_.m_135381_(TZ, tag.m_128457_("TZ"));
        players.clear();
        // Tag type 8 is the NBT string tag; at most 8 participants are kept, and any entry that
        // isn't a valid UUID is skipped.
        for (Tag entry : tag.m_128437_("Players", 8)) {
            try {
                if (players.size() < 8) players.add(UUID.fromString(entry.m_7916_()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // ThreadEncounter state is restored only outside omen mode, matching the only tick path
        // that uses it.
        if (!omen) thread.load(tag.m_128469_("ThreadEncounter"));
    }
}
