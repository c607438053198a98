import javax.microedition.lcdui.Graphics;

/**
 * Draws a five-row numbered list of values, one of the rows optionally
 * highlighted.
 */
public final class MenuList {

    /**
     * Pixel height of one row in the list.
     *
     * <p>Computed as {@code (screenHeight - softKeyHeight - (menuY + lineHeight / 2)) / 6}.
     */
    private static short rowHeight;

    /** Y position passed to the menu header painter. */
    static short menuY;

    /** Screen-space y-coordinate of the first row. */
    private static short labelBaseY;

    /**
     * Pixel height of the highlight bar drawn behind the selected row.
     *
     * <p>Initialised to {@code 3 * (fontHeight >> 1)}.
     */
    private static short selectorHeight;

    /** Index of the highlighted row (0&ndash;4). */
    private static short selectedRow;

    /**
     * Selects the list the highlight is shown on: tab 28 (hard mode) when
     * {@code true}, any other menu when {@code false}.
     */
    private static boolean highlightHard;

    /** The phase last passed to {@link #setPhase(short)}. */
    static short phase;

    static short phaseTime;

    /** Clip height restored by phases 0 and 1 ({@link GameCanvas2#fontHeight}). */
    static short fullHeight;

    /** Height of the clip area each row is drawn in; updated by {@link #setPhase}. */
    static short clipHeight;

    /** Offset of each row's clip area from the row position; updated by {@link #setPhase}. */
    static short clipY;

    /** Id of the records tab (28 or 29) the rows are drawn for. */
    static short shownTab;

    static ButtonGroup buttons;

    static Panel leftButton;

    static Panel rightButton;

    static Panel touchPad;

    /**
     * Initialises the list layout and starts in phase 3.
     *
     * @param hardMode on which list the highlight is shown, see {@link #highlightHard}
     * @param selRow   row to highlight (0&ndash;4)
     */
    static void setup(boolean hardMode, short selRow) {
        selectedRow = selRow;
        highlightHard = hardMode;
        GameMenu.showRecordsMenu(hardMode);
        // Example: fontHeight 16 gives a 24-pixel bar.
        selectorHeight = (short) (3 * (GameCanvas2.fontHeight >> 1));
        menuY = (short) (HudText.titleY + (13 * GameMenu.lineHeight >> 3));
        labelBaseY = (short) (menuY + (3 * GameMenu.lineHeight >> 1));
        // Example: screen 320, soft keys 40, menuY 100, lineHeight 20 gives (320 - 40 - 110) / 6 =
        // 28.
        rowHeight = (short) ((GameCanvas2.screenHeight - GameCanvas2.softKeyHeight - (menuY + (GameMenu.lineHeight >> 1))) / 6);
        fullHeight = GameCanvas2.fontHeight;
        // Phase 3 sets clipHeight 0, so rows draw nothing until phase 0 or 1 is set.
        setPhase((short) 3);
        // Read after showRecordsMenu(hardMode) has run.
        shownTab = GameMenu.recordsMenu.current();
    }

    /**
     * Renders one frame of the list.
     *
     * <p>Clears the screen, draws the title and menu header, then paints five
     * rows, each a row-number label right-aligned and the row's value left-aligned
     * to a common column. Unset or non-positive values show string 33.
     *
     * @param g the graphics context used for rendering
     */
    static void drawList(Graphics g) {
        GameCanvas2.clearScreen(g);
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 1));
        GameCanvas2.instance.drawText(g, GameCanvas2.instance.getText(29),
                        GameCanvas2.centerX, HudText.titleY,
                        Graphics.HCENTER | Graphics.TOP);
        GameMenu.drawMenuBar(g, menuY);
        // Each row narrows the clip, so the full clip is saved here and restored after every row.
        GameMenu.savedClip[0] = g.getClipX();
        GameMenu.savedClip[1] = g.getClipY();
        GameMenu.savedClip[2] = g.getClipWidth();
        GameMenu.savedClip[3] = g.getClipHeight();
        short ty = labelBaseY;
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 0));
        short indent = 0;
        for (int row = 0; row < 5; ++row) {
            // The highlight shows on tab 28 only when highlightHard is true, and on other tabs
            // only when it is false.
            if ((GameMenu.recordsMenu.current() == 28 && highlightHard
                    || GameMenu.recordsMenu.current() != 28 && !highlightHard) && row == selectedRow) {
                short top = (short) (ty - (GameCanvas2.fontHeight >> 2));
                short rectHeight = selectorHeight;
                g.setColor(4346200);
                g.drawLine(0, top, GameCanvas2.screenWidth, top);
                g.setColor(6253682);
                g.drawLine(0, top + rectHeight, GameCanvas2.screenWidth, top + rectHeight);
                g.setColor(2965062);
                g.fillRect(0, top + 2, GameCanvas2.screenWidth, rectHeight - 3);
            }
            String rowNum = new StringBuffer().append(String.valueOf(row + 1)).append(".  ").toString();
            String val;
            if (GameMenu.recordsMenu.current() == 28) {
                int score = Options.values[2][row];
                short kind = Options.kinds[2][row];
                String kindStr = "";
                if (kind == Options.modeNovice) {
                    kindStr = GameCanvas2.instance.getText(26);
                } else if (kind == Options.modeExpert) {
                    kindStr = GameCanvas2.instance.getText(27);
                } else if (kind == Options.modeMaster) {
                    kindStr = GameCanvas2.instance.getText(28);
                }
                // An empty or non-positive entry shows text 33 in place of a score.
                if (score != Options.emptyValue && score > 0) {
                    val = new StringBuffer().append(String.valueOf(score)).append(" - ").append(kindStr).toString();
                } else {
                    val = GameCanvas2.instance.getText(33);
                }
            } else {
                int score;
                if ((score = Options.values[3][row]) != Options.emptyValue && score > 0) {
                    val = String.valueOf(score);
                } else {
                    val = GameCanvas2.instance.getText(33);
                }
            }
            // The first row's value sets the column offset for all rows
            if (row == 0 && val.length() > 2) {
                // A value of two characters or fewer leaves indent 0. Otherwise half the width of
                // the value after its first two characters shifts the shared column left.
                indent = (short) (GameCanvas2.instance.textWidth(val.substring(2)) >> 1);
            }
            // Each row is clipped to the band set by the current phase.
            g.setClip(0, ty + clipY, GameCanvas2.screenWidth, clipHeight);
            GameCanvas2.instance.drawText(g, rowNum,
                            GameCanvas2.centerX - indent, ty,
                            Graphics.RIGHT | Graphics.TOP);
            GameCanvas2.instance.drawText(g, val,
                            GameCanvas2.centerX - indent, ty,
                            Graphics.LEFT | Graphics.TOP);
            ty += rowHeight;
            g.setClip(GameMenu.savedClip[0], GameMenu.savedClip[1],
                            GameMenu.savedClip[2], GameMenu.savedClip[3]);
        }
    }

    /**
     * Switches the list to a new display phase, updating the clip geometry.
     *
     * <p>Phases 0 and 1 clip each row to {@link #fullHeight}; phases 2 and 3
     * use an empty clip height.
     *
     * @param newPhase the new phase (0&ndash;3)
     */
    static void setPhase(short newPhase) {
        switch (newPhase) {
            case 0:
                clipY = 0;
                clipHeight = fullHeight;
                break;
            case 1:
                clipHeight = fullHeight;
                phaseTime = 0;
                clipY = 0;
                break;
            case 2:
            case 3:
                clipHeight = 0;
                phaseTime = 0;
                clipY = 0;
                break;
            default:
                break;
        }
        phase = newPhase;
    }
}
