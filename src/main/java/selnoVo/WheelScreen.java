/*
 * Runs a prize-wheel screen. setPrizes loads the prizes and the winning index and starts a spin.
 * update moves the wheel through a still wait, a speed-up to 19 degrees per tick, a search for the
 * winner's angle window and a fixed slow-down. paint draws the sectors, the prize labels and a
 * pointer that flicks as sector edges pass. paint and update share angle, speed and the phase
 * flags: paint wraps angle above 360 and raises the flick flag that update consumes. Commands are
 * removed for the spin, then restored with coins refreshed from the player when it ends.
 */
package selnoVo;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BackgroundLayer;
import unnamed.GameFont;
import unnamed.Lang;
import unnamed.MenuCommand;

public final class WheelScreen extends GameScreen {
    /**
     * asks for confirmation with number shown as the price; ConfirmSpinAction receives this screen
     * and the same number.
     */
    public void confirmSpin(int number) {
        GameCanvas.showConfirm("Bạn có muốn chơi quay số với giá " + number + "~?",
                new ConfirmSpinAction(this, number));
    }

    /**
     * resets the bet to the lowest option and copies the player's money into coins before showing.
     */
    public void open(GameScreen previous) {
        GameScreen.previousScreen = previous;
        this.bet = 200;
        this.coins = TerrainMidlet.player.money;
        super.show();
    }

    public WheelScreen() {
        this.sectorColors = new int[] { 16315529, 9621318, 504643,
                701933, 27571, 16315529, 9621318, 504643,
                701933, 27571 };
        this.betOptions = new int[] { 200, 500, 1000, 1500, 2000 };
        this.pointerLeftAngle = 250;
        this.pointerRightAngle = 290;
        this.pointerTipAngle = 270;
        spinButton = new MenuCommand("Quay", new SpinAction(this));
        betButton = new MenuCommand("Mức tiền", new BetAmountAction(this));
        exitButton = new MenuCommand(Lang.close(), new ExitAction(this));
        leftCommand = spinButton;
        rightCommand = exitButton;
        centerCommand = betButton;
        // field initialisers have already run, so this checks the centred wheel against the
        // command bar; e.g. height 240 gives wheelY 35 and a bottom edge of 205, so the wheel
        // moves to the top if the bar is taller than 35.
        if (wheelY + wheelWidth > GameCanvas.height - GameScreen.commandBarHeight) {
            wheelY = 5;
        }
    }

    /**
     * a non-empty prizes vector is read with elementAt(0..9) in paint and elementAt(resultIndex)
     * at the end, so it needs ten entries, and resultIndex must also index sectorAngles.
     */
    public void setPrizes(Vector prizes, int resultIndex) {
        this.prizes = prizes;
        this.selectedIndex = resultIndex;
        // with all three commands cleared, none are shown until update restores them when the
        // wheel stops.
        this.leftCommand = null;
        this.rightCommand = null;
        this.centerCommand = null;
        // speed is not reset here; the speed-up relies on it being 0, either from initialisation
        // or from the end of the previous spin.
        this.spinning = true;
        this.angle = 0;
    }

