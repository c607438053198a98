import javax.microedition.lcdui.Graphics;

/**
 * Draws a five-row numbered list of values, one of the rows optionally
 * highlighted.
 */
public final class MenuList {

    /**
     * Pixel height of one row in the list.
     *
     * <p>Computed as {@code (screenHeight - frameHeight - (textX + lineHeight / 2)) / 6}.
     */
    private static short rowHeight;

    /** Y position passed to the menu header painter. */
    static short textX;

    /** Screen-space y-coordinate of the first row. */
    private static short labelBaseY;

    /**
     * Pixel height of the highlight bar drawn behind the selected row.
     *
     * <p>Initialised to {@code 3 * (tileSize >> 1)}.
     */
    private static short selectorHeight;

    /** Index of the highlighted row (0&ndash;4). */
    private static short selectedRow;

    /**
     * Selects the list the highlight is shown on: menu 28 when
     * {@code true}, any other menu when {@code false}.
     */
    private static boolean reverse;

    /** The mode last passed to {@link #setMode(short)}. */
    static short mode;

    static short subRow;

    /** Clip height restored by modes 0 and 1 ({@link GameCanvas2#tileSize}). */
    static short fullHeight;

    /** Height of the clip area each row is drawn in; updated by {@link #setMode}. */
    static short clipHeight;

    /** Offset of each row's clip area from the row position; updated by {@link #setMode}. */
    static short scrollY;

    /** Menu id that was current when the list was set up. */
    static short contentHeight;

    static ButtonGroup target;

    static Panel panelA;

    static Panel panelB;

    static Panel panelC;

    /**
     * Initialises the list layout and starts in mode 3.
     *
     * @param reversed on which list the highlight is shown, see {@link #reverse}
     * @param selRow   row to highlight (0&ndash;4)
     */
    static void setup(boolean reversed, short selRow) {
        selectedRow = selRow;
        reverse = reversed;
        GameMenu.showMessage(reversed);
        selectorHeight = (short) (3 * (GameCanvas2.tileSize >> 1));
        textX = (short) (HudText.cameraX + (13 * GameMenu.lineHeight >> 3));
        labelBaseY = (short) (textX + (3 * GameMenu.lineHeight >> 1));
        rowHeight = (short) ((GameCanvas2.screenHeight - GameCanvas2.frameHeight - (textX + (GameMenu.lineHeight >> 1))) / 6);
        fullHeight = GameCanvas2.tileSize;
        setMode((short) 3);
        contentHeight = GameMenu.enumOpt.current();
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
                        GameCanvas2.centerX, HudText.cameraX,
                        Graphics.HCENTER | Graphics.TOP);
        GameMenu.drawMenuBar(g, textX);
        GameMenu.savedClip[0] = g.getClipX();
        GameMenu.savedClip[1] = g.getClipY();
        GameMenu.savedClip[2] = g.getClipWidth();
        GameMenu.savedClip[3] = g.getClipHeight();
        short ty = labelBaseY;
        GameCanvas2.instance.setFont(GameCanvas2.fontFor((byte) 0));
        short indent = 0;
        for (int row = 0; row < 5; ++row) {
            if ((GameMenu.enumOpt.current() == 28 && reverse
                    || GameMenu.enumOpt.current() != 28 && !reverse) && row == selectedRow) {
                short top = (short) (ty - (GameCanvas2.tileSize >> 2));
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
            if (GameMenu.enumOpt.current() == 28) {
                int dataIdx = Options.values[2][row];
                short kind = (short) Options.kinds[2][row];
                String kindStr = "";
                if (kind == Options.modeNovice) {
                    kindStr = GameCanvas2.instance.getText(26);
                } else if (kind == Options.modeExpert) {
                    kindStr = GameCanvas2.instance.getText(27);
                } else if (kind == Options.modeMaster) {
                    kindStr = GameCanvas2.instance.getText(28);
                }
                if (dataIdx != Options.emptyValue && dataIdx > 0) {
                    val = new StringBuffer().append(String.valueOf(dataIdx)).append(" - ").append(kindStr).toString();
                } else {
                    val = GameCanvas2.instance.getText(33);
                }
            } else {
                int shift2;
                if ((shift2 = Options.values[3][row]) != Options.emptyValue && shift2 > 0) {
                    val = String.valueOf(shift2);
                } else {
                    val = GameCanvas2.instance.getText(33);
                }
            }
            // The first row's value sets the column offset for all rows
            if (row == 0 && val.length() > 2) {
                indent = (short) (GameCanvas2.instance.textWidth(val.substring(2)) >> 1);
            }
            g.setClip(0, ty + scrollY, GameCanvas2.screenWidth, clipHeight);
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
     * Switches the list to a new display mode, updating the clip geometry.
     *
     * <p>Modes 0 and 1 clip each row to {@link #fullHeight}; modes 2 and 3
     * use an empty clip height.
     *
     * @param newMode the new mode (0&ndash;3)
     */
    static void setMode(short newMode) {
        switch (newMode) {
            case 0:
                scrollY = 0;
                clipHeight = fullHeight;
                break;
            case 1:
                clipHeight = fullHeight;
                subRow = 0;
                scrollY = 0;
                break;
            case 2:
            case 3:
                clipHeight = 0;
                subRow = 0;
                scrollY = 0;
                break;
            default:
                break;
        }
        mode = newMode;
    }
}
