import javax.microedition.lcdui.Graphics;

public final class TrailRenderer
{
	private AnimPlayer sprites[];

	private int xs[], ys[], lifetimes[], segments[];
	private int head;

	public TrailRenderer(Frame frame, int trails[], int segs[])
	{
		sprites = new AnimPlayer[trails.length];

		for (int i = 0; i < trails.length; i++)
		{
			sprites[i] = new AnimPlayer(frame);
			sprites[i].setAnimation(trails[i]);
		}

		int segCount = 0;
		segments = new int[segs.length];

		for (int i = 0; i < segs.length; i++)
		{
			if (segCount < segs[i]) 
				segCount = segs[i];

			segments[i] = segs[i];
		}

		int lifetime = 30;
		int totalCount = segCount*(segs.length+1);
		int lifeCount = (totalCount/lifetime)+1;

		xs = new int[lifeCount];
		ys = new int[lifeCount];
		lifetimes = new int[lifeCount];
	}

	public final void reset(int x, int y)
	{
		head = 0;

		for (int i = 0; i < sprites.length; i++) 
			sprites[i].setAnimation(sprites[i].index);

		for (int i = 0; i < lifetimes.length; i++)
		{
			xs[i] = x;
			ys[i] = y;
			lifetimes[i] = 30;
		}
	}

	public final void draw(Graphics g)
	{
		int index = head;
		index--;
		if (index < 0) index = lifetimes.length-1;

		int current = 0;

		// walk back through the history until each segment's length is covered
		for (int i = 0; i < sprites.length; i++)
		{
			while (current < segments[i])
			{
				current += lifetimes[index];
				index--;
				if (index < 0) index = lifetimes.length-1;
			}

			sprites[i].draw(g, WorldMap.screenX(xs[index]), WorldMap.screenY(ys[index]), 0);
			current = 0;
		}
	}

	public final void push(int value, int x, int y)
	{
		xs[head] = x;
		ys[head] = y;

		lifetimes[head] = value;

		head++;
		if (head >= lifetimes.length) head = 0;

		for (int i = 0; i < sprites.length; i++)
			GameCanvas2.updateAnim(sprites[i], value);
	}
}
