package unnamed;

public final class Geometry {
    /** Main direction from (x, y) to (ex, ey): 0 left, 1 right, 2 up, 3 down. */
    public static int direction(int x, int y, int ex, int ey) {
        int dx = ex - x;
        int dy = ey - y;
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? 0 : 1;
        }
        return dy < 0 ? 2 : 3;
    }
}
