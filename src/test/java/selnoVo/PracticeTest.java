/*
 * Follows the practice hints of World: the first hint shows at once, key 12 dismisses it, and
 * walking right to the marked spot brings the second. A shot fired in practice leaves the turn
 * with me.
 */
package selnoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void hintsFollowTheWalkAndLocalShotsKeepTheTurn() throws Exception {
        TestGame.connect(5000);
        Unit me = TestGame.join(13);
        assertTrue(GameScreen.localMode && World.tutorial);
        assertEquals(World.HINTS[0], GameScreen.messages.elementAt(0));
        TestGame.press(12);
        assertTrue(GameScreen.messages.isEmpty());
        assertFalse(ControlPanel.menuOpen);

        TestGame.hold(6, 35);
        assertEquals(1, GameScreen.messages.size());
        assertEquals(World.HINTS[1], GameScreen.messages.elementAt(0));
        TestGame.press(12);
        // Stepping left and back adds no hint, because the next goal asks for a fall.
        TestGame.hold(4, 3);
        TestGame.hold(6, 3);
        assertTrue(GameScreen.messages.isEmpty());

        TestGame.hold(5, 8);
        TestGame.waitFor(() -> GameCanvas.state == GameCanvas.waitState);
        TestGame.waitFor(() -> GameCanvas.state == 0);
        TestGame.ticks(20);
        assertFalse(me.aiming);
        assertEquals(GameScreen.myIndex, Level.currentIndex);
    }
}
