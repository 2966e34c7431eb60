package selnoVo;

import unnamed.GameService;

/** The spin was confirmed: asks the server to spin for the bet. */
public class ConfirmSpinAction implements Runnable {
    private final WheelScreen wheel;
    private final int number;

    public ConfirmSpinAction(WheelScreen wheel, int number) {
        this.wheel = wheel;
        this.number = number;
    }

    public void run() {
        GameService.getInstance().sendSpin(number);
    }
}
