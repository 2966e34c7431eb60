/*
 * Checks that launching the emulated MIDlet ends on the menu screen.
 */
package selnoVo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMenu() throws Exception {
        TestGame.start();
        assertTrue(GameCanvas.screen instanceof MenuScreen);
    }
}
