/*
 * Gives every screen three soft-key commands. update runs a command's action when its key was
 * pressed this tick, and paint draws the commands' labels on the bottom bar. show makes a screen
 * current on GameCanvas and then calls onShow, which subclasses may extend. The static fields hold
 * state shared across the battle: my unit's index, local mode, the hint queue, the info panel and
 * the screen to return to.
 */
package selnoVo;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameFont;
import unnamed.MenuCommand;

/**
 * Base of the screens: three soft-key commands (left and right soft keys, and 5 for the centre
 * one) and the command bar; the statics hold the battle's shared state.
 */
public class GameScreen {
    /**
     * MenuScreen sets this before joining a game, and both the battle's exit and the wheel's exit
     * show it.
     */
    public static GameScreen previousScreen;
    public static int commandBarHeight = 20;
    public static Image aimImage;
    public static InfoPanel infoPanel = new InfoPanel();
    public static boolean localMode;
    public static Vector messages = new Vector();
    public static String modeName = "";
    /**
     * myIndex is the index of my unit in Level.units.
     */
    public static int myIndex;

    public MenuCommand leftCommand, centerCommand, rightCommand;

    static {
        try {
            aimImage = Image.createImage("/gui/aim.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void show() {
        GameCanvas.screen = this;
        onShow();
    }

    public void onShow() {
        GameCanvas.dirty = true;
    }

    public void update() {
        // All three keys are checked on every tick. A command with a null action only shows its
        // label.
        run(GameCanvas.keyPressed[12], leftCommand);
        run(GameCanvas.keyPressed[5], centerCommand);
        run(GameCanvas.keyPressed[13], rightCommand);
    }

    private static void run(boolean pressed, MenuCommand command) {
        if (pressed && command != null && command.action != null) {
            command.action.run();
        }
    }

    public void paint(Graphics g) {
        paintCommands(g, label(leftCommand), label(centerCommand), label(rightCommand));
    }

    private static String label(MenuCommand command) {
        return command == null ? null : command.label;
    }

    /**
     * Null labels are skipped, and the text is centred vertically within the bar's height.
     */
    static void paintCommands(Graphics g, String left, String center, String right) {
        int top = GameCanvas.height - commandBarHeight;
        g.setColor(0x202020);
        g.fillRect(0, top, GameCanvas.width, commandBarHeight);
        int y = top + (commandBarHeight - GameFont.small.getHeight()) / 2;
        if (left != null) {
            GameFont.small.drawString(g, left, 2, y, 0);
        }
        if (center != null) {
            GameFont.small.drawString(g, center, GameCanvas.width / 2, y, 2);
        }
        if (right != null) {
            GameFont.small.drawString(g, right, GameCanvas.width - 2, y, 1);
        }
    }

    /** The sky. */
    public static void paintBackground(Graphics g) {
        g.setColor(0x78b8f0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
