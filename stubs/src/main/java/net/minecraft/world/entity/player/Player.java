// Stand-in for the host's Player: inventory, abilities, food, cooldowns, sleep counter, drops and names.
package net.minecraft.world.entity.player;

import java.util.Optional;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class Player extends LivingEntity {
    public static final int SLEEP_DURATION = 100;
    public static final int WAKE_UP_DURATION = 10;

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    /** The sleep counter; the name is the one ObfuscationReflectionHelper looks up. */
    private int f_36110_;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private Component displayName;
    /** The open container menu; inventoryMenu (null in the stand-in) when none is open. */
    public AbstractContainerMenu containerMenu;
    public AbstractContainerMenu inventoryMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        // A profile without an id keeps the entity's random UUID here; the game derives an offline
        // UUID from the profile name instead.
        setUUID(profile.getId() != null ? profile.getId() : getUUID());
        this.gameProfile = profile;
        // The player is placed at the block's own y here; the game's constructor places it one
        // block higher.
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).add(Attributes.LUCK);
    }
    public static AttributeSupplier.Builder m_36340_() { return createAttributes(); }

    public Inventory getInventory() { return inventory; }
    public Inventory m_150109_() { return getInventory(); }
    public Abilities getAbilities() { return abilities; }
    public Abilities m_150110_() { return getAbilities(); }
    public FoodData getFoodData() { return foodData; }
    public FoodData m_36324_() { return getFoodData(); }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public ItemCooldowns m_36335_() { return getCooldowns(); }
    public GameProfile getGameProfile() { return gameProfile; }
    public GameProfile m_36316_() { return getGameProfile(); }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    public boolean m_7500_() { return isCreative(); }
    public boolean isLocalPlayer() { return false; }
    public boolean m_7578_() { return isLocalPlayer(); }
    public boolean isHurt() { return getHealth() > 0.0F && getHealth() < getMaxHealth(); }
    public boolean m_36325_() { return isHurt(); }
    public boolean mayBuild() { return abilities.mayBuild; }
    public boolean m_36326_() { return mayBuild(); }
    public void causeFoodExhaustion(float v) {
        if (!abilities.invulnerable && !level().f_46443_) foodData.addExhaustion(v);
    }
    public void m_36399_(float v) { causeFoodExhaustion(v); }
    public void onUpdateAbilities() {}
    public void m_6885_() { onUpdateAbilities(); }
    public void giveExperiencePoints(int xp) {
        totalExperience += xp;
        // Unlike the game, no PlayerXpEvent fires, the score is not raised and negative xp never
        // lowers the level.
        experienceProgress += (float) xp / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    public void m_6756_(int xp) { giveExperiencePoints(xp); }
    /**
     * Only the level is clamped here. Below level zero the game also zeroes progress and total,
     * and it can play the level-up sound on every fifth level gained.
     */
    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }
    public void m_6749_(int levels) { giveExperienceLevels(levels); }
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
    public int m_36323_() { return getXpNeededForNextLevel(); }

    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }
    public OptionalInt m_5893_(MenuProvider provider) { return openMenu(provider); }
    public void closeContainer() { containerMenu = inventoryMenu; }
    public void m_6915_() { closeContainer(); }
    /** openItemGui: the screen of a held item such as a written book; the server player sends it to its client. */
    public void openItemGui(ItemStack stack, InteractionHand hand) {}

    // ---- messages and sounds (the server player shows them) ----
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }
    public void m_5661_(Component message, boolean actionBar) {}
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { m_6330_(sound, source, volume, pitch); }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    // ---- names ----
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    /** Forge fires PlayerEvent.NameFormat the first time and after refreshDisplayName(). */
    @Override
    public Component getDisplayName() {
        if (displayName == null) {
            PlayerEvent.NameFormat ev = new PlayerEvent.NameFormat(this, getName());
            MinecraftForge.EVENT_BUS.post(ev);
            displayName = ev.getDisplayname();
        }
        // Here a custom name takes precedence, and no team formatting or chat click and hover
        // styling is applied, unlike the game's player display name.
        Component custom = getCustomName();
        return custom != null ? custom : displayName;
    }
    public void refreshDisplayName() { displayName = null; }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        f_19794_ = isSpectator();
        if (isSpectator()) setOnGround(false);
        if (isSleeping()) {
            f_36110_ = Math.min(SLEEP_DURATION, f_36110_ + 1);
            if (!level().f_46443_ && !sleepingTimeOk()) stopSleepInBed(false, true);
        } else if (f_36110_ > 0) {
            f_36110_++;
            if (f_36110_ >= SLEEP_DURATION + WAKE_UP_DURATION) f_36110_ = 0;
        }
        // The game also closes an open menu that is no longer valid on each tick; this stub does
        // not.
        super.m_8119_();
        inventory.tick();
        cooldowns.tick();
        if (!level().f_46443_) foodData.tick(this);
        // A living player touches the items lying within reach, which picks them up.
        if (!level().f_46443_ && isAlive() && !isSpectator())
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) item.m_6123_(this);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }
    /** Forge's SleepingTimeCheckEvent: ALLOW keeps sleeping, DENY wakes, DEFAULT asks whether it is night. */
    private boolean sleepingTimeOk() {
        SleepingTimeCheckEvent ev = new SleepingTimeCheckEvent(this, getSleepingPos());
        MinecraftForge.EVENT_BUS.post(ev);
        Event.Result r = ev.getResult();
        if (r == Event.Result.ALLOW) return true;
        if (r == Event.Result.DENY) return false;
        return !level().m_46461_();
    }
    @Override
    protected void m_6140_() {}
    @Override
    protected boolean isImmobile() { return super.isImmobile() || isSleeping(); }

    // ---- sleep ----
    public int getSleepTimer() { return f_36110_; }
    public int m_36318_() { return getSleepTimer(); }
    public boolean isSleepingLongEnough() { return isSleeping() && f_36110_ >= SLEEP_DURATION; }
    public boolean m_36317_() { return isSleepingLongEnough(); }
    @Override
    public void m_5802_(BlockPos pos) {
        super.m_5802_(pos);
        f_36110_ = 0;
    }
    /** Wakes the player: Forge's PlayerWakeUpEvent, then out of bed; the counter restarts unless woken at once. */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) { m_6145_(wakeImmediately, updateLevel); }
    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevel));
        // Here updateLevel only reaches the event; when it is true, the game also refreshes the
        // server level's list of sleeping players.
        super.m_5796_();
        f_36110_ = wakeImmediately ? 0 : SLEEP_DURATION;
    }

    // ---- damage ----
    @Override
    public boolean m_6673_(DamageSource source) {
        if (super.m_6673_(source)) return true;
        return abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingAttackEvent(this, source, amount))) return false;
        if (isInvulnerableTo(source)) return false;
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (isDeadOrDying()) return false;
        // Damage is not scaled by difficulty here. The game makes scaled damage 0 on peaceful,
        // min(amount / 2 + 1, amount) on easy and 1.5 times on hard.
        return amount == 0.0F ? false : super.m_6469_(source, amount);
    }
    @Override
    protected void dropEquipment() {
        // Items with Curse of Vanishing are dropped too; the game destroys them before dropping
        // the inventory.
        if (!level().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) inventory.dropAll();
    }

    // ---- items ----
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public boolean m_36356_(ItemStack stack) { return addItem(stack); }
    /** Throws the stack out in front of the player (Forge: ItemTossEvent may cancel it). */
    public ItemEntity drop(ItemStack stack, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        if (level().f_46443_) { swing(InteractionHand.MAIN_HAND); return null; }
        ItemEntity item = drop(stack, false, includeThrower);
        if (item == null) return null;
        ItemTossEvent ev = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(ev)) return null;
        level().m_7967_(item);
        return item;
    }
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) { return drop(stack, includeThrower); }
    /** Makes the item entity; during death it is captured for LivingDropsEvent instead of returned for adding. */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        double y = getEyeY() - 0.3;
        ItemEntity item = new ItemEntity(level(), getX(), y, getZ(), stack.copy());
        item.setPickUpDelay(40);
        if (includeThrower) item.setThrower(getUUID());
        if (dropAround) {
            float f = random.nextFloat() * 0.5F, g = random.nextFloat() * ((float) Math.PI * 2F);
            item.setDeltaMovement(-Math.sin(g) * f, 0.2, Math.cos(g) * f);
        } else {
            net.minecraft.world.phys.Vec3 look = getLookAngle().scale(0.3);
            item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        }
        if (captureDrops() != null) { captureDrops().add(item); return null; }
        return item;
    }
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) { return drop(stack, dropAround, includeThrower); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.EMPTY;
        // Unlike the game, the stack is only stored: no onEquipItem call follows, so no equip
        // sound can play.
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    // ---- save ----
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Unlike the game, EnderItems, Score, XpSeed, shoulder entities and LastDeathLocation are
        // neither saved nor read.
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putShort("SleepTimer", (short) f_36110_);
        tag.putInt("XpLevel", experienceLevel);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setUUID(gameProfile.getId() != null ? gameProfile.getId() : getUUID());
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        f_36110_ = tag.getShort("SleepTimer");
        experienceLevel = tag.getInt("XpLevel");
        experienceProgress = tag.getFloat("XpP");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }

    @Override
    protected float getEyeHeight(Pose p, EntityDimensions d) {
        return switch (p) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            case SLEEPING -> 0.2F;
            default -> 1.62F;
        };
    }
    @Override
    public EntityDimensions m_6972_(Pose p) {
        return switch (p) {
            case SLEEPING -> EntityDimensions.fixed(0.2F, 0.2F);
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F);
            // DYING gets the standing size here; the game gives it a fixed 0.2 by 0.2.
            default -> EntityDimensions.scalable(0.6F, 1.8F);
        };
    }
    @Override public boolean m_6087_() { return !isSpectator() && super.m_6087_(); }
    @Override public boolean m_6094_() { return !isSpectator() && super.m_6094_(); }
    @Override public boolean isAlliedTo(Entity e) { return false; }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW(Component.translatable("block.minecraft.bed.no_sleep")),
        TOO_FAR_AWAY(Component.translatable("block.minecraft.bed.too_far_away")),
        OBSTRUCTED(Component.translatable("block.minecraft.bed.obstructed")), OTHER_PROBLEM,
        NOT_SAFE(Component.translatable("block.minecraft.bed.not_safe"));

        private final Component message;

        BedSleepingProblem() { this(null); }
        BedSleepingProblem(Component message) { this.message = message; }

        public Component getMessage() { return message; }
    }
}
