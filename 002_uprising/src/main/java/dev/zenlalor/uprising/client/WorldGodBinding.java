package dev.zenlalor.uprising.client;

/**
 * Joint table of the world god's skeleton, shared by the rig, the thread motion and the skinned
 * model (the world_god R3D meshes bind their vertices to these ids). Every parent id is lower than
 * its child's, as WorldGodRig.matrices needs.
 *
 * Ids: 0 root; 1-4 spine (kind 1); 5 neck and 6 head (kind 2); 7-12 arms (kind 3, group 0 left at
 * +x, group 1 right, u 0, 0.5, 1 from shoulder to hand); 13-18 legs (kind 4, hip, knee, ankle);
 * 19-22 shoulder plates (kind 5); 23-32 fingers (kind 6, five a hand); 33-172 tendrils (kind 7,
 * fourteen groups of ten segments, u from 0 at the back to 1 at the tip).
 */
public final class WorldGodBinding {
    public static final int[] KIND = new int[173], GROUP = new int[173], PARENTS = new int[173];
    public static final float[] U = new float[173];
    public static final float[][] PIVOTS = new float[173][], ENDS = new float[173][];

    private WorldGodBinding() {}

    private static int next;

    /** Adds the next joint; its bone runs from the pivot to the end. */
    private static int joint(int kind, int group, float u, int parent, float[] pivot, float[] end) {
        int id = next++;
        KIND[id] = kind; GROUP[id] = group; U[id] = u; PARENTS[id] = parent; PIVOTS[id] = pivot; ENDS[id] = end;
        return id;
    }

    private static float[] p(float x, float y, float z) { return new float[] { x, y, z }; }

    static {
        joint(0, 0, 0, -1, p(0, 14, 0), p(0, 16, 0));
        // The spine rises from the pelvis at 14 to the chest at 28, then the neck and head.
        int spine = 0;
        for (int i = 0; i < 4; i++) spine = joint(1, 0, i / 3F, spine, p(0, 16 + i * 3, 0), p(0, 19 + i * 3, 0));
        int neck = joint(2, 0, 0, spine, p(0, 28, 0), p(0, 30, .5F));
        joint(2, 0, 1, neck, p(0, 30, .5F), p(0, 35, 1.5F));
        // Each arm hangs from the chest: shoulder, elbow, hand.
        int[] hands = new int[2];
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? 1 : -1;
            int upper = joint(3, side, 0, spine, p(6 * s, 27, 0), p(9 * s, 19, .5F));
            int lower = joint(3, side, .5F, upper, p(9 * s, 19, .5F), p(10 * s, 11, 2));
            hands[side] = joint(3, side, 1, lower, p(10 * s, 11, 2), p(10.5F * s, 8, 3));
        }
        // Each leg stands from the pelvis to a foot planted at y 0.
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? 1 : -1;
            int hip = joint(4, side, 0, 0, p(3 * s, 14, 0), p(3.5F * s, 7, 1));
            int knee = joint(4, side, .5F, hip, p(3.5F * s, 7, 1), p(3.5F * s, .8F, 0));
            joint(4, side, 1, knee, p(3.5F * s, .8F, 0), p(3.5F * s, 0, 2.5F));
        }
        for (int side = 0; side < 2; side++) for (int plate = 0; plate < 2; plate++) {
            float s = side == 0 ? 1 : -1;
            joint(5, side, plate, spine, p((4 + plate * 2) * s, 28, -1), p((5 + plate * 2) * s, 29, -2));
        }
        for (int side = 0; side < 2; side++) for (int finger = 0; finger < 5; finger++) {
            float s = side == 0 ? 1 : -1, spread = (finger - 2) * .5F;
            joint(6, side, finger / 4F, hands[side], p(10.5F * s + spread, 8, 3), p(10.5F * s + spread * 1.4F, 5.5F, 3.8F));
        }
        // Tendrils leave the back in a fan along the spine and trail behind, ten segments each.
        for (int group = 0; group < 14; group++) {
            double angle = Math.PI * (group + .5) / 14;
            float x = (float) Math.cos(angle), y = (float) Math.sin(angle), base = 17 + (group % 5) * 2.5F;
            int parent = 1 + Math.min(3, group % 5);
            for (int k = 0; k < 10; k++) {
                float a = k * 1.6F, b = (k + 1) * 1.6F;
                parent = joint(7, group, k / 9F, parent, p(x * (1.5F + a * .6F), base + y * a * .5F, -1.5F - a),
                        p(x * (1.5F + b * .6F), base + y * b * .5F, -1.5F - b));
            }
        }
    }
}
