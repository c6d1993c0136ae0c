// Stand-in for the host's Sheep: wool colour and sheared state, saved in NBT.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.23);
    }
    public static AttributeSupplier.Builder m_29873_() { return createAttributes(); }

    @Override
    protected void registerGoals() {
        // The game's sheep also has a grass-eating goal that regrows sheared wool; without it, a
        // sheep here stays sheared once set so.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0F));
    }

    public DyeColor getColor() { return color; }
    public DyeColor m_29874_() { return getColor(); }

    /**
     * A null colour becomes white in this stub, unlike the game, which throws.
     */
    public void setColor(DyeColor color) { this.color = color == null ? DyeColor.WHITE : color; }
    public void m_29855_(DyeColor color) { setColor(color); }

    public boolean isSheared() { return sheared; }
    public boolean m_29875_() { return isSheared(); }

    public void setSheared(boolean sheared) { this.sheared = sheared; }
    public void m_29878_(boolean sheared) { setSheared(sheared); }

    public boolean readyForShearing() { return m_6084_() && !sheared && !m_6162_(); }

    /** A naturally spawned sheep's colour, with the game's odds. */
    public static DyeColor getRandomSheepColor(net.minecraft.util.RandomSource random) {
        int i = random.m_188503_(100);
        if (i < 5) return DyeColor.BLACK;
        if (i < 10) return DyeColor.GRAY;
        if (i < 15) return DyeColor.LIGHT_GRAY;
        if (i < 18) return DyeColor.BROWN;
        return random.m_188503_(500) == 0 ? DyeColor.PINK : DyeColor.WHITE;
    }

    @Override
    public SpawnGroupData finalizeSpawn(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        SpawnGroupData groupData, CompoundTag tag) {
        setColor(getRandomSheepColor(m_217043_()));
        return super.finalizeSpawn(level, difficulty, reason, groupData, tag);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Sheared", sheared);
        tag.m_128344_("Color", (byte) color.m_41060_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        sheared = tag.m_128471_("Sheared");
        color = DyeColor.m_41053_(tag.m_128445_("Color"));
    }
}
