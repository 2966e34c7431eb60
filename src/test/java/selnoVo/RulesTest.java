/*
 * Checks terrain, shots, walking, aiming and MathUtil directly on the game classes. setUp gives
 * unit type 0 an angle limit of 10 and builds a Screen. unit() replaces Level.units with one new
 * unit and makes it current, so each call drops the unit made before it.
 */
package selnoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.TurnSync;

/** The rules the battle rests on, on the real classes of a started MIDlet (no server). */
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        TestGame.start();
        Unit.angleLimits = new short[21];
        Unit.defaultAngleLimits = new short[21];
        Unit.angleLimits[0] = Unit.defaultAngleLimits[0] = 10;
        new Screen();
    }

    private static Unit unit(int x, int y, int side) {
        Unit u = new Unit(0, (byte) 0, x, y, false, side, (byte) 0);
        Level.units = new Unit[] { u };
        Level.currentIndex = 0;
        return u;
    }

    @Test
    public void terrainIsSolidBelowTheSurfaceAndCratersByWeapon() {
        Terrain t = new Terrain();
        // At x 100 the map's surface is at y 230: solid there and empty just above.
        assertTrue(t.isSolid(100, 230));
        assertFalse(t.isSolid(100, 229));
        assertFalse(t.isSolid(-1, 300));
        assertFalse(t.isSolid(100, Terrain.height));
        // Type 0 gets the default radius of 15, so a crater at (100, 240) clears y 255 but not
        // 256, and x 115 but not 116. Type 37 widens this to 26.
        t.destroy(100, 240, 0);
        assertFalse(t.isSolid(100, 255));
        assertTrue(t.isSolid(100, 256));
        assertFalse(t.isSolid(115, 240));
        assertTrue(t.isSolid(116, 240));
        t.destroy(300, 240, 37);
        assertFalse(t.isSolid(326, 240));
        assertTrue(t.isSolid(327, 240));
    }

    @Test
    public void shotsLaunchAtOnceOrOnSplitAndTheLastRemovalEndsTheTurn() throws Exception {
        unit(60, 230, 2).state = 4;
        short[][] xs = { { 60, 70, 80 }, { 60, 65, 70 }, { 60, 55, 50 }, { 60, 60, 60 } };
        short[][] ys = { { 150, 140, 150 }, { 150, 140, 150 }, { 150, 140, 150 }, { 150, 140, 150 } };
        Thread waiter = new Thread(() -> {
            synchronized (TurnSync.lock) {
                while (GameCanvas.state == GameCanvas.waitState) {
                    try {
                        TurnSync.lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        synchronized (TurnSync.lock) {
            // Gun 0 is not 16, 17, 19 or 26, so fire launches all four paths at once.
            Screen.shots.fire((byte) 0, (byte) 0, xs, ys, (byte) 4, (byte) 0);
            assertEquals(4, Screen.shots.flying.size());
            Screen.shots = new Shot();
            // Gun 19 launches only the first path; the test expects the other three in flight
            // after Battle.splitShot.
            Screen.shots.fire((byte) 0, (byte) 19, xs, ys, (byte) 4, (byte) 2);
            assertEquals(1, Screen.shots.flying.size());
            Battle.splitShot(0, 0);
            assertEquals(4, Screen.shots.flying.size());
            // The waiter starts while the lock is held, so it can go on only after some update
            // empties flying and calls notifyAll.
            waiter.start();
        }
        // Each update runs under the lock, because the notifyAll in Shot.update needs the caller
        // to own it.
        for (int i = 0; i < 10; i++) {
            synchronized (TurnSync.lock) {
                Screen.shots.update();
            }
        }
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertEquals(0, Screen.shots.flying.size());
        // The last removal also resets the shooter's state from 4 to 0.
        assertEquals(0, Level.units[0].state);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void aShotExplodingInItsConstructorEndsTheTurnOnce() {
        unit(60, 230, 2);
        synchronized (TurnSync.lock) {
            // Gun 35 at (60, 230) explodes inside its constructor, so it is never added to flying,
            // and the next update still ends the turn because flying is empty.
            Screen.shots.fire((byte) 0, (byte) 35, new short[][] { { 60 } }, new short[][] { { 230 } }, (byte) 1, (byte) 0);
            assertEquals(0, Screen.shots.flying.size());
            assertEquals(GameCanvas.waitState, GameCanvas.state);
            Screen.shots.update();
            assertEquals(0, GameCanvas.state);
        }
    }

    @Test
    public void walkingClimbsSmallStepsStopsAtWallsAndKeepsItsBudget() {
        // The crater leaves a pit; the unit at its floor climbs small steps, stops at the wall at
        // x 114 and ends higher than it started.
        Screen.ground.destroy(100, 230, 0);
        Unit u = unit(100, 246, 2);
        for (int i = 0; i < 30; i++) {
            u.move(2);
        }
        assertEquals(114, u.posX);
        assertTrue(u.posY < 246);
        Unit walker = unit(200, 230, 2);
        for (int i = 0; i < 60; i++) {
            walker.move(2);
        }
        // Sixty moves end at x 241, only 41 past the start, because the walk budget stops the
        // walker.
        assertEquals(241, walker.posX);
    }

    @Test
    public void aimStaysWithinTheTypesLimitsOnEachSide() {
        Unit right = unit(200, 230, 2), left = unit(300, 230, 0);
        // Facing right (side 2) starts at the limit 10; facing left (side 0) starts at its mirror,
        // 180 - 10 = 170.
        assertEquals(10, right.angle);
        assertEquals(170, left.angle);
        // Each row gives a key, then the angles expected after 30 inputs for the right- and the
        // left-facing unit: key 2 stops at 89 and 91 (180 - 89), key 8 at 10 and 170.
        int[][] keysAndAngles = { { 2, 89, 91 }, { 8, 10, 170 } };
        for (int k = 0; k < keysAndAngles.length; k++) {
            GameCanvas.keyHold[keysAndAngles[k][0]] = true;
            for (Unit u : new Unit[] { right, left }) {
                u.aiming = true;
                u.falling = false;
                for (int i = 0; i < 30; i++) {
                    u.handleInput();
                }
            }
            GameCanvas.keyHold[keysAndAngles[k][0]] = false;
            assertEquals(keysAndAngles[k][1], right.angle);
            assertEquals(keysAndAngles[k][2], left.angle);
        }
        // item 21 aims straight down when facing left too
        left.itemUsed = true;
        left.pendingItem = 21;
        GameCanvas.keyHold[2] = true;
        left.handleInput();
        GameCanvas.keyHold[2] = false;
        // sin is scaled to 1024, so a value below -1000 means the aim points nearly straight down.
        assertTrue(MathUtil.sin(left.angle) < -1000);
    }

    @Test
    public void mathUtil() {
        assertEquals(0, MathUtil.angle(10, 0));
        assertEquals(90, MathUtil.angle(0, 10));
        assertEquals(180, MathUtil.angle(-10, 0));
        assertEquals(270, MathUtil.angle(0, -10));
        assertEquals(45, MathUtil.angle(10, 10));
        assertEquals(1024, MathUtil.sin(90));
        assertEquals(-1024, MathUtil.sin(-90));
        assertEquals(-1024, MathUtil.cos(180));
        // normalizeAngle adds 360 to -269, giving 91.
        assertEquals(91, MathUtil.normalizeAngle(-269));
    }
}
