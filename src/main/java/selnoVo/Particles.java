/*
 * Keeps every particle as an int array in one list, which Screen updates and draws each tick.
 * Still puffs live 8 ticks and moving debris 30. Each particle is removed once its count reaches
 * zero.
 */
package selnoVo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Small coloured dots: still puffs, debris that falls with gravity, and dotted lines. */
public class Particles {
    /**
     * A particle's kind picks its colour modulo 16, so any kind value maps to some colour.
     */
    private static final int[] COLORS = { 0xc0c0c0, 0xffd040, 0x8b5a2b, 0x707070, 0xff8000, 0xffffff, 0xff4040,
            0x40e0ff, 0xffff80, 0xa0ff40, 0xff40ff, 0x80c0ff, 0xffa0a0, 0x60ffff, 0xe0e0e0, 0xff6000 };
    /** Each particle: x, y, vx, vy, kind, ticks left. */
    final Vector list = new Vector();

    public void add(int x, int y, byte kind) {
        list.addElement(new int[] { x, y, 0, 0, kind, 8 });
    }

    public void addMoving(int x, int y, int vx, int vy, byte kind) {
        list.addElement(new int[] { x, y, vx, vy, kind, 30 });
    }

    public void addLine(int x1, int y1, int x2, int y2, int kind) {
        // Places a dot about every 6 pixels along the longer axis. From (0, 0) to (30, 0), steps
        // is 6, giving 7 dots at x = 0, 5, 10, up to 30.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 6 + 1;
        for (int i = 0; i <= steps; i++) {
            add(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, (byte) kind);
        }
    }

    public void update() {
        // Walks backwards so that removing an element does not skip the next one.
        for (int i = list.size() - 1; i >= 0; i--) {
            int[] p = (int[]) list.elementAt(i);
            // Only particles with a velocity move, and each tick their downward speed grows by 1.
            if (p[2] != 0 || p[3] != 0) {
                p[0] += p[2];
                p[1] += p[3];
                p[3]++;
            }
            if (--p[5] <= 0) {
                list.removeElementAt(i);
            }
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < list.size(); i++) {
            int[] p = (int[]) list.elementAt(i);
            g.setColor(COLORS[p[4] % COLORS.length]);
            g.fillRect(p[0] - 1, p[1] - 1, 3, 3);
        }
    }
}
