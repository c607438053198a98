import javax.microedition.lcdui.Graphics;

public final class GameMenu {

    private static boolean marquee = true;

    static ButtonGroup upperBar;

    private static Panel upperCancelButton;
    private static Panel upperConfirmButton;
    private static Panel upperPadButton;
    private static Panel upperTouchPad;

    static ButtonGroup lowerBar;

    private static Panel lowerCancelButton;
    private static Panel lowerConfirmButton;
    private static Panel lowerPadButton;
    private static Panel lowerTouchPad;

    static Sprite2[] vbiSprites;
    static Sprite2[] menuHighlightSprites;
    static Sprite2[] buttonSkinSprites;
    private static Sprite2[] star0;
    private static Frame star1;
    private static AnimPlayer star2;
    private static AnimPlayer star3;
    private static AnimPlayer star4;
    private static AnimPlayer star5;
    private static Sprite2[] wbnSprites;
    private static Frame star9;
    private static AnimPlayer star10;
    private static short titleY;
    private static short starY;
    static short menuY;
    static byte starH;
    private static int[] titleBounds = new int[5];
    private static short transitionState;
    static int[] savedClip = new int[4];
    private static short chosenItem;
    private static String label;
    private static short clipY;
    private static short clipHeight;
    private static short clipX;
    private static short clipWidth;
    private static short labelX;
    private static short labelWidth;
    private static short transitionTime;
    private static short slideFrom;
    private static short slideTo;
    private static short imgY;
    private static short imgHeight;

    private static short[] labelTextIds = { 0, 10, 11, 12, 13, 14, 18, 0, 21, 22, 0, 24, 25, 0, 26, 27, 28, 29, 16, 17, 30, 252, 256, 257, 32, 31, 271, 270, 24, 25, 0 };

    private static String[] labels;

    private static SelectionList enumA;
    private static SelectionList enumB;
    public static SelectionList enumD;
    private static SelectionList enumE;
    private static SelectionList enumF;
    private static SelectionList enumC;
    private static SelectionList enumAlt;

    public static SelectionList currentMenu;
    public static SelectionList enumOpt;

    private static short backItem;
    private static boolean messageMode;
    static short lineHeight;

