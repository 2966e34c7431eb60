package selnoVo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** The sheet of 16x16 icons: rows 0 and 1 are emotes, item n is row n + 2. */
public final class ItemIcons {
    public static Image sheet;

    static {
        try {
            sheet = Image.createImage("/gui/icons.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
