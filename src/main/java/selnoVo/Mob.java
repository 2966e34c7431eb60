/*
 * Defines a kind of Unit whose behaviour and drawing depend on unitType, with a separate branch
 * for each type in the constructor, update and paint. The constructor sets per-type flags and, for
 * type 20, scatters marker positions. update runs Unit's own update first, then advances that
 * type's animation counters, movement or jump. paint reads the fields update wrote (frame,
 * bobOffset, shakeX, extra) and draws the type's images, falling back to Unit's paint for
 * unhandled types. The statics offsetY and chainOffset are written by type 15's update and read by
 * types 15 to 19 in paint, and type 15's update also snaps every type 16 to 19 unit in Level.units
 * to fixed offsets from itself, so those parts move as one craft.
 */
package selnoVo;

import javax.microedition.lcdui.Graphics;

import unnamed.Effect;

public final class Mob extends Unit {
	
	/**
	 * Rise per update for types 12 and 13 while triggered; it drops by one each update and is set
	 * back to 18 when the jump ends.
	 */
	private int jumpSpeed;
	/**
	 * Beam width in columns for type 14; paint moves it back and forth between 0 and 8.
	 */
	private int beamWidth = 8;
	/**
	 * Sway offsets written only by type 14's update, but drawHealthBar adds them for every type.
	 */
	private int shakeX;
	private int shakeY;
	private int sway;
	private int swayPhase;
	/**
	 * Direction of the beam width change; it flips only when beamWidth is exactly 0 or 8, which
	 * works because the width moves one step at a time.
	 */
	private boolean beamGrowing;
	/**
	 * Cycle counter shared by the walk cycle, the idle cycle of types 9 and 10 (period 10) and the
	 * type 20 cycle (period 4).
	 */
	private int stateTimer;
	/**
	 * Either 0 or 1; bobPhase sets it to 1 at phase 5 and back to 0 at phase 0, so it toggles
	 * every five updates.
	 */
	private int bobOffset;
	private int bobPhase;
	/**
	 * blinkTimer counts 0 to 9; values 0 to 5 give blinkFrame 0 and 6 to 9 give blinkFrame 1.
	 * Types 12 and 13 both use this cycle.
	 */
	private int blinkFrame;
	private int blinkTimer;
	private int handX = 0;
	private int handY = 0;
	private int handFlip = 0;
	/**
	 * Six marker positions are filled for type 20, but paint draws only the first three.
	 */
	private int[] markerX = new int[6];
	private int[] markerY = new int[6];
	private int fanFrame;
	/**
	 * Read by type 16 to turn toward it; nothing in this class writes it.
	 */
	public static int pointerX;
	private boolean attacking = false;
	/**
	 * Grows by 2 per update while a moving type 15 has gunId 43, and is zero otherwise.
	 */
	public static int chainOffset;
	/**
	 * Vertical float shared by every unit of types 15 to 19, so all parts bob together.
	 */
	private static int offsetY;
	
	public Mob(int id, byte teamId, int x, int y, boolean friendly, int direction, byte type) {
		super(id, teamId, x, y, friendly, direction, type);
		
		// Type 9 spawns an Effect at its spawn point, types 11 and 12 start disabled, and types 14
		// to 20 start locked.
		jumpSpeed = 18;
		if(unitType == 9) {
			new Effect(posX, posY, (byte) 1);
		}
		if(unitType == 11 || unitType == 12) {
			disabled = true;
		}
		if(unitType == 14 || unitType == 15 || unitType == 17 || unitType == 16 || unitType == 19 || unitType == 18 || unitType == 20) {
			locked = true;
		}
		
		// random positions for the background markers
		if(unitType == 20) {
			// Each marker after the first lies at least 25 px right of the one before it. With a
			// width of 240, the first x falls between 20 and 80, and each later x adds 25 to 85.
			// Every y lies within 44 px above posY, the same band as the three lines paint draws.
			for(int j = 0; j < 6; j++) {
				if(j == 0) {
					markerX[j] = MathUtil.randomRange(20, GameCanvas.width / 3);
					markerY[j] = MathUtil.randomRange(posY - 44, posY);
				}
				else {
					markerX[j] = markerX[j - 1] + 25 + MathUtil.randomRange(0, GameCanvas.width / 3 - 20);
					markerY[j] = MathUtil.randomRange(posY - 44, posY);
				}
			}
		}
	}
	