    public static void loadResources() {
        if (vbiSprites == null && menuHighlightSprites == null) {
            vbiSprites = ResourcePack.loadSprites(2052);
        }
        menuHighlightSprites = ResourcePack.loadSprites(2052, ResourcePack.readBytes(2061));
        buttonSkinSprites = ResourcePack.loadSprites(2053);

        star0 = ResourcePack.loadSprites(2054);
        star1 = ResourcePack.loadFrame(2049);
        star1.bind(star0);

        wbnSprites = ResourcePack.loadSprites(2055);
        star9 = ResourcePack.loadFrame(2050);
        star9.bind(wbnSprites);

        star10 = new AnimPlayer();
        star10.frame = star9;
        star10.setAnimation(0);

        star2 = new AnimPlayer(star1);
        star2.setAnimation(1);

        star3 = new AnimPlayer(star1);
        star3.setAnimation(2);

        star4 = new AnimPlayer(star1);
        star4.setAnimation(3);

        star5 = new AnimPlayer(star1);
        star5.setAnimation(4);

        titleY = GameCanvas2.unitHeight;
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 1));

        lineHeight = (short) GameCanvas2.instance.getFontHeight();

        menuY = (short) (7 * (GameCanvas2.screenHeight - GameCanvas2.frameHeight) / 10);

        star10.getBounds(titleBounds);

        starY = (short) (titleY + titleBounds[1]);
        imgY = (short) (-lineHeight >> 1);
        imgHeight = (short) (5 * lineHeight >> 2);
    }

    public static void releaseResources() {
        buttonSkinSprites = null;
        star0 = null;
        star1 = null;
        wbnSprites = null;
        star9 = null;
        star10 = null;
        star2 = null;
        star3 = null;
        star4 = null;
        star5 = null;
    }

    public static void createMenus() {
        // item ids, left and right softkeys, availability and selectability per item
        enumA = new SelectionList(
            new short[]{1, 2, 26, 27, 25, 17, 3, 4, 5, 6},
            new short[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            new short[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
            new boolean[]{true, true, false, false, false, true, true, true, true, true},
            new boolean[]{true, true, true, true, true, true, true, true, true, true},
            (short) 1);

        enumB = new SelectionList(new short[]{7, 20, 24}, new short[]{4, 1, 1}, new short[]{3, 3, 3}, new boolean[]{false, true, true}, new boolean[]{true, true, true}, (short) 20);

        enumB.setEnabled((short) 7, true);
        enumB.selectKey((short) 7);

        enumD = new SelectionList(new short[]{18, 19}, new short[]{1, 1}, new short[]{3, 3}, new boolean[]{true, true}, new boolean[]{true, true}, (short) 18);

        enumE = new SelectionList(new short[]{8, 7, 4, 9, 6}, new short[]{1, 4, 1, 1, 1}, new short[]{3, 3, 3, 3, 3}, new boolean[]{true, true, true, true, true}, new boolean[]{true, true, true, true, true}, (short) 8);

        enumE.setEnabled((short) 7, true);

        enumF = new SelectionList(new short[]{11, 12}, new short[]{1, 1}, new short[]{3, 3}, new boolean[]{true, true}, new boolean[]{true, true}, (short) 11);

        enumC = new SelectionList(new short[]{14, 15, 16}, new short[]{1, 1, 1}, new short[]{3, 3, 3}, new boolean[]{true, true, true}, new boolean[]{true, true, false}, (short) 14);

        enumAlt = new SelectionList(new short[]{21, 22, 23}, new short[]{1, 1, 1}, new short[]{3, 3, 3}, new boolean[]{true, true, true}, new boolean[]{true, true, true}, (short) 21);

        enumOpt = new SelectionList(new short[]{28, 29}, new short[]{0, 0}, new short[]{3, 3}, new boolean[]{true, true}, new boolean[]{false, false}, (short) 28);

        // Create string array from text indices
        int indices = labelTextIds.length;
        labels = new String[indices];
        int index = 0;
        while (index < labels.length) {
            if (labelTextIds[index] != 0) {
                labels[index] = GameCanvas2.instance.getText(labelTextIds[index]);
            } else {
                labels[index] = "";
            }
            ++index;
        }

        currentMenu = enumA;

        if (upperBar == null) {
            GameMenu.upperBar = new ButtonGroup();

            upperCancelButton = new Panel(-15, (short) (menuY - 35), 70, 70, (byte) 2);
            GameMenu.upperBar.add(upperCancelButton);

            upperPadButton = new Panel((short) (GameCanvas2.screenWidth - 20 - 35), (short) (menuY - 35), 70, 70, (byte) 5);
            GameMenu.upperBar.add(upperPadButton);

            upperConfirmButton = new Panel(56, (short) (menuY - 35), (short) ((short) (GameCanvas2.screenWidth - 20 - 35) - 1 - 56), 70, (byte) 8);
            GameMenu.upperBar.add(upperConfirmButton);

            upperTouchPad = new Panel((short) 0, (short) (menuY - (70 / 2 + 20)), GameCanvas2.screenWidth, 110, (byte) -51);
            GameMenu.upperBar.add(upperTouchPad);
        }

        if (lowerBar == null) {
            GameMenu.lowerBar = new ButtonGroup();

            lowerCancelButton = new Panel(-15, (short) (GameCanvas2.centerY - 35), 70, 70, (byte) 2);
            GameMenu.lowerBar.add(lowerCancelButton);

            lowerPadButton = new Panel((short) (GameCanvas2.screenWidth - 20 - 35), (short) (GameCanvas2.centerY - 35), 70, 70, (byte) 5);
            GameMenu.lowerBar.add(lowerPadButton);

            lowerConfirmButton = new Panel(56, (short) (GameCanvas2.centerY - 35), (short) ((short) (GameCanvas2.screenWidth - 20 - 35) - 1 - 56), 70, (byte) 8);
            GameMenu.lowerBar.add(lowerConfirmButton);

            lowerTouchPad = new Panel((short) 0, (short) (GameCanvas2.centerY - (70 / 2 + 20)), GameCanvas2.screenWidth, 110, (byte) -51);
            GameMenu.lowerBar.add(lowerTouchPad);
        }
    }

    private static void updateSoundLabel() {
        if (GameCanvas2.soundOn) {
            labels[7] = GameCanvas2.instance.getText(19);
        } else {
            labels[7] = GameCanvas2.instance.getText(20);
        }
    }

    public static void showMenu(boolean fromTitle) {
        if (fromTitle) {
            star10.setAnimation(0);
            GameCanvas2.resetAnim(star2);
            GameCanvas2.resetAnim(star3);
            GameCanvas2.resetAnim(star4);
            GameCanvas2.resetAnim(star5);
        }
        updateLabel();
        setTransition((short) 5);
    }

    public static void showLanguageMenu() {
        currentMenu = enumAlt;
        if (GameCanvas2.gameState == 103) {
            backItem = 10;
        } else if (GameCanvas2.gameState == 102) {
            backItem = 3;
        } else {
            backItem = 6;
        }
        showMenu(false);
    }

    public static void showMainMenu() {
        currentMenu = enumA;
        enumA.setEnabled((short) 2, GameCanvas2.hasSaveGame());
        String appProperty;
        if ((appProperty = GameCanvas2.midlet.getAppProperty("Glu-Upsell-Enabled")) != null) {
            enumA.setEnabled((short) 25, appProperty.toLowerCase().equals("true"));
        }
        if (GameCanvas2.demoEnabled) {
            enumA.setEnabled((short) 1, false);
            enumA.setEnabled((short) 2, false);
            enumA.setEnabled((short) 26, true);
            enumA.setEnabled((short) 27, true);
        }
        backItem = 6;
        messageMode = false;
        showMenu(false);
    }

    public static void showOptionsMenu() {
        currentMenu = enumB;
        updateSoundLabel();
        enumB.setEnabled((short) 24, true);
        backItem = 0;
        messageMode = false;
        showMenu(false);
    }

    public static void showPauseMenu() {
        currentMenu = enumE;
        updateSoundLabel();
        backItem = 8;
        messageMode = false;
        showMenu(false);
        GameCanvas2.sceneLayers.addGroup(lowerBar);
    }

    public static void showMessage(boolean first) {
        currentMenu = enumOpt;
        if (first) {
            currentMenu.selectKey((short) 28);
        } else {
            currentMenu.selectKey((short) 29);
        }
        backItem = 0;
        messageMode = true;
        showMenu(false);
    }

    public static void drawMenuBar(Graphics graphics, short y) {
        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();
        graphics.setClip(clipX, y + clipY, clipWidth, clipHeight);
        int style;
        if (!currentMenu.isFlagged() && !messageMode) {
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
                    if (transitionState != 4 && transitionState != 2) {
                        duration = 120;
                    } else {
                        duration = 180;
                    }
                    // interpolate the label position between the slide start and end offsets
                    offset = (short) (((duration - transitionTime) * slideFrom + transitionTime * slideTo) / duration);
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
        GameCanvas2.instance.drawText(graphics, label, offset + GameCanvas2.centerX, y - (lineHeight >> 1), 17);
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        if (!currentMenu.isFirst()) {
            GameCanvas2.drawLeftSideMenu(graphics, (short) 20, y);
        }
        if (!currentMenu.isLast()) {
            GameCanvas2.drawRightSideMenu(graphics, (short) (GameCanvas2.screenWidth - 20), y);
        }
    }

    public static void drawTitle(Graphics g) {
        GameCanvas2.clearScreen(g);
        star2.draw(g, 0, 0, 0);
        star3.draw(g, 0, 0, 0);
        star4.draw(g, 0, 0, 0);
        star5.draw(g, 0, 0, 0);
        star10.draw(g, GameCanvas2.centerX, titleY, 0);
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 5));
        g.setColor(GameCanvas2.textColor((byte) 5));
        GameCanvas2.instance.drawText(g, GameCanvas2.instance.getText(299), GameCanvas2.centerX, starY, 17);
    }

    public static void updateTitle(short deltaTime) {
        if (star10.index == 0) {
            if (star10.timeLeft() == 0) {
                star10.setAnimation(1);
            } else {
                star10.update(deltaTime);
            }
        } else {
            GameCanvas2.updateAnim(star10, deltaTime);
        }
        short halfDelta = (short) (deltaTime >> 1);
        GameCanvas2.updateAnim(star2, halfDelta);
        GameCanvas2.updateAnim(star3, halfDelta);
        GameCanvas2.updateAnim(star4, halfDelta);
        GameCanvas2.updateAnim(star5, halfDelta);
    }

    // 1/3: slide the label out, 2/4: slide the next label in, 5: reveal, 6: hide and act on the chosen item
    public static void setTransition(short state) {
        transitionTime = 0;
        switch (state) {
            case 0:
                clipY = imgY;
                clipHeight = imgHeight;
                clipWidth = labelWidth;
                clipX = labelX;
                slideFrom = 0;
                slideTo = 0;
                break;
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
            case 2:
            case 4:
                slideTo = 0;
                if (state == 2) {
                    slideFrom = (short) (3 * (GameCanvas2.screenWidth >> 3));
                    if (currentMenu.position < currentMenu.activeKeys.length - 1) {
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
                labelX = (short) (GameCanvas2.screenWidth - labelWidth >> 1);
                clipX = 30;
                clipWidth = (short) (GameCanvas2.screenWidth - (clipX << 1));
                break;
            case 5:
                updateLabel();
                GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 1));
                labelWidth = (short) (GameCanvas2.instance.textWidth(label) + 1);
                labelX = (short) (GameCanvas2.screenWidth - labelWidth >> 1);
                clipY = imgY;
                clipHeight = imgHeight;
                clipWidth = 0;
                clipX = labelX;
                slideFrom = 0;
                slideTo = 0;
                break;
            case 6:
                clipY = imgY;
                clipHeight = imgHeight;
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
                    clipWidth = (short) ((labelWidth * transitionTime << 6) / 180 >> 6);
                    transitionTime += deltaTime;
                    break;
                }
                setTransition((short) 0);
                break;
            case 6:
                {
                    if (transitionTime < 200) {
                        clipWidth = (short) Math.max(0, (labelWidth * (120 - transitionTime) << 6) / 120 >> 6);
                        clipX = (short) (labelX + (labelWidth - clipWidth));
                        transitionTime += deltaTime;
                        break;
                    }
                    short item;
                    switch (item = chosenItem) {
                        case 0:
                            showMainMenu();
                            break;
                        case 1:
                        case 26:
                            GameFlow.showModeIntro = true;
                            currentMenu = enumF;
                            backItem = 0;
                            messageMode = false;
                            showMenu(false);
                            break;
                        case 2:
                            GameFlow.showModeIntro = false;
                            GameFlow.timer = 0;
                            GameCanvas2.instance.changeState((short) 110);
                            break;
                        case 3:
                            showOptionsMenu();
                            break;
                        case 4:
                            currentMenu = enumD;
                            if (GameCanvas2.gameState == 103) {
                                backItem = 10;
                            } else {
                                backItem = 0;
                            }
                            messageMode = false;
                            showMenu(false);
                            break;
                        case 5:
                            GameCanvas2.instance.changeState((short) 152);
                            break;
                        case 6:
                            GameCanvas2.instance.changeState((short) 158);
                            break;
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
                        case 11:
                            {
                                currentMenu = enumC;
                                short record = (short) Options.kinds[0][0];
                                boolean highUnlocked = record == Options.modeMaster;
                                boolean midUnlocked = highUnlocked || record == Options.modeExpert;
                                enumC.setFlag((short) 15, midUnlocked);
                                enumC.setFlag((short) 16, highUnlocked);
                                backItem = 1;
                                messageMode = false;
                                showMenu(false);
                                break;
                            }
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                            switch (item) {
                                case 12:
                                    starH = 0;
                                    break;
                                case 14:
                                    starH = Options.modeNovice;
                                    break;
                                case 15:
                                    starH = Options.modeExpert;
                                    break;
                                case 16:
                                    starH = Options.modeMaster;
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
                            GameCanvas2.instance.loadLanguage(GameCanvas2.colorTable[Options.values[5][0]]);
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
        GameCanvas2.updateSideMenus(deltaTime);
    }

    public static void handleInput() {
        // any navigation key finishes a running transition at once
        if (transitionState != 0 && (GameCanvas2.sceneLayers.isKeyHeld((byte) 2) && !currentMenu.isFirst()
                || GameCanvas2.sceneLayers.isKeyHeld((byte) 5) && !currentMenu.isLast()
                || GameCanvas2.instance.isKeyPressed((byte) 4)
                || GameCanvas2.instance.isKeyPressed((byte) 15)
                || GameCanvas2.sceneLayers.isKeyHeld((byte) 29) || GameCanvas2.sceneLayers.isKeyHeld((byte) 27))) {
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
            if (GameCanvas2.sceneLayers.isPressed((byte) -51)) {
                InputState input = GameCanvas2.sceneLayers;
                short dragDistance = (short) (input.curX - input.prevX);
                if (Math.abs(dragDistance) > 5) {
                    marquee = false;
                    if (dragDistance < 0 && !currentMenu.isLast()) {
                        GameCanvas2.sideMenuB.setAnimation(1);
                        setTransition((short) 1);
                    } else if (dragDistance > 0 && !currentMenu.isFirst()) {
                        GameCanvas2.sideMenuA.setAnimation(0);
                        setTransition((short) 3);
                    }
                }
            } else {
                marquee = true;
            }
            if (!marquee && GameCanvas2.sceneLayers.isKeyHeld((byte) -51)) {
                marquee = true;
                return;
            }
            if (GameCanvas2.sceneLayers.isKeyHeld((byte) 2) && !currentMenu.isFirst()) {
                GameCanvas2.sideMenuA.setAnimation(0);
                setTransition((short) 3);
                return;
            }
            if (GameCanvas2.sceneLayers.isKeyHeld((byte) 5) && !currentMenu.isLast()) {
                GameCanvas2.sideMenuB.setAnimation(1);
                setTransition((short) 1);
                return;
            }
            if ((GameCanvas2.sceneLayers.isKeyHeld((byte) 8) || GameCanvas2.sceneLayers.isKeyHeld((byte) 27)) && marquee && currentMenu.isFlagged()) {
                chosenItem = currentMenu.current();
                setTransition((short) 6);
                return;
            }
            if (GameCanvas2.instance.isKeyPressed((byte) 4) || GameCanvas2.instance.isKeyPressed((byte) 15)
                    || GameCanvas2.sceneLayers.isKeyHeld((byte) 29)) {
                chosenItem = backItem;
                setTransition((short) 6);
            }
        }
    }

    static void updateLabel() {
        GameCanvas2.setSoftKeys(currentMenu.activeValues[currentMenu.position], currentMenu.activeExtras[currentMenu.position]);
        label = labels[currentMenu.current()];
        if (!currentMenu.isFlagged() && !messageMode) {
            label = new StringBuffer().append(label).append(GameCanvas2.instance.getText(289)).toString();
        }
    }
}
