/**
 * The selection cursor on the world map, steered by touching the screen
 * around it.
 *
 * <h3>Coordinate system</h3>
 * Position is stored in 1/64 units; shifting right by 6 gives map coordinates.
 *
 * <h3>Velocity system</h3>
 * Each physics step moves the cursor by {@code ms * velocity >> 10}.
 * The physics step is driven by {@link #advanceMotion(int)}, which must be
 * called once per frame with the elapsed milliseconds.
 *
 * <h3>State machine</h3>
 * Values of {@link #state}:
 * <pre>
 *   0  set by beginMove and resetVelocity
 *   1  set by startAttack
 *   2  set by releaseAttack
 *   3  set by selectForce
 *   4  set by endAttack in hard mode
 *   5  set by endMove
 * </pre>
 */
public final class MapCursor {

    /** Touch group holding {@link #panel}. */
    static ButtonGroup buttons;

    /** Touch area covering the screen except its bottom 70 pixels. */
    private static Panel panel;

    /**
     * Last detected direction, stored as one of eight cardinal/diagonal codes.
     *
     * <ul>
     * <li>{@code -1} — none (cleared on release)</li>
     * <li>{@code 0} — right</li>
     * <li>{@code 1} — upper-right</li>
     * <li>{@code 2} — up</li>
     * <li>{@code 3} — upper-left</li>
     * <li>{@code 4} — left</li>
     * <li>{@code 5} — lower-left</li>
     * <li>{@code 6} — down</li>
     * <li>{@code 7} — lower-right</li>
     * </ul>
     */
    private static int lastDir = -1;

    /** Lowest speed kept after a wall bounce or a push from rest. */
    private static int minSpeed;

    /** Cap on the sum of the absolute velocities. */
    private static int maxSpeed;

    /** Deceleration applied while the cursor moves. */
    private static int friction;

    /** Push applied per input direction. */
    private static int accel;

    /** Speed below which the velocity on an axis is set to zero. */
    private static int brakeLimit;

    /**
     * Directional push from input.
     *
     * <p>On each step, {@code ms * (push + drag) >> 3} is added to {@link #velX}.
     */
    private static int pushX;

    /** Y counterpart to {@link #pushX}. */
    private static int pushY;

    /** Current horizontal velocity. */
    private static int velX;

    /** Current vertical velocity. */
    private static int velY;

    /** Friction term opposing {@link #velX}, updated each physics step. */
    private static int dragX;

    /** Y counterpart to {@link #dragX}. */
    private static int dragY;

    /** Cursor X position in map space, in 1/64 units. */
    static int worldX;

    /** Cursor Y position in map space, in 1/64 units. */
    static int worldY;

    static int spawnX;

    static int spawnY;

    /** Value of {@link #reachFor} for the selected option, set when a move begins. */
    static int reach;

    static short unusedG;

    /** Index of the option currently selected. */
    static short selected;

    /** Index of the option being switched to. */
    private static short pending;

    /** Cursor state, see the class description. */
    static short state;

    /** Heat value read when an attack starts. */
    private static int power;

    /** Set by endMove while the force plays its leaving animation. */
    static boolean leaving;

    /** Clears the latched direction. */
    static void clearDir() {
        lastDir = -1;
    }

