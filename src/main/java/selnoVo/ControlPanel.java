/*
 * Runs the item menu of my turn. Screen toggles menuOpen and calls update only while the menu is
 * open, and update moves the selection or uses the selected item. Screen calls paint every frame,
 * and the highlight shows only while the menu is open.
 */
package selnoVo;

import javax.microedition.lcdui.Graphics;

/** The item menu of my turn: 4 and 6 choose a slot, 5 uses its item. */
public final class ControlPanel {
    public static boolean menuOpen;
    private static int selected;

    public static void onShot() {
        menuOpen = false;
    }

    static void update() {
        Unit me = Level.units[GameScreen.myIndex];
        if (GameCanvas.keyPressed[4]) {
            // Adding slotCount - 1 instead of subtracting 1 keeps the result non-negative: from
            // slot 0 with 4 slots, (0 + 3) % 4 = 3 wraps to the last slot.
            selected = (selected + ItemBar.slotCount - 1) % ItemBar.slotCount;
        }
        if (GameCanvas.keyPressed[6]) {
            selected = (selected + 1) % ItemBar.slotCount;
        }
        // A negative slot id marks an empty slot, so 5 does nothing there. Using an item also
        // clears the hold flag of key 5 and closes the menu.
        if (GameCanvas.keyPressed[5] && me.itemSlots[selected] >= 0) {
            me.useItem(me.itemSlots[selected], false, selected);
            GameCanvas.keyHold[5] = false;
            menuOpen = false;
        }
    }

    static void paint(Graphics g) {
        int[] slots = Level.units[GameScreen.myIndex].itemSlots;
        // The row is centred for slotCount cells of 20 pixels and sits 22 pixels above the command
        // bar, leaving a 2-pixel gap.
        int x = (GameCanvas.width - ItemBar.slotCount * 20) / 2;
        int y = GameCanvas.height - GameScreen.commandBarHeight - 22;
        for (int i = 0; i < slots.length; i++) {
            g.setColor(i == selected && menuOpen ? 0xffff00 : 0x404040);
            g.fillRect(x + i * 20, y, 20, 20);
            if (slots[i] >= 0) {
                ItemBar.drawIcon(slots[i] + 2, x + i * 20 + 2, y + 2, 0, g);
            }
        }
    }
}
