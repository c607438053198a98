import javax.microedition.lcdui.Graphics;

public final class HudText
{
	private static String levelTemplate;

	static String levelText;
	static String scoreText;
	static String goldText;
	static String turnsText;
	static String stepsText;
	static String killsText;
	static String deathsText;
	static String chestsText;
	static String secretsText;
	static String itemsText;
	static String maxHpText;
	static String goldLabel;
	static String gemsLabel;
	static String xpLabel;
	static String healthLabel;
	static String manaLabel;

	static short level;
	
	static short mapColumns;
	static short mapRows;
	static short tileWidth;
	static short tileHeight;
	static short cameraX;
	static short cameraY;

	static short labelX;
	static short valueX;
    static short panelHeight;
    static short scrollOffset;

	static final void loadLabels()
	{
		levelTemplate = GameCanvas2.instance.getText(236);
		goldLabel = GameCanvas2.instance.getText(42);
		gemsLabel = GameCanvas2.instance.getText(39);
		xpLabel = GameCanvas2.instance.getText(37);
		healthLabel = GameCanvas2.instance.getText(40);
		manaLabel = GameCanvas2.instance.getText(41);
	}

	static void setLevel(short kind)
	{
		loadLabels();

		level = kind;

		StringBuffer buf = new StringBuffer(levelTemplate);
		WrappedText.replaceAll(buf, "{LEVEL}", GameCanvas2.instance.getText(Constants.levelNames[GameFlow.level]));
		levelText = buf.toString();

		scoreText = String.valueOf(ScoreTracker.score>>6);
		maxHpText = String.valueOf(ScoreTracker.pressureScore()>>6);
		goldText = String.valueOf(ScoreTracker.timeScore() >> 6);
		turnsText = String.valueOf(ScoreTracker.totalScore());
		stepsText = String.valueOf(ScoreTracker.accumulated);

		killsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.gemsFound, ScoreTracker.gemsTotal);
		deathsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.crystalsFound, ScoreTracker.crystalsTotal);
		chestsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.chestsFound, ScoreTracker.chestsTotal);
		secretsText = formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.totemsFound, ScoreTracker.totemsTotal);

		itemsText = "";
		for (int i = 0; i < ScoreTracker.relicsFound; i++)
			itemsText += GameCanvas2.instance.getText(TurnExecutor.menuKeys[ScoreTracker.relicKinds[i]-20]);

		panelHeight = 0;
        scrollOffset = 0;
	}

	static String formatCounts(String base, short kinds, short kinds2)
	{
		StringBuffer buf = new StringBuffer(base);
		WrappedText.replaceAll(buf, "{FOUND}", String.valueOf(kinds));
		WrappedText.replaceAll(buf, "{TOTAL}", String.valueOf(kinds2));
		return buf.toString();
	}

	static void drawLines(Graphics g, String lines, String vals, int text)
	{
		g.setClip(0, text, GameCanvas2.screenWidth, panelHeight);
		GameCanvas2.instance.drawText(g, lines, labelX, text, Graphics.RIGHT|Graphics.TOP);
		GameCanvas2.instance.drawText(g, vals, valueX, text, Graphics.LEFT|Graphics.TOP);
	}
}
