/*
 * Drives the lucky wheel against the loopback server that TestGame.connect starts with a given
 * balance. The first test spins with 3000 and checks that the prize under the pointer is the one
 * announced and paid. The second test refuses a 500 spin on 100. Private wheel state is read by
 * reflection.
 */
package selnoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

public class WheelTest {
    /**
     * Reads a private WheelScreen field, so renaming that field breaks these tests with
     * NoSuchFieldException.
     */
    private static Object field(WheelScreen wheel, String name) throws Exception {
        Field f = WheelScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(wheel);
    }

    @Test
    public void spinStopsOnTheResultAndPaysIt() throws Exception {
        TestGame.connect(3000);
        TestGame.press(5);
        WheelScreen wheel = (WheelScreen) GameCanvas.screen;
        TestGame.press(5);
        assertEquals("Mức tiền: 500~", GameCanvas.dialog.label);
        TestGame.press(12);
        TestGame.press(12);
        assertEquals("Bạn có muốn chơi quay số với giá 500~?", GameCanvas.dialog.label);
        TestGame.press(12);
        TestGame.waitFor(() -> GameCanvas.dialog != null);
        int angle = (Integer) field(wheel, "angle");
        // Ten slots of 36 degrees each: with angle 90, 270 - 90 = 180 selects slot 5.
        Prize under = (Prize) ((Vector) field(wheel, "prizes")).elementAt(MathUtil.normalizeAngle(270 - angle) / 36);
        assertEquals(under.message, GameCanvas.dialog.label);
        // The 500 bet is always taken; only a coin prize (type 1) adds its amount back.
        assertEquals(3000 - 500 + (under.type == 1 ? under.amount : 0), wheel.coins);
        TestGame.press(12);
        TestGame.press(13);
        assertEquals(GameScreen.previousScreen, GameCanvas.screen);
    }

    @Test
    public void tooLittleMoneyIsRefused() throws Exception {
        TestGame.connect(100);
        TestGame.press(5);
        WheelScreen wheel = (WheelScreen) GameCanvas.screen;
        TestGame.press(12);
        TestGame.press(12);
        TestGame.waitFor(() -> GameCanvas.dialog != null);
        assertEquals("Bạn không đủ tiền để quay số", GameCanvas.dialog.label);
        // No wheel arrived, so no prizes were filled and the balance is untouched.
        assertEquals(0, ((Vector) field(wheel, "prizes")).size());
        assertEquals(100, wheel.coins);
    }
}
