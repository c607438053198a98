// Per-level tables: map resources, start levels and force, typeA story and hints, level range.
public final class LevelData
{
	static final int[] levelSections = {4096, 4097, 4098};
	static final byte[] normalRates = {1, 1, 2};
	static final byte[] hardRates = {2, 2, 3};
	static final short[] startForce = {0, 1, 2};
	static final short[][] dialogLines = {{321, 322}, {323, 324}};
	static final byte[][] dialogIds = {{1, 1}, {1, 1}};
	static final byte[] hintIds = {1, 1};
	static final short[] hintKeys = {325, 326};
	static final int requiredCount = 2;
	static final int resetCount = 1;
}
