/*
 * Sets up the game on the first startApp only: display stays set afterwards, so a later resume
 * returns at once instead of building a second canvas, reloading the unit art, showing the menu
 * again or opening another connection.
 */
package selnoVo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameService;
import unnamed.ResourceLoader;

/** The start: the canvas, the unit art, the menu, and the connection to Server-URL. */
public class TerrainMidlet extends MIDlet {
    public static Player player = new Player();
    private static Display display;

    protected void startApp() {
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        GameCanvas canvas = new GameCanvas();
        display.setCurrent(canvas);
        // The unit pack is stored in Unit.resourceData first, so it is in place when
        // Unit.loadImages runs on the next line.
        Unit.resourceData = ResourceLoader.read("/res/unit.pack");
        Unit.loadImages();
        new MenuScreen().show();
        GameService.getInstance().connect(getAppProperty("Server-URL"));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Needs startApp to have run, because display is only assigned there.
     */
    public static void vibrate(int ms) {
        display.vibrate(ms);
    }
}