    /**
     * Initialises the cursor physics constants for the current map level.
     *
     * <p>{@link #brakeLimit} is computed as {@code (10 * (accel - friction)) >> 3},
     * and for level&nbsp;1 it is further shifted right by&nbsp;7.
     *
     * <p>Also lazily creates the touch panel on first call.
     */
    static void initCursor() {
        // Presets 0 and 1 share minSpeed 0, maxSpeed 230 and accel 400, and differ only in
        // friction (200 against 112).
        if (GameCanvas2.cursorPreset == 1) {
            minSpeed = 0;
            maxSpeed = 230;
            friction = 112;
            accel = 400;
        } else if (GameCanvas2.cursorPreset == 0) {
            minSpeed = 0;
            friction = 200;
            accel = 400;
            maxSpeed = 230;
        }
        // Only minSpeed and maxSpeed are scaled by speedScale; friction, accel and brakeLimit stay
        // unscaled.
        minSpeed *= WorldMap.speedScale;
        maxSpeed *= WorldMap.speedScale;
        if (GameCanvas2.cursorPreset == 0) {
            // Preset 0: (10 * (400 - 200)) >> 3 = 250.
            brakeLimit = (10 * (accel - friction)) >> 3;
        } else if (GameCanvas2.cursorPreset == 1) {
            // Preset 1: (10 * (400 - 112)) >> 3 = 360, then >> 7 gives 2, so almost any speed
            // survives the dead zone.
            brakeLimit = (10 * (accel - friction)) >> 3 >> 7;
        }
        velX = 0;
        velY = 0;
        dragX = 0;
        dragY = 0;
        leaving = false;
        // The panel is built once and reused, so the screen size is read only on the first call.
        if (buttons == null) {
            buttons = new ButtonGroup();
            // Id -50 is the key polled by updateInput through isPressed and releasedKeys.
            panel = new Panel(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight - 70, (byte) -50);
            buttons.add(panel);
        }
        lastDir = -1;
    }

    /**
     * Processes touch input and updates {@link #pushX} / {@link #pushY}.
     *
     * <p>A touch within 20&nbsp;pixels of the cursor's screen position on one
     * axis picks a straight direction; outside that band it picks a diagonal.
     */
    static void updateInput() {
        // Push is cleared every call, so it is nonzero only on frames where the panel is held.
        pushX = 0;
        pushY = 0;
        if (GameCanvas2.touchInput.isPressed((byte) -50)) {
            GameFlow.touchHintPending = false;
            int cursorX = WorldMap.screenX((short) (worldX >> 6));
            // The top bar height is added before the cursor is compared with the touch point.
            int cursorY = WorldMap.screenY((short) (worldY >> 6)) + GameFlow.topBarHeight;
            int minX = cursorX - 20;
            int maxX = cursorX + 20;
            int minY = cursorY - 20;
            int maxY = cursorY + 20;
            int x = GameCanvas2.touchInput.curX;
            int y = GameCanvas2.touchInput.curY;
            // Evaluated in order: down (6), up (2), right (0), left (4),
            // then diagonals
            if (y > cursorY && x < maxX && x > minX) {
                lastDir = 6;
            } else if (y < cursorY && x < maxX && x > minX) {
                lastDir = 2;
            } else if (x > cursorX && y < maxY && y > minY) {
                lastDir = 0;
            } else if (x < cursorX && y < maxY && y > minY) {
                lastDir = 4;
            } else if (x > maxX && y < minY) {
                lastDir = 1;
            } else if (x > maxX && y > maxY) {
                lastDir = 7;
            } else if (x < minX && y < minY) {
                lastDir = 3;
            } else if (x < minX && y > maxY) {
                lastDir = 5;
            }
            // With lastDir -1 no push is added. Diagonals push accel on both axes, twice the
            // Manhattan push of a straight direction.
            switch (lastDir) {
                case 0: // right
                    pushX += accel;
                    break;
                case 1: // upper-right
                    pushX += accel;
                    pushY -= accel;
                    break;
                case 2: // up
                    pushY -= accel;
                    break;
                case 3: // upper-left
                    pushX -= accel;
                    pushY -= accel;
                    break;
                case 4: // left
                    pushX -= accel;
                    break;
                case 5: // lower-left
                    pushX -= accel;
                    pushY += accel;
                    break;
                case 6: // down
                    pushY += accel;
                    break;
                case 7: // lower-right
                    pushX += accel;
                    pushY += accel;
                    break;
                default:
                    break;
            }
        }
        // The push worked out above still applies this frame; only the latch is cleared.
        if (GameCanvas2.touchInput.releasedKeys.contains((byte) -50)) {
            lastDir = -1;
        }
    }

