/*
 * Models one combatant: it loads the shared sprite sheets once, then each instance keeps its own
 * position, facing, aim angle, charge, health and item flags. Per frame, update() runs state
 * timers, gravity and landing, homing of friendly units and angle limits, while handleInput()
 * turns held keys into walking, aiming and a charged shot. A shot is sent over GameService by
 * fire() through sendState(), and setup() later replays the resulting route through Screen.shots.
 * Items are requested with useItem(false), applied with useItem(true), and read by fire() through
 * pendingItem. Damage from takeDamage() can block the caller on TurnSync.lock until die() notifies
 * it.
 */
package selnoVo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Unit represents a playable tank (or other creature) with a team, bitmap,
 * position, health, items and states. It handles input, movement, aiming and
 * item usage.
 */
public class Unit {

    /**
     * True for even teamId values. paint() and paintName() compare it to decide team visibility
     * and which font to use.
     */
    public boolean onTeamA;
    private boolean tutorialReached;
    private static Image turnIcon;
    /**
     * Shared by all units. fire() and setup() set it, and update() clears it once a falling unit
     * drops more than 200 pixels below the terrain.
     */
    public static boolean actionPending;
    public boolean changed;
    public static boolean gunFired = false;
    /**
     * loadImages() fills indices 0 to 13, 16 and 19, so entries 14, 15, 17 and 18 stay null. The
     * constructor and drawSprite() avoid sheet lookups for those types.
     */
    private static Image[] sprites = new Image[20];
    public boolean visible = true;
    public boolean disabled = false;
    public boolean triggered = false;
    private static unnamed.ResourceLoader loader;
    /**
     * Must be assigned before loadImages() runs, because the loader is built over this array.
     */
    public static byte[] resourceData;
    public boolean locked;
    public boolean onPlatform;
    public int shotTargetX;
    private static Image armImage;
    public static Image legImage, bodyImage, injuredBodyImage;
    public static Image khicauImage, gunImage, bombImage;
    public static Image fanOneImage, fanTwoImage, bigGunImage;
    private static Image eyeImage;
    public static Image backFanImage, frontFanImage;
    private static Image balloonImage;
    public static Image hurtImage, fireImage, ufoImage, ufoFireImage, spiderImage, frameImage;
    public static Image segmentImage, markerImage;
    unnamed.Sprite sprite;
    public boolean frozen;
    int bodyFrame = 0, legFrame = 0;
    public int posX, posY;
    boolean falling;
    /**
     * One entry per ItemBar slot. useItem() writes -1 into a slot once its item has been
     * requested.
     */
    public int[] itemSlots;
    /**
     * Id of the item applied by useItem(true), or -1 for none. fire() reads it to choose which
     * shot id to send.
     */
    public int pendingItem = -1;
    public boolean itemUsed;
    private boolean isShooting;
    /**
     * savedCharge and savedAim hold charge and holdCount as they were at the last sendState().
     * walkCount caps how far a non-friendly unit may walk in move().
     */
    public int savedCharge = 0, savedAim = 0, walkCount = 0;
    private byte teamId;
    byte unitType = 0;
    public boolean justLanded;
    public boolean landing;
    boolean fallPending;
    public boolean active;
    private boolean released = false;
    public boolean ready = false;
    /**
     * Frame counters for key 5. charge fills the first stage and holdCount the second; each stage
     * stops at maxCharge, which is 30.
     */
    byte charge = 0, holdCount = 0;
    private int maxCharge = 30, armLength = 30;
    /**
     * Degrees, with 0 pointing right and 90 pointing up. computeOffset() negates the sine for
     * screen y, and updateFrame() maps angles of 90 or less to right facing.
     */
    int angle = 0;
    private int angleStep = 0;
    private int armOffsetX, armOffsetY;
    int frame = 5;
    private int frameTimer;
    /**
     * 0 faces left and 2 faces right. move() sets it from the direction key, and drawSprite()
     * receives it as the mirror transform.
     */
    int side = 2;
    private int poseSide = side;
    /**
     * Values used here are 0 idle, 1 walking, 2 aiming, 3 charging, 4 shot replayed by setup(), 5
     * set by die(), 7 celebrating (frames 8 and 9), and 8 the timed pose started by setPose().
     */
    public byte state = 0;
    int targetFrame;
    public int segmentDirection = 1;
    boolean aiming = false;
    private boolean reported = false;
    public int health, maxHealth;
    private String hitText = "";
    public byte gunId = 0;
    private byte shotPower;
    public boolean shielded;
    public boolean doubleSpeed;
    public boolean smoking;
    public boolean hitFlash;
    private int hitCounter;
    boolean friendly;
    short lastX;
    private int startX, startY;
    String nameLabel;
    private int moveAccum = 0;
    private int moveStep = 1;
    int homeX, homeY;
    public static short[] angleLimits = null;
    public static short[] defaultAngleLimits = null;
    private static Image bugGunImage;
    public static Image bugBodyImage, bugLegImage;
    private int reloadTimer = 100;
    boolean launching = false;
    private byte grabTarget = -1;
    private boolean retracting;
    private boolean extending;
    int baseX, baseY;
    int targetX, targetY;
    int extra, storedX, storedY;
    private int startPosX, startPosY;
    boolean moveToTarget = false;
    private int stepX, stepY;
    boolean arrived;
    int floorY;
    private int pauseTimer = 0;
    public int updateHealth, hitPoints;
    private short[][] routeXs, routeYs;
    /**
     * Width in pixels of the coloured health bar, from 0 to 25. takeDamage() sets it from the bar
     * argument.
     */
    int healthBar = 25;
    private boolean showDamage = false;
    private int damage = 0;
    private int damageTimer;
    public byte emoteId;
    byte stepSize = 1;
    /**
     * Static animation counters. Every drawSprite() call for ids 11, 13 and 15 advances them, so
     * all units of those kinds bob in step.
     */
    private static int bugWobble, bugFrame, legOffset, balloonFrame, balloonOffset;

