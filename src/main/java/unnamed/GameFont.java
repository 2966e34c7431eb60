/*
 * Pairs a bold system font with a fixed colour in five shared presets, and draws by setting both
 * on the Graphics before each string.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A MIDP font with its colour. */
public class GameFont {
    public static final GameFont normal = new GameFont(Font.SIZE_MEDIUM, 0xffffff);
    public static final GameFont small = new GameFont(Font.SIZE_SMALL, 0xffffff);
    public static final GameFont teamAFont = new GameFont(Font.SIZE_SMALL, 0x4080ff);
    public static final GameFont teamBFont = new GameFont(Font.SIZE_SMALL, 0xff4040);
    public static final GameFont damageFont = new GameFont(Font.SIZE_MEDIUM, 0xff2020);

    private final Font font;
    private final int color;

    /**
     * Every preset uses the bold system face; only the size and the colour differ.
     */
    private GameFont(int size, int color) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
        this.color = color;
    }

    /** align: 0 left, 1 right, 2 and 3 centred; y is the top of the text. */
    public void drawString(Graphics g, String s, int x, int y, int align) {
        g.setFont(font);
        g.setColor(color);
        // Any align other than 0 or 1 centres, so values above 3 centre as well.
        int anchor = align == 0 ? Graphics.LEFT : align == 1 ? Graphics.RIGHT : Graphics.HCENTER;
        g.drawString(s, x, y, Graphics.TOP | anchor);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }
}
