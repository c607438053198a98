/**
 * Keeps one stage's scoring state in static fields that all callers share: score, time used
 * against a time budget, a bounded pressure gauge, a heat gauge, a levelled combo meter and
 * per-category counters that level up through thresholds. reset prepares a stage and loads the
 * message formats used later, and tick then advances time, drains the combo meter, moves heat and
 * pressure, and sets GameFlow.outcome when time runs out or pressure fills. Points are stored in
 * 64ths, so scorePoints and totalScore shift right by 6. Combo gains flow from addCombo through
 * applyComboDelta into clearCombo and decayCombo, which bank the combo base, multiplied by the
 * level, into score.
 */
public final class ScoreTracker {
    static short gemsFound;
    static short gemsTotal;
    static short crystalsFound;
    static short crystalsTotal;
    static short chestsFound;
    static short chestsTotal;
    static short totemsFound;
    static short totemsTotal;
    static short relicsTotal;
    static short[] relicKinds = new short[4];
    static short relicsFound;
    static int elapsedTicks;
    static boolean active;
    static int totalTicks;
    static final int[] penaltyTable = {0, 30000, 15000, 0};
    static int pressure;
    static int pressureLimit;
    private static boolean dirty;
    static int score;
    static int accumulated;
    public static int[] categoryCounts = new int[4];
    public static byte[] categoryLevels = new byte[4];
    private static String categoryFormat;
    private static String[] forceTypeNames = new String[4];
    /**
     * Counts needed to leave each level. addCategoryCount subtracts them as levels are gained, so
     * a category count holds only the remainder within its current level, and the nine entries
     * give maxCategoryLevel 9.
     */
    public static final int[] categoryThresholds = new int[]{
            0X3E80,
            0x7D00,
            0xBB80,
            0xFA00,
            0x12C00,
            0x15E00,
            0x19000,
            0x1C200,
            0x1F400,
    };
    private static int heatCounter;
    private static int heatLimit = 6400;
    private static int heatTarget;
    private static int pressureDecay;
    private static int heatGain = 64;

    /**
     * Unary minus binds before the shift, so this is (-6400) >> 10 = -7, computed once from the
     * initial limit; reset changing heatLimit does not change it.
     */
    private static int heatDrainRate = -heatLimit >> 10;
    public static boolean heatFull;
    static boolean overheated;

    static int cooldown;
    static boolean alertSent;
    static int comboRemaining;
    static int pendingCombo;
    static int comboBase;
    private static int comboLevelIndex;
    static int comboScore;
    private static int comboTicks;
    /**
     * comboScore needed to reach combo levels 2, 3 and 4; comboMax is twice the last step, 256000.
     */
    private static int[] comboSteps = new int[]{0x4B00, 0xFA00, 0x1F400};
    private static int comboMax = comboSteps[comboSteps.length - 1] * 2;

    private static String comboFormat;

    /**
     * Rows run from the highest minimum remaining time to the lowest, and each pairs that minimum
     * with the value pickGrade returns.
     */
    private static int[][] gradeTable = new int[][]{
            {50000, 284},
            {35000, 285},
            {20000, 286},
            {10000, 287},
            {0, 288},
    };

