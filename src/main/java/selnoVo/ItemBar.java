package selnoVo;

import javax.microedition.lcdui.Graphics;

public final class ItemBar {
    public static final int slotCount = 4;

    /** Draws icon row id of the sheet; 0 (no emote) and empty slots draw nothing. */
    public static void drawIcon(int id, int x, int y, int anchor, Graphics g) {
        if (id > 0 && id < ItemIcons.sheet.getHeight() / 16) {
            g.drawRegion(ItemIcons.sheet, 0, id << 4, 16, 16, 0, x, y, anchor);
        }
    }
}
