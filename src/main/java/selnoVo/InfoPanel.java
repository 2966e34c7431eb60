/*
 * Draws the top strip saying whose turn it is, or that it is mine, plus the turn's counter when it
 * is positive. Nothing is drawn while the panel is hidden or before any units exist.
 */
package selnoVo;

import javax.microedition.lcdui.Graphics;

import unnamed.GameFont;

/** Whose turn it is, and the hits of this turn. */
public class InfoPanel {
    public boolean visible = true;
    public int counter;

    public void paint(Graphics g) {
        if (!visible || Level.units.length == 0) {
            return;
        }
        Unit current = Level.units[Level.currentIndex];
        String text = (Level.isMyTurn() ? "Lượt của bạn" : "Lượt: " + current.nameLabel) + (counter > 0 ? "  +" + counter : "");
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.width, GameFont.small.getHeight() + 2);
        GameFont.small.drawString(g, text, 2, 1, 0);
    }
}
