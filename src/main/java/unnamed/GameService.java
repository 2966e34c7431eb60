/*
 * Keeps one socket and shares it. connect opens both streams and starts a reader thread, which
 * reads each command byte and, holding TurnSync.lock, passes the command and the input stream to
 * Level.handle. Every outgoing command goes through send, which is synchronized, so two commands'
 * fields never interleave on the stream. A TURN or END message is held back while the game is in
 * waitState, until Shot.update ends that state and notifies the lock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import selnoVo.GameCanvas;
import selnoVo.Level;

/**
 * The client of the game's server: one socket, a reader thread that hands every message to
 * Level, and one method per command the client sends.
 */
public final class GameService implements Runnable {
    public static final int JOIN = 1, MOVE = 2, SHOOT = 3, SHOOT_LOCAL = 4, ITEM = 5, FELL = 6, SPIN = 7;
    public static final int PROFILE = 10, START = 11, TURN = 12, SHOT = 13, HP = 14, MOVED = 15,
            ITEM_USED = 16, GRAB = 17, END = 18, MESSAGE = 19, WHEEL = 20;

    private static GameService instance;
    private DataInputStream in;
    private DataOutputStream out;

    public static GameService getInstance() {
        if (instance == null) {
            instance = new GameService();
        }
        return instance;
    }

    public void connect(String url) {
        try {
            StreamConnection connection = (StreamConnection) Connector.open(url);
            in = connection.openDataInputStream();
            out = connection.openDataOutputStream();
            // The reader starts only after both streams open; if opening fails, out stays null and
            // every later send shows a message instead of writing.
            new Thread(this).start();
        } catch (Exception e) {
            GameCanvas.showMessage("Không kết nối được máy chủ");
        }
    }

    public void run() {
        try {
            while (true) {
                // readByte blocks until a command arrives; end of stream or any error leaves the
                // loop and shows the lost-connection message once.
                int command = in.readByte();
                synchronized (TurnSync.lock) {
                    // The condition is checked again after each wake-up; wait gives up the lock,
                    // so the game loop can finish the shot while this command byte stays pending.
                    while ((command == TURN || command == END) && GameCanvas.state == GameCanvas.waitState) {
                        TurnSync.lock.wait();
                    }
                    Level.handle(command, in);
                }
            }
        } catch (Exception e) {
            GameCanvas.showMessage("Mất kết nối với máy chủ");
        }
    }

    public void sendJoin(int mode) {
        send(new int[] { JOIN, mode }, "b");
    }

    public void sendMove(short x, short y) {
        send(new int[] { MOVE, x, y }, "ss");
    }

    public void sendShoot(byte gun, short x, short y, short angle, byte charge, byte hold, byte power) {
        send(new int[] { SHOOT, gun, x, y, angle, charge, hold, power }, "bsssbbb");
    }

    public void sendShootLocal(byte gun, short x, short y, short angle, byte charge, byte hold, byte power) {
        send(new int[] { SHOOT_LOCAL, gun, x, y, angle, charge, hold, power }, "bsssbbb");
    }

    public void sendUseItem(byte id) {
        send(new int[] { ITEM, id }, "b");
    }

    public void sendFell(short x, short y) {
        send(new int[] { FELL, x, y }, "ss");
    }

    public void sendSpin(int bet) {
        // The bet goes as a four-byte int, while the other commands use only byte and short
        // fields.
        send(new int[] { SPIN, bet }, "i");
    }

    /** Writes the command byte, then each field as the format says: b byte, s short, i int. */
    private synchronized void send(int[] fields, String format) {
        if (out == null) {
            GameCanvas.showMessage("Chưa kết nối máy chủ");
            return;
        }
        try {
            out.writeByte(fields[0]);
            // Format letter i pairs with fields[i + 1] because fields[0] is the command; sendMove,
            // for example, writes MOVE as a byte, then x and y as shorts, five bytes in all. Any
            // letter other than b or s writes an int.
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == 'b') {
                    out.writeByte(fields[i + 1]);
                } else if (c == 's') {
                    out.writeShort(fields[i + 1]);
                } else {
                    out.writeInt(fields[i + 1]);
                }
            }
            out.flush();
        } catch (IOException e) {
            GameCanvas.showMessage("Mất kết nối với máy chủ");
        }
    }
}
