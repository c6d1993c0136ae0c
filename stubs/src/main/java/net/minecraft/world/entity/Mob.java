// Stand-in for the host's Mob: goals, target, navigation, move/look controls, persistence, no-AI.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    /** A player's right click on this mob (after Forge's EntityInteract event); nothing happens unless a mob answers. */
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    public net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return mobInteract(player, hand); }

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector f_21345_ = goalSelector;
    public final GoalSelector targetSelector = new GoalSelector();
    public final GoalSelector f_21346_ = targetSelector;
    protected int f_21364_;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new HashMap<>();
    private final Map<EquipmentSlot, Float> dropChances = new HashMap<>();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    protected void registerGoals() {}
    protected void m_8099_() { registerGoals(); }

    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }
    public static AttributeSupplier.Builder m_21552_() { return createMobAttributes(); }

    public PathNavigation getNavigation() { return navigation; }
    public PathNavigation m_21573_() { return getNavigation(); }

    public MoveControl getMoveControl() { return moveControl; }
    public MoveControl m_21566_() { return getMoveControl(); }

    public LookControl getLookControl() { return lookControl; }
    public LookControl m_21563_() { return getLookControl(); }

    public LivingEntity getTarget() { return target; }
    public LivingEntity m_5448_() { return getTarget(); }

    public void setTarget(LivingEntity target) { this.target = target; }
    public void m_6710_(LivingEntity target) { setTarget(target); }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public void m_21530_() { setPersistenceRequired(); }

    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean m_21532_() { return isPersistenceRequired(); }

    public boolean requiresCustomPersistence() { return false; }

    public boolean removeWhenFarAway(double distanceSq) { return true; }
    public boolean m_6785_(double distanceSq) { return removeWhenFarAway(distanceSq); }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void m_21557_(boolean noAi) { setNoAi(noAi); }

    public boolean isNoAi() { return noAi; }
    public boolean m_21525_() { return isNoAi(); }

    /** NoAI mobs neither think nor move (no gravity either), as in the game. */
    @Override
    public boolean isEffectiveAi() { return super.isEffectiveAi() && !noAi; }

    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }

    public void setPathfindingMalus(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }
    public void m_21441_(BlockPathTypes type, float malus) { setPathfindingMalus(type, malus); }

    /**
     * A type that was never set gives 0 in this stub, unlike the game, which falls back to that
     * type's own default malus.
     */
    public float getPathfindingMalus(BlockPathTypes type) { return pathfindingMalus.getOrDefault(type, 0.0F); }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public void m_21409_(EquipmentSlot slot, float chance) { setDropChance(slot, chance); }

    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }

    /** Called once when the mob is spawned by the game (command, egg, event, natural...). */
    public SpawnGroupData finalizeSpawn(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }
    public SpawnGroupData m_6518_(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData groupData, CompoundTag tag) {
        return finalizeSpawn(level, difficulty, reason, groupData, tag);
    }

    /** Melee hit: ATTACK_DAMAGE as a mob attack on the target. */
    public boolean doHurtTarget(Entity target) {
        // Only the ATTACK_DAMAGE attribute is dealt here, while the game's Mob also adds
        // enchantment damage, knockback and fire aspect and records the last mob it hurt.
        float damage = (float) m_21133_(Attributes.ATTACK_DAMAGE);
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }
    public boolean m_7327_(Entity target) { return doHurtTarget(target); }

    /** Turns the whole body to face the entity at once. */
    public void lookAt(Entity entity, float maxYaw, float maxPitch) {
        double dx = entity.m_20185_() - m_20185_();
        double dz = entity.m_20189_() - m_20189_();
        double dy = entity.m_20188_() - m_20188_();
        double h = Math.sqrt(dx * dx + dz * dz);
        // maxYaw and maxPitch are ignored, so the body snaps to face the entity in one call,
        // unlike the game's Mob, which turns by at most those steps per call.
        m_146922_((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        m_146926_((float) -(Math.atan2(dy, h) * (180.0 / Math.PI)));
    }
    public void m_21391_(Entity entity, float maxYaw, float maxPitch) { lookAt(entity, maxYaw, maxPitch); }

    /** Hook subclasses use for their own server-side AI, run after goals and navigation. */
    protected void customServerAiStep() {}
    protected void m_8024_() { customServerAiStep(); }

    /**
     * The mob's AI step (LivingEntity's serverAiStep): target goals, goals, navigation,
     * customServerAiStep, then the move and look controls. Nothing while NoAI is set.
     */
    protected void m_6140_() {
        if (noAi) return;
        if (target != null && !target.m_6084_()) target = null;
        targetSelector.m_25373_();
        goalSelector.m_25373_();
        navigation.m_7638_();
        m_8024_();
        moveControl.m_8126_();
        lookControl.m_8128_();
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only PersistenceRequired and NoAI are written here, while the game's Mob also saves
        // equipment, drop chances, leash, left-handedness, loot pickup and its death loot table.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
