// Stand-in for the host's Mth: the game's small math helpers.
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI, HALF_PI = PI / 2, TWO_PI = PI * 2, DEG_TO_RAD = PI / 180, RAD_TO_DEG = 180 / PI;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    /**
     * Exact Math.sin and Math.cos here; Minecraft reads both from a 65536-entry table, so its
     * results are slightly coarser.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static int floor(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int floor(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static long lfloor(double v) { long i = (long) v; return v < i ? i - 1L : i; }
    public static int ceil(float v) { int i = (int) v; return v > i ? i + 1 : i; }
    public static int ceil(double v) { int i = (int) v; return v > i ? i + 1 : i; }
    /**
     * Exact floor here; Minecraft computes (int) (v + 1024.0) - 1024, which differs below -1024,
     * so -2000.5 gives -2001 here and -2000 there.
     */
    public static int fastFloor(double v) { return floor(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static long clamp(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clampedLerp(double a, double b, double t) { return t < 0 ? a : t > 1 ? b : lerp(t, a, b); }
    public static float clampedLerp(float a, float b, float t) { return t < 0 ? a : t > 1 ? b : lerp(t, a, b); }
    public static double absMax(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }
    public static int floorDiv(int a, int b) { return Math.floorDiv(a, b); }
    public static int nextInt(RandomSource r, int lo, int hi) { return lo >= hi ? lo : r.nextInt(hi - lo + 1) + lo; }
    public static float nextFloat(RandomSource r, float lo, float hi) { return lo >= hi ? lo : r.nextFloat() * (hi - lo) + lo; }
    public static double nextDouble(RandomSource r, double lo, double hi) { return lo >= hi ? lo : r.nextDouble() * (hi - lo) + lo; }
    public static boolean equal(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5F; }
    public static int positiveModulo(int a, int b) { return Math.floorMod(a, b); }
    public static float positiveModulo(float a, float b) { return (a % b + b) % b; }
    public static double positiveModulo(double a, double b) { return (a % b + b) % b; }
    public static int wrapDegrees(int d) { int i = d % 360; if (i >= 180) i -= 360; if (i < -180) i += 360; return i; }
    public static float wrapDegrees(float d) { float f = d % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
    public static double wrapDegrees(double d) { double f = d % 360.0; if (f >= 180.0) f -= 360.0; if (f < -180.0) f += 360.0; return f; }
    public static float degreesDifference(float a, float b) { return wrapDegrees(b - a); }
    public static float degreesDifferenceAbs(float a, float b) { return abs(degreesDifference(a, b)); }
    public static float rotateIfNecessary(float a, float b, float max) {
        float d = degreesDifference(a, b), c = clamp(d, -max, max);
        return b - c;
    }
    public static float approach(float a, float b, float step) { step = abs(step); return a < b ? clamp(a + step, a, b) : clamp(a - step, b, a); }
    public static float approachDegrees(float a, float b, float step) { float d = degreesDifference(a, b); return approach(a, a + d, step); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static double lerp2(double tx, double ty, double a, double b, double c, double d) { return lerp(ty, lerp(tx, a, b), lerp(tx, c, d)); }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static double inverseLerp(double v, double a, double b) { return (v - a) / (b - a); }
    public static float inverseLerp(float v, float a, float b) { return (v - a) / (b - a); }
    public static double map(double v, double a, double b, double c, double d) { return lerp(inverseLerp(v, a, b), c, d); }
    public static float map(float v, float a, float b, float c, float d) { return lerp(inverseLerp(v, a, b), c, d); }
    public static double clampedMap(double v, double a, double b, double c, double d) { return clampedLerp(c, d, inverseLerp(v, a, b)); }
    public static float clampedMap(float v, float a, float b, float c, float d) { return clampedLerp(c, d, inverseLerp(v, a, b)); }
    public static double smoothstep(double t) { return t * t * t * (t * (t * 6.0 - 15.0) + 10.0); }
    public static int sign(double v) { return v == 0 ? 0 : v > 0 ? 1 : -1; }
    /**
     * Plain Math.atan2 here, unlike Minecraft's table-based approximation.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float invSqrt(float v) { return 1.0F / (float) Math.sqrt(v); }
    public static double invSqrt(double v) { return 1.0 / Math.sqrt(v); }
    public static float frac(float v) { return v - floor(v); }
    public static double frac(double v) { return v - lfloor(v); }
    public static int square(int v) { return v * v; }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }
    public static double length(double x, double y) { return Math.sqrt(x * x + y * y); }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
    /**
     * For negative v this rounds toward zero: v = -5, m = 4 gives (-2) / 4 * 4 = 0, where
     * Minecraft rounds up to -4.
     */
    public static int roundToward(int v, int m) { return (v + m - 1) / m * m; }
    public static int smallestEncompassingPowerOfTwo(int v) { int i = v - 1; i |= i >> 1; i |= i >> 2; i |= i >> 4; i |= i >> 8; i |= i >> 16; return i + 1; }
    public static boolean isPowerOfTwo(int v) { return v != 0 && (v & v - 1) == 0; }
    public static int color(float r, float g, float b) { return color(floor(r * 255), floor(g * 255), floor(b * 255)); }
    public static int color(int r, int g, int b) { return (r << 8) + g << 8 | b; }
    /**
     * AWT rounds each channel as x * 255 + 0.5 while Minecraft floors x * 255, so grey at v = 0.5
     * is 128 here and 127 there.
     */
    public static int hsvToRgb(float h, float s, float v) { return java.awt.Color.HSBtoRGB(h, s, v) & 0xFFFFFF; }
    public static float triangleWave(float t, float p) { return (Math.abs(t % p - p * 0.5F) - p * 0.25F) / (p * 0.25F); }
    public static java.util.UUID createInsecureUUID(RandomSource r) {
        long a = r.nextLong() & -61441L | 16384L, b = r.nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new java.util.UUID(a, b);
    }

    // SRG names
    public static float m_14031_(float v) { return sin(v); }
    public static float m_14089_(float v) { return cos(v); }
    public static float m_14116_(float v) { return sqrt(v); }
    public static int m_14107_(double v) { return floor(v); }
    public static int m_14045_(int v, int lo, int hi) { return clamp(v, lo, hi); }
    public static float m_14036_(float v, float lo, float hi) { return clamp(v, lo, hi); }
    public static float m_14177_(float d) { return wrapDegrees(d); }
    public static float m_14148_(float a, float b, float step) { return approachDegrees(a, b, step); }
    public static float m_14179_(float t, float a, float b) { return lerp(t, a, b); }
    public static double m_14139_(double t, double a, double b) { return lerp(t, a, b); }
    public static float m_14189_(float t, float a, float b) { return rotLerp(t, a, b); }
    public static double m_14136_(double y, double x) { return atan2(y, x); }
}