	/**
	 * Sends the unit back to its home position through Unit.resetHome.
	 */
	public final void reset() {
		super.resetHome();
	}
	
	// health bar above the unit
	private void drawHealthBar(final Graphics g, int height) {
		// The bar sits height px above posY and is 25 px wide. The fill length is healthBar, and
		// its colour changes when healthBar is above 16, above 8, or at 8 or below. Nothing is
		// drawn in state 5 or when health is not positive.
		if (this.state != 5 && this.health > 0) {
			g.setColor(16777215);
			g.fillRect(this.posX - 15 + this.shakeX, this.posY + 5 - height + this.shakeY, 25, 4);
			if (this.healthBar > 16) {
				g.setColor(65280);
			}
			else if (this.healthBar > 8) {
				g.setColor(16744512);
			}
			else {
				g.setColor(16711680);
			}
			// The clamp writes back to the field, so healthBar stays at 25 or below after the
			// first paint.
			if (this.healthBar > 25) {
				this.healthBar = 25;
			}
			g.fillRect(this.posX - 15 + this.shakeX, this.posY + 5 - height + this.shakeY, this.healthBar, 4);
			g.setColor(0);
			g.drawRect(this.posX - 15 + this.shakeX, this.posY + 5 - height + this.shakeY, 25, 4);
		}
	}
	
