package selnoVo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.GameService;
import unnamed.TurnSync;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and, for the tests that need it, the
 * server stand-in on a free loopback port with the client connected to it; then drives the keys.
 */
final class TestGame {
    interface Condition {
        boolean met();
    }

    static synchronized void start() throws Exception {
        if (GameCanvas.screen == null) {
            org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "selnoVo.TerrainMidlet" });
            // without a JAD there is no Server-URL: the failed connect shows a message
            waitFor(() -> GameCanvas.screen instanceof MenuScreen && GameCanvas.dialog != null);
            synchronized (TurnSync.lock) {
                GameCanvas.dialog = null;
            }
        }
    }

    static void connect(int money) throws Exception {
        start();
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        Thread stub = new Thread(() -> server.GameServer.main(new String[] { "" + port, "" + money }));
        stub.setDaemon(true);
        stub.start();
        while (true) {
            try {
                new Socket("localhost", port).close();
                break;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        GameService.getInstance().connect("socket://localhost:" + port);
        waitFor(() -> TerrainMidlet.player.money == money);
        synchronized (TurnSync.lock) {
            GameCanvas.dialog = null;
            new MenuScreen().show();
        }
    }

    /** From the menu: 12 battle, 13 practice; waits for the battle screen. */
    static Unit join(int softKey) throws Exception {
        press(softKey);
        waitFor(() -> GameCanvas.screen instanceof Screen);
        return Level.units[GameScreen.myIndex];
    }

    /** Joins a battle from the menu and waits for my turn. */
    static Unit joinBattle() throws Exception {
        Unit me = join(12);
        waitFor(() -> Level.isMyTurn() && me.aiming);
        return me;
    }

    static void press(int key) throws Exception {
        synchronized (TurnSync.lock) {
            GameCanvas.keyPressed[key] = true;
        }
        ticks(2);
    }

    static void hold(int key, int ticks) throws Exception {
        synchronized (TurnSync.lock) {
            GameCanvas.keyHold[key] = true;
            GameCanvas.keyPressed[key] = true;
        }
        ticks(ticks);
        synchronized (TurnSync.lock) {
            GameCanvas.keyHold[key] = false;
        }
        ticks(2);
    }

    static void ticks(int n) throws Exception {
        int end = GameCanvas.tick + n;
        waitFor(() -> GameCanvas.tick >= end);
    }

    static void waitFor(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            synchronized (TurnSync.lock) {
                if (c.met()) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
