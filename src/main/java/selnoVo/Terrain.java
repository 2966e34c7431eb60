package selnoVo;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The destructible ground: the map's pixels as ARGB, an opaque pixel being solid. Craters clear
 * pixels, and the image is rebuilt from the array when next painted.
 */
public class Terrain {
    public static int width, height;
    public static boolean collisionCheck = true;
    private static Vector traps = new Vector();

    private final int[] pixels;
    private Image image;
    private boolean changed = true;

    public Terrain() {
        Image map = null;
        try {
            map = Image.createImage("/map/0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        width = map.getWidth();
        height = map.getHeight();
        pixels = new int[width * height];
        map.getRGB(pixels, 0, width, 0, 0, width, height);
        traps = new Vector();
    }

    public boolean isSolid(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height && (pixels[y * width + x] >>> 24) != 0;
    }

    /** Digs a round crater whose radius depends on the weapon. */
    public void destroy(int x, int y, int type) {
        int r = radius(type);
        for (int j = Math.max(0, y - r); j <= Math.min(height - 1, y + r); j++) {
            for (int i = Math.max(0, x - r); i <= Math.min(width - 1, x + r); i++) {
                if ((i - x) * (i - x) + (j - y) * (j - y) <= r * r) {
                    pixels[j * width + i] = 0;
                }
            }
        }
        changed = true;
    }

    static int radius(int type) {
        switch (type) {
            case 3:
            case 22:
            case 37:
                return 26;
            case 25:
            case 30:
            case 43:
                return 7;
            default:
                return 15;
        }
    }

    public void paint(Graphics g) {
        if (changed) {
            image = Image.createRGBImage(pixels, width, height, true);
            changed = false;
        }
        g.drawImage(image, 0, 0, 0);
        for (int i = 0; i < traps.size(); i++) {
            WebTrap t = (WebTrap) traps.elementAt(i);
            if (t.active) {
                g.drawImage(t.trapImage, t.x, t.y, 0);
            }
        }
    }

    /** True when (x, y) is in the ground, throwing dust (mode 1: stone chips) where it hits. */
    public static boolean collides(int x, int y, byte mode) {
        if (!Screen.ground.isSolid(x, y)) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            Screen.particles.addMoving(x, y, MathUtil.randomInt(3), MathUtil.randomRange(-5, -2), (byte) (mode == 1 ? 3 : 2));
        }
        return true;
    }

    public static void add(WebTrap trap) {
        traps.addElement(trap);
    }
}
