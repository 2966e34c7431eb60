/*
 * Models one shot that walks a precomputed path of screen points (xs, ys), moving one point per
 * update and drawing its sprite, static image or beam at the current point. The constructor picks
 * the graphics and behaviour flags from the type code, and fires the effects that happen at
 * launch. update() then moves along the path and runs the per-type behaviours. Most types call
 * explode() when the path runs out, and explode() plays the impact, sets Shot.blastType and hands
 * the shot back through Screen.shots.removeProjectile. The code reads and writes shared static
 * state throughout: the current unit Level.units[Level.currentIndex], plus Screen, Battle and
 * Shot.
 */
package selnoVo;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Bomb;
import unnamed.Effect;
import unnamed.Sound;
import unnamed.ItemSheet;
import unnamed.Sprite;

public final class Projectile {

	/**
	 * posX/posY hold the current path point. lastX/lastY are set only just before an off-map
	 * removal, so they then equal the current position.
	 */
	private int	posX, posY, lastX, lastY;
	/**
	 * Two points placed on either side of the shot by updateSwing, used as particle spawn
	 * positions.
	 */
	private int	sideX1, sideX2, sideY1, sideY2;
	private int	width,height;	
	/**
	 * Counts updates only for the invisible type 15. It drives that type's extra detonations, its
	 * removal at 26 and the stages of its beam in paint.
	 */
	private int	ageTicks;
	/**
	 * Facing argument passed to sprite.drawFrame. It is set by the spins flag and by type 37 when
	 * moving straight up or down.
	 */
	private int facing;

	/**
	 * firesExtra makes a type 26 explosion call Battle.fireExtra, relaunches makes a type 17
	 * explosion relaunch, and repeating starts the repeating type 28 timer.
	 */
	private boolean firesExtra;
	private boolean relaunches;
	private boolean repeating;

	private byte ownerIndex;

	/**
	 * rotates picks the frame from the direction of travel. spins picks the facing from which side
	 * of the current unit the shot is on.
	 */
	private boolean rotates = false;
	private boolean spins	= false;

	private Image	staticImage	= null;
	private Sprite	sprite		= null;
	private int		frameIndex;
	/**
	 * Throttle counter for emitEffect, shared by smoke and sparks when both are set.
	 */
	private int		tickCount;

	/**
	 * Smoke emits particle kind 0 and sparks emit kind 1, each on every fourth call of emitEffect.
	 */
	private boolean emitsSmoke, emitsSparks;
	/**
	 * animatesForward steps the animation forward each update and animatesBackward steps it
	 * backward. animatesForward takes priority when both are set.
	 */
	private boolean animatesForward;
	/**
	 * Set only for types 14 and 40, which run updateSwing every update.
	 */
	private boolean swings;
	private boolean animatesBackward;
	/**
	 * Latches true at the first terrain hit, so Terrain.collides is not called again for this
	 * shot.
	 */
	private boolean terrainChecked;
	private boolean pendingDetonate;
	private boolean visible;
	private boolean leavesTrail;

	/**
	 * Heading in degrees computed during type 37 flight. The type 17 relaunch in explode also
	 * passes it to Screen.shots.launch.
	 */
	int angle;

	private static Image missileImage;
	private static Image stoneImage;
	private static Image electricImage;
	static Image bombImage;
	private static Image specialBulletImage;
	private static Image rangCuaBullImage;
	private static Image grenadeImage;
	private static Image webImage;
	private static Image chuoiImage;
	private static Image rocketImage;
	private static Image rocket2Image;
	private static Image gaBullImage;
	private static Image trungVangImage;
	private static Image boomerangImage;
	private static Image chuotBullImage;
	private static Image thienThachImage;
	private static Image hammerImage;
	private static Image missile13Image;
	private static Image khoangImage;
	private static Image daoDatImage;
	private static Image saoBangImage;
	static Image gunIconImage;
	private static Image bigMissileImage;
	private static Image laserImage;
	private static Image axitImage;
	private static ItemSheet itemSheet;

	public static byte[] buffer;

