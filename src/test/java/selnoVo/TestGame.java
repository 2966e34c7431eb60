package selnoVo;

import java.net.ServerSocket;

import unnamed.TurnSync;

/** Starts the real MIDlet in MicroEmulator's headless host, and the server stand-in. */
final class TestGame {
    static int port;

    static synchronized void start() throws Exception {
        if (GameCanvas.screen == null) {
            org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "selnoVo.TerrainMidlet" });
            waitFor(new Condition() {
                public boolean met() {
                    return GameCanvas.screen instanceof MenuScreen && GameCanvas.dialog != null;
                }
            });
            synchronized (TurnSync.lock) {
                GameCanvas.dialog = null;
            }
        }
    }

    interface Condition {
        boolean met();
    }

    static void waitFor(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (TurnSync.lock) {
                if (c.met()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
