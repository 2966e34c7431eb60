/*
 * Plain stand-in for the game's server (not the real server): a small loopback TCP server that
 * speaks the client's wire protocol (DataInput/DataOutputStream, one command byte then its fields).
 * It sends a profile, starts a battle against fixed bosses or a practice round, computes shot
 * paths, craters and damage on its own copy of map 0, plays the bosses' turns with simple rules
 * and runs the lucky wheel. It exists only so the client can be exercised in tests.
 * Usage: java server.GameServer PORT [MONEY].
 */
package server;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

public class GameServer {
    static final int W = 480, H = 320, MAX_POINTS = 300;

    // client -> server
    static final int C_JOIN = 1, C_MOVE = 2, C_SHOOT = 3, C_SHOOT_LOCAL = 4, C_ITEM = 5, C_FELL = 6, C_SPIN = 7;
    // server -> client
    static final int S_PROFILE = 10, S_START = 11, S_TURN = 12, S_SHOOT = 13, S_HP = 14, S_MOVE = 15,
            S_ITEM = 16, S_GRAB = 17, S_END = 18, S_MESSAGE = 19, S_WHEEL = 20;

    static final String ME = "Bạn";
    static final String BOSS = "Boss";
    static final String TARGET = "Mục tiêu";
    static final String PRACTICE = "Luyện tập";
    static final String NO_MONEY = "Bạn không đủ tiền để quay số";
    static final String YOU_GOT = "Bạn nhận được ";
    static final String ITEMS = " vật phẩm";
    static final String NEXT_TIME = "Chúc bạn may mắn lần sau";

    static final int[] SLOT_IDS = {2, 11, 4, 17}, SLOT_COUNTS = {3, 2, 1, 2};
    static final int[] COIN_PRIZES = {100, 200, 500, 1000, 2000};

    /** Battles (mode 0) started in this JVM: the only shared mutable state. */
    static int battles;

