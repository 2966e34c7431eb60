package selnoVo;

/** "Mức tiền": takes the next bet of the list, round and round. */
public class BetAmountAction implements Runnable {
    private final WheelScreen wheel;

    public BetAmountAction(WheelScreen wheel) {
        this.wheel = wheel;
    }

    public void run() {
        int next = 0;
        for (int i = 0; i < wheel.betOptions.length; i++) {
            if (wheel.betOptions[i] == wheel.bet) {
                next = (i + 1) % wheel.betOptions.length;
            }
        }
        wheel.bet = wheel.betOptions[next];
        GameCanvas.showMessage("Mức tiền: " + wheel.bet + "~");
    }
}
