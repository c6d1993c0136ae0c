// Stand-in for the host's Entity: position, motion, box, ticking, removal, NBT, synched data, tags.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    static {
        // The damage type registry (game types and data-pack ones) is filled before any entity exists.
        net.minecraft.world.damagesource.DamageTypes.bootstrap();
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = Mth.createInsecureUUID(RandomSource.m_216327_());
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private float maxUpStep = 0.6F;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    /**
     * Sneaking, sprinting, invisibility, glowing, silence, no-gravity and the custom name live in
     * plain fields here; in the game they are entries of the synched entity data, so changing them
     * here never reaches onSyncedDataUpdated.
     */
    private boolean onGround, noGravity, invulnerable, silent, invisible, glowing, shiftKeyDown, sprinting;
    private boolean customNameVisible, inWater, firstTick = true, removeGuard;
    private Component customName;
    private int remainingFireTicks, airSupply = 300, ticksFrozen, portalCooldown;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private DamageSources damageSources;

    // The SRG-named fields are the state (the mod writes them); the few Mojang-named fields the
    // mod also uses are reconciled with them by sync(): whichever side was written last wins.
    public double f_19854_, f_19855_, f_19856_, f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19864_, f_19862_, f_19863_, f_19794_, f_19811_;
    public int f_19802_;
    public float walkDist, walkDistO, moveDist;
    public int tickCount;
    public float fallDistance;
    public boolean noPhysics;
    private int syncedTick;
    private float syncedFall;
    private boolean syncedNoPhysics;
    protected final RandomSource random = RandomSource.m_216327_();
    protected final RandomSource f_19796_ = random;
    protected final SynchedEntityData entityData;
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = getEyeHeight(Pose.STANDING, dimensions);
        this.entityData = new SynchedEntityData(this);
        this.f_19804_ = entityData;
        // The stand-in seeds each server entity's random from the world seed and the entity's number (leaving the
        // level's own random untouched), so a world seed repeats its rolls.
        if (level instanceof net.minecraft.server.level.ServerLevel server) random.setSeed(server.getSeed() * 31L + id);
        setPos(0.0, 0.0, 0.0);
        defineSynchedData();
        this.eyeHeight = getEyeHeight(Pose.STANDING, dimensions);
    }

    /** Reconciles tickCount/fallDistance/noPhysics with f_19797_/f_19789_/f_19794_. */
    protected final void sync() {
        if (tickCount != syncedTick) f_19797_ = tickCount; else tickCount = f_19797_;
        if (fallDistance != syncedFall) f_19789_ = fallDistance; else fallDistance = f_19789_;
        if (noPhysics != syncedNoPhysics) f_19794_ = noPhysics; else noPhysics = f_19794_;
        syncedTick = tickCount; syncedFall = fallDistance; syncedNoPhysics = noPhysics;
    }

    // ---- host entry points ----
    /** One game tick as the level runs it: old position, tick count, then tick(). */
    public void hostTick() {
        sync();
        setOldPosAndRot();
        f_19797_++;
        sync();
        if (!isRemoved()) tick();
        sync();
    }

    public void setOldPosAndRot() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_146867_() { setOldPosAndRot(); }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public EntityType<?> m_6095_() { return getType(); }
    public int getId() { return id; }
    public int m_19879_() { return getId(); }
    public void setId(int id) { this.id = id; }
    public void m_20234_(int id) { setId(id); }
    public UUID getUUID() { return uuid; }
    public UUID m_20148_() { return getUUID(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public void m_20084_(UUID uuid) { setUUID(uuid); }
    public String getStringUUID() { return uuid.toString(); }
    public String m_20149_() { return getStringUUID(); }
    public String getScoreboardName() { return getStringUUID(); }
    public String m_6302_() { return getScoreboardName(); }
    public String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }
    public String m_20078_() { return getEncodeId(); }
    public boolean is(Entity other) { return this == other; }
    public boolean m_7306_(Entity other) { return is(other); }

    // ---- level ----
    public Level level() { return level; }
    public Level m_9236_() { return level(); }
    public void setLevel(Level level) { this.level = level; }
    public void m_284535_(Level level) { setLevel(level); }
    public Level getCommandSenderWorld() { return level; }
    public Level m_20193_() { return level; }
    public MinecraftServer getServer() { return level == null ? null : level.m_7654_(); }
    public MinecraftServer m_20194_() { return getServer(); }
    public DamageSources damageSources() {
        // Builds one DamageSources per entity, where the game hands out the level's shared
        // instance.
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }
    public DamageSources m_269291_() { return damageSources(); }
    public RandomSource getRandom() { return random; }
    public RandomSource m_217043_() { return getRandom(); }

    // ---- position ----
    public double getX() { return x; }
    public double m_20185_() { return x; }
    public double getY() { return y; }
    public double m_20186_() { return y; }
    public double getZ() { return z; }
    public double m_20189_() { return z; }
    public double getX(double scale) { return x + getBbWidth() * scale; }
    public double m_20165_(double scale) { return getX(scale); }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    public double m_20227_(double scale) { return getY(scale); }
    public double getZ(double scale) { return z + getBbWidth() * scale; }
    public double m_20246_(double scale) { return getZ(scale); }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double m_20208_(double scale) { return getRandomX(scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double m_20187_() { return getRandomY(); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public double m_20262_(double scale) { return getRandomZ(scale); }
    public int getBlockX() { return Mth.floor(x); }
    public int m_146903_() { return getBlockX(); }
    public int getBlockY() { return Mth.floor(y); }
    public int m_146904_() { return getBlockY(); }
    public int getBlockZ() { return Mth.floor(z); }
    public int m_146907_() { return getBlockZ(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 m_20182_() { return position(); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos m_20183_() { return blockPosition(); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public ChunkPos m_146902_() { return chunkPosition(); }
    /**
     * Takes the block 0.2 below the feet only; the game starts from the supporting block found
     * during collision when there is one.
     */
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }
    public BlockPos m_20097_() { return getOnPos(); }
    public BlockState getFeetBlockState() { return level.m_8055_(blockPosition()); }
    public BlockState m_146900_() { return getFeetBlockState(); }
    public double getEyeY() { return y + eyeHeight; }
    public double m_20188_() { return getEyeY(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 m_146892_() { return getEyePosition(); }
    public Vec3 getEyePosition(float partial) {
        double px = Mth.lerp(partial, f_19854_, x), py = Mth.lerp(partial, f_19855_, y) + eyeHeight, pz = Mth.lerp(partial, f_19856_, z);
        return new Vec3(px, py, pz);
    }
    public Vec3 m_20299_(float partial) { return getEyePosition(partial); }
    public Vec3 getPosition(float partial) {
        return new Vec3(Mth.lerp(partial, f_19854_, x), Mth.lerp(partial, f_19855_, y), Mth.lerp(partial, f_19856_, z));
    }
    public Vec3 m_20318_(float partial) { return getPosition(partial); }

    public void setPosRaw(double nx, double ny, double nz) {
        x = nx; y = ny; z = nz;
    }
    public void m_20343_(double nx, double ny, double nz) { setPosRaw(nx, ny, nz); }
    public void setPos(double nx, double ny, double nz) {
        setPosRaw(nx, ny, nz);
        bb = makeBoundingBox();
    }
    public void m_6034_(double nx, double ny, double nz) { setPos(nx, ny, nz); }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void m_146884_(Vec3 p) { setPos(p); }
    /** Places the entity and its old position there too (no interpolation from the last spot). */
    public void moveTo(double nx, double ny, double nz, float yaw, float pitch) { m_7678_(nx, ny, nz, yaw, pitch); }
    public void m_7678_(double nx, double ny, double nz, float yaw, float pitch) {
        setPos(nx, ny, nz);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }
    public void moveTo(double nx, double ny, double nz) { moveTo(nx, ny, nz, yRot, xRot); }
    public void moveTo(Vec3 p) { moveTo(p.x, p.y, p.z); }
    public void m_20219_(Vec3 p) { moveTo(p); }
    public void moveTo(BlockPos p, float yaw, float pitch) { moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, pitch); }
    public void m_20035_(BlockPos p, float yaw, float pitch) { moveTo(p, yaw, pitch); }
    public void absMoveTo(double nx, double ny, double nz, float yaw, float pitch) {
        setPos(nx, ny, nz);
        setYRot(yaw % 360.0F);
        setXRot(Mth.clamp(pitch, -90.0F, 90.0F) % 360.0F);
        setOldPosAndRot();
    }
    public void m_19890_(double nx, double ny, double nz, float yaw, float pitch) { absMoveTo(nx, ny, nz, yaw, pitch); }
    public void absMoveTo(double nx, double ny, double nz) { setPos(nx, ny, nz); setOldPosAndRot(); }
    public void m_20248_(double nx, double ny, double nz) { absMoveTo(nx, ny, nz); }
    /** Same-level teleport: moves there at once. */
    public void teleportTo(double nx, double ny, double nz) { moveTo(nx, ny, nz, yRot, xRot); }
    public void m_6021_(double nx, double ny, double nz) { teleportTo(nx, ny, nz); }
    public void dismountTo(double nx, double ny, double nz) { teleportTo(nx, ny, nz); }
    public void m_6027_(double nx, double ny, double nz) { dismountTo(nx, ny, nz); }
    public void lerpTo(double nx, double ny, double nz, float yaw, float pitch, int steps, boolean teleport) {
        setPos(nx, ny, nz); setRot(yaw, pitch);
    }
    public void m_6453_(double nx, double ny, double nz, float yaw, float pitch, int steps, boolean teleport) {
        lerpTo(nx, ny, nz, yaw, pitch, steps, teleport);
    }

    // ---- rotation ----
    public float getYRot() { return yRot; }
    public float m_146908_() { return getYRot(); }
    public float getXRot() { return xRot; }
    public float m_146909_() { return getXRot(); }
    public void setYRot(float v) { if (Float.isFinite(v)) yRot = v; }
    public void m_146922_(float v) { setYRot(v); }
    public void setXRot(float v) { if (Float.isFinite(v)) xRot = v; }
    public void m_146926_(float v) { setXRot(v); }
    protected void setRot(float yaw, float pitch) { setYRot(yaw % 360.0F); setXRot(pitch % 360.0F); }
    protected void m_19915_(float yaw, float pitch) { setRot(yaw, pitch); }
    public float getYHeadRot() { return 0.0F; }
    public float m_6080_() { return getYHeadRot(); }
    public void setYHeadRot(float v) {}
    public void m_5616_(float v) { setYHeadRot(v); }
    public void lerpHeadTo(float yaw, int steps) { setYHeadRot(yaw); }
    public void m_6541_(float yaw, int steps) { lerpHeadTo(yaw, steps); }
    public void setYBodyRot(float v) {}
    public void m_5618_(float v) { setYBodyRot(v); }
    public float getViewYRot(float partial) { return partial == 1.0F ? yRot : Mth.lerp(partial, f_19859_, yRot); }
    public float m_5675_(float partial) { return getViewYRot(partial); }
    public float getViewXRot(float partial) { return partial == 1.0F ? xRot : Mth.lerp(partial, f_19860_, xRot); }
    public float m_5686_(float partial) { return getViewXRot(partial); }
    public float getVisualRotationYInDegrees() { return yRot; }
    public float m_213816_() { return getVisualRotationYInDegrees(); }
    protected final Vec3 calculateViewVector(float pitch, float yaw) {
        float p = pitch * ((float) Math.PI / 180F), yw = -yaw * ((float) Math.PI / 180F);
        float c = Mth.cos(yw), s = Mth.sin(yw), cp = Mth.cos(p), sp = Mth.sin(p);
        return new Vec3(s * cp, -sp, c * cp);
    }
    protected final Vec3 m_20171_(float pitch, float yaw) { return calculateViewVector(pitch, yaw); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public Vec3 m_20154_() { return getLookAngle(); }
    public Vec3 getViewVector(float partial) { return calculateViewVector(getViewXRot(partial), getViewYRot(partial)); }
    public Vec3 m_20252_(float partial) { return getViewVector(partial); }
    public Vec3 getForward() { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 m_20156_() { return getForward(); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Direction m_6350_() { return getDirection(); }
    public Direction getMotionDirection() { return getDirection(); }
    public Direction m_6374_() { return getMotionDirection(); }
    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public Vec3 m_20184_() { return getDeltaMovement(); }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void m_20256_(Vec3 v) { setDeltaMovement(v); }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void m_20334_(double dx, double dy, double dz) { setDeltaMovement(dx, dy, dz); }
    public void addDeltaMovement(Vec3 v) { setDeltaMovement(deltaMovement.add(v)); }
    public void m_246865_(Vec3 v) { addDeltaMovement(v); }
    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
        f_19864_ = true;
    }
    public void m_5997_(double dx, double dy, double dz) { push(dx, dy, dz); }
    public void push(Entity other) { m_7334_(other); }
    public void m_7334_(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.f_19794_ || f_19794_) return;
        double dx = other.getX() - x, dz = other.getZ() - z, d = Mth.absMax(dx, dz);
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx /= d; dz /= d;
            double f = Math.min(1.0, 1.0 / d) * 0.05;
            dx *= f; dz *= f;
            if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
        }
    }
    protected void doPush(Entity other) { m_7324_(other); }
    protected void m_7324_(Entity other) { other.push(this); }
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        float s = Mth.sin(yRot * ((float) Math.PI / 180F)), c = Mth.cos(yRot * ((float) Math.PI / 180F));
        setDeltaMovement(deltaMovement.add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }
    public void m_19920_(float speed, Vec3 input) { moveRelative(speed, input); }

    /** Straight-line move with a plain block check: stops on solid blocks below, above and aside. */
    public void move(MoverType type, Vec3 d) { m_6478_(type, d); }
    /**
     * Treats every block that blocks motion as a full cube and tests only the four corner columns
     * of the box, with no entity collisions, block friction, step-on callbacks or movement sounds,
     * unlike the game's shape-based collision; the vertical move is settled first, then x, then z
     * against the already moved x.
     */
    public void m_6478_(MoverType type, Vec3 d) {
        sync();
        if (f_19794_ || level == null) {
            setPos(x + d.x, y + d.y, z + d.z);
            f_19862_ = f_19863_ = false;
            return;
        }
        double dx = d.x, dy = d.y, dz = d.z;
        boolean wasOnGround = onGround;
        double half = getBbWidth() / 2.0;
        // vertical
        double ny = y + dy;
        boolean hitVertical = false;
        if (dy < 0) {
            int from = Mth.floor(y - 1.0E-4), to = Mth.floor(ny);
            for (int by = from; by >= to; by--) {
                if (solidUnder(x, by, z, half)) {
                    double top = by + 1.0;
                    if (top <= y + 1.0E-4) { ny = Math.max(ny, top); hitVertical = true; break; }
                }
            }
        } else if (dy > 0) {
            double head = y + getBbHeight();
            int from = Mth.floor(head), to = Mth.floor(head + dy);
            for (int by = from; by <= to; by++) {
                if (by > Mth.floor(head) - 1 && solidUnder(x, by, z, half) && by >= head - 1.0E-4) {
                    ny = Math.min(ny, by - getBbHeight()); hitVertical = true; break;
                }
            }
        }
        // horizontal, checked at feet and head height of the new y
        double oldY = y, nx = x + dx, nz = z + dz;
        boolean hitX = false, hitZ = false;
        // Steps up only when maxUpStep is at least 1, and then by whole-block amounts: with the
        // default 0.6 an entity on the ground stops at a block edge, where the game climbs
        // anything up to 0.6 high. Example: at ny 64.0 with maxUpStep 1.0, step is 1.0, so the one
        // try is at 65.0.
        if ((dx != 0 || dz != 0) && wasOnGround && maxUpStep >= 1.0F && blockedAt(nx, ny, nz, half)) {
            // Step up onto a block as high as maxUpStep allows, if there is room above it.
            double step = Math.floor(ny) + 1.0 - ny;
            for (double up = step; up <= maxUpStep + 1.0E-4; up += 1.0) {
                if (!blockedAt(nx, ny + up, nz, half) && !blockedAt(x, ny + up, z, half)) { ny += up; hitVertical = true; dy = -1.0E-4; break; }
            }
        }
        if (dx != 0 && blockedAt(nx, ny, z, half)) { nx = x; hitX = true; }
        if (dz != 0 && blockedAt(nx, ny, nz, half)) { nz = z; hitZ = true; }
        setPos(nx, ny, nz);
        f_19862_ = hitX || hitZ;
        f_19863_ = hitVertical;
        onGround = hitVertical && dy < 0;
        if (hitX || hitZ || hitVertical) {
            setDeltaMovement(hitX ? 0 : deltaMovement.x, hitVertical ? 0 : deltaMovement.y, hitZ ? 0 : deltaMovement.z);
        }
        if (onGround) {
            if (f_19789_ > 0 && !wasOnGround) {
                float fell = f_19789_;
                f_19789_ = 0;
                sync();
                // The block landed on has no say here, whereas in the game blocks such as hay
                // bales and beds change the damage through their fallOn.
                causeFallDamage(fell, 1.0F, damageSources().fall());
            }
            f_19789_ = 0;
        } else if (ny < oldY) {
            f_19789_ -= (float) (ny - oldY);
        }
        walkDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        sync();
    }

    /** True if the block at (x, by, z), within the entity's half width, stops movement. */
    protected boolean solidUnder(double px, int by, double pz, double half) {
        for (double ox : new double[] {-half + 1.0E-3, half - 1.0E-3})
            for (double oz : new double[] {-half + 1.0E-3, half - 1.0E-3})
                if (solidBlock(new BlockPos(Mth.floor(px + ox), by, Mth.floor(pz + oz)))) return true;
        return false;
    }
    private boolean blockedAt(double px, double py, double pz, double half) {
        int lo = Mth.floor(py + 1.0E-3), hi = Mth.floor(py + Math.max(getBbHeight(), 0.1) - 1.0E-3);
        for (int by = lo; by <= hi; by++) if (solidUnder(px, by, pz, half)) return true;
        return false;
    }
    private boolean solidBlock(BlockPos p) {
        if (level == null) return false;
        BlockState s = level.m_8055_(p);
        return s != null && !s.m_60795_() && s.m_60819_().m_76178_() && s.blocksMotion();
    }

    public float maxUpStep() { return maxUpStep; }
    public float m_274421_() { return maxUpStep(); }
    public void setMaxUpStep(float v) { maxUpStep = v; }
    public void m_274367_(float v) { setMaxUpStep(v); }
    public boolean onGround() { return onGround; }
    public boolean m_20096_() { return onGround(); }
    public void setOnGround(boolean v) { onGround = v; }
    public void m_6853_(boolean v) { setOnGround(v); }
    public boolean isNoGravity() { return noGravity; }
    public boolean m_20068_() { return isNoGravity(); }
    public void setNoGravity(boolean v) { noGravity = v; }
    public void m_20242_(boolean v) { setNoGravity(v); }
    public void resetFallDistance() { f_19789_ = 0; sync(); }
    public void m_183634_() { resetFallDistance(); }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return m_142535_(distance, multiplier, source); }
    /**
     * Always false and does nothing; the game's base version skips types tagged as fall-damage
     * immune and passes the fall on to each passenger.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    // ---- box and size ----
    public AABB getBoundingBox() { return bb; }
    public AABB m_20191_() { return getBoundingBox(); }
    public void setBoundingBox(AABB box) { bb = box; }
    public void m_20011_(AABB box) { setBoundingBox(box); }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(x, y, z); }
    protected AABB m_142242_() { return makeBoundingBox(); }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    public AABB m_6921_() { return getBoundingBoxForCulling(); }
    public float getBbWidth() { return dimensions.width; }
    public float m_20205_() { return getBbWidth(); }
    public float getBbHeight() { return dimensions.height; }
    public float m_20206_() { return getBbHeight(); }
    public EntityDimensions getDimensions(Pose p) { return m_6972_(p); }
    public EntityDimensions m_6972_(Pose p) { return type.getDimensions(); }
    public void refreshDimensions() {
        EntityDimensions next = getDimensions(pose);
        dimensions = next;
        eyeHeight = getEyeHeight(pose, next);
        bb = makeBoundingBox();
    }
    public void m_6210_() { refreshDimensions(); }
    protected float getEyeHeight(Pose p, EntityDimensions d) { return d.height * 0.85F; }
    protected float m_6380_(Pose p, EntityDimensions d) { return getEyeHeight(p, d); }
    public final float getEyeHeight() { return eyeHeight; }
    public final float m_20192_() { return eyeHeight; }
    public float getEyeHeight(Pose p) { return getEyeHeight(p, getDimensions(p)); }
    public float m_20236_(Pose p) { return getEyeHeight(p); }
    public Pose getPose() { return pose; }
    public Pose m_20089_() { return getPose(); }
    public void setPose(Pose p) { pose = p; refreshDimensions(); }
    public void m_20124_(Pose p) { setPose(p); }
    public boolean hasPose(Pose p) { return pose == p; }
    public boolean m_217003_(Pose p) { return hasPose(p); }

    // ---- distances ----
    public float distanceTo(Entity e) {
        double dx = x - e.getX(), dy = y - e.getY(), dz = z - e.getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public float m_20270_(Entity e) { return distanceTo(e); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20275_(double px, double py, double pz) { return distanceToSqr(px, py, pz); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double m_20280_(Entity e) { return distanceToSqr(e); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double m_20238_(Vec3 v) { return distanceToSqr(v); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }
    public boolean m_19950_(Entity e, double d) { return closerThan(e, d); }
    /**
     * Always true; the game's line-of-sight test on living entities traces a ray and fails through
     * solid blocks.
     */
    public boolean hasLineOfSightTo(Entity e) { return true; }

    // ---- ticking ----
    public void tick() { m_8119_(); }
    public void m_8119_() { baseTick(); }
    public void baseTick() { m_6075_(); }
    /**
     * Only fire, hurt cooldown, portal cooldown and the below-world check run here; the game's
     * base tick also handles fluid pushing, lava, freezing, portal travel and sprint particles,
     * and it deals no fire damage while the entity is in lava, which this version does.
     */
    public void m_6075_() {
        sync();
        walkDistO = walkDist;
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (isInWater() && remainingFireTicks > 0) remainingFireTicks = 0;
        if (f_19802_ > 0) f_19802_--;
        if (portalCooldown > 0) portalCooldown--;
        checkBelowWorld();
        firstTick = false;
    }
    public void checkBelowWorld() {
        if (level != null && y < level.m_141937_() - 64) onBelowWorld();
    }
    public void m_146871_() { checkBelowWorld(); }
    protected void onBelowWorld() { discard(); }
    protected void m_6088_() { onBelowWorld(); }
    public boolean isFirstTick() { return firstTick; }
    public boolean canUpdate() { return true; }
    public void rideTick() { setDeltaMovement(Vec3.ZERO); tick(); if (vehicle != null) vehicle.positionRider(this); }
    public void m_6083_() { rideTick(); }
    public void positionRider(Entity passenger) {
        // Uses a fixed three quarters of this entity's height and ignores both riding offset
        // methods below, which the game adds together, so overriding them has no effect here.
        passenger.setPos(x, y + getBbHeight() * 0.75, z);
    }
    public void m_7332_(Entity passenger) { positionRider(passenger); }

    // ---- life and removal ----
    public boolean isAlive() { return m_6084_(); }
    public boolean m_6084_() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean m_213877_() { return isRemoved(); }
    public RemovalReason getRemovalReason() { return removalReason; }
    public RemovalReason m_146911_() { return getRemovalReason(); }
    /** Removes the entity; the level drops removed entities from its list on its next pass. */
    public void remove(RemovalReason reason) { m_142687_(reason); }
    public void m_142687_(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) stopRiding();
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }
    public void m_146912_(RemovalReason reason) { setRemoved(reason); }
    /** Forge: lets a removed entity be added again (dimension change). */
    public void revive() { removalReason = null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void m_146870_() { discard(); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void m_6074_() { kill(); }
    public void onAddedToWorld() {}
    public void onRemovedFromWorld() {}
    public void onClientRemoval() {}
    public void m_142036_() { onClientRemoval(); }

    // ---- damage ----
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    public boolean m_6469_(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }
    protected void markHurt() { f_19864_ = true; }
    protected void m_5834_() { markHurt(); }
    public boolean isInvulnerableTo(DamageSource source) { return m_6673_(source); }
    public boolean m_6673_(DamageSource source) {
        // Checks only removal and the invulnerable flag; the game also rejects fire damage for
        // fire-immune entities and fall damage for types tagged as fall-damage immune.
        return isRemoved() || invulnerable && !source.isCreativeOrBypass();
    }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean m_20147_() { return isInvulnerable(); }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    public void m_20331_(boolean v) { setInvulnerable(v); }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean m_5825_() { return fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public boolean m_6060_() { return isOnFire(); }
    public void setSecondsOnFire(int seconds) { m_20254_(seconds); }
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void m_7311_(int t) { setRemainingFireTicks(t); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public int m_20094_() { return getRemainingFireTicks(); }
    public void clearFire() { remainingFireTicks = 0; }
    public void m_20095_() { clearFire(); }
    public int getTicksFrozen() { return ticksFrozen; }
    public int m_146888_() { return getTicksFrozen(); }
    public void setTicksFrozen(int t) { ticksFrozen = t; }
    public void m_146917_(int t) { setTicksFrozen(t); }
    /** Overridable flag (can freeze). */
    public boolean m_142391_() { return true; }
    public int getAirSupply() { return airSupply; }
    public int m_20146_() { return getAirSupply(); }
    public void setAirSupply(int a) { airSupply = a; }
    public void m_20301_(int a) { setAirSupply(a); }
    public int getMaxAirSupply() { return 300; }
    public int m_6062_() { return getMaxAirSupply(); }
    public boolean isAttackable() { return true; }
    public boolean m_6097_() { return isAttackable(); }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public boolean m_7313_(Entity attacker) { return skipAttackInteraction(attacker); }
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        remainingFireTicks++;
        if (remainingFireTicks == 0) m_20254_(8);
        hurt(damageSources().lightningBolt(), 5.0F);
    }
    public void m_8038_(ServerLevel level, LightningBolt bolt) { thunderHit(level, bolt); }
    public void handleEntityEvent(byte event) { m_7822_(event); }
    public void m_7822_(byte event) {}
    public void animateHurt(float yaw) {}
    public void m_6053_(float yaw) { animateHurt(yaw); }

    // ---- fluids (the stand-in has no flowing fluids) ----
    public boolean isInWater() { return m_20069_(); }
    public boolean m_20069_() { return inWater || fluidAt(getEyeOrFeet(false), true); }
    public boolean isUnderWater() { return fluidAt(getEyeOrFeet(true), true); }
    public boolean m_5842_() { return isUnderWater(); }
    public boolean isInLava() { return fluidAt(getEyeOrFeet(false), false); }
    public boolean m_20077_() { return isInLava(); }
    /**
     * Rain is not checked here, nor bubble columns in the next two; the game counts both.
     */
    public boolean isInWaterOrRain() { return isInWater(); }
    public boolean m_20070_() { return isInWaterOrRain(); }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean m_20072_() { return isInWaterOrBubble(); }
    public boolean isInWaterRainOrBubble() { return isInWater(); }
    public boolean m_20071_() { return isInWaterRainOrBubble(); }
    /**
     * Read from the pose here; in the game swimming is its own shared flag, and only the visual
     * check below goes by pose.
     */
    public boolean isSwimming() { return pose == Pose.SWIMMING; }
    public boolean m_6069_() { return isSwimming(); }
    public boolean isVisuallySwimming() { return isSwimming(); }
    public boolean m_6067_() { return isVisuallySwimming(); }
    public boolean updateFluidHeightAndDoFluidPushing(TagKey<Fluid> tag, double speed) { return m_204031_(tag, speed); }
    /**
     * Returns false without moving the entity; the game pushes it along the fluid's flow and
     * records how deep it stands in that fluid.
     */
    public boolean m_204031_(TagKey<Fluid> tag, double speed) { return false; }
    private BlockPos getEyeOrFeet(boolean eye) { return BlockPos.containing(x, eye ? getEyeY() : y + 0.1, z); }
    private boolean fluidAt(BlockPos p, boolean water) {
        if (level == null) return false;
        BlockState s = level.m_8055_(p);
        if (s == null) return false;
        FluidState f = s.m_60819_();
        if (f == null || f.m_76178_()) return false;
        return water == f.m_205070_(net.minecraft.tags.FluidTags.f_13131_);
    }

    // ---- flags ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean m_6144_() { return isShiftKeyDown(); }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public void m_20260_(boolean v) { setShiftKeyDown(v); }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean m_6047_() { return isCrouching(); }
    public boolean isSteppingCarefully() { return isShiftKeyDown(); }
    public boolean m_20161_() { return isSteppingCarefully(); }
    public boolean isDiscrete() { return isShiftKeyDown(); }
    public boolean m_20163_() { return isDiscrete(); }
    public boolean isSprinting() { return sprinting; }
    public boolean m_20142_() { return isSprinting(); }
    public void setSprinting(boolean v) { sprinting = v; }
    public void m_6858_(boolean v) { setSprinting(v); }
    public boolean isInvisible() { return invisible; }
    public boolean m_20145_() { return isInvisible(); }
    public void setInvisible(boolean v) { invisible = v; }
    public void m_6842_(boolean v) { setInvisible(v); }
    /**
     * Ignores teams and the viewer; in the game spectators see everything and teammates whose team
     * can see friendly invisibles see the entity.
     */
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player p) { return isInvisible(); }
    public boolean m_20177_(net.minecraft.world.entity.player.Player p) { return isInvisibleTo(p); }
    public boolean isSilent() { return silent; }
    public boolean m_20067_() { return isSilent(); }
    public void setSilent(boolean v) { silent = v; }
    public void m_20225_(boolean v) { setSilent(v); }
    public boolean isCurrentlyGlowing() { return glowing; }
    public boolean m_142038_() { return isCurrentlyGlowing(); }
    public void setGlowingTag(boolean v) { glowing = v; }
    public void m_146915_(boolean v) { setGlowingTag(v); }
    public boolean hasGlowingTag() { return glowing; }
    public boolean m_146886_() { return hasGlowingTag(); }
    public boolean isSpectator() { return false; }
    public boolean m_5833_() { return isSpectator(); }
    public boolean isPickable() { return m_6087_(); }
    public boolean m_6087_() { return false; }
    public boolean isPushable() { return m_6094_(); }
    public boolean m_6094_() { return false; }
    public boolean canBeCollidedWith() { return m_5829_(); }
    public boolean m_5829_() { return false; }
    public boolean canCollideWith(Entity e) { return e.canBeCollidedWith() && !isPassengerOfSameVehicle(e); }
    public boolean m_7337_(Entity e) { return canCollideWith(e); }
    public boolean isIgnoringBlockTriggers() { return false; }
    public boolean m_6090_() { return isIgnoringBlockTriggers(); }
    public boolean shouldRenderAtSqrDistance(double d) { return m_6783_(d); }
    public boolean m_6783_(double d) {
        // Averages the box sides with a floor of 1 and no view-distance scale, whereas the game
        // multiplies the plain average by 64 and by the entity view scale.
        double size = bb == null ? 1.0 : Math.max(1.0, (bb.getXsize() + bb.getYsize() + bb.getZsize()) / 3.0) * 64.0;
        return d < size * size;
    }
    public boolean shouldRender(double cx, double cy, double cz) { return m_6000_(cx, cy, cz); }
    public boolean m_6000_(double cx, double cy, double cz) {
        double dx = x - cx, dy = y - cy, dz = z - cz;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }
    public boolean broadcastToPlayer(ServerPlayer p) { return m_6459_(p); }
    public boolean m_6459_(ServerPlayer p) { return true; }
    /**
     * Always false; the game compares scoreboard teams.
     */
    public boolean isAlliedTo(Entity e) { return false; }
    public boolean m_7307_(Entity e) { return isAlliedTo(e); }
    public boolean canChangeDimensions() { return true; }
    public boolean m_6072_() { return canChangeDimensions(); }
    public int getPortalCooldown() { return portalCooldown; }
    public void setPortalCooldown() { portalCooldown = 300; }
    public void setPortalCooldown(int t) { portalCooldown = t; }
    public boolean isOnPortalCooldown() { return portalCooldown > 0; }
    public boolean m_20092_() { return isOnPortalCooldown(); }
    public boolean isControlledByLocalInstance() { return false; }
    public boolean m_6109_() { return isControlledByLocalInstance(); }
    public boolean isEffectiveAi() { return level != null && !level.f_46443_; }
    public boolean m_21515_() { return isEffectiveAi(); }

    // ---- riding ----
    public boolean isPassenger() { return vehicle != null; }
    public boolean m_20159_() { return isPassenger(); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean m_20160_() { return isVehicle(); }
    public Entity getVehicle() { return vehicle; }
    public Entity m_20202_() { return getVehicle(); }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    public List<Entity> m_20197_() { return getPassengers(); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public Entity m_146895_() { return getFirstPassenger(); }
    public LivingEntity getControllingPassenger() { return null; }
    public LivingEntity m_6688_() { return getControllingPassenger(); }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public Entity m_20201_() { return getRootVehicle(); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean m_20363_(Entity e) { return hasPassenger(e); }
    /**
     * Needs this entity to be riding: for a vehicle and its own rider it gives false here, while
     * the game compares root vehicles alone and gives true.
     */
    public boolean isPassengerOfSameVehicle(Entity e) { return vehicle != null && vehicle.getRootVehicle() == e.getRootVehicle(); }
    public boolean m_20365_(Entity e) { return isPassengerOfSameVehicle(e); }
    public boolean startRiding(Entity v) { return startRiding(v, false); }
    public boolean m_20329_(Entity v) { return startRiding(v); }
    public boolean startRiding(Entity v, boolean force) {
        // Ignores force and has no checks that the vehicle accepts this rider or that riding would
        // form a loop; the game refuses both cases and also sets the rider's pose to standing.
        if (v == vehicle || v == this) return false;
        stopRiding();
        vehicle = v;
        v.passengers.add(this);
        v.positionRider(this);
        return true;
    }
    public boolean m_7998_(Entity v, boolean force) { return startRiding(v, force); }
    public void stopRiding() { m_8127_(); }
    public void m_8127_() {
        if (vehicle != null) {
            Entity v = vehicle;
            vehicle = null;
            v.passengers.remove(this);
        }
    }
    public void removeVehicle() { stopRiding(); }
    public void m_6038_() { removeVehicle(); }
    public void ejectPassengers() { for (Entity p : new ArrayList<>(passengers)) p.stopRiding(); }
    public void m_20153_() { ejectPassengers(); }
    public double getPassengersRidingOffset() { return getBbHeight() * 0.75; }
    public double m_6048_() { return getPassengersRidingOffset(); }
    public double getMyRidingOffset() { return 0.0; }
    public double m_6049_() { return getMyRidingOffset(); }

    // ---- names ----
    public Component getName() {
        Component c = getCustomName();
        return c != null ? c : getTypeName();
    }
    public Component m_7755_() { return getName(); }
    protected Component getTypeName() { return type.getDescription(); }
    protected Component m_5677_() { return getTypeName(); }
    /**
     * Plain name here; the game formats it with the team's style and adds a hover event and the
     * UUID as insertion text.
     */
    public Component getDisplayName() { return getName(); }
    public Component m_5446_() { return getDisplayName(); }
    public Component getCustomName() { return customName; }
    public Component m_7770_() { return getCustomName(); }
    public void setCustomName(Component c) { customName = c; }
    public void m_6593_(Component c) { setCustomName(c); }
    public boolean hasCustomName() { return customName != null; }
    public boolean m_8077_() { return hasCustomName(); }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public boolean m_20151_() { return isCustomNameVisible(); }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void m_20340_(boolean v) { setCustomNameVisible(v); }
    public boolean shouldShowName() { return customNameVisible && customName != null; }
    public boolean m_6052_() { return shouldShowName(); }
    /** Entities other than players ignore messages. */
    @Override
    public void sendSystemMessage(Component message) { m_213846_(message); }
    public void m_213846_(Component message) {}
    /**
     * Always true; the game follows the command-feedback game rule here.
     */
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }

    /** Permission level of this entity as a command source (players override). */
    protected int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    public boolean m_20310_(int level) { return hasPermissions(level); }
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level instanceof ServerLevel s ? s : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), getServer(), this);
    }
    public CommandSourceStack m_20203_() { return createCommandSourceStack(); }

    // ---- sound and game events (no audio: the level decides what to log) ----
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent() && level != null) level.m_6263_(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }
    public void m_5496_(SoundEvent sound, float volume, float pitch) { playSound(sound, volume, pitch); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public SoundSource m_5720_() { return getSoundSource(); }
    /**
     * Game events are dropped, so nothing such as sculk sensors ever hears this entity, unlike in
     * the game.
     */
    public void gameEvent(Object event) {}
    public void gameEvent(Object event, Entity cause) {}
    public void m_146850_(Object event) {}
    public void m_146852_(Object event, Entity cause) {}

    // ---- tags and data ----
    public Set<String> getTags() { return tags; }
    public Set<String> m_19880_() { return getTags(); }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20049_(String tag) { return addTag(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public boolean m_20137_(String tag) { return removeTag(tag); }
    /** Forge: data kept with the entity and saved as "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public SynchedEntityData getEntityData() { return entityData; }
    public SynchedEntityData m_20088_() { return getEntityData(); }
    protected void defineSynchedData() { m_8097_(); }
    protected void m_8097_() {}
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) { m_7350_(key); }
    public void m_7350_(EntityDataAccessor<?> key) {}
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {}
    public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {}

    public CompoundTag saveWithoutId(CompoundTag tag) {
        sync();
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x)); pos.add(DoubleTag.valueOf(y)); pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x)); motion.add(DoubleTag.valueOf(deltaMovement.y)); motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot)); rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", f_19789_);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", Component.Serializer.toJson(customName));
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
        // No Passengers list is written, unlike the game, so a saved vehicle comes back without
        // its riders.
        addAdditionalSaveData(tag);
        return tag;
    }
    public CompoundTag m_20240_(CompoundTag tag) { return saveWithoutId(tag); }
    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        // Refuses every removed entity except one removed for a dimension change, whereas the game
        // asks the removal reason's shouldSave, which is true only for UNLOADED_TO_CHUNK; the
        // game's save also refuses passengers, leaving them to their vehicle, while here
        // saveAsPassenger is the same call.
        if (isRemoved() && !(removalReason == RemovalReason.CHANGED_DIMENSION) || id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }
    public boolean m_20223_(CompoundTag tag) { return save(tag); }
    public boolean saveAsPassenger(CompoundTag tag) { return save(tag); }
    public boolean m_20086_(CompoundTag tag) { return saveAsPassenger(tag); }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6), motion = tag.getList("Motion", 6), rot = tag.getList("Rotation", 5);
        if (pos.size() == 3) setPosRaw(pos.getDouble(0), Mth.clamp(pos.getDouble(1), -2.0E7, 2.0E7), pos.getDouble(2));
        if (motion.size() == 3) {
            double mx = motion.getDouble(0), my = motion.getDouble(1), mz = motion.getDouble(2);
            setDeltaMovement(Math.abs(mx) > 10 ? 0 : mx, Math.abs(my) > 10 ? 0 : my, Math.abs(mz) > 10 ? 0 : mz);
        }
        if (rot.size() == 2) { setYRot(rot.getFloat(0)); setXRot(rot.getFloat(1)); }
        setOldPosAndRot();
        f_19789_ = tag.getFloat("FallDistance");
        sync();
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName", 8)) customName = Component.Serializer.fromJson(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("ForgeData", 10)) persistentData = tag.getCompound("ForgeData").copy();
        tags.clear();
        if (tag.contains("Tags", 9)) {
            ListTag list = tag.getList("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        setPos(x, y, z);
        readAdditionalSaveData(tag);
    }
    public void m_20258_(CompoundTag tag) { load(tag); }
    /** Forge: the entity's full save with its id. */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        String id = getEncodeId();
        if (id != null) tag.putString("id", id);
        return saveWithoutId(tag);
    }
    public void deserializeNBT(CompoundTag tag) { load(tag); }
    public void awardKillScore(Entity victim, int score, DamageSource source) {}
    public void m_5993_(Entity victim, int score, DamageSource source) { awardKillScore(victim, score, source); }
    protected void addAdditionalSaveData(CompoundTag tag) { m_7380_(tag); }
    protected void m_7380_(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) { m_7378_(tag); }
    protected void m_7378_(CompoundTag tag) {}
    /** Copies the saved state of another entity (dimension change). */
    public void restoreFrom(Entity other) {
        CompoundTag tag = other.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
        portalCooldown = other.portalCooldown;
    }
    public void m_20361_(Entity other) { restoreFrom(other); }

    // ---- network ----
    /** The stand-in has no wire for spawn packets; entities are shared with the client side. */
    public Packet<ClientGamePacketListener> getAddEntityPacket() { return m_5654_(); }
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public void startSeenByPlayer(ServerPlayer p) {}
    public void m_6457_(ServerPlayer p) { startSeenByPlayer(p); }
    public void stopSeenByPlayer(ServerPlayer p) {}
    public void m_6452_(ServerPlayer p) { stopSeenByPlayer(p); }

    /**
     * Returns false where the game's interact takes a player and a hand and returns
     * InteractionResult.PASS.
     */
    public boolean interact(Object player, Object hand) { return false; }

    @Override
    public String toString() {
        String lvl = level == null ? "~NULL~" : String.valueOf(level);
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]",
                getClass().getSimpleName(), getName().getString(), id, lvl, x, y, z);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean m_146965_() { return destroy; }
        public boolean shouldSave() { return save; }
        public boolean m_146966_() { return save; }
    }

    public enum MovementEmission {
        NONE(false, false), SOUNDS(true, false), EVENTS(false, true), ALL(true, true);

        final boolean sounds;
        final boolean events;

        MovementEmission(boolean sounds, boolean events) {
            this.sounds = sounds;
            this.events = events;
        }

        public boolean emitsAnything() { return sounds || events; }
        public boolean emitsEvents() { return events; }
        public boolean emitsSounds() { return sounds; }
    }
}