	public final void paint(final Graphics g) {
		if (!this.visible) {
			return;
		}
		// Type 11 draws three layers. The body comes from rows of spiderImage 30 px high, chosen
		// by bodyFrame, and the legs from rows of frameImage 25 px high, chosen by legFrame. The
		// arm sprite's offset is picked from the frame and from which way the unit faces.
		if (this.unitType == 11) {
			final int transform;
			if (this.side == 2) {
				transform = 0;
				if (this.frame == 1) {
					this.handX = 15;
					this.handY = 0;
				}
				if (this.frame == 2) {
					this.handX = 15;
					this.handY = -5;
				}
				if (this.frame == 3) {
					this.handX = 7;
					this.handY = -12;
				}
				this.handFlip = 4;
			}
			else {
				transform = 2;
				if (this.frame == 1) {
					this.handX = -15;
					this.handY = 0;
				}
				if (this.frame == 2) {
					this.handX = -15;
					this.handY = -5;
				}
				if (this.frame == 3) {
					this.handX = -7;
					this.handY = -12;
				}
				this.handFlip = -4;
			}
			if (this.side == 0) {
				this.storedX = -this.storedX;
			}
			// storedX shifts only frames 1 and 2, and storedY only frames 2 and 3. update pulls
			// both back toward zero.
			final int bodyX = this.posX - this.handFlip + ((this.frame == 1 || this.frame == 2) ? this.storedX : 0);
			final int bodyY = this.posY - 10 + this.bobOffset + ((this.frame == 2 || this.frame == 3) ? this.storedY : 0);
			final int armX = this.posX + this.handX + ((this.frame == 1 || this.frame == 2) ? this.storedX : 0);
			final int armY = this.posY - 15 + this.bobOffset + this.handY + ((this.frame == 2 || this.frame == 3) ? this.storedY : 0);
			g.drawRegion(Unit.spiderImage, 0, 30 * this.bodyFrame, 42, 30, transform, bodyX, bodyY, 33);
			g.drawRegion(Unit.frameImage, 0, 25 * this.legFrame, 44, 25, transform, this.posX, this.posY, 33);
			// Frames 0 and 6 are rewritten to 1 in the field itself, so the next update starts
			// from frame 1.
			if (this.frame == 0 || this.frame == 6) {
				this.frame = 1;
			}
			this.sprite.drawFrame(this.frame, armX, armY, this.side, 33, g);
			this.drawHealthBar(g, 50);
			this.paintDamage(g);
		}
		else if (this.unitType == 13) {
			if (this.state == 5) {
				g.drawImage(Unit.injuredBodyImage, this.posX, this.posY, 33);
			}
			else {
				// Frames above 3 wrap to 1, and frame 3 alone uses anchor 33 instead of 3. In
				// state 5 only the injured body image is drawn.
				if (this.frame > 3) {
					this.frame = 1;
				}
				
				g.drawImage(Unit.legImage, this.posX, this.posY, 33);
				final int anchor = (this.frame == 3) ? 33 : 3;
				
				if (this.frame == 2 || this.frame == 3) {
					this.handX = -15;
				}
				else {
					this.handX = -20;
				}
				
				this.sprite.drawFrame(this.frame, this.posX + this.handX, this.posY - 22 + this.bobOffset, 0, anchor, g);
				g.drawImage(Unit.bodyImage, this.posX - 1, this.posY - 10 + this.bobOffset, 33);
				this.sprite.drawFrame(this.frame, this.posX, this.posY - 20 + this.bobOffset, 0, anchor, g);
				// While triggered, four flame images sit at 10 and 15 px to each side of posX and
				// alternate rows with the blink cycle.
				if (this.triggered) {
					++this.blinkTimer;
					if (this.blinkTimer == 10) {
						this.blinkTimer = 0;
					}
					if (this.blinkTimer <= 5) {
						this.blinkFrame = 0;
					}
					else {
						this.blinkFrame = 1;
					}
					g.drawRegion(Unit.fireImage, 0, 10 * this.blinkFrame, 5, 10, 0, this.posX - 10, this.posY, 17);
					g.drawRegion(Unit.fireImage, 0, 10 * this.blinkFrame, 5, 10, 0, this.posX + 10, this.posY, 17);
					g.drawRegion(Unit.fireImage, 0, 10 * this.blinkFrame, 5, 10, 0, this.posX - 15, this.posY, 17);
					g.drawRegion(Unit.fireImage, 0, 10 * this.blinkFrame, 5, 10, 0, this.posX + 15, this.posY, 17);
				}
			}
			this.drawHealthBar(g, 60);
			this.paintDamage(g);
		}
		else if (this.unitType == 14) {
			// ufoImage rows are 46 px apart: row 0 is normal, 46 is used in state 8 and 92 in
			// state 5.
			if (this.state == 8) {
				g.drawRegion(Unit.ufoImage, 0, 46, 51, 46, 0, this.posX + this.shakeX, this.posY + this.shakeY, 33);
			}
			else if (this.state == 5) {
				g.drawRegion(Unit.ufoImage, 0, 92, 51, 46, 0, this.posX + this.shakeX, this.posY + this.shakeY, 33);
			}
			else {
				g.drawRegion(Unit.ufoImage, 0, 0, 51, 46, 0, this.posX + this.shakeX, this.posY + this.shakeY, 33);
			}
			if (this.state != 5) {
				// The exhaust uses row 0 on one tick in three and row 11 on the other ticks.
				if (GameCanvas.tick % 3 == 0) {
					g.drawRegion(Unit.ufoFireImage, 0, 0, 16, 11, 0, this.posX + this.shakeX, this.posY + this.shakeY - 5, 17);
				}
				else {
					g.drawRegion(Unit.ufoFireImage, 0, 11, 16, 11, 0, this.posX + this.shakeX, this.posY + this.shakeY - 5, 17);
				}
				// Once arrived, the beam is drawn as vertical lines from the unit down to floorY
				// across beamWidth columns centred on posX. Columns strictly between half minus a
				// third and half plus a third get the inner colour. For example, at width 8 (half
				// 4, third 2) columns 3, 4 and 5 are inner, and 0 to 2 and 6 to 7 are outer.
				if (this.arrived) {
					g.setColor(149905);
					for (int column = 0; column < this.beamWidth; ++column) {
						if (column < this.beamWidth / 2 + this.beamWidth / 3 && column > this.beamWidth / 2 - this.beamWidth / 3) {
							g.setColor(16777215);
						}
						else {
							g.setColor(5880763);
						}
						g.drawLine(this.posX - this.beamWidth / 2 + column + this.shakeX, this.posY + this.shakeY, this.posX - this.beamWidth / 2 + column + this.shakeX, this.floorY);
					}
					if (this.beamWidth == 0) {
						this.beamGrowing = true;
					}
					if (this.beamWidth == 8) {
						this.beamGrowing = false;
					}
					// On even ticks the width steps by one, so a full shrink from 8 to 0 and back
					// takes 32 ticks.
					if (GameCanvas.tick % 2 == 0) {
						if (!this.beamGrowing) {
							--this.beamWidth;
						}
						else {
							++this.beamWidth;
						}
					}
				}
			}
			this.drawHealthBar(g, 55);
			this.paintDamage(g);
		}
		else if (this.unitType == 15) {
			// Every piece adds offsetY, so the body and fans float together. fanFrame toggles on
			// every paint, and the second pair of fans shows only on even ticks. No health bar is
			// drawn for this type.
			g.drawImage(Unit.khicauImage, this.posX, this.posY + Mob.offsetY, 33);
			g.drawRegion(Unit.fanOneImage, 0, this.fanFrame * 23, 4, 23, 0, this.posX - 15, this.posY - 15 + Mob.offsetY, 33);
			if (this.fanFrame == 0) {
				this.fanFrame = 1;
			}
			else if (this.fanFrame == 1) {
				this.fanFrame = 0;
			}
			if (GameCanvas.tick % 2 == 0) {
				g.drawImage(Unit.fanTwoImage, this.posX + 5, this.posY - 27 + Mob.offsetY, 33);
				g.drawImage(Unit.fanTwoImage, this.posX + 37, this.posY - 27 + Mob.offsetY, 33);
			}
			g.drawImage(Unit.frontFanImage, this.posX - 5, this.posY - 43 + Mob.offsetY, 33);
			g.drawRegion(Unit.fanOneImage, 0, this.fanFrame * 23, 4, 23, 0, this.posX, this.posY - 46 + Mob.offsetY, 33);
			final int[] hurtX = { this.posX, this.posX - 30, this.posX + 20 };
			final int[] hurtY = { this.posY - 20, this.posY - 35, this.posY - 25 };
			// In state 5, three hurt images are drawn at fixed offsets, each using its own 12 px
			// row.
			if (this.state == 5) {
				for (int i = 0; i < 3; ++i) {
					g.drawRegion(Unit.hurtImage, 0, i * 12, 14, 12, 0, hurtX[i], hurtY[i] + Mob.offsetY, 0);
				}
			}
		}
		else if (this.unitType == 16) {
			// Turns toward pointerX. Within 50 px either way gives frame 1; otherwise frame 0
			// faces it. For example, with posX 100 and pointerX 160, 160 is above 150, so side
			// becomes 0.
			if (Mob.pointerX <= this.posX + 50 && Mob.pointerX >= this.posX - 50) {
				this.frame = 1;
			}
			else if (Mob.pointerX > this.posX + 50) {
				this.frame = 0;
				this.side = 0;
			}
			else if (Mob.pointerX < this.posX - 50) {
				this.frame = 0;
				this.side = 2;
			}
			if (this.frame > 1) {
				this.frame = 0;
			}
			// In state 5 the part drops the shared float offset and stays put.
			final int floatY = (this.state == 5) ? 0 : Mob.offsetY;
			g.drawImage(Unit.gunImage, this.posX, this.posY - 7 + floatY, 33);
			this.sprite.drawFrame(this.frame, this.posX + 2, this.posY + floatY - 7, this.side, 3, g);
			this.drawHealthBar(g, -7);
			this.paintDamage(g);
		}
		else if (this.unitType == 19) {
			// Alternates frames 0 and 1 per tick and shows frame 2 in state 5. Unlike types 16 to
			// 18, it keeps offsetY even in state 5.
			if (this.state == 5) {
				this.sprite.drawFrame(2, this.posX, this.posY + Mob.offsetY, 0, 33, g);
			}
			else if (GameCanvas.tick % 2 == 0) {
				this.sprite.drawFrame(0, this.posX, this.posY + Mob.offsetY, 0, 33, g);
			}
			else {
				this.sprite.drawFrame(1, this.posX, this.posY + Mob.offsetY, 0, 33, g);
			}
			this.drawHealthBar(g, 15);
			this.paintDamage(g);
		}
		else if (this.unitType == 17) {
			final int floatY = (this.state == 5) ? 0 : Mob.offsetY;
			g.drawImage(Unit.bigGunImage, this.posX, this.posY + floatY, 33);
			this.drawHealthBar(g, -7);
			this.paintDamage(g);
		}
		else if (this.unitType == 18) {
			final int floatY = (this.state == 5) ? 0 : Mob.offsetY;
			g.drawImage(Unit.backFanImage, this.posX, this.posY + floatY, 33);
			this.drawHealthBar(g, 30);
			this.paintDamage(g);
		}
		else if (this.unitType == 20) {
			g.setColor(8026746);
			for (int i = 0; i < 3; ++i) {
				g.drawLine(0, this.baseY + i * 22 - 44, GameCanvas.width, this.baseY + i * 22 - 44);
			}
			for (int i = 0; i < 3; ++i) {
				g.drawImage(Unit.markerImage, this.markerX[i], this.markerY[i], 3);
			}
			// segmentDirection 0 to 3 picks a pair of transforms for the two 22 px pieces. The row
			// comes from extra, which update sets. Directions 2 and 3 lay the second piece 22 px
			// to the right instead of 22 px above.
			if (this.segmentDirection == 0) {
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 1, this.posX + 1, this.posY, 33);
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 0, this.posX, this.posY - 22, 33);
			}
			if (this.segmentDirection == 1) {
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 3, this.posX, this.posY, 33);
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 2, this.posX, this.posY - 22, 33);
			}
			if (this.segmentDirection == 2) {
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 4, this.posX, this.posY, 40);
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 5, this.posX + 22, this.posY, 40);
			}
			if (this.segmentDirection == 3) {
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 6, this.posX, this.posY, 40);
				g.drawRegion(Unit.segmentImage, 0, this.extra * 22, 41, 22, 7, this.posX + 22, this.posY, 40);
			}
			// While launching, a 1 px wide bar runs from baseX with height posY minus baseY.
			if (this.launching) {
				g.setColor(5395026);
				g.fillRect(this.baseX, this.baseY - 41, 1, this.posY - this.baseY);
			}
			this.drawHealthBar(g, 48);
			this.paintDamage(g);
		}
		else {
			// Type 12 shows two flames while frozen or triggered, using the same blink cycle as
			// type 13.
			if (this.unitType == 12 && (this.frozen || this.triggered)) {
				++this.blinkTimer;
				if (this.blinkTimer == 10) {
					this.blinkTimer = 0;
				}
				if (this.blinkTimer <= 5) {
					this.blinkFrame = 0;
				}
				else {
					this.blinkFrame = 1;
				}
				g.drawRegion(Unit.fireImage, 0, 10 * this.blinkFrame, 5, 10, 0, this.posX - 5, this.posY + 2, 17);
				g.drawRegion(Unit.fireImage, 0, 10 * this.blinkFrame, 5, 10, 0, this.posX + 5, this.posY + 2, 17);
			}
			super.paint(g);
		}
	}
	
	/**
	 * Runs a ten-update cycle: frame 1 for counts 0 to 4, then frame 2. It shares stateTimer with
	 * the idle cycle, so switching between walking and idling does not restart the count.
	 */
	private void animateWalk() {
		++this.stateTimer;
		if (this.stateTimer == 10) {
			this.stateTimer = 0;
		}
		if (this.stateTimer < 5) {
			this.frame = 1;
		}
		else {
			this.frame = 2;
		}
	}
	
	/**
	 * Unit's update runs first, then the per-type step. Nothing follows the switch, so return and
	 * break both end the method.
	 */
	public final void update() {
		super.update();
		switch (this.unitType) {
			case 14: {
				// While moving to a target, type 14 flies at step 10 and its sway offsets keep
				// their last values. States 4 and 5 reset the offsets to zero.
				if (this.moveToTarget) {
					this.moveTowardTarget(10);
					return;
				}
				if (this.state == 4 || this.state == 5) {
					this.shakeX = 0;
					this.shakeY = 0;
					return;
				}
				// On even ticks shakeX steps up for 10 sway counts and down for 10, and shakeY
				// does the same over 5 and 5. Both sum to zero, so the unit returns to its start
				// every 20 steps.
				if (GameCanvas.tick % 2 == 0) {
					++this.sway;
					if (this.sway == 20) {
						this.sway = 0;
					}
					if (this.sway < 10) {
						++this.shakeX;
					}
					else {
						--this.shakeX;
					}
					++this.swayPhase;
					if (this.swayPhase == 10) {
						this.swayPhase = 0;
					}
					if (this.swayPhase < 5) {
						--this.shakeY;
						return;
					}
					++this.shakeY;
					return;
				}
				break;
			}
			case 15: {
				// In state 5 the unit sinks 1 px per update, and every fifth tick it places an
				// Effect within 50 px to either side and 40 px above.
				if (this.state == 5) {
					++this.posY;
					this.falling = false;
					if (GameCanvas.tick % 5 == 0) {
						new Effect(MathUtil.randomRange(this.posX - 50, this.posX + 50), MathUtil.randomRange(this.posY - 40, this.posY), (byte) 0);
					}
				}
				// While moving, the float is zeroed so the parts stay level. With gunId 43, the
				// ground is destroyed at a point that goes 2 px lower each update.
				if (this.moveToTarget) {
					this.moveTowardTarget(10);
					Mob.offsetY = 0;
					if (this.gunId == 43) {
						Mob.chainOffset += 2;
						Screen.ground.destroy(this.posX, this.posY + Mob.chainOffset, this.gunId);
					}
				}
				else {
					Mob.chainOffset = 0;
					Mob.offsetY = Level.floatOffset;
				}
				// keep the attached parts in place relative to this unit
				for (int n = 0; n < Level.units.length; ++n) {
					if (Level.units[n] != null) {
						if (Level.units[n].state != 5) {
							if (Level.units[n].unitType == 16) {
								Level.units[n].posX = this.posX + 51;
								Level.units[n].posY = this.posY + 10;
							}
							if (Level.units[n].unitType == 17) {
								Level.units[n].posX = this.posX - 10;
								Level.units[n].posY = this.posY + 30;
							}
							if (Level.units[n].unitType == 18) {
								Level.units[n].posX = this.posX - 60;
								Level.units[n].posY = this.posY - 13;
							}
						}
						// Type 19 is snapped whatever its state.
						if (Level.units[n].unitType == 19) {
							Level.units[n].posX = this.posX + 53;
							Level.units[n].posY = this.posY - 24;
						}
					}
				}
				return;
			}
			case 13: {
				// The bob runs whenever the state is not 4.
				if (this.state != 4) {
					++this.bobPhase;
					if (this.bobPhase == 10) {
						this.bobPhase = 0;
					}
					if (this.bobPhase == 5) {
						this.bobOffset = 1;
					}
					if (this.bobPhase == 0) {
						this.bobOffset = 0;
					}
				}
				if (this.triggered) {
					// jumpSpeed keeps falling past zero, so after climbing 18+17+…+1 = 171 px the
					// unit moves down in growing steps. Setting falling happens only at the moment
					// jumpSpeed reaches zero.
					this.posY -= this.jumpSpeed;
					--this.jumpSpeed;
					if (this.jumpSpeed == 0) {
						this.falling = true;
					}
				}
				// The landing check runs after this update's move. Landing ends the jump and
				// restores the speed for the next one.
				if (this.triggered && Screen.ground.isSolid(this.posX, this.posY)) {
					this.onPlatform = true;
					this.jumpSpeed = 18;
					this.triggered = false;
				}
				// landing throws particles to both sides and shakes the camera
				if (this.onPlatform) {
					// Clearing the flag first means the burst fires once per landing. Each side
					// gets four particles at 0, 20, 40 and 60 px, and their speeds grow with
					// charge/3. For example, charge 9 gives horizontal randomInt(7) and vertical
					// -11 to -8.
					this.onPlatform = false;
					for (int j = 0; j < 4; ++j) {
						Screen.particles.addMoving(this.posX - j * 20, this.posY, MathUtil.randomInt(4 + this.charge / 3), MathUtil.randomRange(-8 - this.charge / 3, -5 - this.charge / 3), (byte) 3);
						Screen.particles.addMoving(this.posX + j * 20, this.posY, MathUtil.randomInt(4 + this.charge / 3), MathUtil.randomRange(-8 - this.charge / 3, -5 - this.charge / 3), (byte) 3);
					}
					Camera.shake = 3;
				}
				return;
			}
			case 11: {
				// In state 5 the frames are pinned and the rest of the step is skipped.
				if (this.state == 5) {
					this.legFrame = 2;
					this.bodyFrame = 1;
					this.frame = 0;
					return;
				}
				// storedX rises by 2 until it is no longer negative and is then clamped, so -1
				// becomes 1 and then 0. storedY drops by 1 per update down to 0.
				if (this.storedX < 0) {
					this.storedX += 2;
				}
				if (this.storedX > 0) {
					this.storedX = 0;
				}
				if (this.storedY > 0) {
					--this.storedY;
				}
				if (this.storedY < 0) {
					this.storedY = 0;
				}
				if (this.state != 4) {
					++this.bobPhase;
					if (this.bobPhase == 10) {
						this.bobPhase = 0;
					}
					if (this.bobPhase == 5) {
						this.bobOffset = 1;
					}
					if (this.bobPhase == 0) {
						this.bobOffset = 0;
					}
				}
				// State 4 holds the bob at rest.
				if (this.state == 4) {
					this.bobPhase = 0;
					this.bobOffset = 0;
				}
				// With legFrame not 0, the unit faces shotTargetX: side 2 when the target is to
				// its right, otherwise 0.
				if (this.legFrame != 0) {
					if (this.posX < this.shotTargetX) {
						this.side = 2;
						return;
					}
					this.side = 0;
					return;
				}
				break;
			}
			case 9:
			case 10: {
				// Walking is horizontal first and only when not falling. Once x matches, a
				// different targetY is taken in one jump, but only in state 0.
				if (this.state == 5) {
					this.frame = 3;
					return;
				}
				// walk towards the target position
				if (this.moveToTarget && !this.disabled) {
					if (this.targetX < this.posX && !this.falling) {
						this.move(0);
						this.animateWalk();
						return;
					}
					if (this.targetX > this.posX && !this.falling) {
						this.move(2);
						this.animateWalk();
						return;
					}
					if (this.targetX == this.posX && this.targetY != this.posY && this.state == 0 && !this.falling) {
						this.posY = this.targetY;
					}
				}
				// attacking is set only for type 10 in state 4, and any other state clears it.
				if (this.state == 4) {
					if (this.unitType == 10) {
						this.attacking = true;
					}
				}
				else {
					this.attacking = false;
				}
				if (this.attacking) {
					this.frame = 4;
					break;
				}
				// The idle cycle shows frame 0 for counts 0 to 4 and frame 1 for counts 5 to 9.
				++this.stateTimer;
				if (this.stateTimer == 10) {
					this.stateTimer = 0;
				}
				if (this.stateTimer < 5) {
					this.frame = 0;
					break;
				}
				this.frame = 1;
				return;
			}
			case 12: {
				// Unlike type 13, the jump stops when jumpSpeed reaches zero and hands over to
				// falling with the speed restored, after a 171 px rise.
				if (this.triggered) {
					this.posY -= this.jumpSpeed;
					--this.jumpSpeed;
					if (this.jumpSpeed == 0) {
						this.triggered = false;
						this.jumpSpeed = 18;
						this.falling = true;
						return;
					}
				}
				break;
			}
			case 20: {
				// stepSize is forced to 5 on every update.
				this.stepSize = 5;
				if (this.moveToTarget) {
					// While moving, stateTimer runs 1, 2, 3, 0, which gives extra the values 0, 1,
					// 1, 0. Otherwise state 5 selects row 3 and state 8 selects row 2.
					++this.stateTimer;
					if (this.stateTimer == 4) {
						this.stateTimer = 0;
					}
					if (this.stateTimer >= 2) {
						this.extra = 1;
					}
					else {
						this.extra = 0;
					}
				}
				else if (this.state == 5) {
					this.extra = 3;
				}
				else if (this.state == 8) {
					this.extra = 2;
				}
				else {
					this.extra = 0;
				}
				if (this.moveToTarget) {
					this.moveTowardTarget(8);
				}
				if (this.launching) {
					this.updateLaunch();
				}
				break;
			}
			default: {
				break;
			}
		}
	}
}
