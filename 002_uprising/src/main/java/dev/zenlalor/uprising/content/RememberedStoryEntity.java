/*
 * Runs one player-bound scripted mob through stages held in synched data. GATHER breaks five
 * tagged blocks that have wild leaves above them, BUILD places a 5x5 hut around home, and EXPLORE
 * lets the stroll goal run. Sighting the owner then leads through TALK, WIRES, DESCEND, WALK and
 * RUN. Each server tick raises AGE, runs the eye check and dispatches on stage; change resets AGE
 * to 0, so stageAge() is 1 on a stage's first handled tick. Owner, home, counters and stage values
 * are written to NBT and read back, so a reload resumes mid-story.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.NetworkHooks;

public final class RememberedStoryEntity extends PathfinderMob {
    public static final int GATHER = 0;
    public static final int BUILD = 1;
    public static final int EXPLORE = 2;
    public static final int TALK = 3;
    public static final int WIRES = 4;
    public static final int DESCEND = 5;
    public static final int WALK = 6;
    public static final int RUN = 7;

    /**
     * STAGE, AGE and EYE are synched entity data rather than plain fields. Every write goes
     * through m_135381_ and every read through the accessors below.
     */
    private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(RememberedStoryEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(RememberedStoryEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EYE = SynchedEntityData.m_135353_(RememberedStoryEntity.class, EntityDataSerializers.f_135028_);

    /**
     * owner is set only by setup or NBT. While it is null, belongs returns false and the tick
     * finds no player, so the mob stays idle.
     */
    private UUID owner;
    private BlockPos home;
    private BlockPos tree;
    private int gathered;
    /**
     * cursor is the next hut cell index, 0 to 99, for build. gathered counts successful breaks
     * toward the five that end GATHER.
     */
    private int cursor;
    /**
     * searchAge is shared by the tree-search timer and the approach timeout in gather, and is
     * reset only after a successful break.
     */
    private int searchAge;
    private int runTicks;
    /**
     * landingY is captured on WIRES' first tick. It serves as the base for the lift of 7 and as
     * the floor where DESCEND stops.
     */
    private double landingY;

    public RememberedStoryEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21530_();
        m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 0.8);
    }

    @Override
    protected void m_8099_() {
        // Strolling can start and continue only in EXPLORE; the other stages steer navigation
        // themselves.
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.65) {
            @Override
            public boolean m_8036_() {
                return stage() == EXPLORE && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return stage() == EXPLORE && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(STAGE, GATHER);
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(EYE, 0);
    }

    public int stage() {
        return this.f_19804_.m_135370_(STAGE);
    }

    public int stageAge() {
        return this.f_19804_.m_135370_(AGE);
    }

    public int eyeAge() {
        return this.f_19804_.m_135370_(EYE);
    }

    public void setup(ServerPlayer p, BlockPos site) {
        this.owner = p.m_20148_();
        this.home = site.m_7949_();
        m_6034_(site.m_123341_() + 0.5, site.m_123342_(), site.m_123343_() + 0.5);
        m_6593_(Component.m_237113_("LightOfThinking"));
        m_20340_(true);
    }

    public boolean belongs(UUID id) {
        return id.equals(this.owner);
    }

    /**
     * Every switch restarts AGE at 0 and stops navigation. DESCEND and later stages also rename
     * the mob Remembered, and m_20242_ is set true for DESCEND and false again for WALK and RUN.
     */
    private void change(int next) {
        this.f_19804_.m_135381_(STAGE, next);
        this.f_19804_.m_135381_(AGE, 0);
        m_21573_().m_26573_();
        if (next >= DESCEND) m_6593_(Component.m_237113_("Remembered"));
        if (next == DESCEND) {
            m_20340_(false);
            m_20242_(true);
        }
        if (next == WALK || next == RUN) m_20242_(false);
    }

    public Vec3 eyePoint() {
        // The point sits 10 above the entity's position and is the target of eye's sight test.
        return m_20182_().m_82520_(0.0, 10.0, 0.0);
    }

    public boolean overWater() {
        return m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_)
                || m_9236_().m_6425_(m_20183_().m_7495_()).m_205070_(FluidTags.f_13131_);
    }

    @Override
    public boolean m_203441_(FluidState fluid) {
        return stage() >= WALK && fluid.m_205070_(FluidTags.f_13131_);
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount.
        return false;
    }

    private boolean mayAlter() {
        return ForgeEventFactory.getMobGriefingEvent(m_9236_(), this);
    }

    /**
     * The hit can only land while EYE is 0. After it lands, EYE is 1 and counts up each tick until
     * it stops at 25; nothing here sets it back to 0.
     */
    private void eye(ServerPlayer p) {
        int age = eyeAge();
        if (age > 0 && age < 25) this.f_19804_.m_135381_(EYE, age + 1);
        if (age != 0 || p.m_7500_() || p.m_5833_()) return;

        Vec3 from = p.m_146892_();
        Vec3 center = eyePoint();
        Vec3 d = center.m_82546_(from);
        Vec3 look = p.m_20252_(1.0F);
        double len = d.m_82553_();
        double horizontal = d.m_165924_();
        // Only targets 1 to 72 from the player's eye are tested.
        if (len > 72.0 || len < 1.0) return;

        Vec3 point;
        // For a target almost straight above or below, a direction test replaces the plane test:
        // the look vector must have a dot product of at least 0.985 with the unit direction.
        if (horizontal < 0.5) {
            if (look.m_82526_(d.m_82541_()) < 0.985) return;
            point = center;
        } else {
            // Otherwise the look ray is intersected with the vertical plane through the target
            // that faces the player; normal is the horizontal unit vector toward the target.
            Vec3 normal = new Vec3(d.f_82479_ / horizontal, 0.0, d.f_82481_ / horizontal);
            double denom = look.m_82526_(normal);
            if (denom <= 0.001) return;
            // t is the distance along look to that plane. With horizontal 20 and look along
            // normal, denom is 1 and t is 20; at 60 degrees off, denom is 0.5 and t is 40.
            double t = horizontal / denom;
            if (t <= 0.0 || t > 72.0) return;
            point = from.m_82549_(look.m_82490_(t));
            Vec3 offset = point.m_82546_(center);
            // side is the sideways offset inside the plane, so the accepted window is 6 wide and 4
            // tall around the target.
            double side = offset.f_82479_ * -normal.f_82481_ + offset.f_82481_ * normal.f_82479_;
            if (Math.abs(side) > 3.0 || Math.abs(offset.f_82480_) > 2.0) return;
        }

        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The block-collider ray must reach the point unobstructed and the 2.0 damage must return
        // true; otherwise EYE stays 0 and the test repeats next tick.
        if (hit.m_6662_() != HitResult.Type.MISS || !p.m_6469_(m_269291_().m_269425_(), 2.0F)) return;
        this.f_19804_.m_135381_(EYE, 1);
        p.m_6330_(Uprising.SOUNDS.get("remembered_eye").get(), SoundSource.HOSTILE, 0.9F, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_21525_()) return;

        // Without the owner present, alive and in this level, the mob stops navigating and skips
        // all stage logic, so AGE does not advance.
        ServerPlayer p = owner != null && m_9236_().m_46003_(owner) instanceof ServerPlayer sp ? sp : null;
        if (p == null || p.m_9236_() != m_9236_() || !p.m_6084_()) {
            m_21573_().m_26573_();
            return;
        }

        this.f_19804_.m_135381_(AGE, stageAge() + 1);
        eye(p);
        // Any of the first three stages yields to TALK once m_20280_ is at most 100 and m_142582_
        // passes. The return means TALK's first handled tick is the next one.
        if (stage() <= EXPLORE && m_20280_(p) <= 100.0 && m_142582_(p)) {
            change(TALK);
            return;
        }

        switch (stage()) {
            case GATHER -> gather();
            case BUILD -> build();
            case EXPLORE -> {
            }
            case TALK -> {
                // Dialogue 1 appears at stageAge 1 and dialogue 2 at 75; WIRES follows at 150.
                if (stageAge() == 1 || stageAge() == 75) {
                    p.m_5661_(Component.m_237115_(stageAge() == 1
                            ? "patch.remembered.dialogue_1" : "patch.remembered.dialogue_2"), true);
                }
                m_21563_().m_24960_(p, 4.0F, 12.0F);
                if (this.f_19797_ % 8 == 0 && m_20280_(p) > 5.0) m_21573_().m_5624_(p, 0.42);
                if (stageAge() >= 150) change(WIRES);
            }
            case WIRES -> {
                m_21573_().m_26573_();
                m_20242_(true);
                // The vertical value follows a sine of amplitude 0.018 while position is held for
                // 120 ticks.
                m_20334_(0.0, Math.sin(stageAge() * 0.07) * 0.018, 0.0);
                if (stageAge() == 1) landingY = m_20186_();
                if (stageAge() >= 120) {
                    m_6034_(m_20185_(), landingY + 7.0, m_20189_());
                    m_6853_(false);
                    change(DESCEND);
                }
            }
            case DESCEND -> {
                m_20334_(0.0, -0.055, 0.0);
                this.f_19789_ = 0.0F;
                // DESCEND ends at landingY plus 0.1, or after 10 ticks once m_20096_ is true, and
                // y is clamped up to landingY. At a steady 0.055 per tick, the 7-block drop takes
                // about 128 ticks.
                if (m_20186_() <= landingY + 0.1 || stageAge() > 10 && m_20096_()) {
                    m_6034_(m_20185_(), Math.max(m_20186_(), landingY), m_20189_());
                    change(WALK);
                    m_9236_().m_5594_(null, m_20183_(), Uprising.SOUNDS.get("remembered_roar").get(), SoundSource.HOSTILE, 3.0F, 1.0F);
                }
            }
            case WALK, RUN -> chase(p);
        }
    }

    private void gather() {
        if (!mayAlter()) {
            change(EXPLORE);
            return;
        }
        if (this.gathered >= 5) {
            change(BUILD);
            return;
        }
        if (this.tree == null || !m_9236_().m_46805_(this.tree) || !m_9236_().m_8055_(this.tree).m_204336_(BlockTags.f_13106_)) {
            // With no valid target, searches run at searchAge 1, 21, 41 and so on. Once searchAge
            // passes 600 with nothing found, the mob explores instead.
            if (++this.searchAge % 20 != 1) return;
            this.tree = findTree();
            if (this.tree == null && this.searchAge > 600) {
                change(EXPLORE);
                return;
            }
        }
        if (this.tree == null) return;

        // Beyond an m_20238_ of 36 the mob walks toward the block, re-pathing every 10th count.
        // After 800 searchAge counts without arriving, gathering ends.
        if (m_20238_(Vec3.m_82512_(this.tree)) > 36.0) {
            if (++this.searchAge > 800) {
                this.tree = null;
                change(EXPLORE);
            } else if (this.f_19797_ % 10 == 0) {
                m_21573_().m_26519_(this.tree.m_123341_() + 0.5, this.tree.m_123342_(), this.tree.m_123343_() + 0.5, 0.8);
            }
            return;
        }

        m_21573_().m_26573_();
        m_21563_().m_24946_(this.tree.m_123341_() + 0.5, this.tree.m_123342_() + 0.5, this.tree.m_123343_() + 0.5);
        // One swing happens every 20th count. It counts only if the block still has the tag and
        // the Forge destroy checks and the removal all succeed.
        if (this.f_19797_ % 20 != 0) return;
        m_6674_(InteractionHand.MAIN_HAND);
        BlockState st = m_9236_().m_8055_(this.tree);
        if (st.m_204336_(BlockTags.f_13106_) && ForgeHooks.canEntityDestroy(m_9236_(), this.tree, this)
                && ForgeEventFactory.onEntityDestroyBlock(this, this.tree, st) && m_9236_().m_46953_(this.tree, false, this)) {
            this.gathered++;
            this.searchAge = 0;
        }
        // The target is dropped after every swing. After a success searchAge is 0, so the next
        // call searches at once; after a failure, the search waits for the next count of 1 modulo
        // 20.
        this.tree = null;
    }

    private BlockPos findTree() {
        BlockPos c = m_20183_();
        BlockPos best = null;
        double dist = Double.MAX_VALUE;
        // Scans a box 33 by 8 by 33 around the mob for tagged blocks with a wild leaf 1 to 5
        // blocks directly above, and keeps the one nearest by m_123331_.
        for (BlockPos at : BlockPos.m_121940_(c.m_7918_(-16, -2, -16), c.m_7918_(16, 5, 16))) {
            if (!m_9236_().m_46805_(at) || !m_9236_().m_8055_(at).m_204336_(BlockTags.f_13106_)) continue;
            boolean natural = false;
            for (int dy = 1; dy <= 5; dy++) {
                BlockPos q = at.m_6630_(dy);
                if (wildLeaf(q)) {
                    natural = true;
                    break;
                }
            }
            if (!natural) continue;
            double d = at.m_123331_(c);
            if (d < dist) {
                dist = d;
                best = at.m_7949_();
            }
        }
        return best;
    }

    private boolean wildLeaf(BlockPos pos) {
        if (!m_9236_().m_46805_(pos)) return false;
        BlockState st = m_9236_().m_8055_(pos);
        // A wild leaf has tag f_13035_ and either lacks the LeavesBlock.f_54419_ property or has
        // it set to false.
        return st.m_204336_(BlockTags.f_13035_) && (!st.m_61138_(LeavesBlock.f_54419_) || !st.m_61143_(LeavesBlock.f_54419_));
    }

    private boolean naturalWood(BlockPos pos) {
        // Looks for a wild leaf in the 5x5 area on each of the seven layers above pos.
        for (int y = 1; y <= 7; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    if (wildLeaf(pos.m_7918_(x, y, z))) return true;
                }
            }
        }
        return false;
    }

    private void build() {
        if (this.home == null || !mayAlter()) {
            change(EXPLORE);
            return;
        }
        // One cell is attempted every 5th count.
        if (this.f_19797_ % 5 != 0) return;
        // 5x5 hut: three wall layers with a door gap, then a full roof layer
        while (cursor < 100) {
            int index = cursor++;
            // Index 52 gives y 2, x 0, z -2, a wall cell above the door, which is placed. Index 2
            // gives y 0, x 0, z -2, the door gap, which is skipped. Index 37 gives y 1, x 0, z 0,
            // an interior cell, also skipped.
            int y = index / 25;
            int x = index % 25 % 5 - 2;
            int z = index % 25 / 5 - 2;
            boolean wall = Math.abs(x) == 2 || Math.abs(z) == 2;
            boolean door = z == -2 && x == 0 && y < 2;
            if (y < 3 && (!wall || door)) continue;
            BlockPos at = this.home.m_7918_(x, y, z);
            // A cell that is unloaded, fails m_46859_ or holds fluid is skipped without ending
            // this call.
            if (!m_9236_().m_46805_(at) || !m_9236_().m_46859_(at) || !m_9236_().m_6425_(at).m_76178_()) continue;
            BlockSnapshot snap = BlockSnapshot.create(m_9236_().m_46472_(), m_9236_(), at);
            // The placement event is posted first. If it is cancelled nothing is placed, but the
            // cell is still used up and the call ends.
            if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snap, m_9236_().m_8055_(at.m_7495_()), this))) {
                m_9236_().m_7731_(at, Blocks.f_50705_.m_49966_(), 3);
                m_6674_(InteractionHand.MAIN_HAND);
            }
            return;
        }
        // This is reached once cursor reaches 100, including after a reload of a finished hut.
        change(EXPLORE);
    }

    private void chase(ServerPlayer p) {
        // WALK lasts 70 ticks and entering RUN plays the run sound. RUN replays it at runTicks 476
        // and removes the mob after 900.
        if (stage() == WALK && stageAge() >= 70) {
            change(RUN);
            p.m_6330_(Uprising.SOUNDS.get("remembered_run").get(), SoundSource.MUSIC, 0.8F, 1.0F);
        }
        if (stage() == RUN) {
            if (++this.runTicks > 900) {
                m_146870_();
                return;
            }
            if (this.runTicks == 476) {
                p.m_6330_(Uprising.SOUNDS.get("remembered_run").get(), SoundSource.MUSIC, 0.8F, 1.0F);
            }
        }

        m_21563_().m_24960_(p, 30.0F, 20.0F);
        // Re-paths every 6th count, at speed 1.55 in RUN and 0.75 in WALK.
        if (this.f_19797_ % 6 == 0) m_21573_().m_5624_(p, stage() == RUN ? 1.55 : 0.75);

        Vec3 flat = p.m_20182_().m_82546_(m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // When m_26571_ is true over water and the flat offset's m_82556_ exceeds 4, the mob is
        // pushed straight toward the owner with an upward value of at least 0.02.
        if (flat.m_82556_() > 4.0 && m_21573_().m_26571_() && overWater()) {
            Vec3 v = flat.m_82541_().m_82490_(stage() == RUN ? 0.28 : 0.14);
            m_20334_(v.f_82479_, Math.max(0.02, m_20184_().f_82480_), v.f_82481_);
        }
        if (m_20069_()) {
            Vec3 v = m_20184_();
            m_20334_(v.f_82479_, Math.max(0.04, v.f_82480_ * 0.5 + 0.07), v.f_82481_);
            this.f_19789_ = 0.0F;
        }
        // Every 8th count, if griefing is allowed and the flat offset's m_82556_ exceeds 1, this
        // clears up to four blocks in the column one step toward the owner.
        if (this.f_19797_ % 8 != 0 || !mayAlter() || flat.m_82556_() <= 1.0) return;
        Vec3 d = flat.m_82541_();
        BlockPos front = BlockPos.m_274561_(m_20185_() + d.f_82479_, m_20186_(), m_20189_() + d.f_82481_);
        for (int y = 0; y < 4; y++) {
            BlockPos at = front.m_6630_(y);
            if (!m_9236_().m_46805_(at)) continue;
            BlockState st = m_9236_().m_8055_(at);
            // Only tagged blocks passing naturalWood and wild leaves are removed, each after the
            // Forge destroy checks; m_46953_ gets true here, unlike gather's false.
            if ((st.m_204336_(BlockTags.f_13106_) && naturalWood(at) || wildLeaf(at))
                    && ForgeHooks.canEntityDestroy(m_9236_(), at, this) && ForgeEventFactory.onEntityDestroyBlock(this, at, st)) {
                m_9236_().m_46953_(at, true, this);
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner and Home are written only when set, matching the m_128403_ and m_128441_ guards on
        // read.
        if (this.owner != null) tag.m_128362_("Owner", this.owner);
        if (this.home != null) tag.m_128356_("Home", this.home.m_121878_());
        tag.m_128405_("StoryStage", stage());
        tag.m_128405_("StoryAge", stageAge());
        tag.m_128405_("EyeAge", eyeAge());
        tag.m_128405_("Gathered", this.gathered);
        tag.m_128405_("Cursor", this.cursor);
        tag.m_128405_("Search", this.searchAge);
        tag.m_128405_("RunTicks", this.runTicks);
        tag.m_128347_("LandingY", this.landingY);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.owner = tag.m_128342_("Owner");
        if (tag.m_128441_("Home")) this.home = BlockPos.m_122022_(tag.m_128454_("Home"));
        this.f_19804_.m_135381_(STAGE, tag.m_128451_("StoryStage"));
        this.f_19804_.m_135381_(AGE, tag.m_128451_("StoryAge"));
        this.f_19804_.m_135381_(EYE, tag.m_128451_("EyeAge"));
        this.gathered = tag.m_128451_("Gathered");
        this.cursor = tag.m_128451_("Cursor");
        this.searchAge = tag.m_128451_("Search");
        this.runTicks = tag.m_128451_("RunTicks");
        this.landingY = tag.m_128459_("LandingY");
        // WIRES sets m_20242_ every tick, but DESCEND sets it only inside change, so a reload
        // mid-descent needs it restored here; every other stage gets false.
        m_20242_(stage() == WIRES || stage() == DESCEND);
    }
}
