package unnamed;

/**
 * A soft-key command or a dialog: a label and the action run when it is chosen (null for a plain
 * message that only closes).
 */
public class MenuCommand {
    public final String label;
    public final Runnable action;

    public MenuCommand(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }
}