    static void reset() {
        // With cheats on, the tiny heat limit and target and the huge gain fill heat at once and
        // the time budget becomes very large; otherwise totalTicks is left as it is.
        if (GameFlow.cheatsEnabled) {
            heatLimit = 64;
            heatTarget = 64;
            heatGain = 640000;
            totalTicks = 9999999;
        } else {
            heatLimit = 6400;
            heatTarget = 6400;
            heatGain = 64;
        }
        elapsedTicks = 0;
        active = true;
        pressure = 0;
        // pressureLimit must be set before reset; for a limit of 1280 this gives -350 per 1024
        // ticks of cooldown.
        pressureDecay = -pressureLimit * 35 >> 7;
        score = 0;
        heatCounter = 0;
        heatFull = false;
        overheated = false;
        cooldown = 0;
        comboRemaining = 0;
        pendingCombo = 0;
        comboBase = 0;
        comboLevelIndex = 0;
        comboScore = 0;
        // The formats are read here for applyComboDelta and addCategoryCount, so reset must run
        // before those and needs GameCanvas2.instance.
        comboFormat = GameCanvas2.instance.getText(239);
        comboTicks = 0;
        gemsFound = 0;
        crystalsFound = 0;
        chestsFound = 0;
        totemsFound = 0;
        relicsFound = 0;
        categoryFormat = GameCanvas2.instance.getText(237);
        for (int i = 0; i < Constants.forceNameKeys.length; i++) {
            forceTypeNames[i] = GameCanvas2.instance.getText(Constants.forceNameKeys[i]);
        }
        dirty = false;
    }

    static void tick(int delta) {
        // Time and combo drain move only while active and MapCursor.state is 0, and elapsed time
        // stops once an outcome is set or pressure is full.
        if (active && MapCursor.state == 0) {
            if (GameFlow.outcome == 0 && !isPressureFull()) {
                elapsedTicks += delta;
            }
            // The drain is applied once at least 256 ticks have built up, scaled by level: 256
            // ticks at level 1 give -(256*19200*1/12000) = -409.
            if ((comboTicks += delta) >= 0x100) {
                int multiplier = 1 + comboLevelIndex;
                int drain = -(comboTicks * comboSteps[0] * multiplier / 12000);
                applyComboDelta(drain);
                comboTicks = 0;
            }
        }
        // While overheated, heat drains by 7 per tick; otherwise, outside hard mode, it gains
        // heatGain per 1024 ticks, so the default gain of 64 adds 1 for every 16 ticks.
        if (overheated) {
            addHeat(delta * heatDrainRate);
        } else if (!GameFlow.isHardMode()) {
            addHeat(delta * heatGain >> 10);
        }
        if (cooldown > 0) {
            cooldown -= delta;
            adjustPressure(delta * pressureDecay >> 10);
        }
        // Outcome 2 comes from running out of time, or in hard mode from full pressure; timeUp is
        // set only for the time case.
        if ((GameFlow.isHardMode() && isPressureFull()) || remainingTime() <= 0) {
            if (remainingTime() <= 0) {
                GameFlow.timeUp = true;
            }
            GameFlow.outcome = 2;
        }
        // Checked after the block above, so outside hard mode full pressure turns an outcome of 2
        // into 1.
        if (!GameFlow.isHardMode() && isPressureFull()) {
            GameFlow.outcome = 1;
        }
        dirty = false;
    }

    /**
     * Pays pendingCombo into score over comboRemaining ticks: nothing while more than 1000 remain,
     * then a share; pending 6400 with 1000 left and delta 100 leaves 900, pays 100*6400/900 = 711,
     * and keeps 5689. Once delta reaches the remaining time, the rest is paid.
     */
    static void decayCombo(int delta) {
        int spent;
        if (comboRemaining > delta) {
            comboRemaining -= delta;
            spent = comboRemaining <= 1000 ? delta * pendingCombo / comboRemaining : 0;
        } else {
            spent = pendingCombo;
            comboRemaining = 0;
        }
        addScore(spent);
        pendingCombo -= spent;
    }

    private static void applyComboDelta(int delta) {
        comboScore = Math.max(0, Math.min(comboMax, comboScore + delta));
        if (comboLevelIndex == 0 && comboScore < 0) {
            comboScore = 0;
        }
        // Any positive combo score banks the scheduled payout at once.
        if (comboScore > 0 && pendingCombo > 0) {
            addScore(pendingCombo);
            pendingCombo = 0;
        }
        // Several levels can be gained in one call, one message each: jumping from 0 to 70000
        // passes 19200 and 64000, reaching level 3. No level is gained while pressure is full.
        while (comboLevelIndex < comboSteps.length && comboScore >= comboSteps[comboLevelIndex] && !isPressureFull()) {
            ++comboLevelIndex;
            StringBuffer message = new StringBuffer(comboFormat);
            WrappedText.replaceAll(message, "{COMBO}", String.valueOf(1 + comboLevelIndex));
            Hud.messages.show(message.toString(), GameCanvas2.centerX, Hud.messageY, 0, 0, (byte) 1, 0, 1800, true);
        }
        if (comboScore <= 0) {
            clearCombo();
        }
    }

