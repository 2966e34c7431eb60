/*
 * Checks the bosses' moves in battles where the second unit's type marks the boss group. joinGroup
 * joins again until that unit has the wanted type, and each test then fires and watches the
 * bosses' units. Reads of several units' positions are made while holding TurnSync.lock, so the
 * game loop cannot move them between two reads.
 */
package selnoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TurnSync;

/** The bosses' own moves, in battles served by the stand-in (boss groups cycle per battle). */
public class BossTest {
    private static Unit joinGroup(int firstBoss) throws Exception {
        TestGame.connect(5000);
        while (true) {
            Unit me = TestGame.joinBattle();
            if (Level.units[1].unitType == firstBoss) {
                return me;
            }
            // Key 13 is pressed before joining again, and the loop repeats until the wanted group
            // comes up.
            TestGame.press(13);
        }
    }

    /** Fires far to my right, and waits for the bosses' turns to bring the turn back. */
    private static void playRound(Unit me) throws Exception {
        TestGame.hold(5, 20);
        TestGame.waitFor(() -> !me.aiming);
        TestGame.waitFor(() -> Level.isMyTurn() && me.aiming);
    }

    @Test
    public void theBalloonFliesRoundTheMapWithItsParts() throws Exception {
        Unit me = joinGroup(15);
        Unit balloon = Level.units[1];
        int x = balloon.posX, y = balloon.posY;
        TestGame.hold(5, 20);
        TestGame.waitFor(() -> balloon.gunId == 43 && balloon.posX < 0);
        // Each part of the balloon keeps a fixed offset from it; units[2], for example, sits at
        // balloon.posX + 51, balloon.posY + 10.
        int[][] offsets = { { 51, 10 }, { -10, 30 }, { -60, -13 }, { 53, -24 } };
        synchronized (TurnSync.lock) {
            for (int i = 0; i < offsets.length; i++) {
                assertEquals(balloon.posX + offsets[i][0], Level.units[2 + i].posX);
                assertEquals(balloon.posY + offsets[i][1], Level.units[2 + i].posY);
            }
        }
        // Once its flight ends the balloon is back where it started, and its first part again sits
        // 51 to its right.
        TestGame.waitFor(() -> !balloon.moveToTarget);
        assertEquals(x, balloon.posX);
        assertEquals(y, balloon.posY);
        assertEquals(x + 51, Level.units[2].posX);
    }

    @Test
    public void theRobotJumpsAndLandsAndTheCraneLiftsMe() throws Exception {
        Unit me = joinGroup(13);
        Unit robot = Level.units[1], crane = Level.units[3];
        TestGame.hold(5, 20);
        TestGame.waitFor(() -> robot.triggered);
        TestGame.waitFor(() -> Camera.shake > 0);
        assertFalse(robot.triggered);
        // The robot must land on solid ground and throw at least eight particles with p[4] of 3
        // and p[5] of 25 or more.
        assertTrue(Screen.ground.isSolid(robot.posX, robot.posY));
        int debris = 0;
        synchronized (TurnSync.lock) {
            for (int i = 0; i < Screen.particles.list.size(); i++) {
                int[] p = (int[]) Screen.particles.list.elementAt(i);
                debris += p[4] == 3 && p[5] >= 25 ? 1 : 0;
            }
        }
        assertTrue(debris >= 8);
        TestGame.waitFor(() -> Level.isMyTurn() && me.aiming);

        // The crane finishes moving first; after one more round it stands at my x, and once its
        // launch ends my posY is within 6 of its posY plus 24.
        TestGame.waitFor(() -> !crane.moveToTarget);
        playRound(me);
        assertEquals(me.posX, crane.posX);
        TestGame.waitFor(() -> crane.launching);
        TestGame.waitFor(() -> !crane.launching);
        assertTrue(Math.abs(me.posY - (crane.posY + 24)) < 6);
    }
}
