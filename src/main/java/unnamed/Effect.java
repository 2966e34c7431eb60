package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A short animation drawn with primitives: 0 blast, 1 small blast, 2 hit, 3 item ring, 4 shield
 * ring, 5 the used item's icon rising, other kinds a puff of smoke. Each registers itself in a
 * list that the battle screen updates and paints.
 */
public class Effect {
    private static final Vector list = new Vector();
    private static final int[] COLORS = { 0xff8000, 0xffe040, 0xff2020, 0xffffff, 0x40a0ff };

    private final int x, y, kind, item;
    private int age;

    public Effect(int x, int y, byte kind) {
        this(x, y, kind, (byte) 0, (byte) -1);
    }

    public Effect(int x, int y, byte kind, byte team, byte item) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.item = item;
        list.addElement(this);
    }

    public static void clear() {
        list.removeAllElements();
    }

    public static void updateAll() {
        for (int i = list.size() - 1; i >= 0; i--) {
            Effect e = (Effect) list.elementAt(i);
            if (++e.age > (e.kind == 5 ? 20 : 10)) {
                list.removeElementAt(i);
            }
        }
    }

    public static void paintAll(Graphics g) {
        for (int i = 0; i < list.size(); i++) {
            ((Effect) list.elementAt(i)).paint(g);
        }
    }

    private void paint(Graphics g) {
        if (kind == 5) {
            selnoVo.ItemBar.drawIcon(item + 2, x, y - age, 3, g);
            return;
        }
        int r = kind == 0 ? 4 + age * 2 : 3 + age;
        g.setColor(kind < COLORS.length ? COLORS[kind] : 0x909090);
        if (kind == 3 || kind == 4) {
            g.drawArc(x - 14, y - 26, 28, 28, 0, 360);
        } else {
            g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        }
    }
}
