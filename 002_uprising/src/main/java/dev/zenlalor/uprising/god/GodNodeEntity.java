/*
 * A fixed mob with no AI that stands in for one piece of a WorldGodEntity's structure: it keeps
 * the boss's UUID for server lookups and syncs the boss's numeric entity id and its role to
 * clients. Damage is filtered through the boss; the role 2 core forwards hits to hitCore, and
 * other roles take damage only in the phase matching their role. Dying reports the slot to the
 * boss. A role 2 node drifts vertically with the boss's exposed state, and every node calls
 * m_146870_ on itself once the boss is missing or in phase 4.
 */
package dev.zenlalor.uprising.god;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** An architecture node bound to its boss. */
public final class GodNodeEntity extends PathfinderMob {
    /**
     * Role and boss entity id are synced so the client can resolve boss() without the UUID;
     * BOSS_ID starts at -1.
     */
    private static final EntityDataAccessor<Integer> ROLE = SynchedEntityData.m_135353_(GodNodeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> BOSS_ID = SynchedEntityData.m_135353_(GodNodeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * god is the server-side boss link and is saved; slot is the index passed to the boss when
     * this node dies.
     */
    private UUID god;
    private int slot;

    public GodNodeEntity(EntityType<? extends GodNodeEntity> type, Level level) {
        super(type, level);
        // No AI, no gravity, never despawns, drops no experience.
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        f_21364_ = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 32D).m_22268_(Attributes.f_22278_, 1D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ROLE, 0);
        f_19804_.m_135372_(BOSS_ID, -1);
    }

    public int role() {
        return f_19804_.m_135370_(ROLE);
    }

    public int slot() {
        return slot;
    }

    /**
     * Until this is called, god is null and boss() finds nothing, so the node refuses all damage
     * and calls m_146870_ at its next 40-tick check.
     */
    public void bind(WorldGodEntity boss, int role, int slot) {
        god = boss.m_20148_();
        f_19804_.m_135381_(BOSS_ID, boss.m_19879_());
        this.slot = slot;
        f_19804_.m_135381_(ROLE, role);
    }

    public WorldGodEntity boss() {
        // The client resolves the boss through the synced int id, the server through the UUID;
        // either returns null when no WorldGodEntity matches.
        if (m_9236_().f_46443_) {
            return m_9236_().m_6815_(f_19804_.m_135370_(BOSS_ID)) instanceof WorldGodEntity boss ? boss : null;
        }
        return m_9236_() instanceof ServerLevel level && god != null && level.m_8791_(god) instanceof WorldGodEntity boss
                ? boss
                : null;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client calls, zero or negative amounts and NaN or infinite amounts are all refused.
        if (m_9236_().f_46443_ || amount <= 0F || !Float.isFinite(amount)) {
            return false;
        }

        WorldGodEntity boss = boss();
        if (boss == null || !boss.accepts(source)) {
            return false;
        }

        if (role() == 2) {
            // The core takes no damage itself; the result is whatever hitCore returns.
            return boss.hitCore(source, amount);
        }
        // Other roles are hurt only while the boss phase equals role + 1, e.g. role 0 in phase 1
        // and role 1 in phase 2.
        return boss.phase() == role() + 1 && super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        WorldGodEntity boss = boss();
        if (boss != null) {
            // The boss is told before super's death handling runs.
            boss.nodeBroken(slot, role());
        }
        super.m_6667_(source);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is reset every tick so nothing moves the node.
        m_20334_(0, 0, 0);
        if (!m_9236_().f_46443_ && role() == 2) {
            WorldGodEntity boss = boss();
            if (boss != null) {
                // Eases a quarter of the way toward the target height each tick: from 98 toward 66
                // the next y is 98 + (66 - 98) * 0.25 = 90, then 82, and so on.
                double target = boss.exposed() > 0 ? 66 : 98;
                m_6034_(m_20185_(), m_20186_() + (target - m_20186_()) * 0.25D, m_20189_());
            }
        }
        if (!m_9236_().f_46443_ && f_19797_ % 40 == 0) {
            WorldGodEntity boss = boss();
            // A missing boss or one in phase 4 makes the node call m_146870_ on itself.
            if (boss == null || boss.phase() == 4) {
                m_146870_();
            } else {
                // Keep the synced boss id current so clients can find the boss.
                f_19804_.m_135381_(BOSS_ID, boss.m_19879_());
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // God is written only when bound, so an unbound node loads back with god null.
        if (god != null) {
            tag.m_128362_("God", god);
        }
        tag.m_128405_("Role", role());
        tag.m_128405_("Slot", slot);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        god = tag.m_128403_("God") ? tag.m_128342_("God") : null;
        // BOSS_ID is not read back, so it stays -1 until the 40-tick refresh in m_8119_.
        f_19804_.m_135381_(ROLE, tag.m_128451_("Role"));
        slot = tag.m_128451_("Slot");
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }
}
