package selnoVo;

import java.util.Random;

/** Whole-degree trigonometry scaled by 1024, random numbers and small helpers. */
public final class MathUtil {
    public static final Random rng = new Random();
    private static final int[] SIN = new int[360];

    static {
        for (int a = 0; a < 360; a++) {
            SIN[a] = (int) Math.floor(Math.sin(Math.toRadians(a)) * 1024 + 0.5);
        }
    }

    public static int normalizeAngle(int a) {
        return (a % 360 + 360) % 360;
    }

    public static int sin(int a) {
        return SIN[normalizeAngle(a)];
    }

    public static int cos(int a) {
        return sin(a + 90);
    }

    /** The angle 0-359 whose tangent is dy / dx, taking the signs as given. */
    public static int angle(int dx, int dy) {
        int best = 0;
        long bestError = Long.MAX_VALUE;
        for (int a = 0; a < 360; a++) {
            int c = cos(a), s = sin(a);
            if ((long) dx * c + (long) dy * s < 0) {
                continue;
            }
            long error = Math.abs((long) dx * s - (long) dy * c);
            if (error < bestError) {
                bestError = error;
                best = a;
            }
        }
        return best;
    }

    /** A number in (-n, n). */
    public static int randomInt(int n) {
        return rng.nextInt(2 * n - 1) - (n - 1);
    }

    /** A number from a to b, both included. */
    public static int randomRange(int a, int b) {
        return b <= a ? a : a + rng.nextInt(b - a + 1);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static void log(String s) {
        System.out.println(s);
    }
}
