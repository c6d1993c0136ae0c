/*
 * Runs a player-bound stalker monster whose server-side tick is a state machine over an integer
 * mode: bound (0), hunting (1), decoy (3), projection (4) and observing (6). Observing goes
 * through watch, which may vanish, relocate, or switch the entity into a hunt. A hunt runs a
 * warning stand-still and then chases the last seen or heard position through approach, which
 * moves the body by hand and erases blocks in its path. A hunt ends in a grab (strike), a burst
 * that turns the body into a Punisher, or the player getting away (survived). The static ACTIVE
 * set and LAST_TICK map are shared by all instances, and serverTick uses them to refresh chunk
 * tickets and to run missed ticks. A synced STATE value tells clients which pose to show.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.encounter.PunisherEntity;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

/**
 * Immune to any damage source outside one damage-type tag, and never runs a stock goal beyond
 * floating, so every movement comes from the tick code below.
 */
public final class HunterEntity extends Monster {
    /**
     * Synced pose code read by the is* predicates: 1 chase, 2 windup, 3 search, 4 projection, 5
     * climb, 6 to 8 observing (7 peek, 8 listen), 9 tearing.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(HunterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced preview pose, clamped to 0..9 and writable only while the entity is a projection.
     */
    private static final EntityDataAccessor<Integer> PREVIEW = SynchedEntityData.m_135353_(HunterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Successful assists by other players in the current hunt; the third one ends the hunt.
     */
    private int rescueHits;
    /**
     * Game time before which another assist is refused, giving a 20-tick gap between counted
     * assists.
     */
    private long rescueAfter;
    /**
     * Client-side attack animation countdown, set to 14 by entity event 60 and decremented on each
     * client tick.
     */
    private int visualAttackTicks;
    /**
     * Ticks left in the 24-tick grab windup; zero means no windup is running.
     */
    private int contactWindup;
    /**
     * Set once the opening voice cue has played; strike refuses to land until it is true.
     */
    private boolean pursuitCued;
    /**
     * Limits strike to one landed contact per hunt; hunt clears it.
     */
    private boolean contactUsed;
    /**
     * Counts tearing ticks up to BURST_TICKS, at which point the body ascends.
     */
    private int burstTicks;
    /**
     * Allows at most one burst per entity; nothing in this class clears it.
     */
    private boolean burstUsed;

    public int rescueProgress() {
        return rescueHits;
    }

    /**
     * Returns true only when the attempt counts. The actor must be a different eligible player in
     * the same level, within 8 blocks (64 squared), with a line of sight and past the cooldown.
     * The victim must be within 32 blocks (1024 squared) of the actor. With counted assists at
     * game times t, t+20 and t+40, the third one ends the hunt.
     */
    public boolean assist(ServerPlayer actor) {
        // A friend can physically grab attention from a player being hunted.
        if (!(Boolean) MultiplayerConfig.RESCUE.get() || m_9236_().f_46443_ || mode != 1 || actor.m_9236_() != m_9236_() || !VeilDirector.eligible(actor) || belongs(actor.m_20148_()) || actor.m_20280_(this) > 64.0 || !actor.m_142582_(this) || m_9236_().m_46467_() < rescueAfter)
            return false;
        // An unbound hunter has no victim, so the assist is refused.
        Player target = owner == null ? null : m_9236_().m_46003_(owner);
        if (!(target instanceof ServerPlayer victim) || actor.m_20280_(victim) > 1024.0)
            return false;
        rescueAfter = m_9236_().m_46467_() + 20L;
        rescueHits++;
        HorrorDirector.spatial(actor, "shadow_rustle", m_20182_(), 0.25F, 0.9F);
        if (rescueHits >= 3) {
            PatchAdvancements.award(actor, "rescue");
            BehaviorMemory.action(actor, "rescues");
            BehaviorMemory.action(victim, "assisted");
            HorrorDirector.spatial(actor, "watcher_retreat", m_20182_(), 0.35F, 0.8F);
            survived(victim);
        }
        return true;
    }

    public int visualAttackTicks() {
        return visualAttackTicks;
    }

    public int previewPose() {
        return f_19804_.m_135370_(PREVIEW);
    }

    /**
     * Only projections take a pose. Out-of-range input is clamped, so 12 becomes 9 and -3 becomes
     * 0.
     */
    public boolean setPreviewPose(int pose) {
        if (!isProjection())
            return false;
        f_19804_.m_135381_(PREVIEW, Math.max(0, Math.min(9, pose)));
        return true;
    }

    /**
     * Event 60 is broadcast by strike; clients turn it into a 14-tick attack animation instead of
     * passing it to the base handling.
     */
    @Override
    public void m_7822_(byte event) {
        if (event == 60)
            visualAttackTicks = 14;
        else
            super.m_7822_(event);
    }

    /**
     * Iterates over a copy because releaseTicket removes the hunter from ACTIVE during the loop.
     * Only hunters whose level belongs to the given server are released.
     */
    public static void stop(MinecraftServer server) {
        for (HunterEntity hunter : List.copyOf(ACTIVE)) {
            if (hunter.m_9236_() instanceof ServerLevel world && world.m_7654_() == server)
                hunter.releaseTicket();
        }
    }

    /**
     * Only hunters that have placed a chase ticket are in ACTIVE, so a hunter that has never
     * called updateTicket is not counted even if it is hunting.
     */
    public static boolean isHunting(ServerPlayer player) {
        return ACTIVE.stream()
                .anyMatch(h -> !h.m_213877_() && h.m_9236_() == player.m_9236_() && h.belongs(player.m_20148_()) && h.mode == 1);
    }

    /**
     * Last position seen or heard during a hunt; it stays null until the first hunting tick and
     * then falls back to the hunter's own position.
     */
    public Vec3 sensedPosition() {
        return sensed;
    }

    /**
     * Ticks since the player was last seen or heard. Above 35 near the sensed point the hunter
     * stops and listens, and above 220 the hunt ends.
     */
    public int sensoryLost() {
        return sensoryLost;
    }

    /**
     * Behaviour selector: 0 bound but idle, 1 hunting, 3 decoy, 4 projection, 6 observing. bind
     * resets it to 0, so callers set it after binding.
     */
    private int mode;
    /**
     * The bound player; belongs compares against it, and the tick removes or idles the body when
     * that player is gone.
     */
    private UUID owner;
    /**
     * UUID whose look the body shows; a decoy can differ from its owner.
     */
    private UUID appearance;
    /**
     * Server ticks since spawn; once it exceeds lifetime (default 2400 ticks, 120 seconds) the
     * entity is removed.
     */
    private int life;
    private int lifetime = 20 * 120;
    /**
     * Hunting ticks. Zero on the first hunting tick triggers the assault callback; observing sets
     * it to 1 so the callback is not repeated.
     */
    private int assaultAge;
    private Vec3 sensed;
    private int sensoryLost;
    /**
     * nextScream is compared with assaultAge, so the first scream comes 80 hunting ticks in.
     */
    private int warningTicks, meleeCooldown, breachPause, nextScream = 80;
    /**
     * lateThreat makes an ending watch turn into an assault instead of vanishing. emptyAssault
     * makes an assault vanish at contact range instead of striking.
     */
    private boolean lateThreat, emptyAssault;
    /**
     * Per-tick caps in blocks: horizontal run speed and vertical climb speed.
     */
    public static final double RUN_STEP = 0.34, CLIMB_STEP = 0.30;
    /**
     * Chunk ticket keyed by this entity's UUID. The third argument is the ticket's timeout in
     * ticks, so it has to be re-added, which serverTick does every 20 server ticks.
     */
    private static final TicketType<UUID> CHASE_TICKET = TicketType.m_9465_("yanr_chase", Comparator.comparing(UUID::toString), 80);
    private static final int CHASE_TICKET_RADIUS = 3;
    /**
     * Hunters currently holding chase tickets, compared by identity. Entries are added by
     * updateTicket and removed by releaseTicket.
     */
    private static final Set<HunterEntity> ACTIVE = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Each hunter's tick count as seen by the previous serverTick, used to notice when its own
     * tick did not run.
     */
    private static final Map<HunterEntity, Integer> LAST_TICK = new IdentityHashMap<>();
    /**
     * Target height of a straight-up bore; NaN means no bore is active.
     */
    private double verticalBoreUntil = Double.NaN;
    /**
     * Chunks currently holding this hunter's tickets: its own chunk and the chunk 24 blocks toward
     * the owner.
     */
    private ChunkPos ticketPos;
    private ChunkPos ticketAhead;
    /**
     * lastBroken is reset on each approach call and capped at 32 per call, while totalBroken caps
     * at 192 over the entity's life. veilDelay is the life tick at which a watch may escalate, and
     * assaultLimit is the number of hunting ticks before the player survives.
     */
    private int barrierDelayCooldown, lastBroken, fractureCooldown, veilDelay = 160, assaultLimit = 1200, totalBroken;
    /**
     * Watch counters: ticks seen and unseen since the last relocation, completed relocations (at
     * most 2), and creeping ticks in listen mode (at most 100).
     */
    private int watchOutcome, watchSeen, watchUnseen, relocations, searchTicks;
    private boolean noticed, peeking;

    public HunterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        f_21364_ = 0;
        m_21530_();
        m_274367_(1.1F);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 80.0).m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22277_, 2048.0).m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * Only a float goal is registered; chasing, climbing and watching are all steered manually
     * from the tick.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
    }

    /**
     * Both synced values start at 0, which no predicate treats as an active pose.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(STATE, 0);
        f_19804_.m_135372_(PREVIEW, 0);
    }

    /**
     * Only heights 4, 5 and 6 are tested: a block 5 above gives 4.1, while a block 3 or 7 above
     * leaves the full 6.4.
     */
    public float visualSize() {
        // Any solid block four to six blocks overhead shrinks the rendered size.
        BlockPos base = m_20183_();
        for (int height = 4; height <= 6; height++) {
            BlockPos above = base.m_6630_(height);
            if (!m_9236_().m_8055_(above).m_60812_(m_9236_(), above).m_83281_())
                return 4.1F;
        }
        return 6.4F;
    }

    /**
     * Climbing (5) counts as chasing, so climb poses keep chase checks true.
     */
    public boolean isChasing() {
        return f_19804_.m_135370_(STATE) == 1 || isClimbing();
    }

    public boolean isPursuing() {
        return isChasing() || isWindingUp();
    }

    public boolean isProjection() {
        return f_19804_.m_135370_(STATE) == 4;
    }

    public boolean isSearching() {
        return f_19804_.m_135370_(STATE) == 3;
    }

    public boolean isWindingUp() {
        return f_19804_.m_135370_(STATE) == 2;
    }

    public boolean isClimbing() {
        return f_19804_.m_135370_(STATE) == 5;
    }

    @Override
    public boolean m_6147_() {
        return super.m_6147_();
    }

    /**
     * Peeking and listening are sub-poses of observing, so all three read as observing.
     */
    public boolean isObserving() {
        int state = f_19804_.m_135370_(STATE);
        return state == 6 || state == 7 || state == 8;
    }

    public boolean isPeeking() {
        return f_19804_.m_135370_(STATE) == 7;
    }

    public boolean isListening() {
        return f_19804_.m_135370_(STATE) == 8;
    }

    public boolean isTearing() {
        return f_19804_.m_135370_(STATE) == 9;
    }

    public int burstProgress() {
        return burstTicks;
    }

    /**
     * bind runs first because it resets mode, which is then set to 6. The values are drawn at
     * random: veilDelay 80..299 ticks, assaultLimit 520..839 ticks and a coin flip for lateThreat.
     * floorMod keeps the outcome in 0..3, so -1 becomes 3. The lifetime is 90 seconds (1800
     * ticks).
     */
    public void observe(UUID id, int outcome, boolean peek) {
        bind(id, 90);
        veilDelay = 80 + f_19796_.m_188503_(220);
        lateThreat = f_19796_.m_188499_();
        assaultLimit = 520 + f_19796_.m_188503_(320);
        mode = 6;
        watchOutcome = Math.floorMod(outcome, 4);
        peeking = peek;
        f_19804_.m_135381_(STATE, peek ? 7 : 6);
    }

    public int observationOutcome() {
        return watchOutcome;
    }

    public int relocations() {
        return relocations;
    }

    public int assaultAge() {
        return assaultAge;
    }

    /**
     * Clamped to 40..200 ticks, so 10 becomes 40 and 600 becomes 200. Non-projections are left
     * unchanged.
     */
    public void setHabitEchoLifetime(int ticks) {
        // Echoes only get a short, bounded lifetime.
        if (isProjection()) {
            lifetime = Math.max(40, Math.min(200, ticks));
            m_21557_(true);
        }
    }

    /**
     * bind multiplies seconds by 20, so 180 * 20 seconds gives a lifetime of 72000 ticks.
     */
    public void projection(UUID id) {
        bind(id, 180 * 20);
        mode = 4;
        f_19804_.m_135381_(STATE, 4);
    }

    /**
     * Lifetime is at least 20 ticks, so zero or negative seconds still keep the body for one
     * second. The appearance is reset to the owner's own.
     */
    public void bind(UUID id, int seconds) {
        owner = id;
        appearance = id;
        lifetime = Math.max(20, seconds * 20);
        mode = 0;
    }

    /**
     * Resets the per-hunt contact state and draws a fresh assault limit of 520..839 ticks. Tickets
     * are placed only on the server, where tick state exists. burstUsed is not reset, so a hunter
     * that has already burst cannot burst again.
     */
    public void hunt(UUID id) {
        bind(id, 120);
        warningTicks = 140;
        pursuitCued = false;
        contactUsed = false;
        contactWindup = 0;
        assaultLimit = 520 + f_19796_.m_188503_(320);
        mode = 1;
        m_21557_(true);
        f_19804_.m_135381_(STATE, 1);
        if (!m_9236_().f_46443_) updateTicket();
    }

    public void ambush(UUID id) {
        hunt(id);
    }

    /**
     * The STATE pose is not set here; the tick sets it to 3 on the next server tick.
     */
    public void decoy(UUID target, UUID skin, int seconds) {
        bind(target, seconds);
        appearance = skin;
        mode = 3;
    }

    public void setAppearance(UUID id) {
        appearance = id;
    }

    /**
     * Never returns null; an unset appearance yields a fixed UUID.
     */
    public UUID appearance() {
        return appearance == null ? new UUID(0L, 0L) : appearance;
    }

    /**
     * False for a null id, and false for any id while no owner is bound.
     */
    public boolean belongs(UUID id) {
        return id != null && id.equals(owner);
    }

    /**
     * Immune to every source that lacks the tag, so only tagged damage types can hurt the hunter.
     */
    public boolean m_6673_(DamageSource source) {
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Reports false for any target; contact damage is dealt only through strike.
     */
    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

    /**
     * A sound id missing from the registry map plays nothing. With no player excluded, everyone
     * nearby hears the cue at the block position.
     */
    private void cue(String id, float volume, float pitch) {
        RegistryObject<SoundEvent> event = Uprising.SOUNDS.get(id);
        if (event != null) m_9236_().m_5594_(null, m_20183_(), event.get(), SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Checks 14 blocks from the feet upward (y 0..13), matching ASCENT_HEADROOM. Each one must be
     * loaded and have an empty collision shape.
     */
    private boolean canAscend() {
        if (!(m_9236_() instanceof ServerLevel world) || GodArena.isArena(m_9236_().m_46472_()))
            return false;
        // The ascent needs loaded, clear space above it and never happens inside an arena.
        BlockPos base = m_20183_();
        for (int y = 0; y < 14; y++) {
            BlockPos cursor = base.m_6630_(y);
            if (!world.m_46805_(cursor) || !world.m_8055_(cursor).m_60812_(world, cursor).m_83281_())
                return false;
        }
        return true;
    }

    /**
     * STATE 9 makes the next server ticks route to tear through isTearing. Navigation and
     * horizontal motion stop while vertical motion is kept.
     */
    private void beginBurst(ServerPlayer player) {
        burstUsed = true;
        burstTicks = 0;
        f_19804_.m_135381_(STATE, 9);
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);
        MultiplayerDread.sharedChoir(player, "rift_epic_tendon", m_20182_().m_82520_(0, 1.6, 0), 0.85F, 0.78F);
        player.m_213846_(Component.m_237115_("patch.hunter.tearing"));
    }

    /**
     * BURST_TICKS is the tear length; ASCENT_HEADROOM is the clear column canAscend checks;
     * ASSAULT_TICKS equals the default assault limit used when loading.
     */
    public static final int BURST_TICKS = 46;
    public static final int ASCENT_HEADROOM = 14;
    public static final int ASSAULT_TICKS = 1200;

    /**
     * Called once per tearing tick instead of normal behaviour, with the body frozen and facing
     * the player.
     */
    private void tear(ServerPlayer player) {
        burstTicks++;
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);
        m_21563_().m_24960_(player, 90, 90);
        // Particles climb the body in a repeating nine-step cycle.
        int t = burstTicks;
        // Height cycles through 0.5 + (t % 9) * 0.34: t = 8 gives 3.22 and t = 9 drops back to
        // 0.5.
        Vec3 torso = m_20182_().m_82520_(0, 0.5 + (t % 9) * 0.34, 0);
        ServerLevel world = player.m_284548_();
        world.m_8767_(ParticleTypes.f_123783_, torso.f_82479_, torso.f_82480_, torso.f_82481_, 5, 0.38, 0.26, 0.38, 0.04);
        if (t % 3 == 0) world.m_8767_(ParticleTypes.f_123762_, torso.f_82479_, torso.f_82480_, torso.f_82481_, 3, 0.30, 0.40, 0.30, 0.02);
        // The pitch rises by 0.005 per tick, so at t = 42 it is 0.89.
        if (t % 7 == 0) cue("glass_stress", 0.80F, 0.68F + t * 0.005F);
        if (t == 18) cue("shadow_rustle", 0.90F, 0.66F);
        if (t == 32) MultiplayerDread.sharedChoir(player, "pursuit_scream", m_20182_().m_82520_(0, 2.4, 0), 0.85F, 0.60F);
        if (t >= BURST_TICKS)
            ascend(player);
    }

    /**
     * Off-server it only removes itself. On the server, removal comes first, then the personal
     * effects are cleared and the cooldown is set, and the Punisher is indexed only if the level
     * accepted it.
     */
    private void ascend(ServerPlayer player) {
        if (!(m_9236_() instanceof ServerLevel world)) {
            m_146870_();
            return;
        }
        // The shell is rebuilt as a Punisher at the same spot.
        Vec3 origin = m_20182_();
        m_146870_(); // releases this presence slot before the replacement is added
        HorrorDirector.clearPersonal(player);
        world.m_8767_(ParticleTypes.f_123812_, origin.f_82479_, origin.f_82480_ + 1.6, origin.f_82481_, 1, 0, 0, 0, 0);
        MultiplayerDread.sharedChoir(player, "rift_epic_rupture", origin.m_82520_(0, 1.2, 0), 0.85F, 0.66F);
        coolDown(player);
        PunisherEntity born = Content.PUNISHER.get().m_20615_(world);
        if (born != null) {
            born.hunt(player, origin);
            if (world.m_7967_(born)) PresenceIndex.add(born, player.m_20148_());
        }
    }

    /**
     * The player's next pursuit is blocked for 4800 ticks of game time, and their next event is
     * pushed to at least 90 seconds past their seconds counter. The saved data is then marked
     * dirty so the change is written.
     */
    private void coolDown(ServerPlayer player) {
        var saved = UprisingSavedData.get(player.f_8924_);
        UprisingSavedData.PlayerData data = saved.get(player.m_20148_());
        data.pursuitCooldownUntil = player.f_8924_.m_129783_().m_46467_() + 4800L;
        data.nextEvent = Math.max(data.nextEvent, data.seconds + 90L);
        saved.m_77762_();
    }

    /**
     * Shared ending for every way the player gets away: rescue, time limit, lost track, or a
     * landed strike. It awards the advancement, applies the cooldown and removes the body.
     */
    private void survived(ServerPlayer player) {
        PatchAdvancements.award(player, "survivor");
        coolDown(player);
        HorrorDirector.clearPersonal(player);
        m_146870_();
    }

    /**
     * Requires all of: the owner, an unused contact, contact allowed, a hunt, no warning left, the
     * cue played, and at least 164 hunting ticks (8.2 seconds). Damage comes from the player's
     * current health and is skipped when the computed value is zero or less.
     */
    public void strike(ServerPlayer player) {
        if (!belongs(player.m_20148_()) || contactUsed || !AdaptiveDread.mayContact(player) || mode != 1 || warningTicks > 0 || !pursuitCued || assaultAge < 20 * 8 + 4)
            return;
        contactUsed = true;
        Holder.Reference<DamageType> type = m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_268580_, Uprising.id("pursuit")));
        // Event 60 starts the 14-tick attack animation on clients.
        m_9236_().m_7605_(this, (byte) 60);
        float contact = AdaptiveDread.contactDamage(player.m_21223_());
        if (contact > 0.0F) player.m_6469_(new DamageSource(type, this), contact);
        cue("pursuit_impact", 0.70F, 0.90F);
        BehaviorMemory.action(player, "pursuit_contact");
        // Knockback of strength 0.5 along the line between hunter and player.
        player.m_147240_(0.5, m_20185_() - player.m_20185_(), m_20189_() - player.m_20189_());
        // A single contact ends the pursuit.
        survived(player);
    }

    public boolean chaseTicketActive() {
        return ticketPos != null;
    }

    public int lastBrokenBlocks() {
        return lastBroken;
    }

    /**
     * Runs once per server tick over a copy of ACTIVE, since releaseTicket mutates it. Removed
     * hunters drop their tickets here.
     */
    public static void serverTick(MinecraftServer server) {
        for (HunterEntity hunter : List.copyOf(ACTIVE)) {
            if (!(hunter.m_9236_() instanceof ServerLevel world) || world.m_7654_() != server) continue;
            if (hunter.m_213877_()) {
                hunter.releaseTicket();
                continue;
            }
            // Refreshes the tickets every 20 server ticks so they never reach their 80-tick
            // timeout.
            if (server.m_129921_() % 20 == 0) hunter.updateTicket(true);
            int currentTick = hunter.f_19797_;
            Integer previousTick = LAST_TICK.put(hunter, currentTick);
            // An unchanged tick count means the entity was not ticked since the previous server
            // tick, so hunts keep running even where normal entity ticking stalls. A hunter seen
            // for the first time has no previous count and gets no extra tick.
            if (hunter.mode == 1 && previousTick != null && previousTick == currentTick) {
                // The hunter's own tick did not run since the last server tick, so run one here.
                hunter.m_8119_();
                if (hunter.m_213877_()) {
                    hunter.releaseTicket();
                } else {
                    // Records the count after the forced tick, so the next comparison measures
                    // from it.
                    LAST_TICK.put(hunter, hunter.f_19797_);
                }
            }
        }
    }

    private void updateTicket() {
        updateTicket(false);
    }

    /**
     * Joins ACTIVE on every call. With the hunter at x=0 and the owner at x=100, ahead lies 24
     * blocks east, in chunk 1 while current is chunk 0.
     */
    private void updateTicket(boolean refresh) {
        if (!(m_9236_() instanceof ServerLevel world)) return;
        ACTIVE.add(this);
        ChunkPos current = m_146902_();
        ChunkPos ahead = current;
        if (owner != null) {
            Player p = world.m_46003_(owner);
            if (p != null) {
                Vec3 d = p.m_20182_().m_82546_(m_20182_()).m_82542_(1.0, 0, 1.0).m_82541_();
                ahead = new ChunkPos(BlockPos.m_274561_(m_20185_() + d.f_82479_ * 24, m_20186_(), m_20189_() + d.f_82481_ * 24));
            }
        }
        // Tickets are re-added when forced, when either chunk changed, or once per 20 life ticks.
        // Old chunks are removed only when neither new chunk uses them, so a shared chunk never
        // loses its ticket.
        if (refresh || ticketPos == null || !ticketPos.equals(current) || ticketAhead == null || !ticketAhead.equals(ahead) || life % 20 == 0) {
            world.m_7726_().m_8387_(CHASE_TICKET, current, CHASE_TICKET_RADIUS, m_20148_());
            if (!ahead.equals(current)) world.m_7726_().m_8387_(CHASE_TICKET, ahead, CHASE_TICKET_RADIUS, m_20148_());
            if (ticketPos != null && !ticketPos.equals(current) && !ticketPos.equals(ahead)) world.m_7726_().m_8438_(CHASE_TICKET, ticketPos, CHASE_TICKET_RADIUS, m_20148_());
            if (ticketAhead != null && !ticketAhead.equals(current) && !ticketAhead.equals(ahead)) world.m_7726_().m_8438_(CHASE_TICKET, ticketAhead, CHASE_TICKET_RADIUS, m_20148_());
            ticketPos = current;
            ticketAhead = ahead;
        }
    }

    /**
     * Also forgets the LAST_TICK entry. When ahead equals current, a single removal is done.
     */
    private void releaseTicket() {
        ACTIVE.remove(this);
        LAST_TICK.remove(this);
        if (m_9236_() instanceof ServerLevel world) {
            if (ticketPos != null) world.m_7726_().m_8438_(CHASE_TICKET, ticketPos, CHASE_TICKET_RADIUS, m_20148_());
            if (ticketAhead != null && !ticketAhead.equals(ticketPos)) world.m_7726_().m_8438_(CHASE_TICKET, ticketAhead, CHASE_TICKET_RADIUS, m_20148_());
        }
        ticketPos = null;
        ticketAhead = null;
    }

    /**
     * When a hunt relocates the body on the server, the tickets move with it at once.
     */
    @Override
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        super.m_7678_(x, y, z, yaw, pitch);
        if (mode == 1 && owner != null && !m_9236_().f_46443_) updateTicket();
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Only the server-side body is indexed.
        if (!m_9236_().f_46443_) PresenceIndex.add(this, owner);
        // A hunt loaded from save re-places its tickets as soon as it re-enters the level.
        if (!m_9236_().f_46443_ && mode == 1) updateTicket();
    }

    /**
     * Tickets and the index entry are dropped before the base removal runs.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        releaseTicket();
        PresenceIndex.remove(this);
        super.m_142687_(reason);
    }

    /**
     * Probes the block 0.85 blocks ahead at the given height above the feet; any non-empty
     * collision shape counts as wall.
     */
    private boolean wall(Vec3 direction, double height) {
        BlockPos probe = BlockPos.m_274561_(m_20185_() + direction.f_82479_ * 0.85, m_20186_() + height, m_20189_() + direction.f_82481_ * 0.85);
        return !m_9236_().m_8055_(probe).m_60812_(m_9236_(), probe).m_83281_();
    }

    /**
     * The first offset is just above the head (height + 0.08), so only blocks overhead count.
     */
    private boolean ceiling() {
        // Probe up to three blocks above the head for overhead cover.
        double[] offsets = { m_20206_() + 0.08, m_20206_() + 1.08, m_20206_() + 2.08 };
        for (double offset : offsets) {
            BlockPos probe = BlockPos.m_274561_(m_20185_(), m_20186_() + offset, m_20189_());
            if (!m_9236_().m_8055_(probe).m_60812_(m_9236_(), probe).m_83281_()) return true;
        }
        return false;
    }

    /**
     * One manual movement step toward target, called once per hunting tick. It turns, decides
     * between walking, climbing and digging, erases blocks in its swept box and then moves with
     * collisions.
     */
    private void approach(ServerPlayer player, Vec3 target) {
        // The navigation stops and the move control is told to stay in place at speed 0, so the
        // built-in movement does not fight the manual step.
        m_21557_(true);
        m_21573_().m_26573_();
        m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0);
        updateTicket();
        if (barrierDelayCooldown > 0) barrierDelayCooldown--;
        if (fractureCooldown > 0) fractureCooldown--;
        lastBroken = 0;
        Vec3 horizontal = new Vec3(target.f_82479_ - m_20185_(), 0, target.f_82481_ - m_20189_());
        double horizontalLength = horizontal.m_82553_();
        double vertical = target.f_82480_ - m_20186_();
        // Inside 0.001 blocks horizontally the direction is zero, so the body moves only
        // vertically.
        Vec3 direction = horizontalLength > 0.001 ? horizontal.m_82490_(1.0 / horizontalLength) : Vec3.f_82478_;
        if (horizontalLength > 0.01) {
            // Converts direction to yaw and turns at most 28 degrees per tick. A target due +z
            // gives atan2(1,0) = 90 degrees, minus 90, so yaw 0.
            float desired = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 180.0 / Math.PI) - 90.0F;
            m_146922_(Mth.m_14148_(m_146908_(), desired, 28.0F));
            m_5616_(m_146908_());
            f_20883_ = m_146908_();
        }
        boolean climbing = isClimbing();
        // An ongoing climb keeps going while the target is still more than 0.45 above and a wall
        // is ahead.
        boolean continueToss = climbing && vertical > 0.45 && wall(direction, 0.50);
        // A bore is cancelled when the target moves over 5 blocks away horizontally, stops being
        // above, or is within 0.2 of the bore height.
        if (Double.isFinite(verticalBoreUntil) && (horizontalLength > 5.0 || vertical < 0.20 || m_20186_() >= verticalBoreUntil - 0.20))
            verticalBoreUntil = Double.NaN;
        // A target over 2.25 above, within 3 blocks horizontally, with cover overhead starts a
        // straight bore up to the target's height.
        if (vertical > 2.25 && horizontalLength < 3.0 && ceiling())
            verticalBoreUntil = target.f_82480_;
        boolean blockedUpward = vertical > 2.25 && wall(direction, 0.60) && wall(direction, 1.65);
        boolean boring = Double.isFinite(verticalBoreUntil) || continueToss || blockedUpward;
        // Digging moves down toward a target more than 1.25 below within 9 blocks.
        boolean digging = vertical < -1.25 && horizontalLength < 9.0;
        f_19804_.m_135381_(STATE, boring ? 5 : 1);
        // A breach pause freezes horizontal motion but never interrupts a bore.
        if (breachPause > 0 && !boring) {
            breachPause--;
            m_20334_(0, m_20184_().f_82480_, 0);
            return;
        }
        // On flat ground the hunter stops 1.35 short of the target: 1.0 away gives 0, 10 away
        // gives the 0.34 cap. While climbing, or with a vertical gap over 0.9, it stops 0.15
        // short. Boring has no horizontal speed.
        double speed = boring ? 0.0 : Math.min(RUN_STEP, Math.max(0.0, horizontalLength - (!climbing && !(Math.abs(vertical) > 0.9) ? 1.35 : 0.15)));
        // Boring rises by up to 0.30 per tick. Digging sinks by up to 0.52, so a target 3 below
        // gives -0.52.
        Vec3 move = new Vec3(direction.f_82479_ * speed, boring ? Math.min(CLIMB_STEP, vertical) : digging ? -Math.min(0.52, -vertical) : 0.0, direction.f_82481_ * speed);
        // In water the vertical step is set to 0.12 times the gap, clamped to 0.06..0.22, so a gap
        // of 1 gives 0.12.
        if (m_20072_() && !boring && !digging)
            move = new Vec3(move.f_82479_, Math.min(0.22, Math.max(0.06, vertical * 0.12)), move.f_82481_);
        // Step up one block when a wall is ahead, the step has support and no entity is in the way.
        boolean terrainLift = false;
        if (!boring && !digging && speed > 0.0 && wall(direction, 0.40)) {
            // Lift to the next whole block: at y=64.3 it is 0.7, and at y=64.0 it is 1.0.
            double liftNeeded = Math.floor(m_20186_() + 0.01) + 1.0 - m_20186_();
            if (liftNeeded > 0.01 && liftNeeded <= 1.1) {
                AABB raised = m_20191_().m_82386_(move.f_82479_, liftNeeded, move.f_82481_).m_82406_(0.001);
                BlockPos support = BlockPos.m_274561_(m_20185_() + move.f_82479_, m_20186_() + liftNeeded - 0.02, m_20189_() + move.f_82481_);
                // The step is taken only onto a solid support block and only if the raised box
                // hits no entity.
                if (!m_9236_().m_8055_(support).m_60812_(m_9236_(), support).m_83281_() && !m_9236_().m_186434_(this, raised).iterator().hasNext()) {
                    move = new Vec3(move.f_82479_, liftNeeded, move.f_82481_);
                    terrainLift = true;
                }
            }
        }
        // The box is swept by the planned move and widened by 0.015 at the sides. The bottom is
        // raised 0.015 so the floor under the feet is not erased.
        AABB body = m_20191_().m_82369_(move).m_82377_(0.015, 0.0, 0.015);
        body = new AABB(body.f_82288_, body.f_82289_ + 0.015, body.f_82290_, body.f_82291_, body.f_82292_ + 0.025, body.f_82293_);
        var savedGoal = UprisingSavedData.get(player.f_8924_);
        boolean persisted = false;
        int brokenType = 0;
        for (BlockPos position : BlockPos.m_121940_(BlockPos.m_274561_(body.f_82288_, body.f_82289_, body.f_82290_), BlockPos.m_274561_(body.f_82291_ - 1e-5, body.f_82292_ - 1e-5, body.f_82293_ - 1e-5))) {
            // Stops once 32 blocks have been erased in this call or 192 over the entity's life.
            if (lastBroken >= 32 || totalBroken >= 192) break;
            // During a terrain lift, blocks below the new foot height are skipped so the step up
            // is not erased.
            if (terrainLift && position.m_123342_() + 1 <= m_20186_() + move.f_82480_ + 0.02) continue;
            BlockState state = m_9236_().m_8055_(position);
            if (state.m_60812_(m_9236_(), position).m_83281_()) continue;
            // Mark the block before erasing it.
            boolean durable = savedGoal.pursuitBlock(player.m_284548_(), position);
            // Only blocks that were actually erased count toward the totals and the pause.
            if (!TerrainCorrection.eraseBreach(player, position.m_7949_(), false)) continue;
            // The first erased block's state id becomes the data for level event 2001.
            if (lastBroken == 0) brokenType = Block.m_49956_(state);
            lastBroken++;
            totalBroken++;
            persisted |= durable;
        }
        if (lastBroken > 0) {
            // At most one fracture cue every 12 ticks.
            if (fractureCooldown == 0) {
                // One rate-limited fracture cue per advance.
                m_9236_().m_46796_(2001, m_20183_(), brokenType);
                cue("wall_fracture", 1.00F, 0.88F);
                fractureCooldown = 12;
            }
            // After erasing marked blocks, the hunter pauses 20 ticks, and such pauses are at
            // least 60 ticks apart.
            if (persisted && barrierDelayCooldown == 0 && !boring) {
                // Pause only after breaking marked pursuit blocks.
                breachPause = 20;
                barrierDelayCooldown = 60;
                m_20334_(0, m_20184_().f_82480_, 0);
                return;
            }
        }
        Vec3 before = m_20182_();
        // Movement goes through the engine's collision, so the real displacement may be shorter
        // than planned.
        m_6478_(MoverType.SELF, move);
        Vec3 actual = m_20182_().m_82546_(before);
        // The walk animation uses four times the moved distance, capped at 1, so 0.2 blocks gives
        // 0.8.
        f_267362_.m_267566_((float) Math.min(1.0, actual.m_165924_() * 4.0), 0.4F);
        // Vertical velocity is zeroed while boring or digging, so these hand-made vertical moves
        // never build up downward speed.
        m_20334_(0, boring || digging ? 0.0 : m_20184_().f_82480_, 0);
        if (boring || digging) f_19789_ = 0.0F;
        if (actual.m_165925_() > 0.015 && life % 6 == 0) cue("hunter_step", 0.85F, 0.95F);
    }

    /**
     * One observing tick. outcome 0 may leave or turn into an empty assault, 1 relocates behind
     * the player, 2 always assaults, and 3 listens and creeps.
     */
    private void watch(ServerPlayer player) {
        m_21573_().m_26573_();
        m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0);
        m_21563_().m_24960_(player, 5, 5);
        boolean seen = EncounterGeometry.observed(player, this);
        // Reaction data is logged once per 20 life ticks.
        if (life % 20 == 0)
            BehaviorMemory.reaction(player, m_20148_(), m_20270_(player), seen);
        // Fifteen seen ticks in total set noticed. Unseen ticks count only once noticed, or from
        // life 31 for outcome 1, and being seen resets them.
        if (seen) { watchSeen++; watchUnseen = 0; if (watchSeen >= 15) noticed = true; }
        else if (noticed || watchOutcome == 1 && life > 30) watchUnseen++;
        // An assault starts once life reaches veilDelay. assaultAge is set to 1 so the tick does
        // not fire the assault callback twice, and for outcome 0 the assault is empty.
        if ((watchOutcome == 2 || watchOutcome == 0 && lateThreat) && life >= veilDelay) {
            emptyAssault = watchOutcome == 0;
            mode = 1;
            warningTicks = 140;
            pursuitCued = false;
            assaultAge = 1;
            m_21557_(true);
            updateTicket();
            EncounterGeometry.onAssault(player, this);
            return;
        }
        if (watchOutcome == 3) {
            f_19804_.m_135381_(STATE, 8);
            // Creeps toward the player at speed 0.5 while unseen, after life 100, beyond 12
            // blocks, for at most 100 ticks.
            if (!seen && life > 100 && m_20270_(player) > 12.0F && searchTicks < 100) { m_21566_().m_6849_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 0.5); searchTicks++; }
            // A noticed listener that then goes 20 ticks unseen either assaults (lateThreat) or
            // leaves.
            if (noticed && watchUnseen >= 20) {
                cue("watcher_retreat", 0.45F, 0.80F);
                if (lateThreat) {
                    mode = 1;
                    assaultAge = 1;
                    warningTicks = 140;
                    pursuitCued = false;
                    m_21557_(true);
                    updateTicket();
                    EncounterGeometry.onAssault(player, this);
                }
                else m_146870_();
            }
            return;
        }
        // A watcher with outcome 0 leaves as soon as the player is within 8 blocks, or after 10
        // unseen ticks once noticed.
        if (watchOutcome == 0 && ((noticed && watchUnseen >= 10) || m_20270_(player) < 8.0F)) {
            cue("watcher_retreat", 0.50F, 0.88F);
            m_146870_();
            return;
        }
        // Relocation is tried every fourth life tick once 12 unseen ticks have passed; after two
        // relocations the watch ends.
        if (watchOutcome != 1 || watchUnseen < 12 || life % 4 != 0) return;
        if (relocations >= 2) {
            cue("shadow_rustle", 0.40F, 0.85F);
            if (lateThreat) {
                mode = 1;
                assaultAge = 1;
                warningTicks = 140;
                pursuitCued = false;
                m_21557_(true);
                updateTicket();
                EncounterGeometry.onAssault(player, this);
            }
            else m_146870_();
            return;
        }
        // Angle opposite the player's facing vector; spots are tried 18 blocks behind, then 15
        // blocks at +99 degrees, then 12 blocks at -99 degrees (0.55 pi).
        double backAngle = Math.atan2(-player.m_20154_().f_82481_, -player.m_20154_().f_82479_);
        BlockPos standing = EncounterGeometry.findStanding(player, player.m_20183_(), 18.0, backAngle, 3.8F);
        if (standing == null) standing = EncounterGeometry.findStanding(player, player.m_20183_(), 15.0, backAngle + Math.PI * 0.55, 3.8F);
        if (standing == null) standing = EncounterGeometry.findStanding(player, player.m_20183_(), 12.0, backAngle - Math.PI * 0.55, 3.8F);
        if (standing != null) {
            // A successful move resets the notice counters, so the player must find the body
            // again.
            m_7678_(standing.m_123341_() + 0.5, standing.m_123342_(), standing.m_123343_() + 0.5, m_146908_(), 0);
            relocations++;
            noticed = false;
            watchSeen = 0;
            watchUnseen = 0;
            cue("single_step", 0.50F, 0.90F);
        }
    }

    /**
     * Clients only run the attack animation. On the server, tearing, projection, decoy and
     * observing each take the tick before the hunt logic runs.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            if (visualAttackTicks > 0) visualAttackTicks--;
            return;
        }
        life++;
        // Runs before any other behaviour, so even a tearing body is removed when its lifetime
        // runs out.
        if (life > lifetime) { m_146870_(); return; }
        Player rawPlayer = owner == null ? null : ((ServerLevel) m_9236_()).m_7654_().m_6846_().m_11259_(owner);
        if (rawPlayer == null && owner != null) rawPlayer = m_9236_().m_46003_(owner);
        // Hunting hunters vanish at once when the owner is missing, in another level, dead, or
        // fails either of two state checks that projections ignore. Other modes wait until life
        // passes 200.
        if (!(rawPlayer instanceof ServerPlayer player) || player.m_9236_() != m_9236_() || !player.m_6084_() || (player.m_7500_() && mode != 4) || (player.m_5833_() && mode != 4)) {
            m_21573_().m_26573_();
            if (mode == 1 && owner != null) m_146870_();
            else if (life > 200) m_146870_();
            return;
        }
        var saved = UprisingSavedData.get(player.f_8924_);
        saved.get(player.m_20148_());
        if (isTearing()) {
            tear(player);
            return;
        }
        if (mode == 4) {
            f_19804_.m_135381_(STATE, 4);
            m_21573_().m_26573_();
            m_21563_().m_24960_(player, 9, 9);
            return;
        }
        if (mode == 3) {
            f_19804_.m_135381_(STATE, 3);
            m_21573_().m_26573_();
            // A decoy vanishes once it is seen after 60 life ticks.
            if (life > 60 && player.m_142582_(this)) { cue("shadow_rustle", 0.60F, 0.80F); m_146870_(); }
            return;
        }
        if (HorrorDirector.protectedAt(player)) { m_146870_(); return; }
        if (mode == 6) { watch(player); return; }
        // A bound but idle entity becomes a hunt on its first eligible tick.
        if (mode == 0) { mode = 1; m_21557_(true); updateTicket(); }
        updateTicket();
        // The first hunting tick fires the assault callback and guarantees at least a 140-tick
        // warning.
        if (assaultAge == 0) { EncounterGeometry.onAssault(player, this); warningTicks = Math.max(warningTicks, 140); }
        assaultAge++;
        if (assaultAge >= assaultLimit) { survived(player); return; }
        Vec3 heard = TraceMemory.audible(player, m_20182_());
        // Sight overrides sound, and sound overrides the previous guess; with neither, the old
        // point is kept and sensoryLost grows.
        if (m_142582_(player)) { sensed = player.m_20182_(); sensoryLost = 0; }
        else if (heard != null) { sensed = heard; sensoryLost = 0; }
        else sensoryLost++;
        if (sensed == null) sensed = m_20182_();
        if (!pursuitCued) {
            HorrorDirector.spatial(player, "voice_spindle", m_20182_().m_82520_(0, 2.0, 0), 0.45F, 0.85F);
            pursuitCued = true;
        }
        // The burst is checked before the warning, at most once, after 164 hunting ticks, within 5
        // blocks and 6 vertically, in sight, with contact allowed, headroom and admission.
        if (!burstUsed && assaultAge >= 20 * 8 + 4 && m_20270_(player) <= 5.0 && Math.abs(player.m_20186_() - m_20186_()) < 6.0 && m_142582_(player)
                && AdaptiveDread.mayContact(player) && canAscend() && MultiplayerDread.admit(player)) { beginBurst(player); return; }
        if (warningTicks > 0) {
            // The step sound plays 80 ticks into the 140-tick warning.
            if (warningTicks == 60)
                HorrorDirector.spatial(player, "hunter_step", m_20182_(), 0.55F, 0.80F);
            warningTicks--;
            f_19804_.m_135381_(STATE, 2);
            m_21573_().m_26573_();
            m_20334_(0, m_20184_().f_82480_, 0);
            return;
        }
        if (contactWindup > 0) {
            f_19804_.m_135381_(STATE, 2);
            m_21573_().m_26573_();
            m_20334_(0, m_20184_().f_82480_, 0);
            // The grab lands only if the player stays close and in sight through the whole windup.
            if (m_20270_(player) > 3.3 || !m_142582_(player)) {
                contactWindup = 0;
                meleeCooldown = 40;
            } else if (--contactWindup == 0) {
                if (emptyAssault) m_146870_();
                else strike(player);
            }
            return;
        }
        m_21563_().m_24960_(player, 35, 35);
        if (meleeCooldown > 0) meleeCooldown--;
        if (assaultAge >= nextScream) {
            cue("pursuit_scream", 1.25F, 0.88F + f_19796_.m_188501_() * 0.20F);
            // Each scream schedules the next 100..169 hunting ticks later.
            nextScream = assaultAge + 100 + f_19796_.m_188503_(70);
        }
        if (life % 44 == 0) cue("pursuit_breath", 0.85F, 0.90F);
        // Lost for more than 35 ticks and within 3 blocks (9 squared) of the guess, the hunter
        // listens in place; after 220 lost ticks the player survives.
        if (sensoryLost > 35 && m_20182_().m_82557_(sensed) < 9.0) {
            f_19804_.m_135381_(STATE, 8);
            m_21573_().m_26573_();
            m_20334_(0, m_20184_().f_82480_, 0);
            if (sensoryLost % 70 == 0) cue("pursuit_breath", 0.50F, 0.75F);
            if (sensoryLost > 220) { survived(player); return; }
        } else approach(player, sensed);
        // Within 2.35 blocks, under 3.2 vertically, in sight and off cooldown, a 24-tick windup
        // starts; the windup itself runs from the next tick.
        if (m_20270_(player) < 2.35 && Math.abs(player.m_20186_() - m_20186_()) < 3.2 && m_142582_(player) && meleeCooldown == 0) {
            if (emptyAssault) { m_146870_(); return; }
            if (!AdaptiveDread.mayContact(player)) { survived(player); return; }
            contactWindup = 24;
            f_19804_.m_135381_(STATE, 2);
            cue("pursuit_breath", 0.65F, 0.70F);
        }
    }

    /**
     * verticalBoreUntil is written only when finite, and the sensed point only when set, so on
     * load a missing key means no bore or no guess.
     */
    @Override
    public void m_7380_(CompoundTag root) {
        super.m_7380_(root);
        if (owner != null) root.m_128362_("Owner", owner);
        if (appearance != null) root.m_128362_("Appearance", appearance);
        root.m_128405_("ListenerMode", mode);
        root.m_128405_("ListenerLife", life);
        root.m_128405_("ListenerLifetime", lifetime);
        root.m_128405_("ListenerState", f_19804_.m_135370_(STATE));
        root.m_128405_("AssaultAge", assaultAge);
        if (sensed != null) {
            root.m_128347_("SenseX", sensed.f_82479_);
            root.m_128347_("SenseY", sensed.f_82480_);
            root.m_128347_("SenseZ", sensed.f_82481_);
        }
        root.m_128405_("SensoryLost", sensoryLost);
        root.m_128405_("VeilDelay", veilDelay);
        root.m_128405_("AssaultLimit", assaultLimit);
        root.m_128405_("TotalBroken", totalBroken);
        root.m_128379_("LateThreat", lateThreat);
        root.m_128379_("EmptyAssault", emptyAssault);
        root.m_128405_("WarningTicks", warningTicks);
        root.m_128405_("ContactWindup", contactWindup);
        root.m_128379_("PursuitCued", pursuitCued);
        root.m_128379_("ContactUsed", contactUsed);
        root.m_128405_("BreachPause", breachPause);
        root.m_128405_("BarrierDelayCooldown", barrierDelayCooldown);
        if (Double.isFinite(verticalBoreUntil)) root.m_128347_("VerticalBoreUntil", verticalBoreUntil);
        root.m_128405_("MeleeCooldown", meleeCooldown);
        root.m_128405_("NextScream", nextScream);
        root.m_128405_("WatchOutcome", watchOutcome);
        root.m_128405_("WatchSeen", watchSeen);
        root.m_128405_("WatchUnseen", watchUnseen);
        root.m_128405_("WatchMoves", relocations);
        root.m_128405_("WatchSearch", searchTicks);
        root.m_128379_("WatchNoticed", noticed);
        root.m_128379_("WatchPeek", peeking);
    }

    @Override
    public void m_7378_(CompoundTag root) {
        super.m_7378_(root);
        owner = root.m_128403_("Owner") ? root.m_128342_("Owner") : null;
        // A missing appearance falls back to the owner.
        appearance = root.m_128403_("Appearance") ? root.m_128342_("Appearance") : owner;
        mode = root.m_128451_("ListenerMode");
        life = root.m_128451_("ListenerLife");
        // Missing values take defaults: lifetime 2400, and veilDelay 160 clamped to 40..600. A
        // saved assault limit is clamped to 400..1800 and defaults to 1200.
        lifetime = root.m_128441_("ListenerLifetime") ? root.m_128451_("ListenerLifetime") : 20 * 120;
        // The pose is restored as saved, so a tearing or observing body resumes in that pose.
        f_19804_.m_135381_(STATE, root.m_128451_("ListenerState"));
        assaultAge = Math.max(0, root.m_128451_("AssaultAge"));
        sensed = root.m_128441_("SenseX") ? new Vec3(root.m_128459_("SenseX"), root.m_128459_("SenseY"), root.m_128459_("SenseZ")) : null;
        sensoryLost = Math.max(0, root.m_128451_("SensoryLost"));
        veilDelay = root.m_128441_("VeilDelay") ? Math.max(40, Math.min(600, root.m_128451_("VeilDelay"))) : 160;
        assaultLimit = root.m_128441_("AssaultLimit") ? Math.max(400, Math.min(1800, root.m_128451_("AssaultLimit"))) : 1200;
        totalBroken = Math.max(0, root.m_128451_("TotalBroken"));
        lateThreat = root.m_128471_("LateThreat");
        emptyAssault = root.m_128471_("EmptyAssault");
        warningTicks = Math.max(0, root.m_128451_("WarningTicks"));
        // The windup is clamped to 0..24 so a stored value cannot exceed a full windup.
        contactWindup = Math.max(0, Math.min(24, root.m_128451_("ContactWindup")));
        pursuitCued = root.m_128471_("PursuitCued");
        contactUsed = root.m_128471_("ContactUsed");
        // Saves without contact tracking restart the pursuit warning.
        if (mode == 1 && !root.m_128441_("ContactUsed")) {
            warningTicks = Math.max(warningTicks, 140);
            pursuitCued = false;
        }
        breachPause = root.m_128451_("BreachPause");
        barrierDelayCooldown = root.m_128451_("BarrierDelayCooldown");
        // A missing key restores NaN, meaning no bore is active.
        verticalBoreUntil = root.m_128441_("VerticalBoreUntil") ? root.m_128459_("VerticalBoreUntil") : Double.NaN;
        meleeCooldown = root.m_128451_("MeleeCooldown");
        nextScream = root.m_128441_("NextScream") ? root.m_128451_("NextScream") : 80;
        watchOutcome = root.m_128451_("WatchOutcome");
        watchSeen = root.m_128451_("WatchSeen");
        watchUnseen = root.m_128451_("WatchUnseen");
        relocations = root.m_128451_("WatchMoves");
        searchTicks = root.m_128451_("WatchSearch");
        noticed = root.m_128471_("WatchNoticed");
        peeking = root.m_128471_("WatchPeek");
    }

}