	static {
		// Every shared image is loaded once, when the class is first used. The sheet reference is
		// dropped afterwards because nothing later reads it.
		itemSheet = new ItemSheet("/item/item");
		missileImage = itemSheet.getImage("missile.png");
		stoneImage = itemSheet.getImage("stone.png");
		electricImage = itemSheet.getImage("electric.png");
		bombImage = itemSheet.getImage("bomb.png");
		specialBulletImage = itemSheet.getImage("specialbullet.png");
		rangCuaBullImage = itemSheet.getImage("rangcuaBull.png");
		grenadeImage = itemSheet.getImage("grenade.png");
		webImage = itemSheet.getImage("web.png");
		chuoiImage = itemSheet.getImage("chuoi.png");
		gaBullImage = itemSheet.getImage("gaBull.png");
		rocketImage = itemSheet.getImage("rocket.png");
		rocket2Image = itemSheet.getImage("rocket2.png");
		trungVangImage = itemSheet.getImage("trungvang.png");
		boomerangImage = itemSheet.getImage("boomerang.png");
		chuotBullImage = itemSheet.getImage("chuotBull.png");
		thienThachImage = itemSheet.getImage("thienthach.png");
		hammerImage = itemSheet.getImage("hammer.png");
		missile13Image = itemSheet.getImage("13Missile.png");
		khoangImage = itemSheet.getImage("khoang.png");
		daoDatImage = itemSheet.getImage("daodat.png");
		saoBangImage = itemSheet.getImage("saobang.png");
		gunIconImage = itemSheet.getImage("gunIcon.png");
		bigMissileImage = itemSheet.getImage("bigMissile.png");
		laserImage = itemSheet.getImage("laser.png");
		itemSheet = null;
		try {
			// axit.png is read directly rather than from the item sheet. If loading fails the
			// stack trace is printed and axitImage stays null.
			axitImage = Image.createImage("/item/axit.png");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		buffer = null;
	}

	/**
	 * Type code that chooses the graphics, the flags, the path behaviour and the branch taken in
	 * explode().
	 */
	byte type;

	/**
	 * xs and ys are the flight path and need at least one point, because the start position is
	 * read from index 0. The current unit slot in Level.units must be non-null, since several
	 * steps below dereference it.
	 */
	public Projectile(byte type, short[] xs, short[] ys, byte owner) {
		this.xs = xs;
		this.ys = ys;
		this.posX = xs[0];
		this.posY = ys[0];
		this.type = type;
		ownerIndex = owner;
		firesExtra = false;
		relaunches = false;
		repeating = false;
		rotates = false;
		spins = false;
		staticImage = null;
		sprite = null;
		frameIndex = 0;
		tickCount = 0;
		emitsSmoke = false;
		emitsSparks = false;
		animatesForward = false;
		swings = false;
		animatesBackward = false;
		pendingDetonate = false;
		visible = true;
		leavesTrail = false;

		// Image choice and flags per projectile type
		switch (type) {
		case 1:
			sprite = new Sprite(missileImage, 12, 12);
			rotates = true;
			emitsSmoke = true;
			break;

		case 0:
		case 32:
		case 41:
			staticImage = stoneImage;
			emitsSmoke = true;
			break;

		case 2:
			sprite = new Sprite(electricImage, 16, 16);
			animatesForward = true;
			break;

		case 3:
			sprite = new Sprite(bombImage, 24, 24);
			animatesForward = true;
			emitsSparks = true;
			break;

		case 4:
		case 16:
			sprite = new Sprite(specialBulletImage, 32, 32);
			emitsSmoke = true;
			animatesForward = true;
			break;

		case 5:
		case 36:
			sprite = new Sprite(specialBulletImage, 32, 32);
			// Types 5 and 36 smoke only while the current unit is not inactive.
			if (!Level.units[Level.currentIndex].disabled) {
				emitsSmoke = true;
			}
			break;

		case 6:
		case 12:
			sprite = new Sprite(rangCuaBullImage, 12, 12);
			// chooseAnimationDirection compares the start x from xs[0] with the current unit's x. For
			// example, a start x of 200 against a unit at 150 sets animatesForward, so the animation
			// runs forward, while a start x of 100 sets animatesBackward, so it runs backward.
			chooseAnimationDirection();
			emitsSparks = true;
			break;

		case 7:
		case 31:
			sprite = new Sprite(grenadeImage, 16, 16);
			chooseAnimationDirection();
			emitsSmoke = true;
			break;

		case 8:
			sprite = new Sprite(webImage, 12, 12);
			chooseAnimationDirection();
			emitsSmoke = true;
			break;

		case 9:
			sprite = new Sprite(chuoiImage, 14, 14);
			chooseAnimationDirection();
			break;

		case 10:
			sprite = new Sprite(rocketImage, 12, 12);
			rotates = true;
			emitsSparks = true;
			break;

		case 11:
			sprite = new Sprite(rangCuaBullImage, 12, 12);
			chooseAnimationDirection();
			emitsSparks = true;
			break;

		case 13:
			leavesTrail = true;
			break;

		case 14:
		case 40:
			swings = true;
			break;

		case 15:
			// Type 15 starts invisible and armed, so its first update calls explode() once. After
			// that it is drawn as a vertical beam rather than an image.
			pendingDetonate = true;
			visible = false;
			break;

		case 17:
			sprite = new Sprite(hammerImage, 20, 20);
			animatesForward = true;
			spins = true;
			break;

		case 18:
			sprite = new Sprite(hammerImage, 20, 20);
			animatesForward = true;
			spins = true;
			break;

		case 19:
			sprite = new Sprite(gaBullImage, 20, 20);
			rotates = true;
			break;

		case 20:
			sprite = new Sprite(trungVangImage, 12, 11);
			animatesForward = true;
			break;

		case 21:
			sprite = new Sprite(boomerangImage, 16, 16);
			animatesForward = true;
			break;

		case 22:
			sprite = new Sprite(chuotBullImage, 25, 13);
			animatesForward = true;
			spins = true;
			break;

		case 23:
			sprite = new Sprite(saoBangImage, 15, 15);
			animatesForward = true;
			rotates = true;
			break;

		case 24:
			sprite = new Sprite(thienThachImage, 27, 28);
			animatesForward = true;
			break;

		case 25:
			sprite = new Sprite(daoDatImage, 16, 16);
			animatesForward = true;
			break;

		case 26:
		case 27:
		case 33:
			sprite = new Sprite(rocket2Image, 15, 15);
			rotates = true;
			break;

		case 28:
			sprite = new Sprite(missile13Image, 23, 23);
			// Type 28 does not animate in flight; it only starts animating once it reaches the path
			// end.
			animatesForward = false;
			break;

		case 29:
			sprite = new Sprite(rocket2Image, 15, 15);
			rotates = true;
			break;

		case 30:
			sprite = new Sprite(khoangImage, 32, 32);
			animatesForward = true;
			break;

		case 34:
			leavesTrail = true;
			break;

		case 37:
			sprite = new Sprite(bigMissileImage, 18, 39);
			animatesForward = true;
			break;
		case 43:
			// Type 43 uses the bomb image owned by Unit, not the one loaded here.
			staticImage= Unit.bombImage;
			break;
		case 44:
			sprite = new Sprite(laserImage, 19, 19);
			rotates = true;
			break;
		case 47:
			sprite = new Sprite(axitImage,15, 15);
			rotates = true;
			break;
		}

		// width and height form the hit box used when the path ends. Imageless types such as 13,
		// 14, 15 and 34 fall back to a 2x2 box.
		if (sprite != null) {
			width = sprite.frameWidth;
			height = sprite.frameHeight;
		} else if (staticImage != null) {
			width = staticImage.getWidth();
			height = staticImage.getHeight();
		} else {
			width = 2;
			height = 2;
		}

		// blastType is reset before the immediate explosion below. That explosion leaves it at 1
		// for types 31, 32 and 35, and the next step then raises it to 2 unless the current unit's
		// unitType is 13.
		Shot.blastType = 0;

		// Types that explode right away
		if (type == 31 || type == 32 || type == 35) {
			// explode() runs inside the constructor, so these types finish their impact and call
			// removeProjectile before their first update.
			explode();
			if (Level.units[Level.currentIndex].unitType != 13) {
				Shot.blastType = 2;
			}
		}

		// A current unit of unitType 11 gets storedX -5 and storedY 5. For type 36 it also records
		// the last path x in shotTargetX and hides this shot from paint.
		if (Level.units[Level.currentIndex].unitType == 11) {
			Level.units[Level.currentIndex].storedX = -5;
			Level.units[Level.currentIndex].storedY = 5;

			if (this.type == 36) {
				Level.units[Level.currentIndex].legFrame = 1;
				Level.units[Level.currentIndex].shotTargetX = this.xs[this.xs.length - 1];
				hidden = true;
			}
		}

		// For unitType 12, type 36 records the path's last x in shotTargetX, freezes the unit and
		// hides the shot.
		if (Level.units[Level.currentIndex].unitType == 12 && this.type == 36) {
			Level.units[Level.currentIndex].shotTargetX = this.xs[this.xs.length - 1];
			Level.units[Level.currentIndex].frozen = true;
			hidden = true;
		}

		if (type != 42 && type != 47) {
			// Puffs launch particle kind 0 at the start point, except for types 42 and 47.
			Screen.particles.add(xs[0], ys[0], (byte) 0);
		}

		if (type == 45) {
			// Type 45 starts the GameClock flash from time zero.
			GameClock.flashOn = true;
			GameClock.flashTime = 0;
		}

		Sound.play(1);
	}

	/**
	 * Maps a shot type to a sprite type. Any type not listed, for example 9 to 11 or anything
	 * above 13, maps to 0, the same as type 0.
	 */
	public static byte toSpriteType(byte type) {
		switch (type) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 9;
		case 4:
			return 10;
		case 5:
			return 11;
		case 6:
			return 19;
		case 7:
			return 21;
		case 8:
			return 17;
		case 12:
			return 33;
		case 13:
			return 37;
		default:
			return 0;
		}
	}

