/*
 * Uses an item from the menu opened with key 12, then checks that a second item in the same turn
 * leaves the slot, the store count and the pending item unchanged. The next shot must carry the
 * first item's effect.
 */
package selnoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest {
    @Test
    public void anItemChangesTheNextShotAndASecondOneIsRefused() throws Exception {
        TestGame.connect(5000);
        Unit me = TestGame.joinBattle();
        TestGame.press(12);
        assertTrue(ControlPanel.menuOpen);
        TestGame.press(6);
        TestGame.press(5);
        TestGame.waitFor(() -> me.pendingItem == 11);
        assertEquals(-1, me.itemSlots[1]);
        assertEquals(1, ItemStore.get(11).count);
        assertEquals(0, me.charge);

        TestGame.press(12);
        TestGame.press(4);
        TestGame.press(5);
        TestGame.ticks(10);
        assertEquals(2, me.itemSlots[0]);
        assertEquals(3, ItemStore.get(2).count);
        assertEquals(11, me.pendingItem);

        TestGame.hold(5, 8);
        // Item 11 makes the shot gun 16 with four shots.
        TestGame.waitFor(() -> me.gunId == 16 && Battle.shotCount == 4);
    }
}
