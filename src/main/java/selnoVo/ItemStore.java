package selnoVo;

/** How many of each item I own. */
public class ItemStore {
    private static final ItemStore[] items = new ItemStore[32];
    public int count;

    public static ItemStore get(int id) {
        if (items[id] == null) {
            items[id] = new ItemStore();
        }
        return items[id];
    }
}
