/*
 * Holds the battle's units and whose turn it is, and turns server messages into changes on them.
 * handle reads each message in full from the stream before deciding whether to apply it, which
 * keeps the stream aligned even when the battle is not shown. START builds the units, my item
 * slots and the first tutorial hint, then shows a new battle Screen. The later messages act on
 * those units.
 */
package selnoVo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.GameService;

/** The units of the battle and whose turn it is; applies what the server says. */
public final class Level {
    public static Unit[] units = new Unit[0];
    public static int currentIndex;
    /**
     * Screen.update sets this to alternate between 0 and 2 every 8 ticks.
     */
    public static int floatOffset;
    /** The lowest aiming angle of each unit type (types 0-20). */
    private static final short[] ANGLE_LIMITS = { 10, 5, 10, 15, 0, 10, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static boolean isMyTurn() {
        return currentIndex == GameScreen.myIndex;
    }

    /** Moves a unit and its home. */
    public static void placeUnit(int i, int x, int y) {
        units[i].posX = units[i].homeX = x;
        units[i].posY = units[i].homeY = y;
    }

    /**
     * Only homeX is updated here; the unit reaches (x, y) through setTarget rather than jumping
     * there.
     */
    public static void scheduleMove(int i, int x, int y) {
        units[i].homeX = x;
        units[i].setTarget(x, y);
    }

    /**
     * Only the landing point is sent to the server; team is not used.
     */
    public static void reportLanding(int team, short x, short y) {
        GameService.getInstance().sendMove(x, y);
    }

    /** My shot has landed: the info panel shows again; in practice my next turn starts. */
    public static void onGunFired() {
        GameScreen.infoPanel.visible = true;
        // Only in local mode are my walk count and item use reset here. Otherwise that happens
        // when a TURN message names me.
        if (GameScreen.localMode) {
            units[GameScreen.myIndex].walkCount = 0;
            units[GameScreen.myIndex].itemUsed = false;
        }
    }

    /** Applies one server message; the battle's messages only while the battle is shown. */
    public static void handle(int command, DataInputStream in) throws IOException {
        // Profile, start, message and wheel messages apply on any screen and return at once.
        switch (command) {
            case GameService.PROFILE:
                TerrainMidlet.player.money = in.readInt();
                return;
            case GameService.START:
                start(in);
                return;
            case GameService.MESSAGE:
                GameCanvas.showMessage(in.readUTF());
                return;
            case GameService.WHEEL:
                Vector prizes = new Vector();
                // The wheel message always carries 10 prizes, then a result byte and my new
                // balance. All of it is read even when the wheel is not open.
                for (int i = 0; i < 10; i++) {
                    Prize p = new Prize();
                    p.type = in.readByte();
                    p.iconIndex = in.readByte();
                    p.amount = in.readInt();
                    p.message = in.readUTF();
                    prizes.addElement(p);
                }
                int result = in.readByte();
                TerrainMidlet.player.money = in.readInt();
                if (GameCanvas.screen instanceof WheelScreen) {
                    ((WheelScreen) GameCanvas.screen).setPrizes(prizes, result);
                }
                return;
        }
        // The battle's messages below are always read in full, but are applied only while a battle
        // Screen is current.
        boolean shown = GameCanvas.screen instanceof Screen;
        switch (command) {
            case GameService.TURN:
                int index = in.readByte();
                if (shown) {
                    currentIndex = index;
                    GameScreen.infoPanel.counter = 0;
                    GameScreen.infoPanel.visible = true;
                    // When the turn is mine, my unit starts aiming and its walk count and item use
                    // are reset.
                    if (index == GameScreen.myIndex) {
                        Unit me = units[index];
                        me.aiming = true;
                        me.walkCount = 0;
                        me.itemUsed = false;
                    }
                }
                break;
            case GameService.SHOT:
                byte owner = in.readByte();
                short x = in.readShort(), y = in.readShort();
                byte gun = in.readByte();
                // A shot carries a number of paths. Each path is a length short followed by all
                // its x values, then all its y values. For example, 1 path of 2 points reads 1, 2,
                // x0, x1, y0, y1.
                short[][] xs = new short[in.readByte()][], ys = new short[xs.length][];
                for (int i = 0; i < xs.length; i++) {
                    xs[i] = new short[in.readShort()];
                    ys[i] = new short[xs[i].length];
                    for (int j = 0; j < xs[i].length; j++) {
                        xs[i][j] = in.readShort();
                    }
                    for (int j = 0; j < ys[i].length; j++) {
                        ys[i][j] = in.readShort();
                    }
                }
                byte shotCount = in.readByte(), splitTick = in.readByte();
                short angle = in.readShort();
                if (shown) {
                    units[owner].setup(owner, x, y, gun, xs, ys, shotCount, splitTick, angle);
                }
                break;
            case GameService.HP:
                byte hit = in.readByte();
                short hp = in.readShort();
                byte bar = in.readByte();
                if (shown) {
                    units[hit].takeDamage(hp, bar);
                }
                break;
            case GameService.MOVED:
                byte mover = in.readByte();
                short mx = in.readShort(), my = in.readShort();
                if (shown) {
                    scheduleMove(mover, mx, my);
                }
                break;
            case GameService.ITEM_USED:
                byte user = in.readByte(), id = in.readByte(), slot = in.readByte();
                if (shown) {
                    units[user].useItem(id, true, slot);
                }
                break;
            case GameService.GRAB:
                byte crane = in.readByte(), target = in.readByte();
                if (shown) {
                    units[crane].startLaunch(target);
                }
                break;
            case GameService.END:
                int winner = in.readByte();
                if (shown) {
                    for (int i = 0; i < units.length; i++) {
                        if ((i == GameScreen.myIndex) == (winner == GameScreen.myIndex) && units[i].state != 5) {
                            units[i].startCelebrate();
                        }
                    }
                    GameCanvas.showMessage(winner == GameScreen.myIndex ? "Bạn đã thắng!" : "Bạn đã thua!");
                }
                break;
        }
    }

    private static void start(DataInputStream in) throws IOException {
        // The reads must follow the server's order: my index, local mode, tutorial, mode name,
        // unit count, then each unit's type, team, x, y, hp and name, then four slot and count
        // pairs.
        GameScreen.myIndex = in.readByte();
        GameScreen.localMode = in.readBoolean();
        World.tutorial = in.readBoolean();
        GameScreen.modeName = in.readUTF();
        Unit.angleLimits = new short[ANGLE_LIMITS.length];
        Unit.defaultAngleLimits = new short[ANGLE_LIMITS.length];
        System.arraycopy(ANGLE_LIMITS, 0, Unit.angleLimits, 0, ANGLE_LIMITS.length);
        System.arraycopy(ANGLE_LIMITS, 0, Unit.defaultAngleLimits, 0, ANGLE_LIMITS.length);
        // The Screen constructor replaces the particles, shots and terrain and clears effects and
        // beams, before the units are built.
        Screen screen = new Screen();
        units = new Unit[in.readByte()];
        currentIndex = GameScreen.myIndex;
        for (int i = 0; i < units.length; i++) {
            byte type = in.readByte(), team = in.readByte();
            short x = in.readShort(), y = in.readShort(), hp = in.readShort();
            // Every unit except mine is created with friendly set and side 0; mine gets side 2.
            boolean friendly = i != GameScreen.myIndex;
            int side = i == GameScreen.myIndex ? 2 : 0;
            // Unit types 9 and above are created as Mob.
            Unit u = type >= 9 ? new Mob(i, team, x, y, friendly, side, type) : new Unit(i, team, x, y, friendly, side, type);
            u.maxHealth = hp;
            u.health = hp;
            u.nameLabel = in.readUTF();
            units[i] = u;
        }
        Unit me = units[GameScreen.myIndex];
        for (int i = 0; i < ItemBar.slotCount; i++) {
            me.itemSlots[i] = in.readByte();
            int count = in.readByte();
            // A negative slot id means the slot is empty; its count byte is still read but
            // dropped.
            if (me.itemSlots[i] >= 0) {
                ItemStore.get(me.itemSlots[i]).count = count;
            }
        }
        GameScreen.messages.removeAllElements();
        World.step = 0;
        if (World.tutorial) {
            GameScreen.messages.addElement(World.HINTS[0]);
        }
        screen.show();
    }
}
