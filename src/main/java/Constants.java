// Object-kind and force tables, and the text ids of level, mode, force and lore names.
public final class Constants
{
	// kinds: 0 grass, 1 bush, 2 tree, 3 big tree, 4 fence, 5 crate, 6 cart, 7 hut, 8 house, 9 windmill, 10 rock,
	// 11 boulder, 12 statue, 13 well, 14 tower, 15 sign, 16 barrel, 17 tent, 18 haystack, 19 ice block, 20 lamp
	static final byte[] objectSizes = {1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 2, 1, 2, 2, 2, 2, 2, 3, 1, 1,
		2, 2, 1, 2, 1, 1, 2, 3, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1};
	static final int[] objectScores = {256, 384, 640, 1280, 256, 384, 768, 1536, 2048, 2560, 512,
		1536, 1024, 768, 3072, 256, 384, 1024, 384, 512, 256};
	static final short[] objectFrames = {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};
	// type groups: 0 plant, 1 wood, 2 stone, 3 light
	static final byte[] typeIndex = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2, 3};
	static final int[] objectResistance = {0, 1, 2, 4, 1, 1, 3, 4, 6, 7, 3, 6, 5, 4, 8, 0, 1, 2, 0, 3, 1};
	// [kind*4 + force] -> forceBonus: 0 neutral, 1 weak against the force, 2 resists it
	static final byte[] forceRelations = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0};
	/**
	 * Indexed by the forceRelations value: 0 gives 0, 1 gives +3, 2 gives -3.
	 */
	static final int[] forceBonus = {0, 3, -3};
	static final int[][] forceTable = {{2, 2, -2, 1}, {0, 1, 0, 2}, {1, 0, -2, 3}, {0, 1, 2, 0}};

	/**
	 * These are ids into the language text table, read with getText.
	 */
	static final short[] modeNames = {25, 26, 27, 28};
	static final short[] forceNameKeys = {53, 52, 51, 54};
	static final short[] levelNames = {303, 304, 305};
	static final short[][] loreIds = {{306, 307, 308, 309, 310}, {311, 312, 313, 314, 315}, {316, 317, 318, 319, 320}};
	static final byte[][] loreHeaders = {{1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}};

	/**
	 * Every table here is fixed in code, so these load calls have nothing to do.
	 */
	static void load()
	{
	}

	static void loadTileGroup(int index)
	{
	}

	static void setTileGroupSize(int n)
	{
	}

	static void loadObjectGroup(int index)
	{
	}

	static void setObjectGroupSize(int n)
	{
	}
}