    /**
     * Builds a ResourceLoader over resourceData and decodes every image into the static fields and
     * sprite slots. Drops the loader afterwards, so the method must run once before any Unit is
     * constructed or drawn.
     */
    public static void loadImages() {
        loader = new unnamed.ResourceLoader(resourceData);
        turnIcon = GameScreen.aimImage;
        sprites[0] = loader.loadImage("yellowP.png");
        sprites[1] = loader.loadImage("cuteGirl.png");
        sprites[2] = loader.loadImage("greenP.png");
        sprites[3] = loader.loadImage("conKhiP.png");
        sprites[4] = loader.loadImage("rocketer.png");
        sprites[5] = loader.loadImage("robot.png");
        sprites[6] = loader.loadImage("ga.png");
        sprites[7] = loader.loadImage("tazz.png");
        sprites[8] = loader.loadImage("apache.png");
        sprites[9] = loader.loadImage("bosssmall.png");
        sprites[10] = loader.loadImage("bossbig.png");
        bugGunImage = loader.loadImage("bug_gun.png");
        bugBodyImage = loader.loadImage("bug_body.png");
        bugLegImage = loader.loadImage("bug_leg.png");
        fireImage = loader.loadImage("fire.png");
        armImage = loader.loadImage("arm.png");
        legImage = loader.loadImage("leg.png");
        bodyImage = loader.loadImage("body.png");
        injuredBodyImage = loader.loadImage("body_injured.png");
        sprites[12] = loader.loadImage("bossrobot.png");
        ufoImage = loader.loadImage("UFO.png");
        ufoFireImage = loader.loadImage("UFOFire.png");
        khicauImage = loader.loadImage("khicau.png");
        gunImage = loader.loadImage("gun.png");
        bombImage = loader.loadImage("bomb.png");
        fanOneImage = loader.loadImage("fan1.png");
        fanTwoImage = loader.loadImage("fan2.png");
        bigGunImage = loader.loadImage("gunbig.png");
        loader.loadImage("mainGun.png");
        eyeImage = loader.loadImage("eye.png");
        backFanImage = loader.loadImage("back_fan.png");
        frontFanImage = loader.loadImage("front_fan.png");
        balloonImage = loader.loadImage("miniballoon.png");
        hurtImage = loader.loadImage("injured.png");
        spiderImage = loader.loadImage("spider.png");
        frameImage = loader.loadImage("spider_leg.png");
        segmentImage = loader.loadImage("segment.png");
        markerImage = loader.loadImage("marker.png");
        sprites[16] = loader.loadImage("mainGun.png");
        // Slots 19, 11 and 13 reuse images already loaded above instead of decoding them again.
        sprites[19] = eyeImage;
        sprites[11] = bugGunImage;
        sprites[13] = armImage;
        // Clears the loader so it can be collected once all images are held in fields.
        loader = null;
    }

    /**
     * type indexes angleLimits and sprites, so both must be ready before construction. direction
     * gives the initial side, 0 for left or 2 for right.
     */
    public Unit(int id, byte teamId, int x, int y, boolean friendly, int direction, byte type) {
        this.teamId = teamId;
        this.friendly = friendly;
        this.side = direction;
        unitType = type;
        // These types start aiming flat. All other types start at their minimum elevation,
        // mirrored for left facing: with a limit of 20, a right-facing unit starts at 20 and a
        // left-facing one at 160.
        if (type == 9 || type == 10 || type == 14 || type == 17 || type == 15 || type == 16 || type == 19 || type == 18 || type == 20) {
            angle = 0;
        } else {
            if (direction == 2) {
                // A negative limit is raised to 0 when facing right, but the left-facing branch
                // mirrors the raw limit.
                angle = angleLimits[type] < 0 ? 0 : angleLimits[type];
            } else {
                angle = 180 - angleLimits[type];
            }
        }

        onTeamA = this.teamId % 2 == 0;

        // Each type chooses its own cell width and height for the sheet. Types 14, 15, 17, 18 and
        // 20 get no Sprite and are drawn through other code paths.
        if (type == 3) {
            sprite = new unnamed.Sprite(sprites[type], 30, 32);
        } else if (type == 6) {
            sprite = new unnamed.Sprite(sprites[type], 29, 24);
        } else if (type == 7) {
            sprite = new unnamed.Sprite(sprites[type], 32, 32);
        } else if (type == 9) {
            sprite = new unnamed.Sprite(sprites[type], 18, 19);
        } else if (type == 10) {
            sprite = new unnamed.Sprite(sprites[type], 30, 28);
        } else if (type == 12) {
            sprite = new unnamed.Sprite(sprites[type], 24, 30);
        } else if (type == 11) {
            sprite = new unnamed.Sprite(sprites[type], 15, 15);
        } else if (type == 13) {
            sprite = new unnamed.Sprite(sprites[type], 35, 40);
        } else if (type == 14) {
            // vẽ không dùng sprite sheet
        } else if (type == 16) {
            sprite = new unnamed.Sprite(sprites[type], 21, 20);
        } else if (type == 15 || type == 17) {
            // vẽ không dùng sprite sheet
        } else if (type == 19) {
            sprite = new unnamed.Sprite(sprites[type], 16, 8);
        } else if (type == 18 || type == 20) {
            // vẽ không dùng sprite sheet
        } else {
            sprite = new unnamed.Sprite(sprites[type], 24, 24);
        }

        // New units start falling, so the first update() drops them onto the ground and records
        // their home.
        falling = true;
        fallPending = false;
        active = true;
        posX = x;
        posY = y;
        baseX = x;
        baseY = y;
        startX = x;
        startY = y;
        homeX = posX;
        homeY = posY;

        lastX = (short) posX;
        pendingItem = -1;
        itemSlots = new int[ItemBar.slotCount];
        // Copies maxHealth as it stands while the constructor runs.
        health = maxHealth;
        smoking = false;
    }

    /**
     * Starts the reach-down sequence that updateLaunch() animates. The current position is saved
     * as the point to retract back to.
     */
    public final void startLaunch(byte target) {
        launching = true;
        grabTarget = target;
        extending = true;
        baseX = posX;
        baseY = posY;
    }