    /**
     * Sub-steps the physics simulation for the given elapsed time.
     *
     * <p>Calls {@link #applyPush} then {@link #stepMotion} in steps of at most
     * 10&nbsp;ms until the full time slice has been consumed.
     *
     * @param ms total elapsed milliseconds for this frame
     */
    public static void advanceMotion(int ms) {
        while (ms > 0) {
            // Sub-steps are at most 10 ms. For example, ms = 25 gives steps of 10, 10 and 5.
            // Subtracting 10 rather than dt ends the loop after the partial step, and ms <= 0 does
            // nothing.
            int dt = ms > 10 ? 10 : ms;
            ms -= 10;
            // stepMotion may zero pushX/pushY on a wall hit, and later sub-steps of this frame
            // then use the zeroed push.
            applyPush(dt, pushX, pushY);
            stepMotion(dt);
        }
    }

    /**
     * Integrates one physics sub-step, advancing position and bouncing on walls.
     *
     * <p>Position is advanced by {@code velocity * dtMS >> 10}. Blocked axes have
     * their velocity reversed and halved, but kept at least at {@link #minSpeed}.
     *
     * @param dtMS sub-step duration in milliseconds (≤&nbsp;10)
     */
    public static void stepMotion(int dtMS) {
        // Arithmetic shift rounds toward negative infinity. Velocity 1024 over 10 ms moves 10
        // units, but velocity -50 still moves -1 (-500 >> 10), while +50 moves 0.
        int nx = (dtMS * velX) >> 10;
        int ny = (dtMS * velY) >> 10;
        // X is tested against the old Y and applied first. The Y test then uses the updated
        // worldX, so a diagonal into a wall can slide along the free axis.
        if (canEnter(WorldMap.cellIndex((worldX + nx) >> 6, worldY >> 6))) {
            worldX += nx;
        } else {
            // Wall hit on X: halve X velocity, reverse it, keep at least
            // minSpeed
            int speed = Math.max(Math.abs(velX = -(velX >> 1)), minSpeed);
            velX = velX < 0 ? -speed : speed;
            // Clearing the push stops the remaining sub-steps from driving into the wall;
            // updateInput sets it again next frame.
            pushX = 0;
        }
        // + binds tighter than >>, so this is (worldY + ny) >> 6.
        if (canEnter(WorldMap.cellIndex(worldX >> 6, worldY + ny >> 6))) {
            worldY += ny;
        } else {
            // Wall hit on Y: halve Y velocity, reverse it, keep at least
            // minSpeed
            int speed;
            speed = Math.max(Math.abs(velY = -(velY >> 1)), minSpeed);
            velY = velY < 0 ? -speed : speed;
            pushY = 0;
        }
    }

