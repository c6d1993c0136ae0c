/*
 * A collision-only piece of a ritual tentacle that passes the damage and fire it receives on to
 * the root tentacle. The server binds it, storing the root's UUID and syncing the root's numeric
 * id, and place fits it between two points padded by a radius. Clients re-place it along the root
 * every other tick using the synced index. The server discards it once the root has been missing
 * for over 120 ticks or is dead or removed, and every 20 ticks it probes fluids and blocks at its
 * centre and near its bottom.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Collision segment of a ritual tentacle that forwards hits and fire to its root. */
public final class RitualSegmentEntity extends Entity {
    /**
     * Holds the root's numeric id, -1 until bound; clients resolve the root through it because the
     * UUID field is not synced.
     */
    private static final EntityDataAccessor<Integer> PARENT =
            SynchedEntityData.m_135353_(RitualSegmentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> INDEX =
            SynchedEntityData.m_135353_(RitualSegmentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.m_135353_(RitualSegmentEntity.class, EntityDataSerializers.f_135029_);

    private UUID parent;
    /**
     * Counts consecutive server ticks without a root and is reset whenever the root is found.
     */
    private int missing;

    public RitualSegmentEntity(EntityType<?> type, Level level) {
        super(type, level);
        m_20242_(true);
        f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(PARENT, -1);
        f_19804_.m_135372_(RADIUS, 1f);
        f_19804_.m_135372_(INDEX, 0f);
    }

    public void bind(RitualTentacleEntity root, float radius) {
        parent = root.m_20148_();
        f_19804_.m_135381_(PARENT, root.m_19879_());
        radius(radius);
    }

    public void place(int index, Vec3 a, Vec3 b, float rad) {
        f_19804_.m_135381_(INDEX, (float) index);
        radius(rad);
        Vec3 mid = a.m_82549_(b).m_82490_(.5);
        // The y coordinate is the lower endpoint minus rad, so a=(0,0,0), b=(2,4,0) and rad=1 give
        // the position (1,-1,0).
        m_6034_(mid.f_82479_, Math.min(a.f_82480_, b.f_82480_) - rad, mid.f_82481_);
        m_20011_(new AABB(a, b).m_82400_(rad));
    }

    public void radius(float r) {
        // Writes only on changes above 0.01, so repeated place calls with the same radius do not
        // re-sync.
        if (Math.abs(f_19804_.m_135370_(RADIUS) - r) > .01f) {
            f_19804_.m_135381_(RADIUS, r);
            m_6210_();
        }
    }

    public RitualTentacleEntity root() {
        // Anything not a tentacle, or an unbound server segment, yields null.
        Entity e = m_9236_().f_46443_ ? m_9236_().m_6815_(f_19804_.m_135370_(PARENT))
            : parent == null ? null : ((ServerLevel) m_9236_()).m_8791_(parent);
        return e instanceof RitualTentacleEntity t ? t : null;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // When the data holder is not yet set, this falls back to radius 1, giving a 2-by-2 size.
        float r = f_19804_ == null ? 1f : f_19804_.m_135370_(RADIUS);
        return EntityDimensions.m_20395_(r * 2, r * 2);
    }

    @Override
    public boolean m_6087_() {
        RitualTentacleEntity r = root();
        return r != null && !r.m_21224_() && !r.m_213877_();
    }

    @Override
    public void m_20254_(int seconds) {
        RitualTentacleEntity r = root();
        if (r != null) r.m_20254_(seconds);
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        RitualTentacleEntity r = root();
        // A hit counts only if the root accepts the damage, and only then does the contact sound
        // play at the box centre.
        boolean hit = r != null && !r.m_213877_() && r.m_6469_(source, amount);
        if (hit) r.contactSound(m_20191_().m_82399_());
        return hit;
    }

    @Override
    public void m_8119_() {
        f_19797_++;
        m_20334_(0.0, 0.0, 0.0);
        if (m_9236_().f_46443_) {
            // Clients re-place the segment along the tentacle every other tick.
            if (f_19797_ % 2 != 0) return;
            RitualTentacleEntity r = root();
            if (r != null) {
                // The index is stored as a float and is truncated back to int; segment i spans
                // fraction i/32 to (i+1)/32 of the tentacle.
                int i = (int) f_19804_.m_135370_(INDEX).floatValue();
                place(i, r.worldPoint(i / 32.0, 0), r.worldPoint((i + 1) / 32.0, 0), f_19804_.m_135370_(RADIUS));
            }
            return;
        }
        RitualTentacleEntity r = root();
        if (r == null) {
            if (++missing > 120) m_146870_();
            return;
        }
        missing = 0;
        // Refreshes the synced id from the live root, since a save keeps only the UUID.
        f_19804_.m_135381_(PARENT, r.m_19879_());
        if (f_19797_ % 20 == 0) {
            BlockPos b = BlockPos.m_274446_(m_20191_().m_82399_()),
                    low = BlockPos.m_274561_(m_20185_(), m_20191_().f_82289_ + .1, m_20189_());
            // Each probe is checked separately: a tagged fluid deals 4 damage to the root, and
            // otherwise a tagged block sets the root on fire for 4 seconds.
            for (BlockPos probe : new BlockPos[]{b, low}) {
                if (m_9236_().m_6425_(probe).m_205070_(FluidTags.f_13132_))
                    r.m_6469_(m_9236_().m_269111_().m_269233_(), 4f);
                else if (m_9236_().m_8055_(probe).m_204336_(BlockTags.f_13076_)) r.m_20254_(4);
            }
        }
        // The segment is removed together with its dead or removed root.
        if (r.m_21224_() || r.m_213877_()) m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing Parent leaves the segment unbound, so it is discarded after the missing-root
        // timeout.
        parent = tag.m_128403_("Parent") ? tag.m_128342_("Parent") : null;
        f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
        f_19804_.m_135381_(INDEX, tag.m_128457_("Index"));
        m_6210_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (parent != null) tag.m_128362_("Parent", parent);
        tag.m_128350_("Radius", f_19804_.m_135370_(RADIUS));
        tag.m_128350_("Index", f_19804_.m_135370_(INDEX));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
