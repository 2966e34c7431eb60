package selnoVo;

/** A beam from a UFO to a shot's impact, shown for a few ticks. */
public class Beam {
    final int x1, y1, x2, y2;
    int ticks = 15;

    public Beam(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
