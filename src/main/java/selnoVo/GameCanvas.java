/*
 * Owns the display and the one game-loop thread. Key callbacks record presses into keyHold and
 * keyPressed under TurnSync.lock. Each 50 ms tick the loop takes the same lock, hands the presses
 * to the open dialog or else to the current screen, clears them, then repaints. paint takes the
 * lock too, so drawing never sees a half-done update. An open dialog blocks screen updates until
 * it is closed, and showConfirm or showMessage replace any dialog already open.
 */
package selnoVo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameFont;
import unnamed.Lang;
import unnamed.MenuCommand;
import unnamed.TurnSync;

/**
 * The full-screen canvas and its game loop (about 20 ticks a second): the open dialog takes the
 * keys, else the current screen updates; then the screen and the dialog are painted. Keys are
 * kept by index: digits 0-9, 10 star, 11 pound, 12 left soft key, 13 right soft key.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * tick and idleTimer both go up by one on each loop iteration.
     */
    public static int width, height, tick, idleTimer, state;
    public static final int waitState = 1;
    public static boolean dirty;
    public static MenuCommand dialog;
    public static GameScreen screen;
    /**
     * keyHold is true while a key is down. keyPressed latches any press since the last tick and is
     * cleared at the end of each tick, so a press and release inside one tick is still seen once.
     */
    public static boolean[] keyHold = new boolean[14];
    public static boolean[] keyPressed = new boolean[14];

    public GameCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // The loop thread starts only after width and height are set, since updating and painting
        // read them.
        new Thread(this).start();
    }

    public static void showConfirm(String text, Runnable action) {
        dialog = new MenuCommand(text, action);
    }

    public static void showMessage(String text) {
        dialog = new MenuCommand(text, null);
    }

    public void run() {
        while (true) {
            synchronized (TurnSync.lock) {
                tick++;
                idleTimer++;
                if (dialog != null) {
                    MenuCommand open = dialog;
                    // The left soft key or 5 confirms. The dialog is cleared before its action
                    // runs, so an action that opens a new dialog leaves that one open.
                    if (keyPressed[12] || keyPressed[5]) {
                        dialog = null;
                        if (open.action != null) {
                            open.action.run();
                        }
                    } else if (keyPressed[13]) {
                        dialog = null;
                    }
                } else if (screen != null) {
                    screen.update();
                }
                // Presses are cleared only after the dialog or screen has used them, so each press
                // is handled in exactly one tick.
                for (int i = 0; i < keyPressed.length; i++) {
                    keyPressed[i] = false;
                }
            }
            // Repainting happens after the lock is released. paint takes the lock on the display
            // thread, and serviceRepaints waits for paint, so calling it while holding the lock
            // would make the loop wait on itself.
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and its thread.
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        synchronized (TurnSync.lock) {
            if (screen != null) {
                screen.paint(g);
            }
            if (dialog != null) {
                paintBox(g, dialog.label, 0x203050);
                // With an action, the left key reads OK and the right key closes. A plain message
                // shows only OK on the right, though the left key and 5 close it as well.
                GameScreen.paintCommands(g, dialog.action != null ? "OK" : null, null, dialog.action != null ? Lang.close() : "OK");
            }
        }
    }

    /** A box in the middle of the screen with the text wrapped at spaces. */
    static void paintBox(Graphics g, String text, int background) {
        Vector lines = new Vector();
        String line = "";
        // The added trailing space lets the loop below also take the last word, since each word is
        // cut at the next space.
        text = text + " ";
        for (int start = 0, end; (end = text.indexOf(' ', start)) >= 0; start = end + 1) {
            String word = text.substring(start, end);
            // A word starts a new line only when the line is non-empty and adding the word would
            // pass the inner width (width - 20). A single word wider than that still gets a line
            // of its own.
            if (line.length() > 0 && GameFont.normal.stringWidth(line + " " + word) > width - 20) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() == 0 ? word : line + " " + word;
            }
        }
        lines.addElement(line);
        int h = GameFont.normal.getHeight();
        // Adds 5 pixels of padding above and below: three lines of a 12-pixel font give a 46-pixel
        // box.
        int boxHeight = lines.size() * h + 10;
        int top = (height - boxHeight) / 2;
        g.setColor(background);
        g.fillRect(5, top, width - 10, boxHeight);
        g.setColor(0xffffff);
        g.drawRect(5, top, width - 10, boxHeight);
        for (int i = 0; i < lines.size(); i++) {
            GameFont.normal.drawString(g, (String) lines.elementAt(i), width / 2, top + 5 + i * h, 2);
        }
    }

    protected void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean down) {
        int index = -1;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            index = keyCode - KEY_NUM0;
        } else if (keyCode == KEY_STAR) {
            index = 10;
        } else if (keyCode == KEY_POUND) {
            index = 11;
        } else if (keyCode == -6) {
            index = 12;
        } else if (keyCode == -7) {
            index = 13;
        } else {
            int action = getGameAction(keyCode);
            // Other keys map by game action onto the digit layout: up 2, down 8, left 4, right 6,
            // fire 5.
            index = action == UP ? 2 : action == DOWN ? 8 : action == LEFT ? 4 : action == RIGHT ? 6 : action == FIRE ? 5 : -1;
        }
        if (index >= 0) {
            synchronized (TurnSync.lock) {
                keyHold[index] = down;
                // The |= keeps a press latched until the loop clears it, so a release that follows
                // quickly does not unset it.
                keyPressed[index] |= down;
            }
        }
    }
}