    // Vươn xuống tới người chơi grabTarget rồi kéo người đó lên
    public final void updateLaunch() {
        // Each call moves 6 pixels. On the call where extending reaches 24 pixels above the
        // target, retracting also starts in that same call, because its check follows. Example:
        // baseY 40, target posY 100: the unit stops at 76, then climbs back to 40 and drags the
        // target along, keeping it 24 pixels below.
        if (launching) {
            falling = false;
            segmentDirection = 3;
            if (extending) {
                posY += 6;
                if (posY >= Level.units[grabTarget].posY - 24) {
                    posY = Level.units[grabTarget].posY - 24;
                    extending = false;
                    retracting = true;
                }
            }
            if (retracting) {
                posY -= 6;
                // homeY is moved too, so the target's own friendly homing in update() does not
                // pull it back down.
                Level.units[grabTarget].posY = posY + 24;
                Level.units[grabTarget].homeY = posY + 24;
                if (posY <= baseY) {
                    posY = baseY;
                    homeY = baseY;
                    retracting = false;
                    launching = false;
                    GameCanvas.dirty = true;
                }
            }
        }
    }

    // trả về độ dời dựa trên angle và speed
    private static Point computeOffset(int angle, int speed) {
        // The shift by 10 treats MathUtil's sine and cosine as scaled by 1024. Example: speed 6 at
        // angle 90 gives x 0 and y -6, upward on screen, because y is negated before the
        // arithmetic shift.
        int x = (speed * MathUtil.cos(MathUtil.normalizeAngle(angle))) >> 10;
        int y = -(speed * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
        return new Point(x, y);
    }

    /**
     * Records the start point so moveTowardTarget() can return there after wrapping off the right
     * edge. segmentDirection is 1 when the target lies to the right, 0 otherwise.
     */
    public final void setTarget(int x, int y) {
        moveToTarget = true;
        targetX = x;
        targetY = y;
        startPosX = posX;
        startPosY = posY;
        if (targetX > startPosX) {
            segmentDirection = 1;
        } else {
            segmentDirection = 0;
        }
    }

    // Di chuyển từng bước tới mục tiêu đặt bởi setTarget
    public final void moveTowardTarget(int speed) {
        // Past the right edge, the unit jumps to x -100 and heads back to its start point, which
        // makes the path wrap around the screen.
        if (posX >= Terrain.width) {
            posX = -100;
            targetX = startPosX;
            targetY = startPosY;
            Mob.chainOffset = 0;
        }
        // The heading is recomputed every call from the remaining distance. The y difference is
        // flipped to match the upward angle convention.
        int angle = MathUtil.angle(targetX - posX, posY - targetY);
        stepX = computeOffset(angle, speed).x;
        stepY = computeOffset(angle, speed).y;
        posX += stepX;
        posY += stepY;
        // Arrival window per axis is [target - speed/2, target + speed/2). With speed 6 that means
        // from 3 below to 2 above the target, after which the unit snaps onto the target.
        if (posX < targetX + (speed / 2) && posX >= targetX - (speed / 2)
                && posY < targetY + (speed / 2) && posY >= targetY - (speed / 2)) {
            posX = targetX;
            posY = targetY;
            floorY = targetY;
            // Scans down from the target to the first solid pixel or the terrain bottom, and
            // stores it in floorY.
            while (!Screen.ground.isSolid(posX, floorY) && floorY < Terrain.height) {
                floorY++;
            }
            gunId = -1;
            arrived = true;
            moveToTarget = false;
            GameCanvas.dirty = true;
        }
    }

    public void update() {
        switch (state) {
            // Dead units emit one effect every 101 calls: the timer counts down from 100 to 0,
            // fires the effect and reloads.
            case 5:
                if (reloadTimer > 0) {
                    reloadTimer--;
                } else {
                    new unnamed.Effect(posX, posY - 8, (byte) 5);
                    reloadTimer = 100;
                }
                break;
            case 7:
                frameTimer++;
                // Celebration advances every 5th call and cycles frames 8 and 9.
                if (frameTimer > 4) {
                    frame++;
                    if (frame == 10) {
                        frame = 8;
                    }
                    frameTimer = 0;
                }
                break;
            case 8:
                frameTimer++;
                // After 26 calls in the pose, the unit either finishes dying or returns to idle,
                // with its frame rebuilt from its angle.
                if (frameTimer > 25) {
                    if (health <= 0) {
                        die();
                    } else {
                        state = 0;
                        updateFrame();
                        frameTimer = 0;
                    }
                }
                break;
        }
        // Arm tip offset for the turn icon drawn in paint(), with a length of 30 pixels scaled by
        // the fixed-point trig.
        armOffsetX = (armLength * MathUtil.cos(angle)) >> 10;
        armOffsetY = (armLength * MathUtil.sin(angle)) >> 10;
        // Friendly units walk one step per call toward homeX. Once level with it, they snap
        // vertically to homeY.
        if (friendly && !locked && !frozen) {
            if (homeX < posX && !falling) {
                move(0);
            } else if (homeX > posX && !falling) {
                move(2);
            }
            if (homeX == posX && homeY != posY && state == 0 && !falling) {
                posY = homeY;
            }
        }
        // A deferred fall only starts when the canvas is out of its wait state. landing is set so
        // the touchdown is reported.
        if (fallPending && GameCanvas.state != GameCanvas.waitState) {
            falling = true;
            fallPending = false;
            landing = true;
        }
        fall:
        if (falling) {
            // Locked or launching units don't fall unless state is 5.
            if ((locked || launching) && state != 5) {
                falling = false;
                landing = false;
            } else {
                if (posY <= Terrain.height + 200) {
                    // Gravity grows each call: moveAccum rises by moveStep, and the loop checks up
                    // to moveAccum + 1 pixels. Example: on the first falling call it moves at most
                    // 2 pixels, on the second at most 3, and landing resets it to 0.
                    moveAccum += moveStep;
                    int n = posY + moveAccum;
                    int steps = Math.abs(n - posY);
                    for (int a = 0; a <= steps; a++) {
                        if (Screen.ground.isSolid(posX, posY)) {
                            moveAccum = 0;
                            falling = false;
                            if (landing) {
                                justLanded = true;
                                landing = false;
                                // Note this tests the unit whose turn it is, not this unit.
                                if (Level.units[Level.currentIndex].unitType == 13) {
                                    onPlatform = true;
                                }
                            }
                            homeY = posY;
                            if (state != 1) {
                                setHome(posX, posY);
                            }
                            // Only the local player's unit reports, and only while holding item 21
                            // when it lands.
                            if (teamId == GameScreen.myIndex && state != 1 && GameCanvas.state != GameCanvas.waitState && active) {
                                switch (pendingItem) {
                                    case 21:
                                        Level.reportLanding(teamId, (short) posX, (short) posY);
                                }
                            }
                            break fall;
                        } else {
                            posY++;
                        }
                    }
                } else {
                    // More than 200 pixels below the terrain, the unit counts as fallen out. The
                    // local player sends one fell message, guarded by reported.
                    actionPending = false;
                    if (landing) {
                        justLanded = true;
                        landing = false;
                        if (!(state == 5) && GameScreen.myIndex == teamId && !reported) {
                            unnamed.GameService.getInstance().sendFell((short) posX, (short) posY);
                            reported = true;
                        }
                        falling = false;
                    }
                    homeY = posY;
                    if (state != 1) {
                        setHome(posX, posY);
                    }
                }
                if (World.tutorial && !tutorialReached && World.checkTutorial(posX, posY, (byte) 2)) {
                    tutorialReached = true;
                }
            }
        }
        if (!itemUsed) {
            if (unitType != 13) {
                // Outside item use, aim keeps only its minimum elevation. Example with a limit of
                // 20: facing right, angles below 20 rise to 20; facing left, angles above 160 drop
                // to 160.
                if (side == 0 && angle > 180 - angleLimits[unitType]) {
                    angle = 180 - angleLimits[unitType];
                }
                if (side == 2 && angle < angleLimits[unitType]) {
                    angle = angleLimits[unitType];
                }
            }
        }
        // The hit flash lasts 20 calls and spawns smoke around the body on even ticks.
        if (hitFlash) {
            hitCounter++;
            if (hitCounter == 20) {
                hitCounter = 0;
                hitFlash = false;
                GameCanvas.dirty = true;
            }
            if (GameCanvas.tick % 2 == 0) {
                int smokeX = MathUtil.randomRange(posX - 10, posX + 10);
                int smokeY = MathUtil.randomRange(posY - 20, posY + 2);
                new unnamed.Effect(smokeX, smokeY, (byte) 10);
            }
        }
    }

    /**
     * Keeps aim within the facing half above the horizontal. Facing right the range is [limit,
     * 89]; facing left it is [91, 180 - limit]. Example with a limit of 10: right 10 to 89, left
     * 91 to 170, so 90 is in neither range.
     */
    private void clampAngle() {
        if (side == 0) {
            if (angle > 180 - angleLimits[unitType]) {
                angle = 180 - angleLimits[unitType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }

        if (side == 2) {
            if (angle < angleLimits[unitType]) {
                angle = angleLimits[unitType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * An active item can replace the normal range. Item 18 allows up to 45 degrees below the
     * horizontal, item 20 pins the aim straight up and sets frame 3, and item 21 pins it straight
     * down, -89 or 269. Any other item uses clampAngle().
     */
    private void clampAngleLocked() {
        if (itemUsed) {
            if (side == 0) {
                if (pendingItem == 18) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (pendingItem == 20) {
                    if (angle != 91) {
                        angle = 91;
                        frame = 3;
                    }
                } else if (pendingItem == 21) {
                    angle = 269;
                } else {
                    clampAngle();
                }
            }
            if (side == 2) {
                if (pendingItem == 18) {
                    if (angle > 0) {
                        angle = 0;
                    }
                    if (angle < -45) {
                        angle = -45;
                    }
                } else if (pendingItem == 20) {
                    if (angle != 89) {
                        angle = 89;
                        frame = 3;
                    }
                } else if (pendingItem == 21) {
                    angle = -89;
                } else {
                    clampAngle();
                }
            }
        } else {
            clampAngle();
        }
    }

    public void handleInput() {
        // Input is ignored while a dialog is open.
        if (GameCanvas.dialog != null) {
            return;
        }
        // Keys act when an aiming non-friendly unit or local mode is active, and never in state 5.
        if ((!friendly && aiming || GameScreen.localMode) && state != 5) {
            // Xử lí nhấn phím tăng giảm góc bắn
            // Nhấn phím 2
            if (GameCanvas.keyHold[2] && ControlPanel.menuOpen == false && !falling) {
                // Key 2 turns the aim upward on either side: facing right raises the angle toward
                // 90, facing left lowers it from 180 toward 90.
                if (side == 2) {
                    raiseAngle();
                } else {
                    lowerAngle();
                }
            } else if (GameCanvas.keyHold[8] == false) {
                // The step only resets to 1 when neither aim key is held, so switching between
                // keys 2 and 8 keeps the acceleration.
                angleStep = 1;
            }
            // Nhấn phím 8
            if (GameCanvas.keyHold[8] && ControlPanel.menuOpen == false && !falling) {
                if (side == 0) {
                    raiseAngle();
                } else {
                    lowerAngle();
                }
            } else if (GameCanvas.keyHold[2] == false) {
                angleStep = 1;
            }

            // Xử lí nhấn phím di chuyển
            // Nhấn phím 4
            if (!ControlPanel.menuOpen && GameCanvas.keyHold[4] && !falling && !GameCanvas.keyHold[6] && !GameCanvas.keyHold[5]) {
                move(0);
            }
            // Nhấn phím 6
            if (!ControlPanel.menuOpen && GameCanvas.keyHold[6] && !falling && !GameCanvas.keyHold[4] && !GameCanvas.keyHold[5]) {
                move(2);
            }

            // Xử lí nhấn phím 5 (FIRE)
            if (GameCanvas.keyHold[5] && !falling && !GameCanvas.keyHold[4] && !GameCanvas.keyHold[6]) {
                GameCanvas.keyPressed[12] = false;
                GameCanvas.keyPressed[13] = false;

                // charge starts at 0, so the first two held calls only count up. On the third the
                // unit enters state 3 and decides whether the shot is two-stage. That happens when
                // Projectile.isReturning() holds for the gun and either no item is used or the
                // item sets isShooting.
                if (state != 3 && charge > 1) {
                    state = 3;
                    gunId = Projectile.toSpriteType(unitType);
                    if (Projectile.isReturning(gunId) && !itemUsed) {
                        ready = true;
                    } else {
                        if (isShooting) {
                            ready = Projectile.isReturning(gunId);
                        } else {
                            ready = false;
                        }
                    }
                    GameScreen.infoPanel.visible = false;
                    System.out.println("READY SHOOT");
                } else if (!ready) {
                    charge++;
                    if (charge >= maxCharge) {
                        fire();
                        if (Projectile.isReturning(gunId)) {
                            ready = true;
                        }
                        ControlPanel.onShot();
                    }
                } else if (!released) {
                    charge++;
                    if (charge >= maxCharge) {
                        released = true;
                    }
                } else {
                    holdCount++;
                    if (holdCount >= maxCharge) {
                        fire();
                        released = false;
                        ControlPanel.onShot();
                    }
                }
            } else {
                // Key released. A one-stage shot that was charging fires with its current charge,
                // while any other release just clears charge.
                if (!ready) {
                    if (charge > 1 && state == 3) {
                        state = 2;
                        fire();
                        ControlPanel.onShot();
                    } else {
                        charge = 0;
                    }
                } else {
                    // For two-stage shots, the first release ends the charge stage. A release
                    // after holdCount passes 1 fires.
                    if (state == 3) {
                        if (!released) {
                            released = true;
                        } else if (holdCount > 1) {
                            state = 2;
                            fire();
                            released = false;
                            ControlPanel.onShot();
                        }
                    } else {
                        charge = 0;
                        holdCount = 0;
                    }
                }
            }
            // Walking ends when neither walk key is held or both are. The new x is sent only if it
            // differs from lastX, the position at the previous stop or replayed shot.
            if (state == 1 && (!GameCanvas.keyHold[4] && !GameCanvas.keyHold[6] || GameCanvas.keyHold[4] && GameCanvas.keyHold[6])) {
                MathUtil.log("REALESAS");
                state = 0;
                updateFrame();
                if (lastX != posX) {
                    MathUtil.log("INPUT x= " + (short) posX + " y= " + (short) posY);
                    unnamed.GameService.getInstance().sendMove((short) posX, (short) posY);
                    // đếm số điểm đất liền ngay dưới vị trí mới, tối đa 60
                    int depth = 0;
                    int checkY = posY;
                    while (depth < 60 && Screen.ground.isSolid(posX, checkY)) {
                        checkY++;
                        depth++;
                    }
                    MathUtil.log("change location= " + (depth < 60));
                }
                lastX = (short) posX;
            }
        }
    }

    private void fire() {
        // Ends aiming and marks a shot in flight. sendState() carries the current angle, charge
        // and holdCount.
        aiming = false;
        actionPending = true;
        changed = true;
        shotPower = 1;
        gunFired = true;
        MathUtil.log("GUN= " + unitType);
        gunId = Projectile.toSpriteType(unitType);
        // Each pending item maps to its own shot id and is consumed. Item 2 keeps the gun but
        // doubles power from 1 to 2.
        if (pendingItem == 2) {
            shotPower <<= 1;
            pendingItem = -1;
            sendState(gunId, shotPower);
        } else if (pendingItem == 1) {
            pendingItem = -1;
            sendState((byte) 5, (byte) 1);
        } else if (pendingItem == 8) {
            pendingItem = -1;
            sendState((byte) 4, (byte) 1);
        } else if (pendingItem == 11) {
            pendingItem = -1;
            sendState((byte) 16, (byte) 1);
        } else if (pendingItem == 6) {
            pendingItem = -1;
            sendState((byte) 6, (byte) 1);
        } else if (pendingItem == 7) {
            pendingItem = -1;
            sendState((byte) 7, (byte) 1);
        } else if (pendingItem == 8) {
            pendingItem = -1;
            sendState((byte) 4, (byte) 1);
        } else if (pendingItem == 9) {
            pendingItem = -1;
            sendState((byte) 8, (byte) 1);
        } else if (pendingItem == 14) {
            pendingItem = -1;
            sendState((byte) 14, (byte) 1);
        } else if (pendingItem == 15) {
            pendingItem = -1;
            sendState((byte) 13, (byte) 1);
        } else if (pendingItem == 16) {
            pendingItem = -1;
            sendState((byte) 22, (byte) 1);
        } else if (pendingItem == 17) {
            pendingItem = -1;
            sendState((byte) 26, (byte) 1);
        } else if (pendingItem == 18) {
            pendingItem = -1;
            sendState((byte) 25, (byte) 1);
        } else if (pendingItem == 19) {
            pendingItem = -1;
            sendState((byte) 23, (byte) 1);
        } else if (pendingItem == 20) {
            pendingItem = -1;
            sendState((byte) 28, (byte) 1);
        } else if (pendingItem == 21) {
            // Item 21 is the only one left pending after firing, so the landing check in update()
            // can still report this unit's touchdown.
            sendState((byte) 30, (byte) 1);
        } else {
            sendState(gunId, shotPower);
        }
        MathUtil.log("EEEE");
        // Restores this type's entry in the shared angleLimits table, which holds for every unit
        // of the same type.
        Unit.angleLimits[unitType] = Unit.defaultAngleLimits[unitType];
    }

    /**
     * Replays a shot from the network. The unit is placed at the route start, homed there, turned
     * toward the first route point, given the sent gun and angle, and the projectiles are launched
     * along xs and ys.
     */
    public final void setup(byte owner, short routeStartX, short routeStartY, byte gun, short[][] xs, short[][] ys, byte shotCount, byte splitTick, short aimAngle) {
        changed = true;
        Unit.actionPending = true;
        arrived = false;
        if (Level.isMyTurn() && teamId == GameScreen.myIndex) {
            aiming = false;
        }
        lastX = routeStartX;
        homeX = routeStartX;
        posX = routeStartX;
        homeY = routeStartY;
        posY = routeStartY;
        MathUtil.log("ASDASDASD=" + xs.length);

        setHome(posX, posY);
        if (gun != 36) {
            // Gun 36 keeps the current facing. Any other gun faces right when the first route x
            // lies right of the start.
            if (xs[0][0] > routeStartX) {
                side = 2;
            } else {
                side = 0;
            }
        }
        gunId = gun;
        angle = aimAngle;
        updateFrame();
        Screen.shots.fire(owner, gun, xs, ys, shotCount, splitTick);
        state = 4;
        if (gun == 35) {
            triggered = true;
        }
        if (gun == 43) {
            routeXs = xs;
            routeYs = ys;
            // Gun 43 keeps the routes and schedules this owner to move to 100 pixels past the
            // right edge, at the first route y.
            Level.scheduleMove(owner, (short) (Terrain.width + 100), ys[0][0]);
        }
        if (gun == 44) {
            Mob.pointerX = xs[0][xs[0].length - 1];
        }
        if (gun == 47) {
            // Gun 47 needs a fourth point on a third route. With shorter arrays the exception is
            // caught and segmentDirection is left unchanged.
            try {
                short ex = xs[2][3];
                short ey = ys[2][3];
                switch (unnamed.Geometry.direction(posX, posY, ex, ey)) {
                    case 0:
                        segmentDirection = 0;
                        break;
                    case 1:
                        segmentDirection = 1;
                        break;
                    case 2:
                        segmentDirection = 2;
                        break;
                    case 3:
                        segmentDirection = 3;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Local mode uses the local send path, otherwise the networked one. Both carry the shot id,
     * position, angle, both charge counters and power.
     */
    private void sendState(byte id, byte power) {
        if (GameScreen.localMode) {
            unnamed.GameService.getInstance().sendShootLocal(id, (short) posX, (short) posY, (short) angle, charge, holdCount, power);
        } else {
            unnamed.GameService.getInstance().sendShoot(id, (short) posX, (short) posY, (short) angle, charge, holdCount, power);
        }
        savedCharge = charge;
        savedAim = holdCount;
    }

    public final void useItem(int id, boolean trigger, int slotIndex) {
        // With trigger false, this only asks the server to use the item: the slot is emptied and
        // itemUsed set. A second request while itemUsed is set is dropped with a log line.
        if (!trigger) {
            if (itemUsed) {
                MathUtil.log("ISUSEDITEM");
                return;
            }
            unnamed.GameService.getInstance().sendUseItem((byte) id);
            itemSlots[slotIndex] = -1;
            itemUsed = true;
            return;
        }
        // With trigger true, the item takes effect. isShooting records whether a returning gun may
        // still be two-stage after this item (see handleInput).
        switch (id) {
            case 3:
                isShooting = true;
                doubleSpeed = true;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                if (!shielded) {
                    new unnamed.Effect(posX, posY, (byte) 4, teamId, (byte) id);
                }
                break;
            case 4:
                isShooting = true;
                shielded = true;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                new unnamed.Effect(posX, posY, (byte) 4, teamId, (byte) id);
                break;
            case 0:
            case 2:
                isShooting = true;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
            case 5:
                isShooting = true;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
            case 10:
                isShooting = true;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
            case 7:
            case 1:
            case 6:
            case 8:
            case 9:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
                isShooting = false;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
            // Item 18 starts level with the facing side, and clampAngleLocked() then allows down
            // to 45 degrees below.
            case 18:
                if (side == 2) {
                    angle = 0;
                }
                if (side == 0) {
                    angle = 180;
                }
                isShooting = false;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
            case 20:
                angle = 89;
                isShooting = false;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
            case 21:
                angle = -89;
                isShooting = false;
                new unnamed.Effect(posX, posY - 12, (byte) 5, teamId, (byte) id);
                break;
        }
        // fire() reads pendingItem to choose the shot, and state 0 cancels any charge under way.
        pendingItem = id;
        state = 0;
        if (!shielded) {
            new unnamed.Effect(posX, posY - 12, (byte) 3, teamId, (byte) id);
        }
        if (teamId == GameScreen.myIndex) {
            // Only the local player's store count goes down, since every client runs this for
            // every unit.
            ItemStore.get(id).count--;
        }
        unnamed.Sound.play(2);
        charge = 0;
        holdCount = 0;
        // Clears both charge stages so the next key-5 press starts fresh.
        released = false;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // In the default mode, with an empty modeName, a shielded unit on the other team is hidden
        // from the local player. Its damage text is still drawn.
        if (!GameScreen.modeName.equals("") || !shielded || teamId == GameScreen.myIndex
                || onTeamA == Level.units[GameScreen.myIndex].onTeamA) {
            paintBody(g);
            paintHealthBar(g);
            paintName(g);
        }

        paintDamage(g);
        // The aim marker sits at the arm tip of the local player's unit during its turn. Mobs and
        // units in the pose state don't get it.
        if (Level.isMyTurn() && GameScreen.myIndex == teamId && state != 8 && !(this instanceof Mob)) {
            g.drawImage(turnIcon, posX + armOffsetX, posY - armOffsetY - 11, 3);
        }
    }

    private void paintBody(Graphics g) {
        // The pose keeps the side given to setPose(), not the current facing.
        int finalSide = side;
        if (state == 8) {
            finalSide = poseSide;
        }
        if (unitType == 13) {
            return;
        }
        if (unitType == 14) {
            return;
        }
        if (unitType == 15) {
            return;
        }
        if (unitType == 17) {
            return;
        }
        if (unitType == 19) {
            return;
        }
        if (unitType == 20) {
            return;
        }
        // Anchor 33 is Graphics.HCENTER | BOTTOM, so posX,posY is the unit's feet.
        sprite.drawFrame(frame, posX, posY, finalSide, 33, g);
        if (smoking) {
            if (GameCanvas.tick % 5 == 0) {
                int smokeX = MathUtil.randomRange(posX - 10, posX + 10);
                int smokeY = MathUtil.randomRange(posY - 20, posY + 2);
                new unnamed.Effect(smokeX, smokeY, (byte) 10);
            }
        }
    }

    private void paintHealthBar(Graphics g) {
        // Bars appear only in the default mode with an empty modeName, and never for type 13 or
        // for units at zero health or in state 5.
        if (!(GameScreen.modeName.equals(""))) {
            return;
        }
        if (unitType == 13) {
            return;
        }
        if (state != 5 && health > 0) {
            g.setColor(0xffffff);
            g.fillRect(posX - 15, posY + 5 - 37, 25, 4);
            // Colour thresholds on the 25-pixel bar: above 16 green, above 8 orange, otherwise
            // red.
            if (healthBar > 16) {
                g.setColor(0x00ff00);
            } else if (healthBar > 8) {
                g.setColor(0xff8040);
            } else {
                g.setColor(0xff0000);
            }
            if (healthBar > 25) {
                healthBar = 25;
            }
            g.fillRect(posX - 15, posY + 5 - 37, healthBar, 4);
            g.setColor(0x000000);
            g.drawRect(posX - 15, posY + 5 - 37, 25, 4);
        }
    }

    private void paintName(Graphics g) {
        if (!(GameScreen.modeName.equals(""))) {
            return;
        }
        if (this instanceof Mob) {
            return;
        }
        // The unit whose turn it is blinks its name, shown on ticks 6 to 9 of every 10.
        if (Level.currentIndex == teamId) {
            if (GameCanvas.tick % 10 > 5) {
                (onTeamA ? unnamed.GameFont.teamAFont : unnamed.GameFont.teamBFont).drawString(g, nameLabel, posX, posY - 41, 2);
            }
        } else {
            (onTeamA ? unnamed.GameFont.teamAFont : unnamed.GameFont.teamBFont).drawString(g, nameLabel, posX, posY - 41, 2);
        }
        ItemBar.drawIcon(emoteId, posX, posY - 24, 3, g);
    }

    /**
     * hp is the new absolute health and bar the new bar width. damage is the absolute difference,
     * so healing also shows a number.
     */
    public final void takeDamage(int hp, byte bar) {
        MathUtil.log("UPDATE HP");
        int healed = 0;
        showDamage = true;
        healthBar = bar;
        if (hp < health) {
            damage = health - hp;
            new unnamed.Effect(posX, posY, (byte) 2);
        } else {
            damage = hp - health;
            healed = 1;
        }

        // Hits within the same text window are joined with "-". Example: hits of 30 then 15 show
        // "30-15" until paintDamage() clears it.
        if (hitText == "") {
            hitText += damage;
        } else {
            hitText += "-" + damage;
        }

        damageTimer = 25;
        health = hp;
        if (hp <= 0) {
            die();
        }
        // Healing returns here, without the info panel count, the idle reset or the wait below.
        if (healed != 0) {
            return;
        }
        GameScreen.infoPanel.counter += 2;
        GameCanvas.idleTimer = 0;
        GameCanvas.dirty = true;
        // In the canvas wait state, the calling thread blocks on TurnSync.lock until another
        // thread calls notify, as die() does.
        if (GameCanvas.state != GameCanvas.waitState) {
            return;
        }

        synchronized (unnamed.TurnSync.lock) {
            try {
                unnamed.TurnSync.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void die() {
        // State 5 stops input and health bars and starts the periodic effect in update().
        state = 5;
        health = 0;
        frame = 7;
        if (shielded) {
            shielded = false;
        }
        if (doubleSpeed) {
            doubleSpeed = false;
        }
        // Locked units of types 19 and 15 return here without the notify below. Other locked units
        // are released to fall.
        if (locked) {
            if (unitType == 19) {
                return;
            }
            if (unitType == 15) {
                return;
            }
            falling = true;
        }

        synchronized (unnamed.TurnSync.lock) {
            unnamed.TurnSync.lock.notify();
        }
    }

    final void paintDamage(Graphics g) {
        if (showDamage) {
            g.setColor(0xff0000);
            // damageTimer starts at 25 and rises by 1 per paint, so the text climbs 1 pixel a
            // frame. After 26 frames it vanishes and the text resets.
            unnamed.GameFont.damageFont.drawString(g, hitText, posX, posY - damageTimer, 3);
            damageTimer++;
            if (damageTimer > 50) {
                showDamage = false;
                hitText = "";
            }
        }
    }

    public final void move(int direction) {
        // Idle, aiming or posing units start walking, with frame 4 as the first walk frame.
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            frame = 4;
        }
        if (state != 3) {
            // Turning mirrors the aim about the vertical, for example 30 becomes 150. A charging
            // unit in state 3 can't turn.
            if (direction == 0) {
                if (side != 0) {
                    angle = 180 - angle;
                }
                side = 0;
            } else if (direction == 2) {
                if (side != 2) {
                    angle = 180 - angle;
                }
                side = 2;
            }
        }
        if (state == 1) {
            if (!landing) {
                landing = true;
            }
            if (World.tutorial) {
                if (GameScreen.messages.size() == 0) {
                    World.checkTutorial(posX, posY, (byte) 0);
                }
            }
            byte step = stepSize;
            if (doubleSpeed) {
                step = 2;
            }
            // Non-friendly units get at most 41 steps. Blocked steps are not counted.
            if (!friendly) {
                if (walkCount > 40) {
                    return;
                }
                walkCount++;
            }

            frameTimer++;
            // Walk frames 4 and 5 alternate every third step.
            if (frameTimer > 2) {
                frame++;
                if (frame == 6) {
                    frame = 4;
                }
                frameTimer = 0;
            }
            if (direction == 0) {
                posX -= step;
            } else if (direction == 2) {
                posX += step;
            }
            falling = true;
            // A solid pixel 5 above the feet is a wall, so the step is undone.
            if (Screen.ground.isSolid(posX, posY - 5)) {
                // vướng tường: quay lại vị trí cũ
                if (!friendly) {
                    walkCount--;
                }
                if (direction == 0) {
                    posX += step;
                } else if (direction == 2) {
                    posX -= step;
                }
                falling = false;
                if (friendly && posX == homeX && posY != homeY) {
                    posY = homeY;
                }
                return;
            }
            int fallDistance;
            // Climbs onto the highest solid pixel from 4 above the feet down to the feet. Rises of
            // up to 4 pixels are walked over. If none is solid, falling stays true and update()
            // drops the unit.
            for (fallDistance = 4; fallDistance >= 0; fallDistance--) {
                if (Screen.ground.isSolid(posX, posY - fallDistance)) {
                    posY -= fallDistance;
                    homeY = posY;
                    falling = false;
                    if (friendly && posX == homeX && posY != homeY) {
                        posY = homeY;
                    }
                    return;
                }
            }
        }
    }

    private void raiseAngle() {
        // Aiming starts only from idle or walking. While charging in state 3 the angle is not
        // changed.
        if (state == 0 || state == 1) {
            state = 2;
        }
        if (state == 2) {
            // The step grows by 2 per held call, up to 15 (1, 3, 5 and so on), so holding for
            // three calls moves 9 degrees.
            angle += angleStep;
            if (angleStep < 15) {
                angleStep += 2;
            }
            clampAngleLocked();
            updateFrame();
        }
    }

    private void lowerAngle() {
        if (state == 0 || state == 1) {
            state = 2;
        }
        if (state == 2) {
            angle -= angleStep;
            if (angleStep < 15) {
                angleStep += 2;
            }
            clampAngleLocked();
            updateFrame();
        }
    }

    public final void updateFrame() {
        // Angles of 90 or less, or of 255 or more, face right. Frames 0 to 3 go from lowest to
        // highest aim. Example: 40 gives side 2 and frame 2, and 150 gives side 0 and frame 2.
        if (angle >= 255 || angle <= 90) {
            side = 2;
            if (angle > 65) {
                frame = 3;
            } else if (angle > 15) {
                frame = 2;
            } else if (angle > -15) {
                frame = 1;
            } else {
                frame = 0;
            }
        } else {
            side = 0;
            if (angle > 195) {
                frame = 0;
            } else if (angle > 165) {
                frame = 1;
            } else if (angle > 115) {
                frame = 2;
            } else {
                frame = 3;
            }
        }
    }

    public final void setPose(int facing) {
        // A pose already under way or a unit in state 5 ignores new poses. update() ends the pose
        // after 26 calls.
        if (state == 8) {
            return;
        }
        if (state == 5) {
            return;
        }
        state = 8;
        frameTimer = 0;
        frame = 6;
        poseSide = facing;
    }

    public final void startCelebrate() {
        frame = 8;
        state = 7;
    }

    /**
     * Static draw by sprite id, anchored at the feet. Ids 11, 13, 14 and 15 are composed from
     * separate images, and every other id draws one row of its sheet.
     */
    public static void drawSprite(int id, int frameIndex, int x, int y, int direction, Graphics g) {
        int spriteHeight = 24;
        if (id == 3) {
            spriteHeight = 32;
        }
        if (id == 7) {
            spriteHeight = 32;
        }
        if (id == 10) {
            spriteHeight = 28;
        }
        if (id == 12) {
            spriteHeight = 30;
            frameIndex = 0;
        }
        if (id == 11) {
            // bugFrame cycles 0 to 9. The body sits 1 pixel lower while it is between 5 and 9.
            bugFrame++;
            if (bugFrame == 10) {
                bugFrame = 0;
            }
            if (bugFrame == 5) {
                bugWobble = 1;
            }
            if (bugFrame == 0) {
                bugWobble = 0;
            }
            g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + bugWobble, 33);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x - 15, y - 15 + bugWobble, 33);
            return;
        }
        if (id == 13) {
            bugFrame++;
            if (bugFrame == 10) {
                bugFrame = 0;
            }
            if (bugFrame == 5) {
                bugWobble = 1;
            }
            if (bugFrame == 0) {
                bugWobble = 0;
            }
            g.drawImage(legImage, x, y, 33);
            legOffset = -20;
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x + legOffset, y - 22 + bugWobble, 3);
            g.drawImage(bodyImage, x - 1, y - 10 + bugWobble, 33);
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x, y - 20 + bugWobble, 3);
            return;
        }
        if (id == 14) {
            g.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            // The flame alternates between the two 11-pixel rows of its image, using the upper row
            // on every third tick.
            if (GameCanvas.tick % 3 == 0) {
                g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
            } else {
                g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            }
            return;
        }
        if (id == 15) {
            balloonFrame++;
            if (balloonFrame == 20) {
                balloonFrame = 0;
            }
            // The balloon rises 1 pixel for counts 0 to 10 of each 20-call cycle.
            if (balloonFrame <= 10) {
                balloonOffset = -1;
            } else {
                balloonOffset = 0;
            }
            g.drawImage(balloonImage, x, y + balloonOffset, 33);
            return;
        }
        // Row frameIndex starts at frameIndex * spriteHeight, for example frame 2 of id 3 at y 64.
        // direction is passed as the drawRegion transform, so 0 draws as is and 2 is
        // Sprite.TRANS_MIRROR.
        g.drawRegion(sprites[id], 0, frameIndex * spriteHeight, sprites[id].getWidth(), spriteHeight, direction, x, y, 33);
    }

    public final void setHome(int xHome, int yHome) {
        // Only the local player's unit records a restore point. For others, resetHome() keeps the
        // constructor's start.
        if (teamId == GameScreen.myIndex) {
            startX = xHome;
            startY = yHome;
        }
    }

    /**
     * Moves the unit back to the last point recorded by setHome(), or to its starting position if
     * none was recorded.
     */
    public final void resetHome() {
        if (posX != startX) {
            posX = startX;
        }
        if (posY != startY) {
            posY = startY;
        }
    }
}
