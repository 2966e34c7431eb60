package unnamed;

/**
 * The one lock of the game: the game loop, painting and the server reader run under it, and the
 * reader waits on it while shots are in flight.
 */
public final class TurnSync {
    public static final Object lock = new Object();
}
