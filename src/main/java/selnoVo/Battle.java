package selnoVo;

import java.util.Vector;

import unnamed.Effect;

/** The current turn's shot settings and the weapons' own blasts. */
public final class Battle {
    public static int aimAngle, shotCount, splitTick;
    public static Vector beams = new Vector();
    public static boolean beamsActive;
    public static Vector bombs = new Vector();
    public static boolean bombsActive;

    public static void explodeSpecial(int x, int y) {
        blast(x, y, 4, 1, 4);
    }

    public static void explodeSwing(int x, int y) {
        blast(x, y, 14, 0, 7);
    }

    public static void explodeTrail(int x, int y) {
        blast(x, y, 13, 0, 1);
    }

    public static void explodeStar(int x, int y) {
        blast(x, y, 23, 1, 11);
    }

    public static void explodeMissile(int x, int y) {
        blast(x, y, 28, 0, 3);
    }

    /** Blast effect, crater and four pieces of debris of the weapon's kind. */
    private static void blast(int x, int y, int type, int effect, int debris) {
        new Effect(x, y, (byte) effect);
        Screen.ground.destroy(x, y, type);
        for (int i = 0; i < 4; i++) {
            Screen.particles.addMoving(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -4), (byte) debris);
        }
    }

    /** A type 26 shot's extra rockets: the turn's paths not yet flown. */
    public static void fireExtra(int x, int y, int vx, int vy) {
        Screen.shots.launchRest();
    }

    /** A type 19 shot splitting in flight. */
    public static void splitShot(int x, int y) {
        Screen.shots.launchRest();
    }
}
