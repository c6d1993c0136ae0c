/*
 * Defines the three seal kinds and the data each one carries. That data is an id, a distance
 * value, a packed RGB colour, a two-item price with counts, the mob type and number for each
 * ritual wave, and three blocks named floor, ring and cap. SealGate reads the price, wave and
 * colour data, and derives save, translation and hint keys from the id. byId turns a command word
 * back into a kind.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum SealKind {
    /**
     * Constructor order is id, distance, colour, first item and count, second item and count, wave
     * type and count, then the floor, ring and cap blocks. For example, DROWNED asks for 8 of its
     * first item and 1 of its second, and spawns 3 mobs per wave.
     */
    ASH("ash", 1400, 0x9A4A22, Items.f_42593_, 12, Items.f_42692_, 16,
            EntityType.f_20551_, 2,
            Blocks.f_50734_, Blocks.f_50197_, Blocks.f_50701_),
    DEEP("deep", 2100, 0x4A6A9A, Items.f_220224_, 4, Items.f_151049_, 16,
            EntityType.f_20554_, 3,
            Blocks.f_152559_, Blocks.f_152555_, Blocks.f_152490_),
    DROWNED("drowned", 2800, 0x2F7F6A, Items.f_42715_, 8, Items.f_42716_, 1,
            EntityType.f_20562_, 3,
            Blocks.f_50379_, Blocks.f_50378_, Blocks.f_50386_);

    private final String id;
    private final int distance;
    private final int color;
    private final Item first;
    private final int firstCount;
    private final Item second;
    private final int secondCount;
    private final EntityType<? extends Mob> wave;
    private final int waveCount;
    private final Block floor;
    private final Block ring;
    private final Block cap;

    SealKind(
            String id,
            int distance,
            int color,
            Item first,
            int firstCount,
            Item second,
            int secondCount,
            EntityType<? extends Mob> wave,
            int waveCount,
            Block floor,
            Block ring,
            Block cap
    ) {
        this.id = id;
        this.distance = distance;
        this.color = color;
        this.first = first;
        this.firstCount = firstCount;
        this.second = second;
        this.secondCount = secondCount;
        this.wave = wave;
        this.waveCount = waveCount;
        this.floor = floor;
        this.ring = ring;
        this.cap = cap;
    }

    public String id() {
        return id;
    }

    public int distance() {
        return distance;
    }

    public int color() {
        return color;
    }

    public Item first() {
        return first;
    }

    public int firstCount() {
        return firstCount;
    }

    public Item second() {
        return second;
    }

    public int secondCount() {
        return secondCount;
    }

    public EntityType<? extends Mob> wave() {
        return wave;
    }

    public int waveCount() {
        return waveCount;
    }

    public Block floor() {
        return floor;
    }

    public Block ring() {
        return ring;
    }

    public Block cap() {
        return cap;
    }

    /**
     * Every derived key follows the id. DEEP gives seal_deep as the saved flag, patch.seal.deep as
     * the title key and patch.seal.deep.hint as the hint key. Changing an id leaves flags already
     * saved under the old name unread.
     */
    public String state() {
        return "seal_" + id;
    }

    public String title() {
        return "patch.seal." + id;
    }

    public String hint() {
        return "patch.seal." + id + ".hint";
    }

    /**
     * Linear, case-sensitive match on id. It returns null for anything else, including null input,
     * and SealCommands.kind turns that null into a syntax error.
     */
    public static SealKind byId(String id) {
        for (SealKind k : values()) {
            if (k.id.equals(id)) {
                return k;
            }
        }

        return null;
    }
}
