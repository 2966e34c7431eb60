package selnoVo;

/** Closes the wheel: back to the screen it was opened from. */
public class ExitAction implements Runnable {
    private final WheelScreen wheel;

    public ExitAction(WheelScreen wheel) {
        this.wheel = wheel;
    }

    public void run() {
        GameScreen.previousScreen.show();
    }
}
