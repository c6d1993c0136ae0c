// Stand-in for the host's LivingEntity: health, attributes, damage with Forge's events, death, effects, equipment, sleep.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorption;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private BlockPos sleepingPos;
    protected boolean dead;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private LivingEntity lastHurtMob;
    private DamageSource lastDamageSource;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private ItemStack useItem;
    private int useItemRemaining;
    protected boolean jumping;
    public float xxa, yya, zza;
    protected ArrayList<ItemEntity> capturedDrops;

    public int f_20919_;          // deathTime
    public int f_20916_;          // hurtTime
    public int f_20917_;          // hurtDuration
    public float f_20883_;        // yBodyRot
    public float f_20884_;        // yBodyRotO
    public float f_20885_;        // yHeadRot
    public float f_20886_;        // yHeadRotO
    public boolean f_20911_;      // swinging
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND; // swingingArm
    public int f_20913_;          // swingTime
    public float f_20900_, f_20901_, f_20902_; // xxa, yya, zza as the game names them
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public final WalkAnimationState f_267362_ = walkAnimation;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.f_20883_ = this.f_20885_ = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }
    public static AttributeSupplier.Builder m_21183_() { return createLivingAttributes(); }

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeMap m_21204_() { return getAttributes(); }
    public AttributeInstance getAttribute(Attribute a) { return attributes.getInstance(a); }
    public AttributeInstance m_21051_(Attribute a) { return getAttribute(a); }
    public double getAttributeValue(Attribute a) { return attributes.getValue(a); }
    public double m_21133_(Attribute a) { return getAttributeValue(a); }
    public double getAttributeBaseValue(Attribute a) { return attributes.getBaseValue(a); }
    public double m_21172_(Attribute a) { return getAttributeBaseValue(a); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }
    public float m_6113_() { return getSpeed(); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public int m_21230_() { return getArmorValue(); }

    // ---- health ----
    public float getHealth() { return health; }
    public float m_21223_() { return getHealth(); }
    public void setHealth(float h) { health = Mth.clamp(h, 0.0F, getMaxHealth()); }
    public void m_21153_(float h) { setHealth(h); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float m_21233_() { return getMaxHealth(); }
    public void heal(float amount) {
        // Forge's LivingHealEvent, which can change or cancel the amount in the game, is not
        // posted here.
        if (amount <= 0) return;
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }
    public void m_5634_(float amount) { heal(amount); }
    public float getAbsorptionAmount() { return absorption; }
    public float m_6103_() { return getAbsorptionAmount(); }
    public void setAbsorptionAmount(float a) { absorption = Math.max(0, a); }
    public void m_7911_(float a) { setAbsorptionAmount(a); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    public boolean m_21224_() { return isDeadOrDying(); }
    @Override public boolean m_6084_() { return !isRemoved() && getHealth() > 0.0F; }
    public boolean isBaby() { return false; }
    public boolean m_6162_() { return isBaby(); }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!isRemoved()) aiStep();
        // An item in use (food) counts down its use time; the server finishes it when it runs out.
        if (useItem != null && !useItem.isEmpty() && useItemRemaining > 0 && --useItemRemaining == 0 && !level().f_46443_) completeUsingItem();
        calculateEntityAnimation(false);
        f_20886_ = f_20885_;
        f_20884_ = f_20883_;
        // The swing always ends after 6 ticks; the game's length comes from
        // getCurrentSwingDuration, which haste and mining fatigue change.
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (isAlive() && isUnderWater() && !canBreatheUnderwater()
                && !hasEffect(MobEffects.WATER_BREATHING) && !hasEffect(MobEffects.CONDUIT_POWER)) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
        }
        if (f_20916_ > 0) f_20916_--;
        if (isDeadOrDying() && level() != null && !isRemoved()) tickDeath();
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        tickEffects();
    }

    protected void tickDeath() { m_6153_(); }
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !level().f_46443_ && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() { m_8107_(); }
    public void m_8107_() {
        if (isImmobile()) {
            jumping = false;
            xxa = zza = 0;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        // A sleeper stays where the bed put them.
        if (!isSleeping()) travel(new Vec3(xxa, yya, zza));
    }
    protected boolean isImmobile() { return isDeadOrDying(); }
    protected boolean m_6107_() { return isImmobile(); }
    protected void serverAiStep() { m_6140_(); }
    protected void m_6140_() {}

    /** Gravity and drag, then a straight move. */
    public void travel(Vec3 input) { m_7023_(input); }
    public void m_7023_(Vec3 input) {
        if (!isEffectiveAi() && !(this instanceof Player)) return;
        // The push is speed × 0.216 on any ground; the game divides 0.216 by the cube of the
        // block's friction, giving the full speed on ordinary blocks (friction 0.6).
        moveRelative(onGround() ? getSpeed() * 0.21600002F : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 d = getDeltaMovement();
        double gravity = isNoGravity() ? 0 : (d.y <= 0 && hasEffect(MobEffects.SLOW_FALLING) ? 0.01 : 0.08);
        if (hasEffect(MobEffects.LEVITATION)) {
            double up = (0.05 * (getEffect(MobEffects.LEVITATION).getAmplifier() + 1) - d.y) * 0.2;
            setDeltaMovement(d.x * 0.91, d.y + up, d.z * 0.91);
        } else {
            // Ground friction is fixed at 0.6 × 0.91; the game reads the block below, so ice
            // slides there.
            float friction = onGround() ? 0.546F : 0.91F;
            setDeltaMovement(d.x * friction, (d.y - gravity) * 0.98, d.z * friction);
        }
    }
    public void setJumping(boolean j) { jumping = j; }
    public void m_6862_(boolean j) { setJumping(j); }
    public void jumpFromGround() {
        Vec3 d = getDeltaMovement();
        // Always 0.42; the game's jump power also follows the block's jump factor and jump boost,
        // and Forge posts LivingJumpEvent.
        setDeltaMovement(d.x, 0.42, d.z);
    }
    protected void m_6135_() { jumpFromGround(); }
    public void setSpeed(float speed) { zza = speed; }
    public void m_7910_(float speed) { setSpeed(speed); }
    public void setZza(float v) { zza = v; }
    public void m_21564_(float v) { setZza(v); }
    public void setXxa(float v) { xxa = v; }
    public void m_21570_(float v) { setXxa(v); }
    public void setYya(float v) { yya = v; }
    public void m_21567_(float v) { setYya(v); }
    public void calculateEntityAnimation(boolean flying) { m_267651_(flying); }
    public void m_267651_(boolean flying) {
        double dx = getX() - f_19854_, dy = flying ? getY() - f_19855_ : 0.0, dz = getZ() - f_19856_;
        float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F;
        walkAnimation.update(Math.min(d, 1.0F), 0.4F);
    }
    public boolean canBreatheUnderwater() { return m_6040_(); }
    public boolean m_6040_() { return false; }
    public boolean canStandOnFluid(FluidState fluid) { return m_203441_(fluid); }
    public boolean m_203441_(FluidState fluid) { return false; }
    public boolean onClimbable() { return m_6147_(); }
    public boolean m_6147_() { return false; }
    public boolean isFallFlying() { return false; }
    public boolean m_21255_() { return isFallFlying(); }

    // ---- rotation ----
    @Override public float getYHeadRot() { return f_20885_; }
    @Override public void setYHeadRot(float v) { f_20885_ = v; }
    @Override public void setYBodyRot(float v) { f_20883_ = v; }
    @Override public float getVisualRotationYInDegrees() { return f_20883_; }

    // ---- damage ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Players fire LivingAttackEvent in Player.hurt, before their own checks (as Forge does).
        if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (isInvulnerableTo(source)) return false;
        if (level().f_46443_) return false;
        if (isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (isSleeping() && !level().f_46443_) stopSleeping();
        boolean full = true;
        if (f_19802_ > 10.0F) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)) {
                setLastHurtByMob(living);
            }
            if (attacker instanceof Player p) {
                // The game forgets this player after 100 ticks; here it stays until replaced, so
                // kill credit and recentlyHit drops count however long ago the hit was.
                lastHurtByPlayer = p;
            }
        }
        if (full) markHurt();
        if (isDeadOrDying()) {
            // The game calls die only when no totem of undying saves the entity, and also lets a
            // shield block the hit and knocks the victim back from the attacker; this stub does
            // none of these.
            die(source);
        }
        lastDamageSource = source;
        return true;
    }

    /** Armour, resistance, absorption, then the health change, with Forge's hurt and damage events. */
    protected void actuallyHurt(DamageSource source, float amount) { m_6475_(source, amount); }
    protected void m_6475_(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurtEvent)) return;
        amount = hurtEvent.getAmount();
        if (amount <= 0) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float before = amount;
        amount = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (before - amount));
        LivingDamageEvent damageEvent = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damageEvent)) return;
        amount = damageEvent.getAmount();
        if (amount != 0.0F) {
            setHealth(getHealth() - amount);
            setAbsorptionAmount(getAbsorptionAmount() - amount);
        }
    }
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // The game tests BYPASSES_ARMOR here and wears down the armour; this stub tests
        // BYPASSES_INVULNERABILITY and leaves armour items untouched.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        float armor = (float) getArmorValue(), tough = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        if (armor <= 0) return amount;
        float f = 2.0F + tough / 4.0F;
        float g = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - g / 25.0F);
    }
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        // Only resistance, gated on BYPASSES_INVULNERABILITY; the game gates on the effects and
        // resistance bypass tags and then applies protection enchantments.
        if (hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
            int i = (getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - i) / 25.0F, 0.0F);
        }
        return amount;
    }

    /** Death: Forge's LivingDeathEvent (cancelling keeps the entity alive), then drops and the dying pose. */
    public void die(DamageSource source) { m_6667_(source); }
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (isRemoved() || dead) return;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        dead = true;
        // The game awards kill score to the kill credit and asks the source's entity killedEntity,
        // skipping the loot when it answers false; this stub swaps the two and ignores the answer.
        if (killer != null) killer.awardKillScore(this, 0, source);
        if (credit != null) credit.killedEntity(level() instanceof ServerLevel s ? s : null, this);
        if (isSleeping()) stopSleeping();
        if (!level().f_46443_) dropAllDeathLoot(source);
        level().m_7605_(this, (byte) 3);
        setPose(Pose.DYING);
    }
    public boolean killedEntity(ServerLevel level, LivingEntity victim) { return true; }
    public boolean m_214076_(ServerLevel level, LivingEntity victim) { return killedEntity(level, victim); }
    protected void dropAllDeathLoot(DamageSource source) {
        capturedDrops = new ArrayList<>();
        dropEquipment();
        // Looting is always 0 and no loot table or experience drops; the game takes looting from
        // Forge's hook and drops the loot table under the doMobLoot rule.
        dropCustomDeathLoot(source, 0, lastHurtByPlayer != null);
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayer != null))) {
            for (ItemEntity item : drops) level().m_7967_(item);
        }
    }
    protected void dropEquipment() {}
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit) {}
    /** Spawns an item at the entity, or captures it for the drops event during death. */
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
    public ItemEntity m_19983_(ItemStack stack) { return spawnAtLocation(stack); }
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level().f_46443_) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(item);
        else level().m_7967_(item);
        return item;
    }
    public ItemEntity m_5552_(ItemStack stack, float yOffset) { return spawnAtLocation(stack, yOffset); }
    public Collection<ItemEntity> captureDrops() { return capturedDrops; }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    @Override
    protected void onBelowWorld() { hurt(damageSources().fellOutOfWorld(), 4.0F); }
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // The game lowers the distance by jump boost and first posts Forge's LivingFallEvent,
        // which can change both values or cancel; this stub does none of this.
        int dmg = Mth.ceil((distance - 3.0F) * multiplier);
        if (dmg <= 0) return false;
        hurt(source, dmg);
        return true;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public LivingEntity m_21188_() { return getLastHurtByMob(); }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; }
    public void m_6703_(LivingEntity e) { setLastHurtByMob(e); }
    public void setLastHurtByPlayer(Player p) { lastHurtByPlayer = p; }
    public void m_6598_(Player p) { setLastHurtByPlayer(p); }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public LivingEntity m_21214_() { return getLastHurtMob(); }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }
    public void m_21335_(Entity e) { setLastHurtMob(e); }
    public DamageSource getLastDamageSource() { return lastDamageSource; }
    public DamageSource m_21225_() { return getLastDamageSource(); }
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }
    public LivingEntity m_21232_() { return getKillCredit(); }
    public void knockback(double strength, double dx, double dz) {
        // Forge's LivingKnockBackEvent, which can change or cancel the knockback in the game, is
        // not posted.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        f_19864_ = true;
        Vec3 d = getDeltaMovement();
        Vec3 k = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(d.x / 2.0 - k.x, onGround() ? Math.min(0.4, d.y / 2.0 + strength) : d.y, d.z / 2.0 - k.z);
    }
    public void m_147240_(double strength, double dx, double dz) { knockback(strength, dx, dz); }
    public boolean isBlocking() { return false; }
    public boolean m_21254_() { return isBlocking(); }
    /**
     * Walls never block sight here; the game casts a ray from eye to eye and fails beyond 128
     * blocks.
     */
    public boolean hasLineOfSight(Entity e) { return e.level() == level(); }
    public boolean m_142582_(Entity e) { return hasLineOfSight(e); }
    public boolean canAttack(LivingEntity e) { return !(e instanceof Player p && (p.isCreative() || p.isSpectator())); }
    public boolean m_6779_(LivingEntity e) { return canAttack(e); }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void m_6674_(InteractionHand hand) { swing(hand); }
    public void swing(InteractionHand hand, boolean update) {
        // update is ignored and every call restarts; the game restarts only when idle or past half
        // the swing, and with update sends the swing to watching clients.
        f_20913_ = 0; f_20911_ = true; f_20912_ = hand;
    }
    public void m_21011_(InteractionHand hand, boolean update) { swing(hand, update); }
    public boolean doHurtTarget(Entity target) { setLastHurtMob(target); return false; }

    // ---- effects ----
    private boolean invisibilityEffect;
    protected void tickEffects() {
        Iterator<MobEffect> it = activeEffects.keySet().iterator();
        while (it.hasNext()) {
            MobEffect e = it.next();
            MobEffectInstance inst = activeEffects.get(e);
            if (!inst.tick()) {
                it.remove();
                // The game posts Forge's MobEffectEvent.Expired before removing an ended effect;
                // no effect events are posted in this stub.
                onEffectRemoved(inst);
            }
        }
        // As the game does, invisibility follows the effect only when the effect comes or goes; set by hand it stays.
        boolean invisibility = hasEffect(MobEffects.INVISIBILITY);
        if (invisibility != invisibilityEffect) setInvisible(invisibilityEffect = invisibility);
        if (hasEffect(MobEffects.REGENERATION)) {
            int amp = getEffect(MobEffects.REGENERATION).getAmplifier();
            int interval = 50 >> amp;
            if (interval <= 0 || f_19797_ % interval == 0) heal(1.0F);
        }
        if (hasEffect(MobEffects.POISON) && getHealth() > 1.0F) {
            int interval = 25 >> getEffect(MobEffects.POISON).getAmplifier();
            if (interval <= 0 || f_19797_ % interval == 0) hurt(damageSources().magic(), 1.0F);
        }
        if (hasEffect(MobEffects.WITHER)) {
            int interval = 40 >> getEffect(MobEffects.WITHER).getAmplifier();
            if (interval <= 0 || f_19797_ % interval == 0) hurt(damageSources().wither(), 1.0F);
        }
    }
    public boolean addEffect(MobEffectInstance inst) { return addEffect(inst, null); }
    public boolean m_7292_(MobEffectInstance inst) { return addEffect(inst); }
    public boolean addEffect(MobEffectInstance inst, Entity source) {
        if (!canBeAffected(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.getEffect());
        if (old == null) {
            activeEffects.put(inst.getEffect(), new MobEffectInstance(inst));
            onEffectAdded(inst, source);
            return true;
        }
        return old.update(inst);
    }
    public boolean m_147207_(MobEffectInstance inst, Entity source) { return addEffect(inst, source); }
    public void forceAddEffect(MobEffectInstance inst, Entity source) {
        activeEffects.put(inst.getEffect(), new MobEffectInstance(inst));
        onEffectAdded(inst, source);
    }
    public void m_147215_(MobEffectInstance inst, Entity source) { forceAddEffect(inst, source); }
    public boolean canBeAffected(MobEffectInstance inst) { return m_7301_(inst); }
    /**
     * Always true; the game refuses regeneration and poison to undead mobs, and Forge's
     * MobEffectEvent.Applicable can decide either way.
     */
    public boolean m_7301_(MobEffectInstance inst) { return true; }
    public boolean hasEffect(MobEffect e) { return activeEffects.containsKey(e); }
    public boolean m_21023_(MobEffect e) { return hasEffect(e); }
    public MobEffectInstance getEffect(MobEffect e) { return activeEffects.get(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return getEffect(e); }
    public boolean removeEffect(MobEffect e) {
        // The game first posts Forge's cancellable MobEffectEvent.Remove.
        MobEffectInstance inst = activeEffects.remove(e);
        if (inst == null) return false;
        onEffectRemoved(inst);
        return true;
    }
    public boolean m_21195_(MobEffect e) { return removeEffect(e); }
    public MobEffectInstance removeEffectNoUpdate(MobEffect e) { return activeEffects.remove(e); }
    public MobEffectInstance m_6234_(MobEffect e) { return removeEffectNoUpdate(e); }
    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) removeEffect(inst.getEffect());
        return true;
    }
    public boolean m_21219_() { return removeAllEffects(); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Collection<MobEffectInstance> m_21220_() { return getActiveEffects(); }
    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return getActiveEffectsMap(); }
    protected void onEffectAdded(MobEffectInstance inst, Entity source) {}
    protected void onEffectRemoved(MobEffectInstance inst) {}

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public ItemStack m_6844_(EquipmentSlot slot) { return getItemBySlot(slot); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { setItemSlot(slot, stack); }
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> l = new ArrayList<>();
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.isArmor()) l.add(getItemBySlot(s));
        return l;
    }
    public Iterable<ItemStack> m_6168_() { return getArmorSlots(); }
    public Iterable<ItemStack> getHandSlots() { return List.of(getMainHandItem(), getOffhandItem()); }
    public Iterable<ItemStack> m_6167_() { return getHandSlots(); }
    public Iterable<ItemStack> getAllSlots() {
        List<ItemStack> l = new ArrayList<>();
        for (ItemStack s : getHandSlots()) l.add(s);
        for (ItemStack s : getArmorSlots()) l.add(s);
        return l;
    }
    public Iterable<ItemStack> m_20158_() { return getAllSlots(); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public ItemStack m_21120_(InteractionHand hand) { return getItemInHand(hand); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) { setItemInHand(hand, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack m_21205_() { return getMainHandItem(); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack m_21206_() { return getOffhandItem(); }
    public boolean isHolding(Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    public boolean m_21055_(Item item) { return isHolding(item); }

    // ---- using items ----
    public boolean isUsingItem() { return useItem != null && !useItem.isEmpty() && useItemRemaining > 0; }
    public boolean m_6117_() { return isUsingItem(); }
    public ItemStack getUseItem() { return useItem == null ? ItemStack.EMPTY : useItem; }
    public ItemStack m_21211_() { return getUseItem(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public InteractionHand m_7655_() { return getUsedItemHand(); }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int m_21212_() { return getUseItemRemainingTicks(); }
    public void startUsingItem(InteractionHand hand) {
        ItemStack s = getItemInHand(hand);
        if (s.isEmpty() || isUsingItem()) return;
        useItem = s;
        usedHand = hand;
        // Forge's use start event is not posted, and an item with duration 0 or less still runs 1
        // tick; the game lets the event change the duration and does not start at 0 or less.
        useItemRemaining = Math.max(1, s.getUseDuration());
    }
    public void m_6672_(InteractionHand hand) { startUsingItem(hand); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    /** Finishes the item in use: its own finish step, then Forge's finish event, whose result goes back in the hand. */
    protected void completeUsingItem() {
        ItemStack using = useItem;
        InteractionHand hand = usedHand;
        ItemStack result = net.minecraftforge.event.ForgeEventFactory.onItemUseFinish(this, using.copy(), 0, using.finishUsingItem(level(), this));
        stopUsingItem();
        if (result != using) setItemInHand(hand, result);
    }
    public void m_5810_() { stopUsingItem(); }
    /**
     * Only stops; the game also calls the item's releaseUsing with the remaining ticks, which is
     * how a bow fires.
     */
    public void releaseUsingItem() { stopUsingItem(); }
    public void m_21253_() { releaseUsingItem(); }

    // ---- sleeping ----
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public Optional<BlockPos> m_21257_() { return getSleepingPos(); }
    public void setSleepingPos(BlockPos p) { sleepingPos = p; }
    public void m_21250_(BlockPos p) { setSleepingPos(p); }
    public void clearSleepingPos() { sleepingPos = null; }
    public void m_21258_() { clearSleepingPos(); }
    public boolean isSleeping() { return m_5803_(); }
    public boolean m_5803_() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) { m_5802_(pos); }
    public void m_5802_(BlockPos pos) {
        if (isPassenger()) stopRiding();
        // Unlike the game, the bed block is not marked occupied.
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
        f_19864_ = true;
    }
    public void stopSleeping() { m_5796_(); }
    public void m_5796_() {
        BlockPos at = sleepingPos;
        if (at != null && level() != null && level().m_8055_(at).m_60734_() instanceof net.minecraft.world.level.block.BedBlock) {
            // The stand-in stands the sleeper on top of the bed block.
            setPos(at.getX() + 0.5, at.getY() + 0.5625 + 0.1, at.getZ() + 0.5);
        }
        setPose(Pose.STANDING);
        clearSleepingPos();
    }
    /** The side the head points to in bed; null when not sleeping. */
    public Direction getBedOrientation() {
        BlockPos at = sleepingPos;
        if (at == null || level() == null) return null;
        var state = level().m_8055_(at);
        if (state != null && state.m_61138_(net.minecraft.world.level.block.BedBlock.f_54117_)) {
            return state.m_61143_(net.minecraft.world.level.block.BedBlock.f_54117_);
        }
        return null;
    }
    public Direction m_21259_() { return getBedOrientation(); }

    // ---- save ----
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.put("Attributes", attributes.save());
        tag.putShort("HurtTime", (short) f_20916_);
        tag.putShort("DeathTime", (short) f_20919_);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance inst : activeEffects.values()) list.add(inst.save(new CompoundTag()));
            tag.put("ActiveEffects", list);
        }
        if (sleepingPos != null) {
            tag.putInt("SleepingX", sleepingPos.getX());
            tag.putInt("SleepingY", sleepingPos.getY());
            tag.putInt("SleepingZ", sleepingPos.getZ());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        // Attributes come back before health, so a raised or lowered maximum holds the saved health.
        if (tag.contains("Attributes", 9) && level() != null && !level().isClientSide()) attributes.load(tag.getList("Attributes", 10));
        if (tag.contains("ActiveEffects", 9)) {
            ListTag list = tag.getList("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance inst = MobEffectInstance.load(list.getCompound(i));
                if (inst != null) activeEffects.put(inst.getEffect(), inst);
            }
        }
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
        f_20916_ = tag.getShort("HurtTime");
        f_20919_ = tag.getShort("DeathTime");
        if (tag.contains("SleepingX", 99)) {
            BlockPos p = new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ"));
            setSleepingPos(p);
            setPose(Pose.SLEEPING);
        }
    }

    @Override
    public boolean m_6087_() { return !isRemoved(); }
    @Override
    public boolean m_6094_() { return isAlive() && !isSpectator() && !onClimbable(); }
    @Override
    protected float getEyeHeight(Pose p, EntityDimensions d) {
        return p == Pose.SLEEPING ? 0.2F : d.height * 0.85F;
    }
    @Override
    public EntityDimensions m_6972_(Pose p) {
        // The game scales these by getScale, one half for babies.
        return p == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F) : getType().getDimensions();
    }
}
