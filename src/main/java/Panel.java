// A touch area that reports a key code while the pointer is on it (edges inclusive).
public final class Panel
{
	int x;
	int y;
	int width;
	int height;
	byte key;

	Panel(int x, int y, int w, int h, byte key)
	{
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		this.key = key;
	}
}