    /**
     * From level 2 up, the old payout is banked and base times level, rounded down to a multiple
     * of 64, is scheduled over 2000 ticks for decayCombo; base 1000 at level 3 gives (15*3)<<6 =
     * 2880. At level 1 the base is added at once.
     */
    public static void clearCombo() {
        comboScore = 0;
        if (1 + comboLevelIndex >= 2) {
            addScore(pendingCombo);
            pendingCombo = (comboBase >> 6) * (1 + comboLevelIndex) << 6;
            comboRemaining = 2000;
        } else {
            addScore(comboBase * (1 + comboLevelIndex));
        }
        comboLevelIndex = 0;
        comboBase = 0;
    }

    public static int comboLevel() {
        return 1 + comboLevelIndex;
    }

    static int remainingTime() {
        return Math.max(0, totalTicks - elapsedTicks);
    }

    /**
     * Integer-divides by 1000 and pads seconds to two digits, so 65000 gives "1:05".
     */
    static String formatTime(int ticks) {
        int seconds = ticks / 1000;
        String secondText = String.valueOf(seconds % 60);
        if (secondText.length() < 2) {
            secondText = "0" + secondText;
        }
        String result = seconds / 60 + ":" + secondText;
        if (seconds < 0 || seconds / 60 < 0) {
            result = "-" + result;
        }
        return result;
    }

    static int toSeconds(int ticks) {
        return ticks / 1000;
    }

    static int pressureRatio() {
        // Fill on a 0 to 128 scale; a non-positive limit gives 0 instead of dividing by zero.
        return pressureLimit <= 0 ? 0 : pressure * 128 / pressureLimit;
    }

    static void adjustPressure(int amount) {
        pressure = Math.min(pressureLimit, Math.max(0, pressure + amount));
        dirty = true;
    }

    /**
     * The amount is in 64ths of the limit: -16 with a limit of 1280 lowers pressure by 320.
     */
    static void releasePressure(int amount) {
        adjustPressure(amount * pressureLimit >> 6);
    }

    static int scorePoints() {
        return score >> 6;
    }

    static int totalScore() {
        // Each part is converted from 64ths separately, so each is rounded down on its own.
        return (score >> 6) + (timeScore() >> 6) + (pressureScore() >> 6);
    }

    static int timeScore() {
        // The remaining fraction is scaled to 0 to 128, times 640000 times the multiplier, then
        // shifted back: half the time left at multiplier 1 gives 320000, which is 5000 points.
        // totalTicks must not be zero.
        return (totalTicks - elapsedTicks << 7) / totalTicks * (640000 * Stage.scoreMultiplier) >> 7;
    }

    static int pressureScore() {
        // Only hard mode pays this bonus, the full 320000 times the multiplier at empty pressure,
        // falling linearly to 0 at full.
        return GameFlow.isHardMode() ? (128 - pressureRatio()) * (320000 * Stage.scoreMultiplier) >> 7 : 0;
    }