    public void paint(Graphics g) {
        GameScreen.paintBackground(g);
        GameFont.small.drawString(g, "1.6.5", GameCanvas.width - 2, 2, 1);
        BackgroundLayer.paint(g);
        // ground tiles repeat every 32 pixels along a band 62 pixels above the bottom.
        for (int x = 0; x <= GameCanvas.width; x += 32) {
            g.drawImage(ImageStore.groundTile, x, (GameCanvas.height - 62), 0);
        }

        g.setColor(5526612); // #545454
        // a disc 4 pixels larger on every side, drawn first, shows as a rim around the sectors.
        g.fillArc(this.wheelX - 4, this.wheelY - 4, this.wheelWidth + 8,
                this.wheelHeight + 8, 0, 360);

        int midAngle = 0;
        int labelX = 0;
        int labelY = 0;

        for (int i = 0; i < 10; i++) {
            // this is the only place angle is wrapped, so update's window checks see values no
            // larger than 360.
            if (this.angle > 360) this.angle -= 360;

            // midAngle is the centre of sector i, 18 degrees into its 36-degree arc; labels sit at
            // four fifths of the radius along it.
            midAngle = (this.angle + i * 36) + 18;
            int drawAngle = this.angle + i * 36;

            // the >> 10 divides each product by 1024 to give a pixel offset.
            int labelDx = 4 * this.radius / 5 * MathUtil.cos(MathUtil.normalizeAngle(midAngle)) >> 10;
            int labelDy = -(4 * this.radius / 5 * MathUtil.sin(MathUtil.normalizeAngle(midAngle))) >> 10;

            labelX = this.wheelX + this.wheelWidth / 2 + labelDx;
            labelY = this.wheelY + this.wheelWidth / 2 + labelDy
                    - GameFont.normal.getHeight() / 2;

            // edgeDx is the horizontal offset of the starting edge of sector i, used only for the
            // flick test below.
            int edgeDx = 4 * this.radius / 5 * MathUtil.cos(MathUtil.normalizeAngle(drawAngle))
                    >> 10;

            g.setColor(this.sectorColors[i]);
            g.fillArc(this.wheelX, this.wheelY, this.wheelWidth,
                    this.wheelHeight, this.angle + i * 36, 36);

            int tolerance;
            if (this.decelerating || this.coasting) {

                // the window grows with speed: speed 5 gives 6 pixels, and any speed of 10 or more
                // gives 15.
                tolerance = this.speed < 10 ? this.speed + 1
                        : 15;

                // a sector edge passing the pointer makes it flick
                if (edgeDx <= 0 && edgeDx + tolerance >= 0) {
                    this.flicking = true;
                }
            }

            // an empty vector, as before the first setPrizes, draws a wheel with no labels.
            if (this.prizes.size() != 0) {
                Prize prize = (Prize) this.prizes.elementAt(i);

                if (prize.type == 0) {
                    // icons are 16-pixel cells in one column of the sheet, taken from row
                    // iconIndex + 2, with the amount drawn 10 pixels lower.
                    g.drawRegion(ItemIcons.sheet, 0,
                            (prize.iconIndex + 2) << 4, 16, 16, 0, labelX, labelY, 3);
                    GameFont.normal.drawString(g, String.valueOf(prize.amount), labelX, labelY + 10, 3);
                }
                if (prize.type == 1) {
                    GameFont.normal.drawString(g, prize.amount + "~", labelX, labelY, 3);
                }

                if (prize.type == 2) {
                    GameFont.normal.drawString(g, prize.amount + "XP", labelX, labelY, 3);
                }

                if (prize.type == 3) {
                }
            }
        }

        g.setColor(16610328); // #fd7418
        // hub disc of radius r/4 centred on the wheel.
        g.fillArc(this.wheelX + this.radius - this.radius / 4,
                this.wheelY + this.radius - this.radius / 4,
                2 * this.radius / 4, 2 * this.radius / 4, 0, 360);

        // the pointer's base corners sit 2r/8 - 5 from the centre and its tip 3r/5 out; update
        // swings all three angles during a flick.
        int leftDx = (2 * this.radius / 8 - 5) * MathUtil.cos(MathUtil.normalizeAngle(this.pointerLeftAngle)) >> 10;
        int leftDy = -((2 * this.radius / 8 - 5) * MathUtil.sin(MathUtil.normalizeAngle(this.pointerLeftAngle))) >> 10;
        int rightDx = (2 * this.radius / 8 - 5)
                * MathUtil.cos(MathUtil.normalizeAngle(this.pointerRightAngle)) >> 10;
        int rightDy = -((2 * this.radius / 8 - 5) * MathUtil.sin(MathUtil.normalizeAngle(this.pointerRightAngle))) >> 10;
        int tipDx = 3 * this.radius / 5 * MathUtil.cos(MathUtil.normalizeAngle(this.pointerTipAngle)) >> 10;
        int tipDy = -(3 * this.radius / 5 * MathUtil.sin(MathUtil.normalizeAngle(this.pointerTipAngle))) >> 10;

        int leftX = this.wheelX + this.wheelWidth / 2 + leftDx;
        int leftY = this.wheelY + this.wheelWidth / 2 + leftDy;
        int rightX = this.wheelX + this.wheelWidth / 2 + rightDx;
        int rightY = this.wheelY + this.wheelWidth / 2 + rightDy;
        int tipX = this.wheelX + this.wheelWidth / 2 + tipDx;
        int tipY = this.wheelY + this.wheelWidth / 2 + tipDy;

        g.fillTriangle(leftX, leftY, rightX, rightY, tipX, tipY);

        // anchor 3 is HCENTER | VCENTER, so the image is centred on the wheel.
        g.drawImage(wheelImage, this.wheelX + this.radius,
                this.wheelY + this.radius, 3);

        // the coin line is skipped on screens shorter than 200 pixels.
        if (GameCanvas.height >= 200) {
            GameFont.normal.drawString(g, this.coins + "~", 5,
                    GameCanvas.height - GameScreen.commandBarHeight - 20, 0);
        }
        super.paint(g);
    }

