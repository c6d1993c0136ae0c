/*
 * Holds one timed ground hazard of the fight as a validated, immutable value: a shape placed by a
 * center and an end point on the X/Z plane, with a warning tick, an impact tick and an active
 * span. Callers pass a tick to ask whether it should be shown, whether it can hurt, and whether a
 * position is hit; the hit test itself goes to ThreadGeometry.contains. The fields travel over the
 * network through encode and decode and are stored in a CompoundTag through save and load, and
 * both read paths pass back through the constructor's checks.
 */
package dev.zenlalor.uprising.god.thread;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record ThreadHazard(
        int id,
        ThreadGeometry.Shape shape,
        ThreadGeometry.Point center,
        ThreadGeometry.Point end,
        float radius,
        float width,
        float angle,
        float sweep,
        int warning,
        int impact,
        int active,
        float damage,
        boolean jumpable,
        boolean parryable,
        boolean counter,
        int tone
) {
    public ThreadHazard {
        // Every way of building a hazard, decode and load included, ends here, so malformed packet
        // or save data throws instead of producing a hazard. Impact must come at least 12 ticks
        // after warning, active must be 1 to 160 ticks, and expiry must be at most tick 1200:
        // warning 0, impact 32, active 3 passes, while warning 25, impact 32 fails.
        if (id < 0 || shape == null || center == null || end == null
                || !ThreadGeometry.finite(center.x(), center.z(), end.x(), end.z(), radius, width, angle, sweep, damage)
                || radius < 0f || radius > 128f
                || width < 0f || width > 64f
                || warning < 0 || impact < warning + 12 || active < 1 || active > 160 || impact + active > 1200
                || damage < 0f || damage > 40f) throw new IllegalArgumentException("Invalid Threadholder hazard " + id);
    }
    public int expiry() { return impact + active; }
    /**
     * Stays visible for 8 ticks after expiry: with warning 0, impact 32 and active 3 it is shown
     * from tick 0 up to but not including 43, and is dangerous only from tick 32 through 34.
     */
    public boolean visible(double tick) { return tick >= warning && tick < expiry() + 8.0D; }
    public boolean dangerous(double tick) { return tick >= impact && tick < expiry(); }
    /**
     * Rises from 0 at the warning tick to 1 at impact, so warning 0 and impact 32 give 0.5 at tick
     * 16; the constructor keeps the divisor at 12 or more.
     */
    public double anticipation(double tick) { return ThreadGeometry.clamp((tick - warning) / (double) (impact - warning), 0.0D, 1.0D); }
    /**
     * Divides by active minus one, floored at 1, so the last active tick reaches 1: with active 3
     * the value is 0 at impact, 0.5 one tick later and 1.0 two ticks later, and with active 1 it
     * stays at 0.
     */
    public double progress(double tick) { return ThreadGeometry.clamp((tick - impact) / Math.max(1.0D, active - 1.0D), 0.0D, 1.0D); }
    public boolean hits(double x, double y, double z, double tick) {
        // Only a vertical band counts: y from 63.5 up to 65.68 for a jumpable hazard, so jumping
        // above that clears it, and up to 70.5 otherwise.
        if (!dangerous(tick) || y < 63.5D || y > 65.0D + (jumpable ? 0.68D : 5.5D)) return false;
        return ThreadGeometry.contains(shape, new ThreadGeometry.Point(x, z), center, end, radius, width, angle, sweep,
                progress(tick), 0.28D);
    }
    public void encode(FriendlyByteBuf buf) {
        // decode reads the values in exactly this order, so a change here must be mirrored there.
        // Center and end are narrowed to float on the wire, while save keeps them as doubles.
        buf.m_130130_(id); buf.m_130068_(shape); buf.writeFloat((float) center.x()); buf.writeFloat((float) center.z());
        buf.writeFloat((float) end.x()); buf.writeFloat((float) end.z()); buf.writeFloat(radius);
        buf.writeFloat(width); buf.writeFloat(angle); buf.writeFloat(sweep); buf.m_130130_(warning);
        buf.m_130130_(impact); buf.m_130130_(active); buf.writeFloat(damage); buf.writeBoolean(jumpable);
        buf.writeBoolean(parryable); buf.writeBoolean(counter); buf.m_130130_(tone);
    }
    public static ThreadHazard decode(FriendlyByteBuf buf) {
        return new ThreadHazard(buf.m_130242_(), buf.m_130066_(ThreadGeometry.Shape.class),
                new ThreadGeometry.Point(buf.readFloat(), buf.readFloat()), new ThreadGeometry.Point(buf.readFloat(), buf.readFloat()),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_());
    }
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // load reads these same keys, including the short names jump and parry, so renaming a key
        // here breaks saved hazards.
        tag.m_128405_("id", id); tag.m_128359_("shape", shape.name()); tag.m_128347_("x", center.x()); tag.m_128347_("z", center.z());
        tag.m_128347_("ex", end.x()); tag.m_128347_("ez", end.z()); tag.m_128350_("radius", radius);
        tag.m_128350_("width", width); tag.m_128350_("angle", angle); tag.m_128350_("sweep", sweep);
        tag.m_128405_("warning", warning); tag.m_128405_("impact", impact); tag.m_128405_("active", active);
        tag.m_128350_("damage", damage); tag.m_128379_("jump", jumpable); tag.m_128379_("parry", parryable);
        tag.m_128379_("counter", counter); tag.m_128405_("tone", tone);
        return tag;
    }
    public static ThreadHazard load(CompoundTag tag) {
        return new ThreadHazard(tag.m_128451_("id"), ThreadGeometry.Shape.valueOf(tag.m_128461_("shape")),
                new ThreadGeometry.Point(tag.m_128459_("x"), tag.m_128459_("z")), new ThreadGeometry.Point(tag.m_128459_("ex"), tag.m_128459_("ez")),
                tag.m_128457_("radius"), tag.m_128457_("width"), tag.m_128457_("angle"), tag.m_128457_("sweep"),
                tag.m_128451_("warning"), tag.m_128451_("impact"), tag.m_128451_("active"), tag.m_128457_("damage"),
                tag.m_128471_("jump"), tag.m_128471_("parry"), tag.m_128471_("counter"), tag.m_128451_("tone"));
    }
}
