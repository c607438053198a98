// Holder of font 4 (res 3092): loaded at boot and at each level load, freed when a game is unloaded.
public final class SlotScreen
{
	static Sprite2[] font;

	static void loadFont()
	{
		// 3 << 10 | 20 is 3092.
		font = ResourcePack.loadSprites(3 << 10 | 20);
	}

	static void unloadFont()
	{
		font = null;
	}
}
