/*
 * Loads the menu's ground tile once, on first use of the class; if loading fails it stays null.
 */
package selnoVo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageStore {
    public static Image groundTile;

    static {
        try {
            groundTile = Image.createImage("/gui/ground.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
