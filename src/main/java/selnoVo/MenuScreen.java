/*
 * The opening screen. The left soft key joins mode 0, 5 opens the lucky wheel and the right soft
 * key joins mode 1. Joining first records this screen as the one to return to. Each tick animates
 * the background layer, and paint draws the sky, the layer, a row of ground tiles and my coins
 * above the command bar.
 */
package selnoVo;

import javax.microedition.lcdui.Graphics;

import unnamed.BackgroundLayer;
import unnamed.GameFont;
import unnamed.GameService;
import unnamed.MenuCommand;

/** The first screen: battle, lucky wheel, practice. */
public class MenuScreen extends GameScreen {
    public MenuScreen() {
        leftCommand = new MenuCommand("Chơi", new Runnable() {
            public void run() {
                join(0);
            }
        });
        centerCommand = new MenuCommand("Quay số", new Runnable() {
            public void run() {
                new WheelScreen().open(MenuScreen.this);
            }
        });
        rightCommand = new MenuCommand("Luyện tập", new Runnable() {
            public void run() {
                join(1);
            }
        });
    }

    private void join(int mode) {
        GameScreen.previousScreen = this;
        GameService.getInstance().sendJoin(mode);
    }

    public void update() {
        BackgroundLayer.update();
        super.update();
    }

    public void paint(Graphics g) {
        GameScreen.paintBackground(g);
        BackgroundLayer.paint(g);
        // Places a tile every 32 pixels. The <= adds one more tile so that the right edge is
        // covered.
        for (int x = 0; x <= GameCanvas.width; x += 32) {
            g.drawImage(ImageStore.groundTile, x, GameCanvas.height - 62, 0);
        }
        GameFont.normal.drawString(g, TerrainMidlet.player.money + "~", GameCanvas.width / 2, GameCanvas.height / 3, 2);
        super.paint(g);
    }
}
