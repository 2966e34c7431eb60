package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads images from a pack: short count, then per entry a UTF name, an int length and the PNG
 * bytes.
 */
public class ResourceLoader {
    private final byte[] data;

    public ResourceLoader(byte[] data) {
        this.data = data;
    }

    /** The named image of the pack, or null when the pack holds no such name. */
    public Image loadImage(String name) {
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                String entry = in.readUTF();
                int length = in.readInt();
                if (entry.equals(name)) {
                    byte[] png = new byte[length];
                    in.readFully(png);
                    return Image.createImage(png, 0, length);
                }
                in.skipBytes(length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The whole content of a file in the jar. */
    public static byte[] read(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(path);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
