/*
 * Runs the battle each tick in a fixed order: hint or item-menu keys, my unit's input, every unit,
 * shots, particles, effects, then the beam and flash timers, and finally the camera. The camera
 * follows the first shot while mode is 0 and a shot exists, else the unit whose turn it is.
 * Painting shifts by the camera for world objects, then shifts back for the overlays. Constructing
 * a Screen resets the shared battle state, so it must come before the units are built.
 */
package selnoVo;

import javax.microedition.lcdui.Graphics;

import unnamed.BackgroundLayer;
import unnamed.Effect;
import unnamed.Lang;
import unnamed.MenuCommand;
import unnamed.TurnSync;

/**
 * The battle: my unit's keys, every unit, the shots and their effects, and the camera, drawn over
 * the terrain; then the info panel, the item bar, the open hint and the command bar. The left soft
 * key closes the open hint, else opens the item menu on my turn; the right one leaves.
 */
public class Screen extends GameScreen implements Runnable {
    /**
     * These are static so that Battle and other classes can reach the current battle's objects;
     * each new Screen replaces them.
     */
    public static Particles particles;
    public static Shot shots;
    public static Terrain ground;
    public static int mode;
    public static boolean followShot;
    public static boolean flash, bigBlast;
    public static int flashX, flashY, bigBlastX, bigBlastY;
    private static int flashTicks, bigBlastTicks;

    public Screen() {
        particles = new Particles();
        shots = new Shot();
        ground = new Terrain();
        Effect.clear();
        Battle.beams.removeAllElements();
        Battle.beamsActive = false;
        ControlPanel.menuOpen = false;
        GameCanvas.state = 0;
        leftCommand = new MenuCommand("Vật phẩm", null);
        // This screen is the right command's action, so the right soft key calls run. The left
        // command has no action, and update handles that key itself.
        rightCommand = new MenuCommand(Lang.close(), this);
    }

    public void update() {
        Unit me = Level.units[GameScreen.myIndex];
        // The left soft key first closes the oldest hint. The item menu toggles only when no hint
        // is left, and only on my turn or in local mode.
        if (GameCanvas.keyPressed[12]) {
            if (!GameScreen.messages.isEmpty()) {
                GameScreen.messages.removeElementAt(0);
            } else if (Level.isMyTurn() || GameScreen.localMode) {
                ControlPanel.menuOpen = !ControlPanel.menuOpen;
            }
        }
        if (ControlPanel.menuOpen) {
            ControlPanel.update();
        }
        me.handleInput();
        for (int i = 0; i < Level.units.length; i++) {
            Level.units[i].update();
        }
        shots.update();
        particles.update();
        Effect.updateAll();
        // Walks backwards so that removing an expired beam does not skip the next one.
        for (int i = Battle.beams.size() - 1; i >= 0; i--) {
            if (--((Beam) Battle.beams.elementAt(i)).ticks <= 0) {
                Battle.beams.removeElementAt(i);
            }
        }
        Battle.beamsActive = !Battle.beams.isEmpty();
        // The flash ends on the 7th update after it starts, and the big blast on the 11th; their
        // counters reset for the next one.
        if (flash && ++flashTicks > 6) {
            flash = false;
            flashTicks = 0;
        }
        if (bigBlast && ++bigBlastTicks > 10) {
            bigBlast = false;
            bigBlastTicks = 0;
        }
        // flashTime is counted but not reset here, and the flash ends on the update where it
        // passes 8.
        if (GameClock.flashOn && ++GameClock.flashTime > 8) {
            GameClock.flashOn = false;
        }
        Projectile shot = shots.first();
        if (shot != null && mode == 0) {
            // The camera centres on the shot's current point on its path.
            Camera.follow(shot.xs[shot.pathIndex], shot.ys[shot.pathIndex]);
        } else {
            Unit current = Level.units[Level.currentIndex];
            Camera.follow(current.posX, current.posY);
        }
        Level.floatOffset = GameCanvas.tick / 8 % 2 == 0 ? 0 : 2;
        BackgroundLayer.update();
        super.update();
    }

    public void paint(Graphics g) {
        GameScreen.paintBackground(g);
        BackgroundLayer.paint(g);
        // Shifts into map coordinates for the terrain, units and shots.
        g.translate(-Camera.x, -Camera.y);
        ground.paint(g);
        if (World.tutorial && World.step == 0) {
            g.setColor(0xff0000);
            // In the tutorial's first step, a red vertical line marks World.SPOT_X down the whole
            // map.
            g.fillRect(World.SPOT_X - 1, 0, 3, Terrain.height);
        }
        for (int i = 0; i < Level.units.length; i++) {
            Level.units[i].paint(g);
        }
        shots.paint(g);
        particles.paint(g);
        Effect.paintAll(g);
        for (int i = 0; i < Battle.beams.size(); i++) {
            Beam b = (Beam) Battle.beams.elementAt(i);
            g.setColor(0x80ffff);
            g.drawLine(b.x1, b.y1, b.x2, b.y2);
            g.drawLine(b.x1 + 1, b.y1, b.x2 + 1, b.y2);
        }
        g.setColor(0xffffff);
        if (flash) {
            g.fillArc(flashX - 20, flashY - 20, 40, 40, 0, 360);
        }
        if (bigBlast) {
            g.fillArc(bigBlastX - 40, bigBlastY - 40, 80, 80, 0, 360);
        }
        // Shifts back, so the overlays below are drawn in screen coordinates.
        g.translate(Camera.x, Camera.y);
        // The full-screen flash is drawn only on even flashTime values, so it blinks.
        if (GameClock.flashOn && GameClock.flashTime % 2 == 0) {
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }
        GameScreen.infoPanel.paint(g);
        ControlPanel.paint(g);
        if (!GameScreen.messages.isEmpty()) {
            GameCanvas.paintBox(g, (String) GameScreen.messages.elementAt(0), 0x806020);
        }
        super.paint(g);
    }

    /** Leaves to the menu, ending the turn at once so that the server reader never waits for it. */
    public void run() {
        // Clears the wait state and wakes threads waiting on TurnSync.lock. This runs from the
        // loop's update while the loop holds that lock, which notifyAll requires.
        GameCanvas.state = 0;
        TurnSync.lock.notifyAll();
        GameScreen.previousScreen.show();
    }
}
