package selnoVo;

/** The screen flash of a type 45 shot: on, and for how many ticks so far. */
public final class GameClock {
    public static boolean flashOn;
    public static int flashTime;
}
