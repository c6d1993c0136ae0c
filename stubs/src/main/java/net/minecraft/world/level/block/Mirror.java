// Stand-in for the host's Mirror: structure mirroring modes.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** LEFT_RIGHT swaps north and south, FRONT_BACK swaps west and east. */
    public Direction mirror(Direction d) {
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) return d.getOpposite();
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X) return d.getOpposite();
        return d;
    }
    /** Mirrors one of count rotation steps (a sign's 16 rotations). */
    public int mirror(int rotation, int count) {
        return switch (this) {
            case LEFT_RIGHT -> (count / 2 - rotation + count) % count;
            case FRONT_BACK -> (count - rotation) % count;
            default -> rotation;
        };
    }
    public Direction m_54848_(Direction d) { return mirror(d); }
    public int m_54843_(int rotation, int count) { return mirror(rotation, count); }
}
