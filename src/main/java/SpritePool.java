import javax.microedition.lcdui.Graphics;

public final class SpritePool
{
	private PoolSprite sprites[];
	private int xs[], ys[], ids[];
	private int baseTiles[];
	private int head = 0;

	public SpritePool(Frame frame, int tiles[], int count, int start, int loop, int step)
	{
		sprites = new PoolSprite[count];
		xs = new int[count];
		ys = new int[count];
		ids = new int[count];

		baseTiles = new int[tiles.length];
		for (int j = 0; j < tiles.length; j++) baseTiles[j] = tiles[j];

		for (int i = 0; i < count; i++)
		{
			ids[i] = -1;
			sprites[i] = new PoolSprite(frame, baseTiles, start, loop, step, true);
		}
	}

	public final void draw(Graphics g)
	{
		for (int i = 0; i < sprites.length; i++) 
			sprites[i].draw(g);
	}

	public final void update(int del, boolean bob) 
	{
		for (int i = 0; i < ids.length; i++) 
			sprites[i].update(del, xs[i], ys[i], bob && ids[i] != -1);
	}

	public final void reset()
	{
		head = 0;
		for (int i = 0; i < ids.length; i++) ids[i] = -1;
	}

	public final void add(int id, int x, int y)
	{
		// ids already in the pool are not added again
		boolean add = false;
		for (int i = 0; !add && i < ids.length; i++) 
			if (ids[i] == id)
				add = true;

		if (!add)
		{
			ids[head] = id;
			xs[head] = x;
			ys[head] = y;
			head++;
			if (head >= ids.length) head = 0;
		}
	}
}
