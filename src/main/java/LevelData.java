// Per-level tables: map resources, start category levels and force, modeNovice story and hints, level range.
public final class LevelData
{
	static final int[] levelSections = {4096, 4097, 4098};
	static final byte[] normalStartCategory = {1, 1, 2};
	static final byte[] hardStartCategory = {2, 2, 3};
	static final short[] startForce = {0, 1, 2};
	static final short[][] dialogLines = {{321, 322}, {323, 324}};
	static final byte[][] dialogIds = {{1, 1}, {1, 1}};
	static final byte[] hintIds = {1, 1};
	static final short[] hintKeys = {325, 326};
	/**
	 * Index of the last entry in the three-entry tables.
	 */
	static final int lastLevel = 2;
	static final int firstMainLevel = 1;
}
