/*
 * Drives battles through TestGame with key holds, presses and ticks, then checks units, terrain
 * and turn state. solidPixels counts the solid ground, so a crater shows up as a drop between two
 * counts.
 */
package selnoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    static int solidPixels() {
        int n = 0;
        for (int x = 0; x < Terrain.width; x++) {
            for (int y = 0; y < Terrain.height; y++) {
                n += Screen.ground.isSolid(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void joinBuildsTheBattleAndGivesMeTheTurn() throws Exception {
        TestGame.connect(5000);
        Unit me = TestGame.joinBattle();
        TestGame.ticks(10);
        assertFalse(me instanceof Mob);
        assertTrue(me.unitType < 9);
        for (int i = 0; i < Level.units.length; i++) {
            Unit u = Level.units[i];
            // Only my own unit is not a Mob; every other slot must be one.
            assertEquals(i != GameScreen.myIndex, u instanceof Mob);
            assertTrue(u.unitType < 9 || u instanceof Mob);
            // A unit that is not locked must stand on the surface: solid at its feet and empty one
            // pixel above.
            if (!u.locked) {
                assertTrue(Screen.ground.isSolid(u.posX, u.posY) && !Screen.ground.isSolid(u.posX, u.posY - 1));
            }
        }
    }

    @Test
    public void aShotCratersHurtsAndPassesTheTurn() throws Exception {
        TestGame.connect(5000);
        Unit me = TestGame.joinBattle();
        TestGame.ticks(10);
        int solid = solidPixels();
        TestGame.hold(2, 20);
        // Twenty ticks of key 2 bring the aim up to 89, the upper limit that RulesTest also
        // expects for a right-facing unit.
        assertEquals(89, me.angle);
        TestGame.hold(5, 8);
        // The first wait sees the shot leave the gun and the game enter waitState; the second sees
        // that state end once the shot is over.
        TestGame.waitFor(() -> !me.aiming && GameCanvas.state == GameCanvas.waitState);
        TestGame.waitFor(() -> GameCanvas.state == 0);
        assertTrue(solidPixels() < solid);
        assertTrue(me.health < me.maxHealth);
        TestGame.waitFor(() -> Level.isMyTurn() && me.aiming);
        assertEquals(0, me.state);
    }

    @Test
    public void fallingOffTheMapLosesTheBattle() throws Exception {
        TestGame.connect(5000);
        Unit me = TestGame.join(13);
        // practice: 41 steps left, turn round so the shot lands on the map and the walk budget resets
        TestGame.hold(4, 45);
        TestGame.hold(6, 1);
        TestGame.hold(5, 8);
        TestGame.waitFor(() -> GameCanvas.state == GameCanvas.waitState);
        TestGame.waitFor(() -> GameCanvas.state == 0);
        TestGame.hold(4, 30);
        TestGame.waitFor(() -> GameCanvas.dialog != null);
        // Losing shows this dialog, puts my unit in state 5 with no health, and puts every
        // opponent still alive in state 7.
        assertEquals("Bạn đã thua!", GameCanvas.dialog.label);
        assertEquals(5, me.state);
        assertEquals(0, me.health);
        for (int i = 0; i < Level.units.length; i++) {
            if (i != GameScreen.myIndex && Level.units[i].health > 0) {
                assertEquals(7, Level.units[i].state);
            }
        }
    }
}