	/**
	 * Chooses the animation direction once, at construction, from the shot's x relative to the
	 * current unit. If the x values are equal it takes the animatesBackward branch.
	 */
	private void chooseAnimationDirection() {
		if (posX > Level.units[Level.currentIndex].posX) {
			animatesForward = true;
		} else {
			animatesBackward = true;
		}
	}

	/**
	 * The path arrays are public. After the clamp in update(), pathIndex always stays between 0
	 * and xs.length - 1 when it is used.
	 */
	public short[] xs;
	public short[] ys;
	public int pathIndex = 0;

	/**
	 * Top-left corner of a 24x24 box spanning from 12 left to 12 right of a unit's x and from 24
	 * above its y down to its y.
	 */
	private int hitX, hitY;
	private boolean swingDir = false;
	private int swingAngle = 0;
	private int swingTick = 0;
	private int swingStep = 4;
	private int swingX1, swingY1, swingX2, swingY2;
	/**
	 * Shared tick counter. Types 17 and 19 compare it with Battle.splitTick, and type 28 uses it
	 * as a 20-tick repeat timer.
	 */
	private int ageCounter = 0;
	/**
	 * Set only by the type 36 cases in the constructor; it stops paint from drawing anything.
	 */
	private boolean hidden = false;

	/**
	 * Spawns particles at two points mirrored around the shot along Battle.aimAngle. Their
	 * distance is swingAngle scaled by the trig value and shifted right 10; when which is 1, a
	 * second pair is shifted right only 9 and so lies twice as far out. swingAngle moves by 4 on
	 * the first call and by 2 afterwards, and the direction flips every 3 calls, so from 0 it runs
	 * -4, -6, -8, -6, -4, -2, -4, and so on.
	 */
	private void updateSwing(int which) {
		if (swingDir) {
			swingAngle += swingStep;
		} else {
			swingAngle -= swingStep;
		}

		swingStep = 2;
		sideX1 = this.posX + (MathUtil.cos(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 10);
		sideY1 = posY - (MathUtil.sin(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 10);
		sideX2 = this.posX - (MathUtil.cos(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 10);
		// Subtracting the negated sine puts this point below posY, mirroring sideY1.
		sideY2 = posY - -(MathUtil.sin(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 10);
		Screen.particles.add(sideX1, sideY1, which == 0 ? (byte) 7 : (byte) 13);
		Screen.particles.add(sideX2, sideY2, which == 0 ? (byte) 7 : (byte) 13);

		if (which == 1) {
			swingX1 = this.posX + (MathUtil.cos(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 9);
			swingY1 = posY - (MathUtil.sin(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 9);
			swingX2 = this.posX - (MathUtil.cos(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 9);
			swingY2 = posY - -(MathUtil.sin(MathUtil.normalizeAngle(Battle.aimAngle)) * swingAngle >> 9);
			Screen.particles.add(swingX1, swingY1, (byte) 7);
			Screen.particles.add(swingX2, swingY2, (byte) 7);
		}

		swingTick++;
		if (swingTick == 3) {
			swingTick = 0;
			swingDir = !swingDir;
		}
	}

	/**
	 * Clears the extra-shot flag of types 26 and 17 and sets shotsLeft back to 1. It runs both
	 * when the path ends and when the shot leaves the map.
	 */
	private void resetFlags() {
		if (type == 26) {
			firesExtra = false;
			Screen.shots.shotsLeft = 1;
		}

		if (type == 17) {
			relaunches = false;
			Screen.shots.shotsLeft = 1;
		}
	}

	/**
	 * Called once per game tick. It moves the shot to the next path point and runs every per-type
	 * behaviour, and it may end by exploding or removing the shot.
	 */
	public final void update() {
		// pathIndex goes from 0 to 1 only at the end of the first update, and this line then adds
		// one more. For example, the first update draws xs[0], the second draws xs[2] and each
		// later update draws the next point.
		if (pathIndex > 0 && xs.length > 1) {
			pathIndex++;
		}

		if (type == 36) {
			if (pathIndex < 1) {
				pathIndex = 1;
			}

			// While the current unit is inactive, a type 36 shot carries that unit along one point
			// behind itself.
			if (Level.units[Level.currentIndex].disabled) {
				Level.units[Level.currentIndex].posX = xs[pathIndex - 1];
				Level.units[Level.currentIndex].posY = ys[pathIndex - 1];
			}
		}

		// Past the last point the index is clamped there, so the shot rests on the final point.
		// That point is where every type except 28 explodes.
		if (pathIndex > xs.length - 1) {
			pathIndex = xs.length - 1;
			resetFlags();
			this.posX = xs[pathIndex];
			this.posY = ys[pathIndex];

			if (type != 28) {
				// A type 26 in a multi-shot turn sets firesExtra before exploding, so explode()
				// calls Battle.fireExtra and four shots are counted. Otherwise shotsLeft stays 1.
				if (type == 26) {
					if (Battle.shotCount != 1) {
						firesExtra = true;
						Screen.shots.shotsLeft = 4;
					} else {
						Screen.shots.shotsLeft = 1;
					}
				}

				explode();
			}

			if (type == 28) {
				// Type 28 does not explode on arrival. It starts the timer below that explodes it
				// every 20 updates, and starts animating.
				repeating = true;
				animatesForward = true;
			}

			// Only the first unit whose 24x24 box overlaps the shot's box is given the
			// side-dependent pose; the loop breaks after one hit.
			if (type != 6 && type != 5 && type != 22 && type != 30) {
				for (int i = 0; i < Level.units.length; i++) {
					if (Level.units[i] != null) {
						hitX = Level.units[i].posX - 12;
						hitY = Level.units[i].posY - 24;

						if (MathUtil.intersects(this.posX - width / 2, this.posY - height / 2, width, height, hitX, hitY, 24, 24)) {
							Level.units[i].setPose(Level.units[i].side == 0 ? 0 : 2);
							break;
						}
					}
				}
			}
		}

		// The previous position gives the movement vector used for the rotation frame and the type
		// 37 heading.
		int oldX = this.posX, oldY = posY;
		this.posX = xs[pathIndex];
		this.posY = ys[pathIndex];

		// In a turn with more than one shot, a type 17 raises shotsLeft by 3 and explodes once
		// ageCounter equals Battle.splitTick, while a type 19 splits at the same tick.
		if (isReturning(type)) {
			ageCounter++;
			if (Battle.shotCount > 1) {
				if (ageCounter == Battle.splitTick && type == 17) {
					relaunches = true;
					Screen.shots.shotsLeft += 3;
					explode();
				}

				if (ageCounter == Battle.splitTick && type == 19) {
					Battle.splitShot(this.posX, this.posY);
				}
			}
		}

		if (swings) {
			if (type == 14) {
				updateSwing(0);
			}

			if (type == 40) {
				updateSwing(1);
			}
		}

		if (type == 25) {
			ageCounter++;
			// Type 25 bores through solid ground along its path and explodes when it leaves the
			// map sideways, falls below it or rises above y 100.
			if (Screen.ground.isSolid(posX, posY)) {
				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 2);
				Screen.ground.destroy(posX, posY, type);
			}

			if (posX < 0 || posX > Terrain.width || posY > Terrain.height || posY < 100) {
				explode();
			}
		}

		if (type == 28) {
			if (repeating) {
				ageCounter++;
				if (ageCounter == 20) {
					ageCounter = 0;
					explode();
				}
			}
		}

		if (type == 30) {
			// posY was just reset from the path, so type 30 sits 2 pixels below its path point
			// when it tests and destroys ground.
			this.posY += 2;
			if (Screen.ground.isSolid(posX, posY)) {
				Screen.ground.destroy(posX, posY - 5, type);
				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
				Screen.particles.addMoving(posX, posY, -MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
			}

			ageCounter++;
			if (ageCounter == 0) {
				explode();
			}
		}

		if (leavesTrail) {
			Screen.particles.add(posX, posY, (byte) 1);
		}

		if (rotates) {
			// Sixteen direction frames, one per 22.5 degrees: an angle of 90 gives 180 / 45 = 4.
			// Type 44 folds frames 8 to 15 back onto 7 to 0, so frame 10 becomes 5.
			frameIndex = (MathUtil.angle(posX - oldX, this.posY - oldY) << 1) / 45;
			if (type == 44 && frameIndex > 7) {
				frameIndex = 15 - frameIndex;
			}
		}

		if (spins) {
			facing = this.posX > Level.units[Level.currentIndex].posX ? 0
					: 2;
		}

		if (animatesForward) {
			// Type 37 faces 0 with particles below it when moving straight up, and faces 3 with
			// particles above it when moving straight down. The particles appear on even clock
			// ticks.
			if (type == 37) {
				angle = MathUtil.angle(posX - oldX, this.posY - oldY);
				if (angle == -90 || angle == 270) {
					facing = 0;
					if (GameCanvas.tick % 2 == 0) {
						Screen.particles.add(this.posX, this.posY + 15, (byte) 15);
					}
				}

				if (angle == 90) {
					facing = 3;
					if (GameCanvas.tick % 2 == 0) {
						Screen.particles.add(this.posX, this.posY - 15, (byte) 15);
					}
				}
			}

			animate(false);
		} else if (animatesBackward) {
			animate(true);
		}

		if (emitsSmoke) {
			emitEffect((byte) 0);
		}
		if (emitsSparks) {
			emitEffect((byte) 1);
		}

		if (type == 4) {
			if (Screen.mode == 0) {
				// A type 4 shot sets Screen.followShot while the screen is in mode 0. It is
				// cleared again if the shot leaves the map.
				Screen.followShot = true;
			}
		}

		if (type == 23) {
			Screen.particles.add(posX - MathUtil.randomInt(5), posY - MathUtil.randomInt(5), (byte) 11);
			Screen.particles.add(posX + MathUtil.randomInt(5), posY + MathUtil.randomInt(5), (byte) 11);
			Screen.particles.add(posX + MathUtil.randomInt(5), posY - MathUtil.randomInt(5), (byte) 11);
		}

		if (type == 15) {
			// Type 15 explodes on its first update and again at ticks 5 and 8. At tick 26 it
			// removes itself and returns, skipping the rest of the update.
			if (!visible) {
				ageTicks++;
				if (ageTicks == 26) {
					Screen.shots.removeProjectile(this, true, this.posX, this.posY, lastX, lastY, ownerIndex);
					return;
				} else if (ageTicks == 5 || ageTicks == 8) {
					pendingDetonate = true;
				}
			}

			if (pendingDetonate) {
				pendingDetonate = false;
				explode();
			}
		}

		if (pathIndex == 0 && xs.length > 1) {
			pathIndex++;
		}

		if (Terrain.collisionCheck && !terrainChecked) {
			int mode = 0;

			if (type == 0) {
				// Type 0 checks the terrain with mode 1 and every other type with mode 0.
				mode = 1;
			}

			if (Terrain.collides(posX, posY, (byte) mode)) {
				terrainChecked = true;
			}
		}

		// Remove the projectile once it leaves the map
		int margin = (type != 19) ? 100 : 500;
		// The shot is removed once it is more than 100 pixels past either side (500 for type 19)
		// or 100 below the map. There is no top limit, so high arcs are kept.
		if (posX < -margin || posX > Terrain.width + margin || posY > Terrain.height + 100) {
			if (Screen.followShot) {
				Screen.followShot = false;
			}

			lastX = this.posX;
			lastY = posY;
			resetFlags();
			// This removal passes false, while removals after an explosion pass true.
			Screen.shots.removeProjectile(this, false, this.posX, this.posY, lastX, lastY, ownerIndex);
		}
	}

	/**
	 * Plays the impact for the shot's type, then always sets Shot.blastType. It removes the shot
	 * except for type 15, which update() removes at tick 26.
	 */
	private void explode() {
		if (type == 34) {
			new Effect(posX, posY, (byte) 1);
		} else if (type == 4) {
			Battle.explodeSpecial(posX, posY);
		} else if (type == 14) {
			Battle.explodeSwing(posX, posY);
		} else if (type == 13) {
			Battle.explodeTrail(posX, posY);
		} else if (type == 23) {
			Battle.explodeStar(posX, posY);
		} else if (type == 16) {
			new Effect(posX, posY, (byte) 0);
			Screen.shots.split(posX, posY);
		} else if (type == 17) {
			// A type 17 relaunches from its impact point only if it reached its split tick with
			// relaunches set.
			if (relaunches) {
				Screen.shots.launch(posX, posY, 0, angle);
			}
			new Effect(posX, posY, (byte) 0);
			Screen.ground.destroy(posX, posY, type);
		} else if (type == 26) {
			System.out.println("VY= " + 0);
			if (firesExtra) {
				Battle.fireExtra(0 , 0, 0, 0);
			}
			new Effect(posX, posY, (byte) 0);
			Screen.ground.destroy(posX, posY, type);
		} else if (type == 28) {
			Battle.explodeMissile(posX, posY);
			new Effect(posX, posY, (byte) 0);
		} else if (type == 30) {
			new Effect(posX, posY, (byte) 1);
		} else if (type == 5 || type == 36) {
			// Types 5 and 36 move their owner unit to the impact point and leave it falling and no
			// longer aiming.
			Level.placeUnit(ownerIndex, (short) posX, (short) posY);
			Level.units[ownerIndex].falling = true;
			Level.units[ownerIndex].aiming = false;

			if (!Level.units[Level.currentIndex].disabled) {
				new Effect(posX, posY, (byte) 1);
			} else {
				if (Level.units[Level.currentIndex].unitType == 11) {
					Level.units[Level.currentIndex].legFrame = 0;
					Level.units[Level.currentIndex].storedY = 8;
					Screen.particles.addMoving(posX, posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 3);
					Screen.particles.addMoving(posX, posY, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) 3);
					Screen.particles.addMoving(posX, posY, MathUtil.randomInt(2), MathUtil.randomRange(-8, -4), (byte) 3);
				}

				if (Level.units[Level.currentIndex].unitType == 12) {
					Level.units[Level.currentIndex].triggered = false;
					Level.units[Level.currentIndex].frozen = false;
				}
			}
		} else if (type == 8) {
			// The web trap is placed 21 left of and 20 above the impact point.
			Terrain.add(new WebTrap(posX - 21, posY - 20, WebTrap.image, true));
			new Effect(posX, posY, (byte) 1);
		} else if (type == 47) {
			new Effect(posX, posY, (byte) 10);
			Screen.ground.destroy(posX, posY, type);
		} else {
			// Fallback for every type without a special branch above: digs the terrain, throws
			// debris, draws a type-specific blast, then plays sound 0 and vibrates for 100.
			MathUtil.log("x Last= " + posX + " y Last= " + posY);
			Screen.ground.destroy(posX, posY, type);
			// bt bounds the random pick. With bt 3, kind 3 debris comes up one time in three,
			// while types 0, 7, 3, 31 and 32 use bt 2 and get it half the time. Type 19 always
			// throws kind 8.
			int bt = 3;
			if (type == 0 || type == 7
					|| type == 3
					|| type == 31
					|| type == 32) {
				if (type == 31 || type == 32) {
					Level.units[Level.currentIndex].visible = false;
				}
				bt = 2;
			}

			if (type == 31) {
				new Effect(posX - 30, posY + 5, (byte) 0);
				new Effect(posX, posY, (byte) 0);
				new Effect(posX + 30, posY + 5, (byte) 0);
				Screen.particles.add(posX - 30, posY + 5, (byte) 4);
				Screen.particles.add(posX, posY, (byte) 4);
				Screen.particles.add(posX + 30, posY + 5, (byte) 4);

				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 3);
				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) 3);
				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(2), MathUtil.randomRange(-8, -4), (byte) 3);
			}

			// Two rounds of two moving particles give four debris pieces in total.
			for (int j = 0; j < 2; j++) {
				int kind = MathUtil.rng.nextInt(bt) < 1 ? 3 : 2;
				if(type == 19){
					kind = 8;
				}

				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) kind);
				Screen.particles.addMoving(posX, posY, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) kind);
			}

			if (type == 3) {
				new Effect(posX - 30, posY + 5, (byte) 0);
				new Effect(posX, posY, (byte) 0);
				new Effect(posX + 30, posY + 5, (byte) 0);
				Screen.particles.add(posX - 30, posY + 5, (byte) 4);
				Screen.particles.add(posX, posY, (byte) 4);
				Screen.particles.add(posX + 30, posY + 5, (byte) 4);
			} else if (type == 15) {
				new Effect(posX, posY + 20, (byte) 0);
				Screen.particles.add(posX, posY, (byte) 4);
			} else if (type == 13) {

			} else if (type == 19) {
                Screen.particles.addMoving(posX, posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 10);
            } else if (type == 22) {
                new Effect(posX - 30, posY + 5, (byte) 0);
                new Effect(posX, posY, (byte) 0);
                new Effect(posX + 30, posY + 5, (byte) 0);
                Screen.particles.addMoving(posX, posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 9);
            } else if (type == 35) {
				if (Level.units[Level.currentIndex].unitType != 13) {
					new Effect(posX - 15, posY + 15, (byte) 0);
					new Effect(posX + 15, posY + 15, (byte) 0);
				}
            } else if (type == 37) {
				Screen.bigBlast = true;
				Screen.bigBlastX = posX;
				Screen.bigBlastY = posY;
			} else if (type == 40) {
				Screen.flash = true;
				Screen.flashX = posX;
				Screen.flashY = posY;
			} else if (type == 42) {
				for (int i = 0; i < Level.units.length; i++) {
					Unit u;
					// Type 42 adds one beam from each unit of unitType 14 whose state is not 5 to
					// the impact point.
					if ((u = Level.units[i]) != null && u.unitType == 14 && u.state != 5) {
						Battle.beams.addElement(new Beam(u.posX, u.posY, posX, posY));
					}
				}

				Battle.beamsActive = true;
			} else if (type == 45) {
				// Type 45 draws a particle line from its owner to the impact point before
				// flashing.
				Screen.particles.addLine(Level.units[ownerIndex].posX, Level.units[ownerIndex].posY, posX, posY, 0);
				Screen.flash = true;
				Screen.flashX = posX;
				Screen.flashY = posY;
			}else if(type == 43){
                new Effect(posX, posY, (byte) 7);
            }else if(type == 44){
                new Effect(posX, posY, (byte) 9);
            } else {
				new Effect(posX, posY, (byte) 0);
				Screen.particles.add(posX, posY, (byte) 4);
			}

			if (Battle.bombsActive) {
				System.out.println("voi rong ");
				for (int i = 0; i < Battle.bombs.size(); i++) {
					Bomb bomb = (Bomb) Battle.bombs.elementAt(i);

					if(posX < bomb.x+10){
					}
				}
			}

			Sound.play(0);
			TerrainMidlet.vibrate(100);
		}
        // blastType ends at 0 for type 43, 2 for types 3 and 15, and 1 for every other type,
        // whichever branch ran.
        if (type == 43) {
            Shot.blastType = 0;
        } else {
            if (type == 3 || type == 15) {
                Shot.blastType = 2;
            } else {
                Shot.blastType = 1;
            }
        }
		if (type != 15) {
            Screen.shots.removeProjectile(this, true, this.posX, this.posY, lastX, lastY, ownerIndex);
        }

