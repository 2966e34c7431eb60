package selnoVo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.TurnSync;

/**
 * The shots of the current turn: the paths the server sent, and the projectiles flying them.
 * When the last one is gone the shooter rests, the units fall where the ground was cut, and the
 * server reader waiting for the turn's end goes on.
 */
public class Shot {
    public static int blastType;
    public int shotsLeft;

    final Vector flying = new Vector();
    private short[][] xs, ys;
    private int launched;
    private byte owner, gun;
    private Projectile removedEarly;

    public void fire(byte owner, byte gun, short[][] xs, short[][] ys, byte shotCount, byte splitTick) {
        this.owner = owner;
        this.gun = gun;
        this.xs = xs;
        this.ys = ys;
        launched = 0;
        shotsLeft = 1;
        Battle.shotCount = shotCount;
        Battle.splitTick = splitTick;
        Battle.aimAngle = Level.units[owner].angle;
        GameCanvas.state = GameCanvas.waitState;
        launchNext();
        if (gun != 16 && gun != 17 && gun != 19 && gun != 26) {
            launchRest();
        }
    }

    /** A type 16 shot splitting where it lands. */
    public void split(int x, int y) {
        launchRest();
    }

    /** A type 17 hammer relaunching from its split point. */
    public void launch(int x, int y, int speed, int angle) {
        launchRest();
    }

    void launchRest() {
        while (launched < xs.length) {
            launchNext();
        }
    }

    private void launchNext() {
        int i = launched++;
        Projectile p = new Projectile(gun, xs[i], ys[i], owner);
        if (removedEarly != p) {
            flying.addElement(p);
        }
        removedEarly = null;
    }

    /** Drops a shot; one that explodes inside its constructor is never added. */
    public void removeProjectile(Projectile p, boolean exploded, int x, int y, int lastX, int lastY, byte ownerIndex) {
        if (!flying.removeElement(p)) {
            removedEarly = p;
        }
    }

    Projectile first() {
        return flying.isEmpty() ? null : (Projectile) flying.elementAt(0);
    }

    public void update() {
        Projectile[] now = new Projectile[flying.size()];
        flying.copyInto(now);
        for (int i = 0; i < now.length; i++) {
            if (flying.contains(now[i])) {
                now[i].update();
            }
        }
        if (flying.isEmpty() && GameCanvas.state == GameCanvas.waitState) {
            Level.units[owner].state = 0;
            for (int i = 0; i < Level.units.length; i++) {
                Level.units[i].fallPending = true;
            }
            Screen.followShot = false;
            GameCanvas.state = 0;
            TurnSync.lock.notifyAll();
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < flying.size(); i++) {
            ((Projectile) flying.elementAt(i)).paint(g);
        }
    }
}
