package selnoVo;

/**
 * The practice hints. Each hint after the first is earned by what the one before asks: walking
 * to the marked spot (kind 0), then falling below the ground it was earned on (kind 2).
 */
public final class World {
    public static boolean tutorial;
    static int step;
    static final String[] HINTS = { "Giữ 6 để đi tới cột đỏ.", "Bắn xuống đất cạnh bạn rồi đi vào hố.",
            "Giữ 2/8 để ngắm, giữ 5 rồi thả để bắn mục tiêu." };
    private static final int[] KINDS = { 0, 2 };
    static final int SPOT_X = 90;
    private static int reachedY;

    /** Gives the next hint when (x, y) meets the current hint's goal of this kind. */
    public static boolean checkTutorial(int x, int y, byte kind) {
        if (step >= KINDS.length || KINDS[step] != kind) {
            return false;
        }
        if (kind == 0 ? Math.abs(x - SPOT_X) > 2 : y <= reachedY) {
            return false;
        }
        reachedY = y;
        step++;
        GameScreen.messages.addElement(HINTS[step]);
        return true;
    }
}