    static synchronized int nextBattle() {
        return battles++;
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args[0]);
        int money = args.length > 1 ? Integer.parseInt(args[1]) : 5000;
        boolean[][] map;
        try {
            map = loadMap();
        } catch (IOException e) {
            System.err.println("GameServer: cannot load /map/0.png: " + e.getMessage());
            return;
        }
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Thread t = new Thread(new Session(server.accept(), money, map), "GameServer-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            System.err.println("GameServer: " + e.getMessage());
        }
    }

    /** Reads map 0: solid[x][y] is true where the pixel's alpha is not 0. */
    static boolean[][] loadMap() throws IOException {
        InputStream in = GameServer.class.getResourceAsStream("/map/0.png");
        if (in == null) throw new IOException("resource not found");
        BufferedImage img;
        try {
            img = ImageIO.read(in);
        } finally {
            in.close();
        }
        if (img == null) throw new IOException("not an image");
        boolean[][] solid = new boolean[W][H];
        for (int x = 0; x < Math.min(W, img.getWidth()); x++)
            for (int y = 0; y < Math.min(H, img.getHeight()); y++)
                solid[x][y] = (img.getRGB(x, y) >>> 24) != 0;
        return solid;
    }

    static final class Unit {
        final int type, maxHp;
        final String name;
        int x, y, hp;            // y only matters for flying units
        boolean grabNext = true; // crane: GRAB and shot 47 alternate

        Unit(int type, int x, int y, int hp, String name) {
            this.type = type; this.x = x; this.y = y; this.hp = hp; this.maxHp = hp; this.name = name;
        }

        /** UFO (14), balloon and friends (15-19) and crane (20) keep a fixed y. */
        boolean flying() { return type >= 14 && type <= 20; }
    }

    /** One flight path, one point per game tick; impact = the last point hit something. */
    static final class Path {
        final int[] xs = new int[MAX_POINTS], ys = new int[MAX_POINTS];
        int n;
        boolean impact;

        void add(double x, double y) {
            xs[n] = (int) Math.round(x);
            ys[n++] = (int) Math.round(y);
        }

        boolean full() { return n >= MAX_POINTS; }
        int lastX() { return xs[n - 1]; }
        int lastY() { return ys[n - 1]; }
    }

    /** One connection: its money, its current battle and the map copy of that battle. */
    static final class Session implements Runnable {
        final Socket socket;
        final boolean[][] baseMap;
        final Random rnd = new Random();
        int money;
        DataInputStream in;
        DataOutputStream out;

        boolean[][] map;
        final List<Unit> units = new ArrayList<Unit>();
        int mode;
        boolean running;
        final int[] slotId = new int[4], slotCount = new int[4];

        Session(Socket socket, int money, boolean[][] baseMap) {
            this.socket = socket; this.money = money; this.baseMap = baseMap;
        }

        public void run() {
            try (Socket s = socket) {
                in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                out.writeByte(S_PROFILE); out.writeInt(money);
                out.flush();
                for (int cmd = in.read(); cmd >= 0; cmd = in.read()) {
                    handle(cmd);
                    out.flush();
                }
            } catch (IOException e) {
                // connection gone: the session just ends
            }
        }

        void handle(int cmd) throws IOException {
            switch (cmd) {
                case C_JOIN:
                    join(in.readByte());
                    break;
                case C_MOVE: {
                    int x = in.readShort();
                    in.readShort(); // y is recomputed from the ground
                    if (running) units.get(0).x = x;
                    break;
                }
                case C_SHOOT:
                case C_SHOOT_LOCAL: {
                    int gun = in.readByte(), x = in.readShort();
                    in.readShort(); // y is recomputed from the ground
                    int angle = in.readShort(), charge = in.readByte(), hold = in.readByte(), power = in.readByte();
                    if (running) playerShot(cmd, gun, x, angle, charge, hold, power);
                    break;
                }
                case C_ITEM:
                    useItem(in.readByte());
                    break;
                case C_FELL:
                    in.readShort(); in.readShort();
                    if (running) {
                        units.get(0).hp = 0;
                        sendHp(0);
                        end(firstLivingOther());
                    }
                    break;
                case C_SPIN:
                    spin(in.readInt());
                    break;
                default:
                    throw new IOException("unknown command " + cmd);
            }
        }

        // ---- battle setup ----

        void join(int newMode) throws IOException {
            mode = newMode;
            map = new boolean[W][];
            for (int x = 0; x < W; x++) map[x] = baseMap[x].clone();
            units.clear();
            if (mode == 0) {
                int n = nextBattle();
                units.add(new Unit(n % 9, 60, 0, 300, ME));
                if (n % 3 == 0) {
                    for (int i = 0; i < 4; i++) units.add(new Unit(9 + i, 240 + 60 * i, 0, 40, BOSS));
                } else if (n % 3 == 1) {
                    units.add(new Unit(13, 380, 0, 40, BOSS));
                    units.add(new Unit(14, 260, 70, 40, BOSS));
                    units.add(new Unit(20, 420, 110, 40, BOSS));
                } else {
                    units.add(new Unit(15, 300, 160, 40, BOSS));
                    units.add(new Unit(16, 351, 170, 40, BOSS));
                    units.add(new Unit(17, 290, 190, 40, BOSS));
                    units.add(new Unit(18, 240, 147, 40, BOSS));
                    units.add(new Unit(19, 353, 136, 40, BOSS));
                }
            } else {
                units.add(new Unit(0, 60, 0, 100, ME));
                units.add(new Unit(0, 300, 0, 100, TARGET));
            }
            System.arraycopy(SLOT_IDS, 0, slotId, 0, 4);
            System.arraycopy(SLOT_COUNTS, 0, slotCount, 0, 4);
            running = true;

            boolean practice = mode != 0;
            out.writeByte(S_START); out.writeByte(0);
            out.writeBoolean(practice); out.writeBoolean(practice);
            out.writeUTF(practice ? PRACTICE : "");
            out.writeByte(units.size());
            for (int i = 0; i < units.size(); i++) {
                Unit u = units.get(i);
                out.writeByte(u.type); out.writeByte(i);
                out.writeShort(u.x); out.writeShort(yOf(u));
                out.writeShort(u.hp); out.writeUTF(u.name);
            }
            for (int i = 0; i < 4; i++) {
                out.writeByte(slotId[i]); out.writeByte(slotCount[i]);
            }
            if (!practice) sendTurn(0);
        }

        void useItem(int id) throws IOException {
            if (!running) return;
            for (int i = 0; i < 4; i++) {
                if (slotId[i] == id) {
                    slotId[i] = -1;
                    slotCount[i] = 0;
                    out.writeByte(S_ITEM); out.writeByte(0); out.writeByte(id); out.writeByte(i);
                    return;
                }
            }
        }

        // ---- turns ----

        void playerShot(int cmd, int gun, int x, int angle, int charge, int hold, int power) throws IOException {
            units.get(0).x = x;
            int[] before = hps();
            fire(0, gun, angle, Math.max(0, Math.min(30, charge)), hold, power == 2 ? 2 : 1, null);
            sendChangedHps(before);
            if (checkEnd() || cmd != C_SHOOT || mode != 0) return;
            for (int i = 1; i < units.size(); i++) {
                if (units.get(i).hp <= 0) continue;
                sendTurn(i);
                before = hps();
                bossAct(i);
                sendChangedHps(before);
                if (checkEnd()) return;
            }
            sendTurn(0);
        }

        void bossAct(int i) throws IOException {
            Unit b = units.get(i), me = units.get(0);
            int dist = Math.abs(me.x - b.x);
            switch (b.type) {
                case 9: case 10:
                    if (dist > 40) moveTo(i, b.x + (me.x > b.x ? 40 : -40));
                    else bossShot(i, 0);
                    break;
                case 11: case 12: bossShot(i, 36); break; // rides the shot
                case 13: bossShot(i, 35); break;
                case 14:
                    if (dist > 20) moveTo(i, me.x);
                    else bossShot(i, 42);
                    break;
                case 15: bossShot(i, 43); break;
                case 16: bossShot(i, 44); break;
                case 17: bossShot(i, 37); break;
                case 18: bossShot(i, 40); break;
                case 19: bossShot(i, 45); break;
                case 20: // crane: once above me, GRAB and shot 47 take turns
                    if (dist > 10) {
                        moveTo(i, me.x);
                    } else {
                        if (b.grabNext) {
                            out.writeByte(S_GRAB); out.writeByte(i); out.writeByte(0);
                        } else {
                            bossShot(i, 47);
                        }
                        b.grabNext = !b.grabNext;
                    }
                    break;
                default:
                    break; // anything else just waits
            }
        }

        /** A boss shoots at me; ballistic guns aim 45/135 degrees with the best charge. */
        void bossShot(int i, int gun) throws IOException {
            Unit b = units.get(i), me = units.get(0);
            int angle = me.x > b.x ? 45 : 135, charge = 15, best = Integer.MAX_VALUE;
            for (int c = 0; c <= 30; c++) {
                Path p = ballistic(b.x, yOf(b) - 12, angle, 2 + c * 0.45);
                if (p.impact && Math.abs(p.lastX() - me.x) < best) {
                    best = Math.abs(p.lastX() - me.x);
                    charge = c;
                }
            }
            fire(i, gun, angle, charge, 0, 1, me);
        }

        /** Computes a shot of unit owner (target: null for me), applies its impacts, sends SHOOT. */
        void fire(int owner, int gun, int angle, int charge, int hold, int power, Unit target) throws IOException {
            Unit u = units.get(owner);
            int sx = u.x, sy = yOf(u), radius = craterRadius(gun);
            double x0 = sx, y0 = sy - 12, v = 2 + charge * 0.45;
            Path p0;
            if (gun == 25) {
                p0 = bore(x0, y0, angle, v);
            } else if ((gun == 42 || gun == 44) && target != null) {
                double dx = target.x - x0, dy = yOf(target) - 5 - y0;
                p0 = straight(x0, y0, dx, dy);
                angle = (int) Math.round(Math.toDegrees(Math.atan2(-dy, dx)));
            } else if (gun == 42 || gun == 44) {
                p0 = straight(x0, y0, Math.cos(Math.toRadians(angle)), -Math.sin(Math.toRadians(angle)));
            } else if (gun == 35 && target != null) {
                p0 = new Path();
                p0.add(target.x, yOf(target));
                p0.impact = true;
                angle = -90;
            } else {
                p0 = ballistic(x0, y0, angle, v);
            }
            List<Path> paths = new ArrayList<Path>();
            paths.add(p0);
            int strength = owner == 0 ? 2 * power : 1; // half of the damage for the bosses' shots
            hit(p0, radius, strength);

            int splitTick = 0;
            if ((gun == 17 || gun == 19) && p0.n >= 4) {
                splitTick = Math.max(2, Math.min(hold, p0.n - 2));
                for (int da : new int[] {-15, 15, 30})
                    paths.add(ballistic(p0.xs[splitTick], p0.ys[splitTick], angle + da, v));
            } else if (gun == 16 || gun == 26) {
                for (int a : new int[] {60, 90, 120})
                    paths.add(ballistic(p0.lastX(), p0.lastY() - 4, a, 6));
            } else if (gun == 47) {
                for (int da : new int[] {-15, 15, 30})
                    paths.add(ballistic(p0.xs[0], p0.ys[0], angle + da, v));
            }
            for (int k = 1; k < paths.size(); k++) hit(paths.get(k), radius, strength);
            if (gun == 5 || gun == 36) { // the shooter rides its shot
                u.x = p0.lastX();
                if (u.flying()) u.y = p0.lastY();
            }

            out.writeByte(S_SHOOT); out.writeByte(owner);
            out.writeShort(sx); out.writeShort(sy);
            out.writeByte(gun); out.writeByte(paths.size());
            for (Path p : paths) {
                out.writeShort(p.n);
                for (int k = 0; k < p.n; k++) out.writeShort(p.xs[k]);
                for (int k = 0; k < p.n; k++) out.writeShort(p.ys[k]);
            }
            out.writeByte(paths.size() > 1 ? 4 : 1); out.writeByte(splitTick);
            out.writeShort(angle);
        }

        static int craterRadius(int gun) {
            if (gun == 3 || gun == 22 || gun == 37) return 26;
            if (gun == 25 || gun == 30 || gun == 43) return 7;
            return 15;
        }

        // ---- paths ----

        Path ballistic(double x, double y, double angle, double v) {
            Path p = new Path();
            p.add(x, y);
            double vx = v * Math.cos(Math.toRadians(angle)), vy = -v * Math.sin(Math.toRadians(angle));
            while (!p.full()) {
                vy += 0.5;
                if (walk(p, x, y, x + vx, y + vy)) break;
                x += vx;
                y += vy;
                p.add(x, y);
                if (x < -100 || x > W + 100 || y > H + 100) break; // gone: no impact
            }
            return p;
        }

        /** Gun 25 bores through the ground, cratering every solid point it passes. */
        Path bore(double x, double y, double angle, double v) {
            Path p = new Path();
            p.add(x, y);
            double vx = v * Math.cos(Math.toRadians(angle)), vy = -v * Math.sin(Math.toRadians(angle));
            while (!p.full()) {
                vy += 0.5;
                x += vx;
                y += vy;
                p.add(x, y);
                if (x < 0 || x > W || y > H) return p; // left the map: no impact
                if (solid(p.lastX(), p.lastY())) crater(p.lastX(), p.lastY(), 7);
                if (p.n > 3 && y < 100) break;
            }
            p.impact = p.lastX() >= 0 && p.lastX() < W && p.lastY() >= 0 && p.lastY() < H;
            return p;
        }

        /** Guns 42 and 44: a straight line along (dx, dy) in 8-px steps. */
        Path straight(double x, double y, double dx, double dy) {
            double len = Math.hypot(dx, dy);
            if (len == 0) {
                dy = 1;
                len = 1;
            }
            dx = dx * 8 / len;
            dy = dy * 8 / len;
            Path p = new Path();
            p.add(x, y);
            while (!p.full()) {
                if (walk(p, x, y, x + dx, y + dy)) break;
                x += dx;
                y += dy;
                p.add(x, y);
                if (x < 0 || x >= W || y < 0 || y >= H) break;
            }
            return p;
        }

        /** Walks a segment pixel by pixel; the first solid pixel becomes the impact point. */
        boolean walk(Path p, double x0, double y0, double x1, double y1) {
            int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)));
            for (int i = 1; i <= steps; i++) {
                int cx = (int) Math.round(x0 + (x1 - x0) * i / steps);
                int cy = (int) Math.round(y0 + (y1 - y0) * i / steps);
                if (solid(cx, cy)) {
                    p.add(cx, cy);
                    p.impact = true;
                    return true;
                }
            }
            return false;
        }

        // ---- map and damage ----

        boolean solid(int x, int y) {
            return x >= 0 && x < W && y >= 0 && y < H && map[x][y];
        }

        int surface(int x) {
            if (x >= 0 && x < W)
                for (int y = 0; y < H; y++)
                    if (map[x][y]) return y;
            return H + 300;
        }

        int yOf(Unit u) {
            return u.flying() ? u.y : surface(u.x);
        }

        void crater(int cx, int cy, int r) {
            for (int x = Math.max(0, cx - r); x <= Math.min(W - 1, cx + r); x++)
                for (int y = Math.max(0, cy - r); y <= Math.min(H - 1, cy + r); y++)
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) map[x][y] = false;
        }

        /** Impact at the end of a path: damage the living units near it, then crater. */
        void hit(Path p, int radius, int strength) {
            if (!p.impact) return;
            int px = p.lastX(), py = p.lastY();
            for (Unit u : units) {
                double d = Math.hypot(u.x - px, yOf(u) - 10 - py);
                if (u.hp > 0 && d <= 35) u.hp = Math.max(0, u.hp - ((35 - (int) d) * 25 / 35 + 5) * strength / 2);
            }
            crater(px, py, radius);
            for (Unit u : units)
                if (!u.flying() && surface(u.x) >= H) u.hp = 0; // no ground left under it: fallen out
        }

        int[] hps() {
            int[] hp = new int[units.size()];
            for (int i = 0; i < hp.length; i++) hp[i] = units.get(i).hp;
            return hp;
        }

        void sendChangedHps(int[] before) throws IOException {
            for (int i = 0; i < before.length; i++)
                if (units.get(i).hp != before[i]) sendHp(i);
        }

        /** Sends END if a side is all dead; I lose when I am dead, even if the bosses died too. */
        boolean checkEnd() throws IOException {
            if (units.get(0).hp <= 0) {
                end(firstLivingOther());
                return true;
            }
            for (int i = 1; i < units.size(); i++)
                if (units.get(i).hp > 0) return false;
            end(0);
            return true;
        }

        int firstLivingOther() {
            for (int i = 1; i < units.size(); i++)
                if (units.get(i).hp > 0) return i;
            return 1;
        }

        // ---- messages ----

        void end(int winner) throws IOException {
            running = false;
            out.writeByte(S_END); out.writeByte(winner);
        }

        void sendTurn(int i) throws IOException {
            out.writeByte(S_TURN); out.writeByte(i);
        }

        void sendHp(int i) throws IOException {
            Unit u = units.get(i);
            out.writeByte(S_HP); out.writeByte(i);
            out.writeShort(u.hp); out.writeByte(u.hp * 25 / u.maxHp);
        }

        void moveTo(int i, int x) throws IOException {
            Unit u = units.get(i);
            u.x = x;
            out.writeByte(S_MOVE); out.writeByte(i);
            out.writeShort(u.x); out.writeShort(yOf(u));
        }

        void spin(int bet) throws IOException {
            if (bet < 0 || money < bet) {
                out.writeByte(S_MESSAGE); out.writeUTF(NO_MONEY);
                return;
            }
            money -= bet;
            int[] type = new int[10], icon = new int[10], amount = new int[10];
            String[] text = new String[10];
            for (int i = 0; i < 10; i++) {
                type[i] = rnd.nextInt(4);
                if (type[i] == 0) {        // items
                    icon[i] = rnd.nextInt(22);
                    amount[i] = 1 + rnd.nextInt(3);
                    text[i] = YOU_GOT + amount[i] + ITEMS;
                } else if (type[i] == 1) { // coins
                    amount[i] = COIN_PRIZES[rnd.nextInt(COIN_PRIZES.length)];
                    text[i] = YOU_GOT + amount[i] + "~";
                } else if (type[i] == 2) { // XP
                    amount[i] = 10 * (1 + rnd.nextInt(10));
                    text[i] = YOU_GOT + amount[i] + " XP";
                } else {                   // nothing
                    text[i] = NEXT_TIME;
                }
            }
            int result = rnd.nextInt(10);
            if (type[result] == 1) money += amount[result];
            out.writeByte(S_WHEEL);
            for (int i = 0; i < 10; i++) {
                out.writeByte(type[i]); out.writeByte(icon[i]);
                out.writeInt(amount[i]); out.writeUTF(text[i]);
            }
            out.writeByte(result); out.writeInt(money);
        }
    }
}
