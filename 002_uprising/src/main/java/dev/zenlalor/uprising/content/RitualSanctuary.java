/*
 * Keeps hostile entities and damage out of two safe zones. The first is the field of an active
 * ritual boss, a 144-block sphere around its center during stages 2 and 3. The second is the boss
 * home's safe area in the f_46428_ level, as judged by BossHomeData. hostile decides what counts
 * as a threat, while contains and clear search a box around a point and then apply a spherical
 * distance test. The join handler cancels threats that spawn into either zone, and the attack
 * handler cancels damage to participants in an active field and to players hit by mobs or
 * ownerless projectiles in the home's safe area.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class RitualSanctuary {
    public static final double RADIUS = 144D;

    public static boolean hostile(Entity entity) {
        // These checks return early, so the generic Mob test below is never used for these types.
        if (entity instanceof RitualBossEntity || entity instanceof RitualTentacleEntity) return false;
        if (entity instanceof HunterEntity hunter) return !hunter.isProjection();
        if (entity instanceof ApparitionEntity apparition) return apparition.hiddenIntent() == 1;
        // Tamed pets never count; other mobs count if they are monsters or target a player.
        return !(entity instanceof TamableAnimal pet && pet.m_21824_())
            && entity instanceof Mob mob && (entity instanceof Enemy || mob.m_5448_() instanceof Player);
    }

    public static boolean active(RitualBossEntity boss) {
        return !boss.m_213877_() && (boss.stage() == 2 || boss.stage() == 3);
    }

    /**
     * The box spans the radius horizontally but always ±96 vertically, so it only filters
     * candidates before the callers' own distance checks.
     */
    private static AABB area(Vec3 center, double radius) {
        return new AABB(center.f_82479_ - radius, center.f_82480_ - 96D, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + 96D, center.f_82481_ + radius);
    }

    /** Whether the position lies within the field of an active ritual boss. */
    public static boolean contains(ServerLevel level, Vec3 position) {
        for (RitualBossEntity boss : level.m_45976_(RitualBossEntity.class, area(position, RADIUS))) {
            // Distance is measured from boss.center(), not from the position the box query
            // matched.
            if (active(boss) && boss.center().m_82557_(position) <= RADIUS * RADIUS) return true;
        }
        return false;
    }

    public static void clear(RitualBossEntity boss) {
        if (boss.m_9236_() instanceof ServerLevel level && active(boss)) clear(level, boss.center(), RADIUS);
    }

    /** Threat test used when clearing the area around the boss home. */
    public static boolean homeThreat(Entity entity) {
        return hostile(entity)
            || entity instanceof HunterEntity hunter && !hunter.isProjection()
            || entity instanceof ApparitionEntity apparition && apparition.hiddenIntent() == 1;
    }

    public static void clear(ServerLevel level, Vec3 center, double radius) {
        for (Entity entity : level.m_6249_((Entity) null, area(center, radius), candidate ->
            (radius == 64D ? homeThreat(candidate) : hostile(candidate))
                || candidate instanceof Projectile projectile && projectile.m_19749_() != null && hostile(projectile.m_19749_()))) {
            // Removal applies the sphere, so entities in the box corners and in the extra height
            // are spared.
            if (entity.m_20182_().m_82557_(center) <= radius * radius) entity.m_146870_();
        }
        // Tamed pets inside the area drop any player target.
        for (TamableAnimal pet : level.m_45976_(TamableAnimal.class, area(center, radius))) {
            // Only tamed pets that target a player are affected here, since an untamed one that
            // targets a player already counts as hostile above.
            if (pet.m_21824_() && pet.m_5448_() instanceof Player) {
                pet.m_6710_(null);
                pet.m_21573_().m_26573_();
            }
        }
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Because && binds tighter than ||, the join is cancelled either for a hostile entity
        // inside an active field or for a home threat inside the safe area in the f_46428_ level.
        if (hostile(event.getEntity()) && contains(level, event.getEntity().m_20182_())
            || level.m_46472_() == Level.f_46428_ && homeThreat(event.getEntity())
                && BossHomeData.get(level).safe(event.getEntity().m_20182_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void attack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (RitualBossEntity boss : player.m_284548_().m_45976_(RitualBossEntity.class, area(player.m_20182_(), RADIUS))) {
            // A participant is always immune in stage 2 and, in stage 3, only while mayContinue
            // allows it, and in both cases only inside the 144-block sphere.
            if (active(boss) && boss.participant(player.m_20148_())
                && (boss.stage() == 2 || boss.mayContinue(player))
                && player.m_20238_(boss.center()) <= RADIUS * RADIUS) {
                event.setCanceled(true);
                return;
            }
        }
        Entity killer = event.getSource().m_7639_();
        Entity directKiller = event.getSource().m_7640_();
        // Counts as an attacker when the causing entity is a Mob or the direct entity is a
        // projectile with no owner, so damage caused by players is not blocked here.
        boolean attacker = killer instanceof Mob
            || directKiller instanceof Projectile shot && shot.m_19749_() == null;
        // Mobs and ownerless projectiles cannot hurt players in the home's safe area.
        if (player.m_9236_().m_46472_() == Level.f_46428_
            && attacker && BossHomeData.get(player.m_284548_()).safe(player.m_20182_())) event.setCanceled(true);
    }
}
