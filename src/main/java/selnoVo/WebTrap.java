package selnoVo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** A web left on the ground by a web shot; the terrain paints it. */
public class WebTrap {
    public static Image image;
    final int x, y;
    final Image trapImage;
    final boolean active;

    static {
        try {
            image = Image.createImage("/gui/web.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public WebTrap(int x, int y, Image image, boolean active) {
        this.x = x;
        this.y = y;
        this.trapImage = image;
        this.active = active;
    }
}
