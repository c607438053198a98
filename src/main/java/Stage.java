// Score multiplier of the current level (set by MapData.loadSection from the LEVEL record).
public final class Stage
{
	static int scoreMultiplier;
}
