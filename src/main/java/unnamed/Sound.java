package unnamed;

import javax.microedition.media.Manager;

public final class Sound {
    private static final int[] NOTES = { 48, 72, 84 };

    /** A short tone: 0 blast, 1 launch, 2 item; errors are ignored. */
    public static void play(int id) {
        try {
            Manager.playTone(NOTES[id], 80, 60);
        } catch (Exception e) {
        }
    }
}