		// The pending gun-fired signal is handled once here and then cleared.
		if (Unit.gunFired) {
			Level.onGunFired();
            Unit.gunFired = false;
		}
	}

	/**
	 * True for types 4, 14, 16, 23 and 28, each of which has its own branch in explode().
	 */
	public static boolean isExplosive(int type) {
		return type == 4 || type == 14
				|| type == 16 || type == 23
				|| type == 28;
	}

	/**
	 * Types 17 and 19 are the ones update() checks against Battle.splitTick.
	 */
	public static boolean isReturning(int type) {
		return type == 17 || type == 19;
	}

	/**
	 * Needs a sprite; every type that sets animatesForward or animatesBackward creates one. Types
	 * 3, 4 and 20 show two frames that swap every 2 screen ticks: ticks 0 and 1 give frame 0,
	 * ticks 2 and 3 give frame 1. Other types step one frame per update, forward or backward.
	 */
	private void animate(boolean backward) {
		if (!backward) {
			if (type == 3) {
				// Ticks by 1 every 2 ticks
				frameIndex = (GameCanvas.tick / 2) % 2;
			} else if (type == 4) {
				// Ticks by 1 every 2 ticks
				frameIndex = (GameCanvas.tick / 2) % 2;
			} else if (type == 20) {
				// Ticks by 1 every 2 ticks
				frameIndex = (GameCanvas.tick / 2) % 2;
			} else {
				frameIndex++;
			}

			// The forward step wraps to 0 on reaching frameCount.
			if (frameIndex == sprite.frameCount) {
				frameIndex = 0;
			}
		} else {
			// The backward step wraps from frame 0 to the last frame.
			if (frameIndex <= 0) {
				frameIndex = sprite.frameCount - 1;
			} else if (type == 4) {
				// Ticks by 1 every 2 ticks
				frameIndex = (GameCanvas.tick / 2) % 2;
			} else {
				frameIndex--;
			}
		}
	}

	/**
	 * tickCount runs 1, 2, 3, 4, and the fourth call spawns one particle and resets it. A shot
	 * that emits both smoke and sparks shares this one counter.
	 */
	private void emitEffect(byte kind) {
		tickCount++;

		if (tickCount > 3) {
			Screen.particles.add(posX, posY, kind);
			tickCount = 0;
		}
	}


	/**
	 * Shots hidden by the type 36 cases and type 31 draw nothing. Otherwise the sprite frame, or
	 * else the static image, is drawn centred by anchor 3 at the current point.
	 */
	public final void paint(Graphics g) {
		if (hidden) {
			return;
		}
		if(type == 31){
			return;
		}
		if (sprite != null) {
			sprite.drawFrame(frameIndex, posX, posY, facing, 3, g);
		} else if (staticImage != null) {
			g.drawImage(staticImage, posX, posY, 3);
		} else if (!visible) {
			// Type 15 draws a column from y -500 down to 20 below the shot, centred on posX. It
			// narrows with ageTicks: before 15 it has four bands 20, 16, 10 and 4 wide, at 15 and
			// 16 three bands, from 17 to 19 two, from 20 to 22 one, and from 23 until removal at
			// 26 nothing.
			int beamX = posX - 10;
			if (ageTicks < 15) {
				g.setColor(0xffeaed);
				g.fillRect(beamX, -500, 20, ((posY + 20) - -500));
				g.setColor(0xffaeb7);
				g.fillRect(beamX + 2, -500, 16, ((posY + 20) - -500));
				g.setColor(0xff6673);
				g.fillRect(beamX + 5, -500, 10, ((posY + 20) - -500));
				g.setColor(0xf0424f);
				g.fillRect(beamX + 8, -500, 4, ((posY + 20) - -500));

			}

			if (ageTicks >= 15 && ageTicks < 17) {
				g.setColor(0xffeaed);
				g.fillRect(beamX + 3, -500, 14, ((posY + 20) - -500));
				g.setColor(0xff6673);
				g.fillRect(beamX + 5, -500, 10, ((posY + 20) - -500));
				g.setColor(0xf0424f);
				g.fillRect(beamX + 8, -500, 4, ((posY + 20) - -500));
			}

			if (ageTicks >= 17 && ageTicks < 20) {
				g.setColor(0xffeaed);
				g.fillRect(beamX + 6, -500, 8, ((posY + 20) - -500));
				g.setColor(0xf0424f);
				g.fillRect(beamX + 8, -500, 4, ((posY + 20) - -500));
			}

			if (ageTicks >= 20 && ageTicks < 23) {
				g.setColor(0xffeaed);
				g.fillRect(beamX + 8, -500, 4, ((posY + 20) - -500));
			}
		}
	}
}