    public void onShow() {
        super.onShow();
    }

    public void update() {

        if (this.spinning) {
            // for these 20 ticks the wheel stands still, because speed is still 0 and only this
            // counter moves.
            this.phaseTicks++;

            if (this.phaseTicks == 20) {
                this.decelerating = true;
                this.spinning = false;
                this.phaseTicks = 0;

                // most sectors get a 26-degree window; sector 7 starts at 0, so its window is
                // 0..13 and the 347..360 check below covers the rest across the wrap.
                this.rangeStart = Math.abs(this.sectorAngles[this.selectedIndex]);
                this.rangeEnd = this.rangeStart + ((this.selectedIndex != 7) ? 26 : 13);
                // once speed reaches targetSpeed it only rises on ticks divisible by 3, so this
                // random pause changes where the wheel is when it hits 19.
                this.targetSpeed = MathUtil.randomRange(15, 18);
            }
        }

        if (this.decelerating) {
            // a window of 27 whole degrees cannot be stepped over at 19 degrees per tick.
            if (this.speed == 19) {
                if (this.angle >= this.rangeStart
                        && this.angle <= this.rangeEnd
                        || this.selectedIndex == 7
                        && (this.angle >= this.rangeStart && this.angle <= this.rangeEnd
                        || this.angle >= 347 && this.angle <= 360)) {
                    this.speed = 19;
                    this.spinDistance = 0;
                    this.decelerating = false;
                    this.coasting = true;
                } else {
                    this.angle += 19;
                }
            } else {
                this.angle += this.speed;
                if (this.speed != this.targetSpeed || GameCanvas.tick % 3 == 0) {
                    this.speed++;
                }
            }
        }

        if (this.coasting) {
            // coasting runs 15 ticks at each speed from 19 down to 1, so 15 × 190 = 2850 degrees,
            // or 330 past whole turns; the 30 one-degree creeps below make exactly 360, so the
            // wheel stops at the angle where coasting began, inside the winner's window.
            if (this.spinDistance < 2850) {
                this.spinDistance += this.speed;
                this.angle += this.speed;
                this.slowTicks++;

                if (this.slowTicks == 15) {
                    this.slowTicks = 0;
                    this.speed--;
                }
            } else {
                // the final creep moves one degree every 2 ticks for the first 15 steps, then
                // every 4 ticks.
                int step = (this.phaseTicks < 15) ? 2 : 4;
                if (GameCanvas.tick % step == 0) {
                    this.phaseTicks++;
                    this.angle++;
                }

                if (this.phaseTicks == 30) {
                    this.phaseTicks = 0;
                    this.spinDistance = 0;
                    this.speed = 0;
                    this.coasting = false;
                    this.leftCommand = this.spinButton;
                    this.rightCommand = this.exitButton;
                    this.centerCommand = this.betButton;

                    final Prize selectedPrize = (Prize) this.prizes
                            .elementAt(this.selectedIndex);

                    // coins is re-read from the player only now, so the shown total changes when
                    // the wheel stops.
                    this.coins = TerrainMidlet.player.money;

                    GameCanvas.showMessage(selectedPrize.message);
                }
            }
        }
        if (this.flicking) {
            this.flicking = false;
            // flicks are ignored once coasting has reached the final creep.
            if (this.spinDistance < 2850) {
                // the push is speed + 1 degrees with a minimum of 3, and each angle is capped at
                // 10 degrees past its rest angle.
                int step = this.speed + 1;
                if (step < 3) {
                    step = 3;
                }

                this.pointerLeftAngle += step;
                if (this.pointerLeftAngle > 260) {
                    this.pointerLeftAngle = 260;
                }
                this.pointerRightAngle += step;
                if (this.pointerRightAngle >= 300) {
                    this.pointerRightAngle = 300;
                }
                this.pointerTipAngle += step;
                if (this.pointerTipAngle >= 280) {
                    this.pointerTipAngle = 280;
                }
            }
        }

        // each tick the pointer swings back 2 degrees toward its rest angles 250, 290 and 270, and
        // is clamped so it never passes them.
        if (this.pointerLeftAngle != 250) {
            this.pointerLeftAngle -= 2;
        }
        if (this.pointerLeftAngle < 250) {
            this.pointerLeftAngle = 250;
        }

        if (this.pointerRightAngle != 290) {
            this.pointerRightAngle -= 2;
        }
        if (this.pointerRightAngle < 290) {
            this.pointerRightAngle = 290;
        }

        if (this.pointerTipAngle != 270) {
            this.pointerTipAngle -= 2;
        }
        if (this.pointerTipAngle < 270) {
            this.pointerTipAngle = 270;
        }

        BackgroundLayer.update();
        super.update();
    }

