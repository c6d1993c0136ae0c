// Stand-in for the host's DamageSource: a damage type with the entities and place that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public boolean isIndirect() { return causingEntity != directEntity; }
    public String getMsgId() { return type().msgId(); }
    public String m_19385_() { return getMsgId(); }
    public float getFoodExhaustion() { return type().exhaustion(); }
    public float m_19377_() { return getFoodExhaustion(); }
    /** The entity that caused the damage (the shooter for a projectile). */
    public Entity getEntity() { return causingEntity; }
    public Entity m_7639_() { return getEntity(); }
    /** The entity that touched the victim (the projectile itself). */
    public Entity getDirectEntity() { return directEntity; }
    public Entity m_7640_() { return getDirectEntity(); }
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }
    public Vec3 m_7270_() { return getSourcePosition(); }
    public Vec3 sourcePositionRaw() { return damageSourcePosition; }

    /** With an entity behind the damage it is named in the type's line; else the victim's kill credit, if any, in its ".player" line. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String base = "death.attack." + getMsgId();
        Entity by = causingEntity == null ? directEntity : causingEntity;
        // Unlike the game, no ".item" line is chosen when the causing living entity holds an item
        // with a custom name; only the two-name form of the type's line is used.
        if (by != null) return Component.translatable(base, victim.getDisplayName(), by.getDisplayName());
        LivingEntity credit = victim.getKillCredit();
        if (credit != null) return Component.translatable(base + ".player", victim.getDisplayName(), credit.getDisplayName());
        return Component.translatable(base, victim.getDisplayName());
    }
    public Component m_6157_(LivingEntity victim) { return getLocalizedDeathMessage(victim); }

    /**
     * Fixed to the living-non-player rule, whereas the game reads the damage type's own scaling
     * setting, which can also be never or always.
     */
    public boolean scalesWithDifficulty() { return causingEntity instanceof LivingEntity && !(causingEntity instanceof Player); }
    public boolean m_7986_() { return scalesWithDifficulty(); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }
    public boolean m_269014_() { return isCreativePlayer(); }
    /** Bypasses an entity's invulnerable flag (creative players and the bypass tag). */
    public boolean isCreativeOrBypass() { return isCreativePlayer() || is(DamageTypeTags.BYPASSES_INVULNERABILITY); }

    public boolean is(TagKey<DamageType> tag) {
        if (type.is(tag)) return true;
        DamageTypes.bootstrap();
        return tag.registry() != null && net.minecraft.core.registries.BuiltInRegistries
                .<DamageType>registryFor(tag.registry()).isInTag(tag, type.value());
    }
    public boolean m_269533_(TagKey<DamageType> tag) { return is(tag); }
    public boolean is(ResourceKey<DamageType> key) {
        if (type.is(key)) return true;
        return type.unwrapKey().map(k -> k.location().equals(key.location())).orElse(false);
    }
    public boolean m_276093_(ResourceKey<DamageType> key) { return is(key); }
    public DamageType type() { return type.value(); }
    public DamageType m_269415_() { return type(); }
    public Holder<DamageType> typeHolder() { return type; }
    public Holder<DamageType> m_269150_() { return typeHolder(); }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
