/*
 * Prepares and draws the text of a level score summary. setup must run before drawing. It loads
 * the label templates, fills each value string from the current level and the ScoreTracker totals
 * by substituting placeholders through WrappedText.replaceAll, records nextState and zeroes the
 * reveal values. drawRow then paints one label and value pair clipped to clipHeight, so rows stay
 * hidden until clipHeight grows from zero.
 */
import javax.microedition.lcdui.Graphics;

public final class HudText
{
	private static String levelTemplate;

	static String levelText;
	static String scoreText;
	static String timeBonusText;
	static String levelScoreText;
	static String totalText;
	static String gemsText;
	static String crystalsText;
	static String chestsText;
	static String totemsText;
	static String relicsText;
	static String pressureBonusText;
	static String scoreLabel;
	static String pressureBonusLabel;
	static String timeBonusLabel;
	static String levelScoreLabel;
	static String totalLabel;

	static short nextState;
	
	static short rowHeight;
	static short columnGap;
	static short rowsY;
	static short fullHeight;
	static short titleY;
	static short modeY;

	static short labelX;
	static short valueX;
    static short clipHeight;
    static short revealTime;

	static final void loadLabels()
	{
		levelTemplate = GameCanvas2.instance.getText(236);
		scoreLabel = GameCanvas2.instance.getText(42);
		pressureBonusLabel = GameCanvas2.instance.getText(39);
		timeBonusLabel = GameCanvas2.instance.getText(37);
		levelScoreLabel = GameCanvas2.instance.getText(40);
		totalLabel = GameCanvas2.instance.getText(41);
	}

	/**
	 * Labels are reloaded on every call, so each value string is built from fresh templates.
	 */
	static void setup(short state)
	{
		loadLabels();

		nextState = state;

		StringBuffer buf = new StringBuffer(levelTemplate);
		WrappedText.replaceAll(buf, "{LEVEL}", GameCanvas2.instance.getText(Constants.levelNames[GameFlow.level]));
		levelText = buf.toString();

		// Score and the pressure and time bonuses are shifted right by 6, dropping six low bits: a
		// raw 6400 shows as 100. The level score and the accumulated total are shown as returned.
		scoreText = String.valueOf(ScoreTracker.score>>6);
		pressureBonusText = String.valueOf(ScoreTracker.pressureScore()>>6);
		timeBonusText = String.valueOf(ScoreTracker.timeScore() >> 6);
		levelScoreText = String.valueOf(ScoreTracker.totalScore());
		totalText = String.valueOf(ScoreTracker.accumulated);

		gemsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.gemsFound, ScoreTracker.gemsTotal);
		crystalsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.crystalsFound, ScoreTracker.crystalsTotal);
		chestsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.chestsFound, ScoreTracker.chestsTotal);
		totemsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.totemsFound, ScoreTracker.totemsTotal);

		relicsText = "";
		// Appends the name of each found relic with no separator. Relic kinds 20 to 24 map to
		// relicNameKeys indices 0 to 4, so relicKinds must hold only those codes.
		for (int i = 0; i < ScoreTracker.relicsFound; i++)
			relicsText += GameCanvas2.instance.getText(TurnExecutor.relicNameKeys[ScoreTracker.relicKinds[i]-20]);

		// A zero clipHeight gives drawRow an empty clip, so nothing shows until it is raised.
		clipHeight = 0;
        revealTime = 0;
	}

	/**
	 * Fills both placeholders in a copy of the template. With found 3 and total 7, each {FOUND}
	 * becomes 3 and each {TOTAL} becomes 7.
	 */
	static String formatCounts(String base, short found, short total)
	{
		StringBuffer buf = new StringBuffer(base);
		WrappedText.replaceAll(buf, "{FOUND}", String.valueOf(found));
		WrappedText.replaceAll(buf, "{TOTAL}", String.valueOf(total));
		return buf.toString();
	}

	/**
	 * The clip is a band clipHeight pixels tall starting at y, so a partly grown clipHeight shows
	 * only the top of the row. The label is right-aligned at labelX and the value left-aligned at
	 * valueX.
	 */
	static void drawRow(Graphics g, String label, String value, int y)
	{
		g.setClip(0, y, GameCanvas2.screenWidth, clipHeight);
		GameCanvas2.instance.drawText(g, label, labelX, y, Graphics.RIGHT|Graphics.TOP);
		GameCanvas2.instance.drawText(g, value, valueX, y, Graphics.LEFT|Graphics.TOP);
	}
}
