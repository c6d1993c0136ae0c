package dev.zenlalor.uprising.content;

/**
 * Pure roll table and seed-stable room graph: no generator, registry, or
 * random-source state participates here.
 */
public final class DreamPlan {
    public enum Kind {
        NONE, PARALYSIS, FLESH_VISITORS, FLESH_WORLD, LIMINAL
    }

    private DreamPlan() {
    }

    public static Kind roll(int value) {
        if (value < 0 || value >= 300) throw new IllegalArgumentException("roll must be in [0,300)");
        if (value < 30) return Kind.PARALYSIS;       // 10%
        if (value < 50) return Kind.FLESH_VISITORS;  // 6.67%
        if (value < 70) return Kind.FLESH_WORLD;     // 6.67%
        if (value < 90) return Kind.LIMINAL;         // 6.67%
        return Kind.NONE;
    }

    /**
     * Seed-stable graph over the integer lattice: true when the two
     * orthogonal neighbours are linked.
     */
    public static boolean connected(long seed, int x, int z, int nx, int nz) {
        // Only orthogonal neighbours can link, and the result is the same in either argument
        // order.
        if (Math.abs(x - nx) + Math.abs(z - nz) != 1) return false;
        // Guarantees a spanning tree over the whole integer lattice; the
        // hash-stable extra-edge stream then makes side halls and loops.
        return parent(seed, x, z, nx, nz) || parent(seed, nx, nz, x, z) || extra(seed, x, z, nx, nz);
    }

    /**
     * Each cell except the origin points one step toward it: along the axis when it lies on one,
     * otherwise along x or z by hash bit 0. Every step cuts the Manhattan distance by one, so the
     * links form a tree rooted at (0,0).
     */
    private static boolean parent(long seed, int x, int z, int nx, int nz) {
        if (x == 0 && z == 0) return false;
        if (x == 0) return nx == 0 && nz == z - Integer.signum(z);
        if (z == 0) return nz == 0 && nx == x - Integer.signum(x);
        long h = hash(seed, x, z);
        return (h & 1) == 0
                ? nx == x - Integer.signum(x) && nz == z
                : nx == x && nz == z - Integer.signum(z);
    }

    private static boolean extra(long seed, int x, int z, int nx, int nz) {
        // Keyed by the lower cell and the direction so both argument orders agree; about one edge
        // in seven is added. % may be negative, but only zero counts.
        int ax = Math.min(x, nx), az = Math.min(z, nz), dir = x == nx ? 0 : 1;
        return (hash(seed ^ 0x1EAD1234L, ax, az) ^ dir) % 7L == 0L;
    }

    /**
     * Odd multipliers spread x and z, then the shift-multiply rounds mix all the bits. The result
     * can be negative, so callers use floorMod.
     */
    public static long hash(long seed, int x, int z) {
        long h = seed ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) z * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        return h ^ h >>> 33;
    }
}