    /**
     * Applies input push and drag to velocity, then updates the drag terms.
     *
     * <p>Formula per axis:
     * <pre>
     *   velocity += dtMS * (push + drag) &gt;&gt; 3
     * </pre>
     * When the combined velocity exceeds {@link #maxSpeed}, the larger axis is
     * scaled down. Below {@link #brakeLimit} an axis stops; above it, drag
     * opposes the motion.
     *
     * @param dtMS sub-step duration in milliseconds
     * @param pushX directional push on X
     * @param pushY directional push on Y
     */
    public static void applyPush(int dtMS, int pushX, int pushY) {
        // Kept so a slow cursor with no push gets its velocity back unchanged.
        int oldvx = velX, oldvy = velY;
        // Example: dt 10, push 400, drag -200 gives 10 * 200 >> 3 = 250.
        velX += (dtMS * (pushX + dragX)) >> 3;
        velY += (dtMS * (pushY + dragY)) >> 3;
        int spd;
        // The cap is on |velX| + |velY|, and only the larger axis is reduced.
        if ((spd = Math.abs(velX) + Math.abs(velY)) > maxSpeed) {
            // Over the total cap: scale down the larger axis
            if (Math.abs(velX) > Math.abs(velY)) {
                // Coarse 1/64 arithmetic. velX 300 and maxSpeed 230 give 300 / 4 * 3 = 225. The
                // divisor spd >> 6 is nonzero only while maxSpeed is at least 63.
                velX = (velX / (spd >> 6)) * (maxSpeed >> 6);
            } else {
                velY = (velY / (spd >> 6)) * (maxSpeed >> 6);
            }
        } else if ((spd >> 6) < (minSpeed >> 6)) {
            // Too slow: start at minSpeed in the pushed direction
            if (pushX > 0) {
                if (pushY > 0) {
                    // down, right: diagonal
                    velX = (minSpeed >> 1);
                    velY = (minSpeed >> 1);
                } else if (pushY < 0) {
                    // up, right: diagonal
                    velX = (minSpeed >> 1);
                    velY = -(minSpeed >> 1);
                } else if (pushY == 0) {
                    // purely right
                    velX = minSpeed;
                }
            } else if (pushX < 0) {
                if (pushY > 0) {
                    // down, left: diagonal
                    velX = -(minSpeed >> 1);
                    velY = (minSpeed >> 1);
                } else if (pushY < 0) {
                    // up, left: diagonal
                    velX = -(minSpeed >> 1);
                    velY = -(minSpeed >> 1);
                } else if (pushY == 0) {
                    // purely left
                    velX = -minSpeed;
                }
            } else if (pushX == 0) {
                if (pushY > 0) {
                    // purely down
                    velY = minSpeed;
                } else if (pushY < 0) {
                    // purely up
                    velY = -minSpeed;
                } else if (pushY == 0) {
                    // no push: restore previous velocity
                    velX = oldvx;
                    velY = oldvy;
                }
            }
        }
        // Drag is worked out from the new velocity and first applied in the next applyPush, one
        // sub-step late.
        dragX = 0;
        dragY = 0;
        // Example with brakeLimit 250: from rest, a 5 ms sub-step at accel 400 gives 250 and is
        // kept, but a 4 ms sub-step gives 200 and snaps to 0.
        if (velX >= 0) {
            if (velX < brakeLimit) {
                // Dead zone
                velX = 0;
            } else {
                dragX = -friction;
            }
        } else if (velX > -brakeLimit) {
            velX = 0;
        } else {
            dragX = +friction;
        }
        if (velY >= 0) {
            if (velY < brakeLimit) {
                velY = 0;
            } else {
                dragY = -friction;
            }
        } else if (velY > -brakeLimit) {
            velY = 0;
        } else {
            dragY = +friction;
        }
    }

    /**
     * Starts switching to option {@code index}.
     *
     * <p>When animated, shows the option's label in the {@link Ticker},
     * shakes and flashes, and plays the old option's leaving animation and the
     * new option's entering animation on the two players. Otherwise only the
     * new option's animation is played.
     *
     * @param index     option index (0&ndash;3)
     * @param animated  {@code true} to animate the transition
     */
    static void selectForce(short force, boolean animated) {
        // Animated re-selection of the current option is ignored. A non-animated call always
        // proceeds and replays the entering animation.
        if (selected == force && animated) {
            return;
        }
        // Movement stays disabled in state 3 until beginMove sets state 0.
        state = 3;
        MenuData.moveEnabled = false;
        pending = force;
        if (animated) {
            Ticker.start(TurnExecutor.labels[pending]);
            GameFlow.setShake((short) 300, (short) 1);
            GameFlow.setFlash();
            // This comparison decides whether the new option's animation draws in front of the old
            // one's.
            if (MenuData.ranks[pending] > MenuData.limits[selected]) {
                MenuData.backAnim.frame = MenuData.frames[selected];
                // Each option has two entries: entering at 2 * i and leaving at 2 * i + 1.
                MenuData.backAnim.setAnimation(MenuData.enterLeaveAnims[(selected << 1) + 1]);
                MenuData.frontAnim.frame = MenuData.frames[pending];
                MenuData.frontAnim.setAnimation(MenuData.enterLeaveAnims[pending << 1]);
                MenuData.newInFront = true;
            } else {
                MenuData.frontAnim.frame = MenuData.frames[selected];
                MenuData.frontAnim.setAnimation(MenuData.enterLeaveAnims[(selected << 1) + 1]);
                MenuData.backAnim.frame = MenuData.frames[pending];
                MenuData.backAnim.setAnimation(MenuData.enterLeaveAnims[pending << 1]);
                MenuData.newInFront = false;
            }
            MenuData.dirtyMenu = true;
            MenuData.backVisible = true;
        } else {
            // Instant: switch to new frame immediately
            MenuData.frontAnim.frame = MenuData.frames[pending];
            MenuData.frontAnim.setAnimation(MenuData.enterLeaveAnims[pending << 1]);
            MenuData.dirtyMenu = true;
            MenuData.newInFront = true;
        }
    }

