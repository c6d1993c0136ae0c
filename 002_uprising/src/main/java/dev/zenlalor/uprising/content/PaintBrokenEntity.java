/*
 * Runs a hostile mob as a state machine whose numbered stage, stage age, swipe timer, grab victim
 * and owner live in synced entity data, so clients can read them. On the server, m_8119_ first
 * finds an owner player, then runs one stage handler per call. Watching, noticing, doubting and
 * emerging lead into a chase, which can branch into casting an ink wall, a grab, melee hits, block
 * breaking or leaving. change() resets the stage age, and most timed transitions compare against
 * that age.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.presentation.PaintRig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

public final class PaintBrokenEntity extends Monster {
    /**
     * Stage ids stored in STATE; loading clamps them to WATCH..EMERGE, so new stages must extend
     * this 0..7 run.
     */
    public static final int WATCH = 0, NOTICE = 1, CHASE = 2, CAST = 3, LEAVE = 4, DOUBT = 5, GRAB = 6, EMERGE = 7;
    public static final int EMERGE_TICKS = 60;
    /**
     * Ranges are compared against squared distances, e.g. NOTICE_RANGE 15 becomes 225; CHASE_TICKS
     * caps chaseTicks before the chase ends.
     */
    public static final double NOTICE_RANGE = 15.0, CAST_MIN = 15.0, CAST_MAX = 20.0; public static final int CHASE_TICKS = 400; public static final String CHASE_LINE = "Where is my cReAtOr?";
    /**
     * Set while climbAndWaterEffects pushes the mob upward.
     */
    private static final EntityDataAccessor<Boolean> CLIMBING = SynchedEntityData.m_135353_(PaintBrokenEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(PaintBrokenEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Calls since the last change(), reset to 0 there.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(PaintBrokenEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Countdown set to 20 by a melee hit and lowered by one per server call.
     */
    private static final EntityDataAccessor<Integer> SWIPE = SynchedEntityData.m_135353_(PaintBrokenEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Entity id of the grabbed player, or -1 outside GRAB.
     */
    private static final EntityDataAccessor<Integer> VICTIM = SynchedEntityData.m_135353_(PaintBrokenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(PaintBrokenEntity.class, EntityDataSerializers.f_135041_);
    /**
     * owner mirrors OWNER for server use; castCooldown starts at 60, so no cast happens in the
     * first 60 calls; the progress fields sample position every 10 calls to detect stalling.
     */
    private UUID owner; private boolean archive; private int life; private int chaseTicks; private int attackCooldown; private int castCooldown = 60; private float turnFrom; private double progressX, progressZ; private boolean hasProgressSample; private int stalledTicks; private int climbingTicks;
    /**
     * The constructor passes 0.0F for BlockPathTypes.WATER. m_8099_ registers only a FloatGoal,
     * because m_8119_ steers movement directly. m_8097_ defaults are: not climbing, WATCH, age 0,
     * swipe 0, no victim, no owner.
     */
    public PaintBrokenEntity(EntityType<? extends Monster> type, Level level) { super(type, level); m_21530_(); m_274367_(1.2F); f_21364_ = 0; m_21441_(BlockPathTypes.WATER, 0.0F); } public static AttributeSupplier.Builder attributes() { return Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.39).m_22268_(Attributes.f_22277_, 64.0).m_22268_(Attributes.f_22281_, 9.0).m_22268_(Attributes.f_22278_, 0.9); } @Override protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this)); } @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CLIMBING, false); f_19804_.m_135372_(STATE, WATCH); f_19804_.m_135372_(AGE, 0); f_19804_.m_135372_(SWIPE, 0); f_19804_.m_135372_(VICTIM, -1); f_19804_.m_135372_(OWNER, Optional.empty()); } public int stage() { return f_19804_.m_135370_(STATE); } public int stageAge() { return f_19804_.m_135370_(AGE); } public int swipeAge() { return f_19804_.m_135370_(SWIPE); } public int victimId() { return f_19804_.m_135370_(VICTIM); } public boolean belongs(UUID id) { return f_19804_.m_135370_(OWNER).map(id::equals).orElse(false); } public boolean archive() { return archive; } public int chaseTicks() { return chaseTicks; }
    /**
     * Stops navigation and picks the starting stage: DOUBT for a trial, where archive also
     * disables block breaking, casting, staining and damage taken, or WATCH otherwise.
     */
    public void bind(ServerPlayer p, boolean trial) { owner = p.m_20148_(); f_19804_.m_135381_(OWNER, Optional.of(owner)); archive = trial; m_21573_().m_26573_(); change(trial ? DOUBT : WATCH); }
    /**
     * bind sets WATCH first, then EMERGE overrides it after the body is turned toward p; m_7301_
     * rejects every effect.
     */
    public void emergeFor(ServerPlayer p) { bind(p, false); face(yawTo(p)); change(EMERGE); } @Override public boolean m_203441_(FluidState fluid) { return fluid.m_205070_(FluidTags.f_13131_); } @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_6040_() { return true; } @Override public boolean m_6094_() { return false; } public boolean climbing() { return f_19804_.m_135370_(CLIMBING); } public boolean overWater() { return m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_) || m_9236_().m_6425_(m_20183_().m_7495_()).m_205070_(FluidTags.f_13131_); }
    /**
     * Climbing needs a chase stage, f_19862_ and no water, and stops after 80 consecutive climbing
     * calls. climbingTicks resets only once f_19862_ clears or m_20096_() holds. Particles appear
     * every third call while chasing over water.
     */
    private void climbAndWaterEffects() { boolean climb = chaseStage(stage()) && f_19862_ && !overWater() && climbingTicks < 80; f_19804_.m_135381_(CLIMBING, climb); if (climb) { climbingTicks++; Vec3 v = m_20184_(); m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.2), v.f_82481_); f_19789_ = 0.0F; } else if (!f_19862_ || m_20096_()) { climbingTicks = 0; } if (chaseStage(stage()) && overWater() && m_9236_() instanceof ServerLevel w && f_19797_ % 3 == 0) w.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Content.FORGOTTEN_GRASS.get().m_49966_()), m_20185_(), m_20186_() + 0.05, m_20189_(), 5, 0.38, 0.03, 0.38, 0.01); }
    /**
     * Keeps the mob at the water surface while submerged. If the collision check against the
     * liquid passes and no water is above, it calls m_6853_(true). Otherwise horizontal speed is
     * damped and vertical speed is at least 0.04; e.g. vy -0.2 gives max(-0.03, 0.04) = 0.04.
     */
    private void waterSurface() { if (!m_20069_()) return; var ctx = net.minecraft.world.phys.shapes.CollisionContext.m_82750_(this); if (ctx.m_6513_(net.minecraft.world.level.block.LiquidBlock.f_54690_, m_20183_(), true) && !m_9236_().m_6425_(m_20183_().m_7494_()).m_205070_(FluidTags.f_13131_)) { m_6853_(true); } else { Vec3 v = m_20184_(); m_20334_(v.f_82479_ * 0.9, Math.max(v.f_82480_ * 0.5 + 0.07, 0.04), v.f_82481_ * 0.9); f_19789_ = 0.0F; } }
    /**
     * Clears at most two blocks in a five-high column just ahead of the mob toward the target.
     */
    private void breakAhead(ServerPlayer target) {
        if (!(m_9236_() instanceof ServerLevel w) || archive || !PaintConfig.BREAK_BLOCKS.get() || !net.minecraftforge.event.ForgeEventFactory.getMobGriefingEvent(w, this)) return;
        // Picks the point 1.05 blocks ahead horizontally. E.g. standing at x 10.3 with the target
        // along +x gives 11.35, so bx is 11. Targets within one block horizontally are skipped,
        // which also avoids dividing by a tiny length.
        Vec3 d = target.m_20182_().m_82546_(m_20182_()); if (d.m_165925_() < 1.0) return; Vec3 ahead = m_20182_().m_82520_(d.f_82479_ / d.m_165924_() * 1.05, 0, d.f_82481_ / d.m_165924_() * 1.05); int bx = net.minecraft.util.Mth.m_14107_(ahead.f_82479_), bz = net.minecraft.util.Mth.m_14107_(ahead.f_82481_), by = net.minecraft.util.Mth.m_14107_(m_20186_() + 0.05);
        // Skips unloaded or out-of-range positions, unbreakable or very hard blocks (hardness < 0
        // or > 20), blocks holding fluid, blocks with empty collision and blocks the Forge event
        // denies; only successful breaks count toward the limit of two.
        int broken = 0; for (int y=0; y<5 && broken<2; y++) { BlockPos pos = new BlockPos(bx, by+y, bz); if (!w.m_46805_(pos) || w.m_151570_(pos)) continue; var state = w.m_8055_(pos); float hardness = state.m_60800_(w, pos); if (state.m_60795_() || state.m_155947_() || hardness < 0f || hardness > 20f || !w.m_6425_(pos).m_76178_() || state.m_60812_(w, pos).m_83281_() || !net.minecraftforge.event.ForgeEventFactory.onEntityDestroyBlock(this, pos, state)) continue; if (w.m_7740_(pos, true, this, 512)) broken++; }
    }
    /**
     * Only acts when m_21525_() is true, setting stage, age and swipe directly.
     */
    public void preview(int stage, int age, int swipe) { if (m_21525_()) { change(stage); f_19804_.m_135381_(AGE, age); f_19804_.m_135381_(SWIPE, swipe); } }
    /**
     * change() records the current yaw for a NOTICE turn and clears VICTIM unless entering GRAB.
     * yawAway and yawTo use atan2(dz, dx) in degrees minus 90; e.g. a player due +x of the mob
     * gives yawAway 90. noticeYaw subtracts up to 180 degrees scaled by PaintRig.ramp(age, 22,
     * 48).
     */
    public void change(int stage) { if (stage == NOTICE) turnFrom = m_146908_(); f_19804_.m_135381_(STATE, stage); f_19804_.m_135381_(AGE, 0); if (stage != GRAB) f_19804_.m_135381_(VICTIM, -1); } public static boolean chaseStage(int stage) { return stage == CHASE || stage == CAST || stage == GRAB; } public static float yawAway(Vec3 from, Vec3 player) { Vec3 d = from.m_82546_(player); return (float)(net.minecraft.util.Mth.m_14136_(d.f_82481_, d.f_82479_) * 180.0 / Math.PI) - 90.0F; } public static float noticeYaw(float from, int age) { return from - 180.0F * PaintRig.ramp(age, 22, 48); } private void face(float yaw) { m_146922_(yaw); f_19859_ = yaw; m_5618_(yaw); m_5616_(yaw); }
    /**
     * VICTIM is set after change(GRAB), because change clears it otherwise. In m_8119_,
     * waterSurface runs before the side check; everything after it runs only on the server and not
     * when m_21525_() is true. An ownerless mob binds the nearest eligible player within 32
     * blocks, or is removed once life passes 600.
     */
    public void startGrab(ServerPlayer p) { change(GRAB); f_19804_.m_135381_(VICTIM, p.m_19879_()); m_21573_().m_26573_(); } @Override public void m_8119_() { super.m_8119_(); if (!m_21525_() && chaseStage(stage())) waterSurface(); if (m_9236_().f_46443_ || m_21525_()) return; m_20095_(); climbAndWaterEffects(); f_19804_.m_135381_(AGE, stageAge() + 1); if (swipeAge() > 0) f_19804_.m_135381_(SWIPE, swipeAge() - 1); life++; attackCooldown = Math.max(0, attackCooldown - 1); castCooldown = Math.max(0, castCooldown - 1); if (owner == null) { if (m_9236_().m_45930_(this, 32.0) instanceof ServerPlayer sp && !sp.m_7500_() && !sp.m_5833_()) bind(sp, false); if (life > 600) m_146870_(); return; }
        // Losing the owner, the owner's eligibility, or (outside trials) a non-peaceful difficulty
        // sends the mob into LEAVE.
        if (!(m_9236_().m_46003_(owner) instanceof ServerPlayer p) || !p.m_6084_() || p.m_7500_() || p.m_5833_() || (!archive && (m_9236_().m_46791_() == Difficulty.PEACEFUL || !VeilDirector.eligible(p)))) { if (stage() != LEAVE) change(LEAVE); leaveTick(); return; }
        // Emerging turns at most 8 degrees per call toward p and starts the chase after
        // EMERGE_TICKS.
        if (stage() == EMERGE) { m_21573_().m_26573_(); m_20334_(0, m_20184_().f_82480_, 0); face(m_21376_(m_146908_(), yawTo(p), 8.0F)); if (stageAge() >= EMERGE_TICKS) { change(CHASE); PaintEncounters.say(p, "patch.paint.line.where_creator"); } return; } else if (stage() == LEAVE) { leaveTick(); return; }
        // Watching faces away from the player until p is within NOTICE_RANGE and passes m_142582_;
        // after 1200 calls of life the mob leaves instead.
        if (stage() == WATCH) { m_21573_().m_26573_(); face(yawAway(m_20182_(), p.m_20182_())); if (m_20280_(p) < NOTICE_RANGE*NOTICE_RANGE && m_142582_(p)) { face(yawAway(m_20182_(), p.m_20182_())); change(NOTICE); } else if (life > 1200) change(LEAVE); return; }
        // The NOTICE turn lasts 70 calls before the chase begins.
        if (stage() == NOTICE) { m_21573_().m_26573_(); face(noticeYaw(turnFrom, stageAge())); if (stageAge() >= 70) { change(CHASE); PaintEncounters.say(p, "patch.paint.line.where_creator"); } return; }
        if (stage() == DOUBT) { m_21573_().m_26573_(); m_21563_().m_24960_(p, 30.0F, 20.0F); if (stageAge() >= 100) { change(CHASE); PaintEncounters.say(p, "patch.paint.line.where_creator"); } return; }
        // When chaseTicks reaches 400 the chase ends, returning the player in a trial or leaving
        // otherwise. A grab in progress is allowed to finish. CAST spawns the wall at age 26 and
        // resumes CHASE at 48. In the first 8 calls of each stage the mob only turns; after that
        // it re-paths every 6 calls, faster over water.
        if (!chaseStage(stage())) return; chaseTicks++; if (chaseTicks >= CHASE_TICKS && stage() != GRAB) { if (archive) PaintArchive.returnPlayer(p, "patch.paint.line.your_fault"); else change(LEAVE); return; } m_21563_().m_24960_(p, 45.0F, 30.0F); if (stage() == GRAB) { grabTick(p); return; } if (stage() == CAST) { m_21573_().m_26573_(); face(m_21376_(m_146908_(), yawTo(p), 12.0F)); if (stageAge() == 26 && !archive) { InkWallEntity wall = Content.INK_WALL.get().m_20615_(m_9236_()); if (wall != null) { wall.bind(this, p); m_9236_().m_7967_(wall); PaintEncounters.sound(p, this, "wet_drag", 0.6F); } } if (stageAge() >= 48) change(CHASE); return; } if (stageAge() < 8) { m_21573_().m_26573_(); face(m_21376_(m_146908_(), yawTo(p), 20F)); return; } if (f_19797_ % 6 == 0) m_21573_().m_5624_(p, overWater() ? 1.65 : 1.42);
        // With no path and p farther than 3 blocks, the mob walks straight at p only if the block
        // three steps ahead is solid on top or is water. A sampled move under 0.2 blocks counts as
        // 10 stalled calls; at 20 it breaks blocks, and at 30 it drops the path. Casting requires
        // a 15 to 20 block distance, no cooldown and no active wall; otherwise a target within 2.8
        // blocks takes a melee hit with a 32-call cooldown.
        if (m_21573_().m_26571_() && m_20280_(p) > 9.0) { Vec3 dir = p.m_20182_().m_82546_(m_20182_()); Vec3 v = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_().m_82490_(overWater() ? 0.36 : 0.30); BlockPos foot = BlockPos.m_274561_(m_20185_() + v.f_82479_ * 3.0, m_20186_() - 0.05, m_20189_() + v.f_82481_ * 3.0); boolean supported = m_9236_().m_46805_(foot) && (m_9236_().m_8055_(foot).m_60783_(m_9236_(), foot, Direction.UP) || m_9236_().m_6425_(foot).m_205070_(FluidTags.f_13131_)); if (supported) { m_20334_(v.f_82479_, m_20184_().f_82480_, v.f_82481_); face(yawTo(p)); if (f_19862_ && m_20096_()) m_6135_(); } } if (f_19797_ % 10 == 0) { double dx = m_20185_() - progressX, dz = m_20189_() - progressZ; boolean stalled = hasProgressSample && dx*dx + dz*dz < 0.04 && m_20280_(p) > 9.0; progressX = m_20185_(); progressZ = m_20189_(); hasProgressSample = true; stalledTicks = stalled ? stalledTicks + 10 : 0; if (f_19862_ || m_21573_().m_26571_() || stalledTicks >= 20) breakAhead(p); if (stalledTicks >= 30) { m_21573_().m_26573_(); stalledTicks = 0; } } if (!archive && f_19797_ % 10 == 0) PaintEncounters.stain(this); double d2 = m_20280_(p); if (!archive && castCooldown == 0 && d2 >= CAST_MIN*CAST_MIN && d2 <= CAST_MAX*CAST_MAX && m_142582_(p) && !PaintEncounters.wallActive(this)) { castCooldown = 130; change(CAST); } else if (d2 < 2.8*2.8 && m_142582_(p) && attackCooldown == 0) { if (archive) { PaintArchive.returnPlayer(p, "patch.paint.line.creator_beautiful"); m_146870_(); return; } attackCooldown = 32; f_19804_.m_135381_(SWIPE, 20); p.m_6469_(PaintEncounters.claw(this), PaintEncounters.meleeDamage(p)); PaintEncounters.sound(p, this, "wet_drag", 0.32F); if (!p.m_6084_()) change(LEAVE); } }
    /**
     * The pull speed is min(0.85, 0.18 + len × 0.22); e.g. len 2 gives 0.62. From age 30 to 47 the
     * player is pinned at the hold point, damaged at age 40 and released into LEAVE at 60. m_6469_
     * refuses damage in trials, during LEAVE and from the two listed sources; a player hit
     * re-targets the mob, and in WATCH it also triggers NOTICE.
     */
    private void grabTick(ServerPlayer p) { m_21573_().m_26573_(); int age = stageAge(); face(m_21376_(m_146908_(), yawTo(p), 15.0F)); Vec3 fwd = Vec3.m_82498_(0.0F, m_146908_()), hold = m_20182_().m_82549_(fwd.m_82490_(1.90)); if (age < 30) { Vec3 d = hold.m_82546_(p.m_20182_()); double len = d.m_82553_();
            // Pull the player toward the hold point in front of the claw, faster the farther away they are.
            if (len > 0.35) { Vec3 v = d.m_82541_().m_82490_(Math.min(0.85, 0.18 + len * 0.22)); p.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.02) + (p.m_20096_() ? 0.12 : 0), v.f_82481_); p.f_19864_ = true; } p.f_19789_ = 0.0F; } else if (age < 48) { p.m_6021_(hold.f_82479_, Math.max(p.m_20186_(), m_20186_()), hold.f_82481_); p.m_20256_(Vec3.f_82478_); p.f_19789_ = 0.0F; } p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 4, false, false)); if (age == 30) PaintEncounters.sound(p, this, "wet_drag", 0.7F); if (age == 40) { p.m_6469_(PaintEncounters.claw(this), PaintEncounters.grabDamage(p)); PaintEncounters.sound(p, this, "pursuit_impact", 0.6F); } if (age >= 60 || !p.m_6084_()) change(LEAVE); } private void leaveTick() { m_21573_().m_26573_(); m_20334_(0, m_20184_().f_82480_, 0); if (stageAge() == 1 && m_9236_() instanceof ServerLevel w) for (ServerPlayer pl : w.m_6907_()) if (pl.m_20280_(this) < 48*48) PaintEncounters.sound(pl, this, "watcher_retreat", 0.5F); if (stageAge() >= 50) { if (!archive) PaintEncounters.flower(this); m_146870_(); } } private float yawTo(Entity entity) { Vec3 d = entity.m_20182_().m_82546_(m_20182_()); return (float)(net.minecraft.util.Mth.m_14136_(d.f_82481_, d.f_82479_) * 180.0 / Math.PI) - 90.0F; } private static float m_21376_(float from, float to, float maxStep) { float d = net.minecraft.util.Mth.m_14177_(to - from); return from + net.minecraft.util.Mth.m_14036_(d, -maxStep, maxStep); } @Override public boolean m_6469_(DamageSource source, float amount) { if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_276093_(DamageTypes.f_268722_) || archive || stage() == LEAVE) return false; boolean hit = super.m_6469_(source, amount); if (hit && source.m_7639_() instanceof ServerPlayer p && !p.m_7500_() && !p.m_5833_()) { owner = p.m_20148_(); f_19804_.m_135381_(OWNER, Optional.of(owner)); if (stage() == WATCH) { face(yawAway(m_20182_(), p.m_20182_())); change(NOTICE); } } return hit; }
    /**
     * Loading clamps the stage and age. A saved GRAB resumes as CHASE, because VICTIM is not
     * written. Swipe and both cooldowns restart from their field defaults.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (owner != null) tag.m_128362_("PaintOwner", owner); tag.m_128379_("PaintArchive", archive); tag.m_128405_("PaintStage", stage()); tag.m_128405_("PaintAge", stageAge()); tag.m_128405_("PaintChase", chaseTicks); tag.m_128405_("PaintLife", life); tag.m_128350_("PaintTurn", turnFrom); } @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128403_("PaintOwner")) { owner = tag.m_128342_("PaintOwner"); f_19804_.m_135381_(OWNER, Optional.of(owner)); } archive = tag.m_128471_("PaintArchive"); int st = Math.max(WATCH, Math.min(EMERGE, tag.m_128451_("PaintStage"))); f_19804_.m_135381_(STATE, st == GRAB ? CHASE : st); f_19804_.m_135381_(AGE, Math.max(0, tag.m_128451_("PaintAge"))); chaseTicks = tag.m_128451_("PaintChase"); life = tag.m_128451_("PaintLife"); turnFrom = tag.m_128457_("PaintTurn"); }
}
