/*
 * Runs a one-line carousel menu: one SelectionList is current, and the label of its selected item
 * is drawn centred with arrows beside it. The label slides, appears or wipes away under a small
 * timed state machine. handleInput turns taps, drags and keys into transition states, update
 * advances transitionTime each frame and chains the states, and drawMenuBar reads the same static
 * state to clip and offset the label. When a hide transition ends, update acts on the chosen item
 * by switching to another list or changing the game state. loadResources must run before
 * createMenus, whose buttons use menuY, and createMenus must run before any show method, since
 * those need labels.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenu {

    /**
     * Cleared by a horizontal drag on the touch pad so that the tap reported when the drag ends
     * does not also confirm the item; handleInput sets it again once the pad is released or that
     * tap is swallowed.
     */
    private static boolean tapAllowed = true;

    /**
     * Touch buttons around the bar at menuY; built once by createMenus and kept when the menus are
     * rebuilt later.
     */
    static ButtonGroup upperBar;

    private static Panel upperLeftButton;
    private static Panel upperConfirmButton;
    private static Panel upperRightButton;
    private static Panel upperTouchPad;

    /**
     * The same four buttons centred on GameCanvas2.centerY; showPauseMenu registers this group
     * with the touch input.
     */
    static ButtonGroup lowerBar;

    private static Panel lowerLeftButton;
    private static Panel lowerConfirmButton;
    private static Panel lowerRightButton;
    private static Panel lowerTouchPad;

    static Sprite2[] menuFont;
    static Sprite2[] greyFont;
    static Sprite2[] subtitleFont;
    private static Sprite2[] backdropSprites;
    private static Frame backdropFrame;
    private static AnimPlayer backdropLayer1;
    private static AnimPlayer backdropLayer2;
    private static AnimPlayer backdropLayer3;
    private static AnimPlayer backdropLayer4;
    private static Sprite2[] logoSprites;
    private static Frame logoFrame;
    private static AnimPlayer logoAnim;
    /**
     * Logo anchor height, set to one GameCanvas2.unitHeight; subtitleY sits below it by the second
     * value in titleBounds.
     */
    private static short titleY;
    private static short subtitleY;
    static short menuY;
    /**
     * Mode picked in the mode and difficulty lists: 0 for item 12, otherwise one of the Options
     * mode constants; set just before chooseStart.
     */
    static byte selectedMode;
    /**
     * Filled by logoAnim.getBounds; only index 1 is read, to place the subtitle.
     */
    private static int[] titleBounds = new int[5];
    /**
     * 0 means idle and accepting navigation; any other value is a running transition that update
     * advances and drawMenuBar renders.
     */
    private static short transitionState;
    /**
     * Caller's clip, saved by drawMenuBar so the arrows and later drawing are not confined to the
     * label band.
     */
    static int[] savedClip = new int[4];
    /**
     * Item id that update acts on when the hide transition ends: the selected item on confirm, or
     * backItem on back.
     */
    private static short chosenItem;
    private static String label;
    /**
     * Label clip rectangle; clipX and clipWidth are absolute, while clipY is relative to the y
     * passed to drawMenuBar.
     */
    private static short clipY;
    private static short clipHeight;
    private static short clipX;
    private static short clipWidth;
    private static short labelX;
    private static short labelWidth;
    /**
     * Time accumulated since setTransition last ran, in deltaTime units; compared against 120, 180
     * and 200.
     */
    private static short transitionTime;
    /**
     * Horizontal label offsets at the start and end of a slide, interpolated by drawMenuBar.
     */
    private static short slideFrom;
    private static short slideTo;
    /**
     * Clip band for the resting label: from half a line above the bar centre, 1.25 lines tall.
     * With lineHeight 16 that is y-8 down to y+12.
     */
    private static short labelClipY;
    private static short labelClipHeight;

    /**
     * Indexed by menu item id, giving the text id for that item's label; 0 leaves the label empty.
     * Slot 7 is filled by updateSoundLabel instead.
     */
    private static short[] labelTextIds = { 0, 10, 11, 12, 13, 14, 18, 0, 21, 22, 0, 24, 25, 0, 26, 27, 28, 29, 16, 17, 30, 252, 256, 257, 32, 31, 271, 270, 24, 25, 0 };

    /**
     * Label strings in the current language, built by createMenus and indexed like labelTextIds.
     */
    private static String[] labels;

    private static SelectionList mainMenu;
    private static SelectionList optionsMenu;
    public static SelectionList helpMenu;
    private static SelectionList pauseMenu;
    private static SelectionList modeMenu;
    private static SelectionList difficultyMenu;
    private static SelectionList languageMenu;

    /**
     * The list whose selected item is labelled, navigated and confirmed; switched by the show
     * methods and by update.
     */
    public static SelectionList currentMenu;
    public static SelectionList recordsMenu;

    /**
     * Item id acted on when a back key or the back tap is used; each show method points it at the
     * item leading to the previous screen.
     */
    private static short backItem;
    /**
     * True only while the records list is shown: its items are unselectable yet are still drawn in
     * the normal style, without the extra suffix.
     */
    private static boolean recordsMode;
    /**
     * Height of font 1, measured in loadResources; it sets the label clip band and the vertical
     * text position.
     */
    static short lineHeight;

    /**
     * Loads fonts, backdrop and logo sprites from the resource pack and lays out the title and bar
     * positions. menuFont is loaded only while both fonts are unset, but greyFont is rebuilt on
     * every call from the same sprites with the bytes of resource 2061 as palette. The four
     * backdrop players share one Frame and differ only in their animation index.
     */
    public static void loadResources() {
        if (menuFont == null && greyFont == null) {
            menuFont = ResourcePack.loadSprites(2052);
        }
        greyFont = ResourcePack.loadSprites(2052, ResourcePack.readBytes(2061));
        subtitleFont = ResourcePack.loadSprites(2053);

        backdropSprites = ResourcePack.loadSprites(2054);
        backdropFrame = ResourcePack.loadFrame(2049);
        backdropFrame.bind(backdropSprites);

        logoSprites = ResourcePack.loadSprites(2055);
        logoFrame = ResourcePack.loadFrame(2050);
        logoFrame.bind(logoSprites);

        logoAnim = new AnimPlayer();
        logoAnim.frame = logoFrame;
        logoAnim.setAnimation(0);

        backdropLayer1 = new AnimPlayer(backdropFrame);
        backdropLayer1.setAnimation(1);

        backdropLayer2 = new AnimPlayer(backdropFrame);
        backdropLayer2.setAnimation(2);

        backdropLayer3 = new AnimPlayer(backdropFrame);
        backdropLayer3.setAnimation(3);

        backdropLayer4 = new AnimPlayer(backdropFrame);
        backdropLayer4.setAnimation(4);

        titleY = GameCanvas2.unitHeight;
        // Font 1 must be current so that getFontHeight measures the menu font.
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 1));

        lineHeight = (short) GameCanvas2.instance.getFontHeight();

        // The bar sits at 70% of the height above the soft keys: with screenHeight 320 and
        // softKeyHeight 20, menuY = 7*300/10 = 210.
        menuY = (short) (7 * (GameCanvas2.screenHeight - GameCanvas2.softKeyHeight) / 10);

        logoAnim.getBounds(titleBounds);

        subtitleY = (short) (titleY + titleBounds[1]);
        labelClipY = (short) (-lineHeight >> 1);
        labelClipHeight = (short) (5 * lineHeight >> 2);
    }

    /**
     * Drops the title-screen graphics but keeps menuFont, greyFont and the layout values;
     * drawTitle, updateTitle and showMenu(true) need loadResources again afterwards.
     */
    public static void releaseResources() {
        subtitleFont = null;
        backdropSprites = null;
        backdropFrame = null;
        logoSprites = null;
        logoFrame = null;
        logoAnim = null;
        backdropLayer1 = null;
        backdropLayer2 = null;
        backdropLayer3 = null;
        backdropLayer4 = null;
    }

    /**
     * Builds every menu list and the label strings in the current language, resets currentMenu to
     * the main list, and creates the touch buttons on the first call only. It runs again after a
     * language change so the labels are re-read, while the null checks keep the existing button
     * groups.
     */
    public static void createMenus() {
        // item ids, left and right softkeys, availability and selectability per item
        mainMenu = new SelectionList(
            new short[]{1, 2, 26, 27, 25, 17, 3, 4, 5, 6},
            new short[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            new short[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
            new boolean[]{true, true, false, false, false, true, true, true, true, true},
            new boolean[]{true, true, true, true, true, true, true, true, true, true},
            (short) 1);

        // The sound item 7 starts unavailable, is enabled just below and then becomes the selected
        // item.
        optionsMenu = new SelectionList(new short[]{7, 20, 24}, new short[]{4, 1, 1}, new short[]{3, 3, 3}, new boolean[]{false, true, true}, new boolean[]{true, true, true}, (short) 20);

        optionsMenu.setEnabled((short) 7, true);
        optionsMenu.selectItem((short) 7);

        helpMenu = new SelectionList(new short[]{18, 19}, new short[]{1, 1}, new short[]{3, 3}, new boolean[]{true, true}, new boolean[]{true, true}, (short) 18);

        pauseMenu = new SelectionList(new short[]{8, 7, 4, 9, 6}, new short[]{1, 4, 1, 1, 1}, new short[]{3, 3, 3, 3, 3}, new boolean[]{true, true, true, true, true}, new boolean[]{true, true, true, true, true}, (short) 8);

        pauseMenu.setEnabled((short) 7, true);

        modeMenu = new SelectionList(new short[]{11, 12}, new short[]{1, 1}, new short[]{3, 3}, new boolean[]{true, true}, new boolean[]{true, true}, (short) 11);

        difficultyMenu = new SelectionList(new short[]{14, 15, 16}, new short[]{1, 1, 1}, new short[]{3, 3, 3}, new boolean[]{true, true, true}, new boolean[]{true, true, false}, (short) 14);

        languageMenu = new SelectionList(new short[]{21, 22, 23}, new short[]{1, 1, 1}, new short[]{3, 3, 3}, new boolean[]{true, true, true}, new boolean[]{true, true, true}, (short) 21);

        // Both records entries are unselectable; showRecordsMenu chooses which one is shown.
        recordsMenu = new SelectionList(new short[]{28, 29}, new short[]{0, 0}, new short[]{3, 3}, new boolean[]{true, true}, new boolean[]{false, false}, (short) 28);

        // Create string array from text indices
        labels = new String[labelTextIds.length];
        int index = 0;
        while (index < labels.length) {
            // A zero text id means the slot has no fixed text, so it gets an empty string instead
            // of a getText lookup.
            if (labelTextIds[index] != 0) {
                labels[index] = GameCanvas2.instance.getText(labelTextIds[index]);
            } else {
                labels[index] = "";
            }
            ++index;
        }

        currentMenu = mainMenu;

        if (upperBar == null) {
            GameMenu.upperBar = new ButtonGroup();

            // The left button spans x -15 to 55 and the right one starts 55 from the right edge,
            // with confirm filling the gap between them: with screenWidth 240 confirm runs from 56
            // to 183. All three are 70 tall and centred on menuY.
            upperLeftButton = new Panel(-15, menuY - 35, 70, 70, (byte) 2);
            GameMenu.upperBar.add(upperLeftButton);

            upperRightButton = new Panel(GameCanvas2.screenWidth - 20 - 35, menuY - 35, 70, 70, (byte) 5);
            GameMenu.upperBar.add(upperRightButton);

            upperConfirmButton = new Panel(56, menuY - 35, GameCanvas2.screenWidth - 20 - 35 - 1 - 56, 70, (byte) 8);
            GameMenu.upperBar.add(upperConfirmButton);

            // The pad spans the full width, starting 55 above menuY and 110 tall, so it overlaps
            // the buttons; handleInput reads drags on it by id -51.
            upperTouchPad = new Panel(0, menuY - (70 / 2 + 20), GameCanvas2.screenWidth, 110, (byte) -51);
            GameMenu.upperBar.add(upperTouchPad);
        }

        if (lowerBar == null) {
            GameMenu.lowerBar = new ButtonGroup();

            // Same layout as the upper bar, placed around the screen centre.
            lowerLeftButton = new Panel(-15, GameCanvas2.centerY - 35, 70, 70, (byte) 2);
            GameMenu.lowerBar.add(lowerLeftButton);

            lowerRightButton = new Panel(GameCanvas2.screenWidth - 20 - 35, GameCanvas2.centerY - 35, 70, 70, (byte) 5);
            GameMenu.lowerBar.add(lowerRightButton);

            lowerConfirmButton = new Panel(56, GameCanvas2.centerY - 35, GameCanvas2.screenWidth - 20 - 35 - 1 - 56, 70, (byte) 8);
            GameMenu.lowerBar.add(lowerConfirmButton);

            lowerTouchPad = new Panel(0, GameCanvas2.centerY - (70 / 2 + 20), GameCanvas2.screenWidth, 110, (byte) -51);
            GameMenu.lowerBar.add(lowerTouchPad);
        }
    }

    /**
     * Slot 7 shows one of two texts chosen by GameCanvas2.soundOn; called before showing the lists
     * that hold item 7 and after toggling sound.
     */
    private static void updateSoundLabel() {
        if (GameCanvas2.soundOn) {
            labels[7] = GameCanvas2.instance.getText(19);
        } else {
            labels[7] = GameCanvas2.instance.getText(20);
        }
    }

    /**
     * Refreshes the label and starts the reveal; with fromTitle the logo and backdrop animations
     * restart as well.
     */
    public static void showMenu(boolean fromTitle) {
        if (fromTitle) {
            logoAnim.setAnimation(0);
            GameCanvas2.resetAnim(backdropLayer1);
            GameCanvas2.resetAnim(backdropLayer2);
            GameCanvas2.resetAnim(backdropLayer3);
            GameCanvas2.resetAnim(backdropLayer4);
        }
        updateLabel();
        setTransition((short) 5);
    }

    /**
     * The back target depends on where the list was opened: item 10 returns to the pause list in
     * game state 103, item 3 to options in state 102, and item 6 otherwise.
     */
    public static void showLanguageMenu() {
        currentMenu = languageMenu;
        if (GameCanvas2.gameState == 103) {
            backItem = 10;
        } else if (GameCanvas2.gameState == 102) {
            backItem = 3;
        } else {
            backItem = 6;
        }
        showMenu(false);
    }

    /**
     * Item 2 is offered only when a saved game exists. Item 25 follows the MIDlet app property
     * only when that property is present, compared case-insensitively with true. Demo builds
     * replace items 1 and 2 with 26 and 27. Back is item 6.
     */
    public static void showMainMenu() {
        currentMenu = mainMenu;
        mainMenu.setEnabled((short) 2, GameCanvas2.hasSaveGame());
        String appProperty;
        if ((appProperty = GameCanvas2.midlet.getAppProperty("Glu-Upsell-Enabled")) != null) {
            mainMenu.setEnabled((short) 25, appProperty.toLowerCase().equals("true"));
        }
        if (GameCanvas2.demoEnabled) {
            mainMenu.setEnabled((short) 1, false);
            mainMenu.setEnabled((short) 2, false);
            mainMenu.setEnabled((short) 26, true);
            mainMenu.setEnabled((short) 27, true);
        }
        backItem = 6;
        recordsMode = false;
        showMenu(false);
    }

    /**
     * Item 24 is always made available here; back leads to item 0, which opens the main list.
     */
    public static void showOptionsMenu() {
        currentMenu = optionsMenu;
        updateSoundLabel();
        optionsMenu.setEnabled((short) 24, true);
        backItem = 0;
        recordsMode = false;
        showMenu(false);
    }

    /**
     * Back resumes play through item 8, and the screen-centred button group is registered for
     * touch input.
     */
    public static void showPauseMenu() {
        currentMenu = pauseMenu;
        updateSoundLabel();
        backItem = 8;
        recordsMode = false;
        showMenu(false);
        GameCanvas2.touchInput.addGroup(lowerBar);
    }

    /**
     * Shows one of the two records entries; back leads to item 0, the main list.
     */
    public static void showRecordsMenu(boolean hardMode) {
        currentMenu = recordsMenu;
        if (hardMode) {
            currentMenu.selectItem((short) 28);
        } else {
            currentMenu.selectItem((short) 29);
        }
        backItem = 0;
        recordsMode = true;
        showMenu(false);
    }

    /**
     * Draws the current label centred at height y, clipped to the transition rectangle and shifted
     * sideways during slides, then draws an arrow for each neighbour that exists. The caller's
     * clip is saved first and restored before the arrows, so the arrows fall outside the label
     * band.
     */
    public static void drawMenuBar(Graphics graphics, short y) {
        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();
        graphics.setClip(clipX, y + clipY, clipWidth, clipHeight);
        int style;
        // Unselectable items use style 2, except in the records list.
        if (!currentMenu.isSelectable() && !recordsMode) {
            style = 2;
        } else {
            style = 1;
        }
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) style));
        graphics.setColor(GameCanvas2.textColor((byte) style));
        short offset = 0;
        switch (transitionState) {
            case 1:
            case 2:
            case 3:
            case 4:
                {
                    int duration;
                    // Slide-outs last 120 and slide-ins 180, matching the limits in update.
                    if (transitionState != 4 && transitionState != 2) {
                        duration = 120;
                    } else {
                        duration = 180;
                    }
                    // interpolate the label position between the slide start and end offsets
                    offset = (short) (((duration - transitionTime) * slideFrom + transitionTime * slideTo) / duration);
                    // Example: state 1 with screenWidth 240 has slideTo -90, so at transitionTime
                    // 60 the offset is 60*-90/120 = -45. Time can pass the duration by one step
                    // before update chains, so slide-ins clamp the offset at 0 to stop the label
                    // crossing the centre.
                    if (transitionState == 2) {
                        offset = (short) Math.max(0, offset);
                        break;
                    }
                    if (transitionState == 4) {
                        offset = (short) Math.min(0, offset);
                    }
                    break;
                }
            default:
                break;
        }
        // A top anchor half a line above y centres the text vertically on y.
        GameCanvas2.instance.drawText(graphics, label, offset + GameCanvas2.centerX, y - (lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        if (!currentMenu.isFirst()) {
            GameCanvas2.drawLeftArrow(graphics, (short) 20, y);
        }
        if (!currentMenu.isLast()) {
            GameCanvas2.drawRightArrow(graphics, (short) (GameCanvas2.screenWidth - 20), y);
        }
    }

    /**
     * Paints the backdrop layers in order 1 to 4, each over the one before, then the logo and the
     * subtitle text.
     */
    public static void drawTitle(Graphics g) {
        GameCanvas2.clearScreen(g);
        backdropLayer1.draw(g, 0, 0, 0);
        backdropLayer2.draw(g, 0, 0, 0);
        backdropLayer3.draw(g, 0, 0, 0);
        backdropLayer4.draw(g, 0, 0, 0);
        logoAnim.draw(g, GameCanvas2.centerX, titleY, 0);
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 5));
        g.setColor(GameCanvas2.textColor((byte) 5));
        GameCanvas2.instance.drawText(g, GameCanvas2.instance.getText(299), GameCanvas2.centerX, subtitleY, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Logo animation 0 plays through once and, when its time runs out, is replaced by animation 1,
     * which GameCanvas2.updateAnim then advances. Backdrops move at half speed: a deltaTime of 50
     * advances them by 25.
     */
    public static void updateTitle(short deltaTime) {
        if (logoAnim.index == 0) {
            if (logoAnim.timeLeft() == 0) {
                logoAnim.setAnimation(1);
            } else {
                logoAnim.update(deltaTime);
            }
        } else {
            GameCanvas2.updateAnim(logoAnim, deltaTime);
        }
        short halfDelta = (short) (deltaTime >> 1);
        GameCanvas2.updateAnim(backdropLayer1, halfDelta);
        GameCanvas2.updateAnim(backdropLayer2, halfDelta);
        GameCanvas2.updateAnim(backdropLayer3, halfDelta);
        GameCanvas2.updateAnim(backdropLayer4, halfDelta);
    }

    // 1/3: slide the label out, 2/4: slide the next label in, 5: reveal, 6: hide and act on the chosen item
    public static void setTransition(short state) {
        // Every transition restarts its clock here and sets up slide offsets and clip for its new
        // state; update then times it out.
        transitionTime = 0;
        switch (state) {
            // Idle: clip exactly to the label so nothing beside it shows.
            case 0:
                clipY = labelClipY;
                clipHeight = labelClipHeight;
                clipWidth = labelWidth;
                clipX = labelX;
                slideFrom = 0;
                slideTo = 0;
                break;
            // Slide out to the left for state 1 (next item) or to the right for state 3, by three
            // eighths of the screen, which is 90 at width 240. The clip widens to the screen less
            // 30 on each side; clipY and clipHeight keep the values of the previous state.
            case 1:
            case 3:
                slideFrom = 0;
                if (state == 1) {
                    slideTo = (short) (-3 * (GameCanvas2.screenWidth >> 3));
                } else {
                    slideTo = (short) (3 * (GameCanvas2.screenWidth >> 3));
                }
                clipX = 30;
                clipWidth = (short) (GameCanvas2.screenWidth - (clipX << 1));
                break;
            // Slide in from the opposite side after moving position one step, bounded to the
            // active items, then rebuild the label and measure its width in font 1.
            case 2:
            case 4:
                slideTo = 0;
                if (state == 2) {
                    slideFrom = (short) (3 * (GameCanvas2.screenWidth >> 3));
                    if (currentMenu.position < currentMenu.activeItems.length - 1) {
                        currentMenu.position++;
                    }
                } else {
                    slideFrom = (short) (-3 * (GameCanvas2.screenWidth >> 3));
                    if (currentMenu.position > 0) {
                        currentMenu.position--;
                    }
                }
                updateLabel();
                GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 1));
                labelWidth = (short) (GameCanvas2.instance.textWidth(label) + 1);
                // Precedence makes this (screenWidth - labelWidth) >> 1: a label 81 wide on a 240
                // screen starts at 79.
                labelX = (short) (GameCanvas2.screenWidth - labelWidth >> 1);
                clipX = 30;
                clipWidth = (short) (GameCanvas2.screenWidth - (clipX << 1));
                break;
            // Reveal: the clip starts zero wide at the label's left edge and update widens it.
            case 5:
                updateLabel();
                GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 1));
                labelWidth = (short) (GameCanvas2.instance.textWidth(label) + 1);
                labelX = (short) (GameCanvas2.screenWidth - labelWidth >> 1);
                clipY = labelClipY;
                clipHeight = labelClipHeight;
                clipWidth = 0;
                clipX = labelX;
                slideFrom = 0;
                slideTo = 0;
                break;
            // Hide: start from the full label clip; update narrows it and then acts on chosenItem.
            case 6:
                clipY = labelClipY;
                clipHeight = labelClipHeight;
                clipWidth = labelWidth;
                clipX = labelX;
                slideFrom = 0;
                slideTo = 0;
                break;
            default:
                break;
        }
        transitionState = state;
    }

    /**
     * Advances the running transition by deltaTime and chains states when their time is up: 1 to 2
     * to 0, 3 to 4 to 0, and 5 to 0, while state 6 ends by acting on chosenItem. The arrow
     * animations advance on every call.
     */
    public static void update(short deltaTime) {
        switch (transitionState) {
            case 1:
                if (transitionTime < 120) {
                    transitionTime += deltaTime;
                    break;
                }
                setTransition((short) 2);
                break;
            case 2:
                if (transitionTime < 180) {
                    transitionTime += deltaTime;
                    break;
                }
                setTransition((short) 0);
                break;
            case 3:
                if (transitionTime < 120) {
                    transitionTime += deltaTime;
                    break;
                }
                setTransition((short) 4);
                break;
            case 4:
                if (transitionTime < 180) {
                    transitionTime += deltaTime;
                    break;
                }
                setTransition((short) 0);
                break;
            case 5:
                if (transitionTime < 180) {
                    // The clip grows linearly to the full label width over 180, using six
                    // fractional bits: width 90 at time 90 gives (8100<<6)/180>>6 = 45.
                    clipWidth = (short) ((labelWidth * transitionTime << 6) / 180 >> 6);
                    transitionTime += deltaTime;
                    break;
                }
                setTransition((short) 0);
                break;
            case 6:
                {
                    // The label is wiped away within 120 as the clip's left edge moves right
                    // towards the label's end; width 90 at time 60 leaves the right 45 visible.
                    // The clip then stays empty until 200 before the chosen item is acted on.
                    if (transitionTime < 200) {
                        clipWidth = (short) Math.max(0, (labelWidth * (120 - transitionTime) << 6) / 120 >> 6);
                        clipX = (short) (labelX + (labelWidth - clipWidth));
                        transitionTime += deltaTime;
                        break;
                    }
                    short item;
                    // Most items either open another list, which restarts the reveal through
                    // showMenu, or hand over with changeState.
                    switch (item = chosenItem) {
                        case 0:
                            showMainMenu();
                            break;
                        // New game, and item 26 in demo builds, open the mode list with the mode
                        // intro flagged.
                        case 1:
                        case 26:
                            GameFlow.showModeIntro = true;
                            currentMenu = modeMenu;
                            backItem = 0;
                            recordsMode = false;
                            showMenu(false);
                            break;
                        // Item 2 continues play with no intro and the flow timer restarted at 0.
                        case 2:
                            GameFlow.showModeIntro = false;
                            GameFlow.timer = 0;
                            GameCanvas2.instance.changeState((short) 110);
                            break;
                        case 3:
                            showOptionsMenu();
                            break;
                        case 4:
                            currentMenu = helpMenu;
                            if (GameCanvas2.gameState == 103) {
                                backItem = 10;
                            } else {
                                backItem = 0;
                            }
                            recordsMode = false;
                            showMenu(false);
                            break;
                        case 5:
                            GameCanvas2.instance.changeState((short) 152);
                            break;
                        case 6:
                            GameCanvas2.instance.changeState((short) 158);
                            break;
                        // Toggling sound stays in the same list and only re-reveals the updated
                        // label.
                        case 7:
                            GameCanvas2.toggleSound();
                            updateSoundLabel();
                            setTransition((short) 5);
                            break;
                        case 8:
                            GameFlow.setPaused(false);
                            break;
                        case 9:
                            GameCanvas2.instance.changeState((short) 144);
                            break;
                        case 10:
                            showPauseMenu();
                            break;
                        // Difficulty entries unlock from the first Options.kinds value: 15 with
                        // the expert or master mode, 16 only with master. Back from here leads to
                        // item 1, the mode list.
                        case 11:
                            {
                                currentMenu = difficultyMenu;
                                short unlocked = Options.kinds[0][0];
                                boolean highUnlocked = unlocked == Options.modeMaster;
                                boolean midUnlocked = highUnlocked || unlocked == Options.modeExpert;
                                difficultyMenu.setSelectable((short) 15, midUnlocked);
                                difficultyMenu.setSelectable((short) 16, highUnlocked);
                                backItem = 1;
                                recordsMode = false;
                                showMenu(false);
                                break;
                            }
                        // Mode item 12 uses mode 0, and the difficulty items map to the Options
                        // mode constants before the start choice is made.
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                            switch (item) {
                                case 12:
                                    selectedMode = 0;
                                    break;
                                case 14:
                                    selectedMode = Options.modeNovice;
                                    break;
                                case 15:
                                    selectedMode = Options.modeExpert;
                                    break;
                                case 16:
                                    selectedMode = Options.modeMaster;
                                    break;
                                default:
                                    break;
                            }
                            GameCanvas2.instance.chooseStart();
                            break;
                        case 17:
                            GameCanvas2.instance.changeState((short) 111);
                            break;
                        case 18:
                            GameCanvas2.instance.changeState((short) 150);
                            break;
                        case 19:
                            GameCanvas2.instance.changeState((short) 151);
                            break;
                        case 20:
                            GameCanvas2.instance.changeState((short) 153);
                            break;
                        // Stores the language index 0 to 2, reloads the text, drops the loaded
                        // resource pack and rebuilds the menus so every label is re-read. Game
                        // state 127 then moves on to state 115; otherwise the options list is
                        // shown again.
                        case 21:
                        case 22:
                        case 23:
                            if (item == 21) {
                                Options.values[5][0] = 0;
                            } else if (item == 22) {
                                Options.values[5][0] = 1;
                            } else if (item == 23) {
                                Options.values[5][0] = 2;
                            }
                            GameCanvas2.instance.unloadText();
                            GameCanvas2.instance.loadLanguage(GameCanvas2.languageFiles[Options.values[5][0]]);
                            ResourcePack.unload();
                            createMenus();
                            if (GameCanvas2.gameState == 127) {
                                GameCanvas2.instance.changeState((short) 115);
                                break;
                            }
                            showOptionsMenu();
                            break;
                        case 24:
                            showLanguageMenu();
                            break;
                        case 25:
                            GameCanvas2.instance.changeState((short) 128);
                            break;
                        case 27:
                            GameCanvas2.instance.changeState((short) 132);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        GameCanvas2.updateArrows(deltaTime);
    }

    /**
     * Handles navigation and confirmation for the current list. A navigation input first cuts
     * short a running transition, and since the idle branch then runs in the same call, that input
     * also starts its own move.
     */
    public static void handleInput() {
        // any navigation key finishes a running transition at once
        if (transitionState != 0 && (GameCanvas2.touchInput.wasTapped((byte) 2) && !currentMenu.isFirst()
                || GameCanvas2.touchInput.wasTapped((byte) 5) && !currentMenu.isLast()
                || GameCanvas2.instance.isKeyPressed((byte) 4)
                || GameCanvas2.instance.isKeyPressed((byte) 15)
                || GameCanvas2.touchInput.wasTapped((byte) 29) || GameCanvas2.touchInput.wasTapped((byte) 27))) {
            // Cutting a slide-out still runs the slide-in setup so position and label advance
            // before going idle. A reveal is simply finished, and a hide transition is never cut
            // short.
            switch (transitionState) {
                case 1:
                case 3:
                    setTransition((short) (transitionState == 1 ? 2 : 4));
                    setTransition((short) 0);
                    break;
                case 2:
                case 4:
                case 5:
                    setTransition((short) 0);
                    break;
                default:
                    break;
            }
        }
        if (transitionState == 0) {
            // a horizontal drag on the touch pad slides to the neighbouring item
            if (GameCanvas2.touchInput.isPressed((byte) -51)) {
                InputState input = GameCanvas2.touchInput;
                short dragDistance = (short) (input.curX - input.prevX);
                // Counts as a drag when the pointer moved more than 5 since the last sample;
                // leftward drags go to the next item and rightward drags to the previous one, only
                // where such an item exists.
                if (Math.abs(dragDistance) > 5) {
                    tapAllowed = false;
                    if (dragDistance < 0 && !currentMenu.isLast()) {
                        GameCanvas2.rightArrowPress.setAnimation(1);
                        setTransition((short) 1);
                    } else if (dragDistance > 0 && !currentMenu.isFirst()) {
                        GameCanvas2.leftArrowPress.setAnimation(0);
                        setTransition((short) 3);
                    }
                }
            } else {
                tapAllowed = true;
            }
            // The tap ending a drag is swallowed and re-enables taps, so a drag never also
            // confirms.
            if (!tapAllowed && GameCanvas2.touchInput.wasTapped((byte) -51)) {
                tapAllowed = true;
                return;
            }
            // The left button goes to the previous item and the right one to the next, each only
            // when such an item exists.
            if (GameCanvas2.touchInput.wasTapped((byte) 2) && !currentMenu.isFirst()) {
                GameCanvas2.leftArrowPress.setAnimation(0);
                setTransition((short) 3);
                return;
            }
            if (GameCanvas2.touchInput.wasTapped((byte) 5) && !currentMenu.isLast()) {
                GameCanvas2.rightArrowPress.setAnimation(1);
                setTransition((short) 1);
                return;
            }
            // Confirm by the middle button or tap 27; refused while tapAllowed is false or the
            // item is unselectable.
            if ((GameCanvas2.touchInput.wasTapped((byte) 8) || GameCanvas2.touchInput.wasTapped((byte) 27)) && tapAllowed && currentMenu.isSelectable()) {
                chosenItem = currentMenu.current();
                setTransition((short) 6);
                return;
            }
            // Back keys or tap 29 act on backItem through the same hide transition.
            if (GameCanvas2.instance.isKeyPressed((byte) 4) || GameCanvas2.instance.isKeyPressed((byte) 15)
                    || GameCanvas2.touchInput.wasTapped((byte) 29)) {
                chosenItem = backItem;
                setTransition((short) 6);
            }
        }
    }

    /**
     * Sets the soft keys for the selected position and picks its label by item id; unselectable
     * items outside the records list get text 289 appended.
     */
    static void updateLabel() {
        GameCanvas2.setSoftKeys(currentMenu.activeLeftSoftKeys[currentMenu.position], currentMenu.activeRightSoftKeys[currentMenu.position]);
        label = labels[currentMenu.current()];
        if (!currentMenu.isSelectable() && !recordsMode) {
            label = new StringBuffer().append(label).append(GameCanvas2.instance.getText(289)).toString();
        }
    }
}
