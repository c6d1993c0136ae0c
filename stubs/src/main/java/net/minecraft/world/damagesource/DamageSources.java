// Stand-in for the host's DamageSources: ready-made sources for the game's damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final MappedRegistry<DamageType> registry;

    /**
     * Takes no argument and uses the registry filled by DamageTypes.bootstrap, unlike the game's
     * constructor, which looks types up in the RegistryAccess it is given.
     */
    public DamageSources() { this.registry = DamageTypes.bootstrap(); }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) { return registry.getHolderOrThrow(key); }
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource m_269079_(ResourceKey<DamageType> key) { return source(key); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity entity) { return source(key, entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }
    public DamageSource m_269298_(ResourceKey<DamageType> key, Entity direct, Entity causing) { return source(key, direct, causing); }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource m_269233_() { return inFire(); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource m_269548_() { return lightningBolt(); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource m_269387_() { return onFire(); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource m_269318_() { return lava(); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource m_269325_() { return inWall(); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource m_269063_() { return drown(); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource m_269064_() { return starve(); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource m_268989_() { return fall(); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource m_269341_() { return fellOutOfWorld(); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource m_269264_() { return generic(); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource m_287172_() { return genericKill(); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource m_269425_() { return magic(); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource m_269251_() { return wither(); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource m_269333_(LivingEntity mob) { return mobAttack(mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource m_269075_(Player player) { return playerAttack(player); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return indirectMagic(direct, causing); }
    /**
     * The game picks its player_explosion type when both entities are set; this stub always uses
     * explosion.
     */
    public DamageSource explosion(Entity direct, Entity causing) { return source(DamageTypes.EXPLOSION, direct, causing); }
    public DamageSource m_269093_(Entity direct, Entity causing) { return explosion(direct, causing); }
    /**
     * The game uses its bad_respawn_point type here, so its death message key differs from the
     * death.attack.explosion key this stub yields.
     */
    public DamageSource badRespawnPointExplosion(Vec3 at) { return new DamageSource(holder(DamageTypes.EXPLOSION), at); }
}