    /**
     * Completes the switch to the pending option.
     *
     * <p>Stops the cursor, enables movement, shows the option's menu at the
     * cursor position, computes {@link #reach} and plays the option's music.
     */
    static void beginMove() {
        state = 0;
        velX = 0;
        velY = 0;
        MenuData.moveEnabled = true;
        // Only here does pending become selected, so canEnter and endMove use the old option until
        // then.
        selected = pending;
        MenuData.placeUnit(selected, (short) (worldX >> 6), (short) (worldY >> 6));
        reach = reachFor(ScoreTracker.categoryLevels[selected], GameFlow.isHardMode());
        // Case 0 breaks and the others return; nothing follows the switch, so the effect is the
        // same.
        switch (selected) {
            case 0:
                GameCanvas2.playMusic(6);
                break;
            case 1:
                GameCanvas2.playMusic(3);
                return;
            case 2:
                GameCanvas2.playMusic(4);
                return;
            case 3:
                GameCanvas2.playMusic(5);
                return;
            default:
                break;
        }
    }

    /**
     * Ends a move and plays the selected option's leaving animation.
     */
    static void endMove() {
        state = 5;
        MenuData.moveEnabled = false;
        MenuData.dirtyMenu = true;
        MenuData.frontAnim.frame = MenuData.frames[selected];
        MenuData.frontAnim.setAnimation(MenuData.enterLeaveAnims[(selected << 1) + 1]);
        // Cleared again by initCursor.
        leaving = true;
    }

    /**
     * Returns the cursor's current X position in map coordinates.
     *
     * @return X coordinate in map space
     */
    static short getMapX() {
        return (short) (worldX >> 6);
    }

    /**
     * Returns the cursor's current Y position in map coordinates.
     *
     * @return Y coordinate in map space
     */
    static short getMapY() {
        return (short) (worldY >> 6);
    }

    /**
     * In hard mode this plays the leaving animation and resets the sparks; otherwise it plays the
     * charge animation.
     */
    static void startAttack() {
        state = 1;
        MenuData.moveEnabled = false;
        if (GameFlow.isHardMode()) {
            MenuData.attackAnim.setFrame(0);
            MenuData.attackAnim.setTime(0);
            MenuData.attackAnim.frame = MenuData.frames[selected];
            MenuData.attackAnim.setAnimation(MenuData.enterLeaveAnims[(selected << 1) + 1]);
            MenuData.leftSparkAnim.reset();
            MenuData.rightSparkAnim.reset();
            MenuData.lowerSparkAnim.reset();
            MenuData.bursting = false;
        } else {
            MenuData.attackAnim.frame = MenuData.frames[selected];
            MenuData.attackAnim.setAnimation(MenuData.chargeAnims[selected]);
        }
        // Power is captured here, before overheat is enabled, and releaseAttack uses this value
        // rather than the heat at release.
        power = ScoreTracker.heatRatio();
        ScoreTracker.enableOverheat();
    }

    /**
     * Releases the attack started by {@link #startAttack()}; its strength
     * grows with {@link #power}, with a bonus at the full value of 128.
     */
    static void releaseAttack() {
        state = 2;
        if (GameFlow.isHardMode()) {
            MenuData.attackAnim.setFrame(0);
            MenuData.attackAnim.setTime(0);
            MenuData.attackAnim.frame = MenuData.busyFrame;
            MenuData.attackAnim.setAnimation(3);
            MenuData.bursting = true;
        } else {
            GameFlow.setShake((short) 650, (short) 3);
            MenuData.attackAnim.setAnimation(MenuData.releaseAnims[selected]);
        }
        if (GameFlow.isHardMode()) {
            // Example: power 64 gives 64000 >> 7 = 500; power 128 gives 1000 + 500 = 1500.
            ScoreTracker.cooldown = (power * 1000) >> 7;
            if (power == 128) {
                ScoreTracker.cooldown += 500;
            }
        } else {
            // Example: power 128 gives amount 1500 + 750 = 2250 and radius 80 + reach / 2. With
            // normal reach 20 at level 0, that radius is 90.
            int amount = (power * 1500 >> 7);
            int radius = (power * 40 >> 6) + (reach >> 1);
            if (power == 128) {
                amount += 750;
            }
            WorldMap.blastNearby(amount, (short) (worldX >> 6), (short) (worldY >> 6), radius);
            ScoreTracker.resetHeat();
        }
    }

