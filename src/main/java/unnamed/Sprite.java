package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A sheet of equal frames stacked top to bottom. */
public class Sprite {
    private final Image image;
    public final int frameWidth, frameHeight, frameCount;

    public Sprite(Image image, int w, int h) {
        this.image = image;
        frameWidth = w;
        frameHeight = h;
        frameCount = image.getHeight() / h;
    }

    /** Frames out of range wrap round, so a step just past either end still draws a frame. */
    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        frame = (frame % frameCount + frameCount) % frameCount;
        g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }
}
