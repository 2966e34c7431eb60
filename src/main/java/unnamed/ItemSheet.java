package unnamed;

import javax.microedition.lcdui.Image;

/** A pack of item images read from the jar. */
public class ItemSheet extends ResourceLoader {
    public ItemSheet(String path) {
        super(read(path));
    }

    public Image getImage(String name) {
        return loadImage(name);
    }
}