    /**
     * Hard mode enters state 4 and plays the entering animation; normal mode returns straight to
     * state 0.
     */
    static void endAttack() {
        if (GameFlow.isHardMode()) {
            state = 4;
            MenuData.attackAnim.setFrame(0);
            MenuData.attackAnim.setTime(0);
            MenuData.attackAnim.frame = MenuData.frames[selected];
            MenuData.attackAnim.setAnimation(MenuData.enterLeaveAnims[selected << 1]);
            MenuData.bursting = false;
            return;
        }
        resetVelocity();
    }

    /**
     * Stops the cursor and re-enables movement without changing the selected option.
     */
    static void resetVelocity() {
        velX = 0;
        velY = 0;
        state = 0;
        MenuData.moveEnabled = true;
    }

    /**
     * Base value 20 divided by 1 in normal mode; in hard mode the base is 6
     * and the category level is divided by 5.
     */
    static byte reachFor(int level, boolean hardMode) {
        int base;
        int div;
        if (hardMode) {
            base = 6;
            div = 5;
        } else {
            base = 20;
            div = 1;
        }
        // Example: hard mode at level 12 gives 6 + 2 = 8; normal mode gives 32. The byte cast
        // wraps results above 127, so normal mode needs level <= 107.
        return (byte) (base + level / div);
    }

    /**
     * Blocked tiles are never enterable. Kind -2, or an origin in state 2, skips the strength
     * test.
     */
    private static boolean canEnter(int tileIdx) {
        boolean canWalk = !WorldMap.blocked[tileIdx];
        byte kind = WorldMap.objectTypes[tileIdx];
        int origin = WorldMap.originOf(tileIdx);
        if (canWalk && kind != -2 && WorldMap.objectStates[origin] != 2) {
            // forceRelations holds four entries per kind, one per option.
            int bonusIndex = Constants.forceRelations[(kind << 2) + selected];
            int strength = ScoreTracker.categoryLevels[selected]
                    + Constants.forceBonus[bonusIndex]
                    + Constants.forceTable[selected][Constants.typeIndex[kind]];
            // Too weak for this terrain
            if (strength - Constants.objectResistance[kind] <= -3) {
                canWalk = false;
            }
            // This runs on every sub-step test, so the flags, also saved through Options flags 10
            // and 11, keep each note to a single showing.
            if (kind != 5 && GameFlow.level == 0) {
                if (!WorldMap.tooWeakNoteShown && !canWalk) {
                    StringBuffer sb = new StringBuffer(GameCanvas2.instance.getText(163));
                    // The category is shown 1-based.
                    WrappedText.replaceAll(sb, "{CATEGORY}", String.valueOf(ScoreTracker.categoryLevels[selected] + 1));
                    WrappedText.replaceAll(sb, "{FORCE_TYPE}", GameCanvas2.instance.getText(Constants.forceNameKeys[selected]));
                    Dialog.show(1, sb.toString());
                    WorldMap.tooWeakNoteShown = true;
                    Options.setFlag(4, 10, WorldMap.tooWeakNoteShown);
                }
                if (!WorldMap.canBreakNoteShown && canWalk) {
                    StringBuffer sb = new StringBuffer(GameCanvas2.instance.getText(164));
                    WrappedText.replaceAll(sb, "{CATEGORY}", String.valueOf(ScoreTracker.categoryLevels[selected] + 1));
                    WrappedText.replaceAll(sb, "{FORCE_TYPE}", GameCanvas2.instance.getText(Constants.forceNameKeys[selected]));
                    Dialog.show(1, sb.toString());
                    WorldMap.canBreakNoteShown = true;
                    Options.setFlag(4, 11, WorldMap.canBreakNoteShown);
                }
            }
        }
        return canWalk;
    }

}
