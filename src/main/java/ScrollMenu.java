// Holder of the map's tile sheet image, loaded by the map reader and freed when a game is unloaded.
import javax.microedition.lcdui.Image;

public final class ScrollMenu
{
	static Image tileSheet;

	static void unloadTileSheet()
	{
		// World.loadStep reads this image's width, so it must be loaded again before the next
		// level.
		tileSheet = null;
	}
}
