package selnoVo;

/** "Quay": asks to spin for the chosen bet. */
public class SpinAction implements Runnable {
    private final WheelScreen wheel;

    public SpinAction(WheelScreen wheel) {
        this.wheel = wheel;
    }

    public void run() {
        wheel.confirmSpin(wheel.bet);
    }
}
