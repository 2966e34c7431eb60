/*
 * Slides three white ellipses sideways, one pixel every two updates, each wrapping inside x -60 to
 * 239.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Clouds drifting across the sky. */
public final class BackgroundLayer {
    private static int offset;

    public static void update() {
        offset++;
    }

    public static void paint(Graphics g) {
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            int x = (offset / 2 + i * 90) % 300 - 60;
            g.fillArc(x, 20 + i * 25, 50, 18, 0, 360);
        }
    }
}