    /**
     * category must be 0 to 3. A level is gained only when the count strictly exceeds its
     * threshold: at level 0, 16000 plus 1 becomes count 1 at level 1, and the message shows 2.
     * Every level change recomputes MapCursor.reach from the selected category's level.
     */
    public static void addCategoryCount(int category, int delta) {
        categoryCounts[category] += delta;
        // At level 0, a negative count is clamped to zero.
        if (categoryLevels[category] == 0 && categoryCounts[category] < 0) {
            categoryCounts[category] = 0;
        }
        while (categoryLevels[category] < categoryThresholds.length && categoryCounts[category] > categoryThresholds[categoryLevels[category]]) {
            categoryCounts[category] -= categoryThresholds[categoryLevels[category]];
            ++categoryLevels[category];
            StringBuffer message = new StringBuffer(categoryFormat);
            WrappedText.replaceAll(message, "{CATEGORY}", String.valueOf(categoryLevels[category] + 1));
            WrappedText.replaceAll(message, "{FORCE_TYPE}", forceTypeNames[category]);
            Ticker.start(message.toString());
            MapCursor.reach = MapCursor.reachFor(categoryLevels[MapCursor.selected], GameFlow.isHardMode());
        }
        // Levels drop while the count is negative, with the threshold added back each time, but
        // never below level 1.
        while (categoryLevels[category] > 1 && categoryCounts[category] < 0) {
            --categoryLevels[category];
            categoryCounts[category] += categoryThresholds[categoryLevels[category]];
            MapCursor.reach = MapCursor.reachFor(categoryLevels[MapCursor.selected], GameFlow.isHardMode());
        }
    }

    public static int maxCategoryLevel() {
        return categoryThresholds.length;
    }

    /**
     * The count is cleared and the level is cast to byte before reach is recomputed.
     */
    public static void setCategoryLevel(int category, int level) {
        categoryCounts[category] = 0;
        categoryLevels[category] = (byte) level;
        MapCursor.reach = MapCursor.reachFor(categoryLevels[MapCursor.selected], GameFlow.isHardMode());
    }

    /**
     * Heat is capped at heatLimit, and heatFull follows heatCounter crossing heatTarget in either
     * direction.
     */
    public static void addHeat(int delta) {
        heatCounter = Math.min(heatLimit, heatCounter + delta);
        if (!heatFull && heatCounter >= heatTarget) {
            heatFull = true;
            // The dialog shows only the first time heat fills, since reset does not clear
            // alertSent; the flag is also stored through Options under a mode-specific key.
            if (!alertSent) {
                int messageId = GameFlow.isHardMode() ? 168 : 169;
                Dialog.show(1, GameCanvas2.instance.getText(messageId));
                alertSent = true;
                Options.setFlag(4, GameFlow.isHardMode() ? 13 : 14, alertSent);
            }
        } else if (heatFull && heatCounter < heatTarget) {
            heatFull = false;
        }
        // Overheat ends once drained to zero, and the counter is clamped there.
        if (overheated && heatCounter <= 0) {
            overheated = false;
            heatCounter = 0;
        }
    }

    public static void enableOverheat() {
        heatFull = false;
        // From now on, tick drains heat instead of adding it, until addHeat ends the overheat.
        overheated = true;
    }

    public static void resetHeat() {
        heatCounter = 0;
        heatFull = false;
    }

    public static int heatRatio() {
        // Heat on a 0 to 128 scale.
        return (heatCounter << 7) / heatLimit;
    }

    public static void addCombo(int delta) {
        // The delta counts toward score at once, adds to comboBase (floored at zero) for the later
        // payout in clearCombo, and moves the combo meter.
        addScore(delta);
        comboBase = Math.max(0, comboBase + delta);
        applyComboDelta(delta);
    }

    public static boolean isPressureFull() {
        return pressure >= pressureLimit;
    }

    public static int pickGrade() {
        int grade = -1;
        // Takes the first row whose minimum the remaining time reaches; 40000 remaining skips
        // 50000 and matches the 35000 row.
        for (int i = 0; i < gradeTable.length && grade < 0; ++i) {
            if (remainingTime() >= gradeTable[i][0]) {
                grade = gradeTable[i][1];
            }
        }
        if (grade < 0) {
            grade = gradeTable[gradeTable.length - 1][1];
        }
        return grade;
    }

    private static void addScore(int delta) {
        // Score never goes below zero.
        score = Math.max(0, score + delta);
    }

}
