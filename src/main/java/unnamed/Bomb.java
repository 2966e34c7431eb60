package unnamed;

/** A bomb lying on the battlefield (Battle.bombs). */
public class Bomb {
    public int x;
}