    private static Image wheelImage;

    private int wheelX = GameCanvas.width / 2 - 85;
    private int wheelY = GameCanvas.height / 2 - 85;
    private int wheelWidth = 170;
    private int wheelHeight = 170;

    private int angle;
    /**
     * radius is half of wheelWidth, taken from its initialiser.
     */
    private int radius = this.wheelWidth / 2;

    /**
     * phaseTicks counts the wait ticks while spinning and later the creep steps at the end of
     * coasting, and it is reset to 0 between them.
     */
    private int phaseTicks;
    private int slowTicks = 0;
    private int speed = 0;
    /**
     * degrees turned since coasting began; reaching 2850 ends the speed-based coasting.
     */
    private int spinDistance = 0;
    private int selectedIndex;
    public int bet;
    public int coins;

    private MenuCommand spinButton;
    private MenuCommand exitButton;
    private MenuCommand betButton;

    private Vector prizes = new Vector();

    // start of the angle range in which each sector may stop
    private int[] sectorAngles = new int[] { 239, 203, 167, 131, 95, 59, 23,
            0, 311, 275 };
    private int[] sectorColors;
    private boolean spinning;
    private boolean decelerating;
    private boolean coasting;
    private boolean flicking;

    final int[] betOptions;

    private int pointerLeftAngle;

    private int pointerRightAngle;

    private int pointerTipAngle;

    /**
     * rangeStart and rangeEnd are the inclusive bounds of the angle window for the selected
     * sector.
     */
    private int rangeStart;

    private int rangeEnd;

    private int targetSpeed;

    static {
        try {
            // loaded once for every instance, when the class initialises.
            WheelScreen.wheelImage = Image.createImage("/gui/xoay.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
