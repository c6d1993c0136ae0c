// Stand-in for the host's EntityType: a kind of entity: its factory, category, size and id.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();

    /**
     * These builders keep the Builder defaults of 5 for client tracking range and 3 for update
     * interval, where the game sets them per type, for example 32 and 2 for the player.
     */
    public static final EntityType<Blaze> BLAZE = vanilla("blaze", Builder.of(Blaze::new, MobCategory.MONSTER).fireImmune().sized(0.6F, 1.8F));
    public static final EntityType<Boat> BOAT = vanilla("boat", Builder.<Boat>of(Boat::new, MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<CaveSpider> CAVE_SPIDER = vanilla("cave_spider", Builder.of(CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F));
    public static final EntityType<Cow> COW = vanilla("cow", Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Creeper> CREEPER = vanilla("creeper", Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Drowned> DROWNED = vanilla("drowned", Builder.of(Drowned::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<ThrownEgg> EGG = vanilla("egg", Builder.<ThrownEgg>of(ThrownEgg::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = vanilla("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F));
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F));
    public static final EntityType<Sheep> SHEEP = vanilla("sheep", Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Builder.<Snowball>of(Snowball::new, MobCategory.MISC).sized(0.25F, 0.25F));

    public static final EntityType<Blaze> f_20551_ = BLAZE;
    public static final EntityType<CaveSpider> f_20554_ = CAVE_SPIDER;
    public static final EntityType<Cow> f_20557_ = COW;
    public static final EntityType<Drowned> f_20562_ = DROWNED;
    public static final EntityType<LightningBolt> f_20465_ = LIGHTNING_BOLT;

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean summon;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String builtId;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon,
                      boolean fireImmune, EntityDimensions dimensions, int clientTrackingRange, int updateInterval,
                      String builtId) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.summon = summon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.builtId = builtId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, Builder<T> builder) {
        EntityType<T> type = builder.build("minecraft:" + path);
        VANILLA.put("minecraft:" + path, type);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, "minecraft:" + path, type);
    }

    /** The game's own types by id ("minecraft:cow"); each is also registered in BuiltInRegistries.ENTITY_TYPE. */
    public static Map<String, EntityType<?>> vanillaTypes() { return Collections.unmodifiableMap(VANILLA); }

    /** Makes a new entity of this type in that level (not yet added to it). */
    public T create(Level level) {
        return factory.create(this, level);
    }
    public T m_20615_(Level level) { return create(level); }

    /** Makes the entity at the block's bottom centre, lets a mob finalize its spawn, and adds it. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        return spawn(level, (Consumer<T>) null, pos, reason, false, false);
    }
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) { return spawn(level, pos, reason); }

    public T spawn(ServerLevel level, Consumer<T> configure, BlockPos pos, MobSpawnType reason, boolean alignToBottom, boolean invertY) {
        T entity = create(level, configure, pos, reason, alignToBottom, invertY);
        // The game adds the new entity together with its passengers
        // (addFreshEntityWithPassengers); this stub adds the entity alone.
        if (entity != null) level.m_7967_(entity);
        return entity;
    }

    public T create(ServerLevel level, Consumer<T> configure, BlockPos pos, MobSpawnType reason, boolean alignToBottom, boolean invertY) {
        T entity = create(level);
        if (entity == null) return null;
        // alignToBottom and invertY are ignored and the yaw is always 0; the game lifts the entity
        // by a height offset when alignToBottom is set and gives it a random yaw.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        }
        if (configure != null) configure.accept(entity);
        return entity;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getResourceKey(type).map(k -> k.location())
                .orElseGet(() -> new ResourceLocation(type.builtId));
    }
    public static ResourceLocation m_20613_(EntityType<?> type) { return getKey(type); }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null) return Optional.empty();
        return ForgeRegistries.ENTITY_TYPES.containsKey(key)
                ? Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(key)) : Optional.empty();
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            descriptionId = "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public String m_20675_() { return getDescriptionId(); }

    public Component getDescription() { return Component.m_237115_(getDescriptionId()); }
    public Component m_20676_() { return getDescription(); }

    public MobCategory getCategory() { return category; }
    public MobCategory m_20674_() { return getCategory(); }

    public EntityDimensions getDimensions() { return dimensions; }
    public EntityDimensions m_20680_() { return getDimensions(); }

    public float getWidth() { return dimensions.width; }
    public float m_20678_() { return getWidth(); }

    public float getHeight() { return dimensions.height; }
    public float m_20679_() { return getHeight(); }

    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return serialize; }
    public boolean canSummon() { return summon; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }

    /** The id given to Builder.build. */
    public String builtId() { return builtId; }

    @Override
    public String toString() { return "EntityType[" + builtId + "]"; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return of(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return createNothing(category); }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }
        public Builder<T> m_20699_(float width, float height) { return sized(width, height); }

        public Builder<T> noSummon() { summon = false; return this; }
        public Builder<T> m_20716_() { return noSummon(); }

        public Builder<T> noSave() { serialize = false; return this; }
        public Builder<T> m_20698_() { return noSave(); }

        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> m_20719_() { return fireImmune(); }

        public Builder<T> clientTrackingRange(int range) { clientTrackingRange = range; return this; }
        public Builder<T> m_20702_(int range) { return clientTrackingRange(range); }

        public Builder<T> updateInterval(int interval) { updateInterval = interval; return this; }
        public Builder<T> m_20717_(int interval) { return updateInterval(interval); }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions,
                    clientTrackingRange, updateInterval, id);
        }
        public EntityType<T> m_20712_(String id) { return build(id); }
    }
}
