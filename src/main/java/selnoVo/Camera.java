package selnoVo;

/** The battle's view: the top-left map point on screen and the shake left. */
public final class Camera {
    public static int x, y, shake;

    /** Centres on (cx, cy) within the map, shaking while shake lasts. */
    static void follow(int cx, int cy) {
        x = Math.max(0, Math.min(Terrain.width - GameCanvas.width, cx - GameCanvas.width / 2));
        y = Math.max(0, Math.min(Terrain.height - GameCanvas.height, cy - GameCanvas.height / 2));
        if (shake > 0) {
            x += MathUtil.randomInt(shake + 1);
            y += MathUtil.randomInt(shake + 1);
            shake--;
        }
    }
}
