/*
 * Fixed pool of looping sprites keyed by id. add places a new id and position in the next ring
 * slot, overwriting the oldest once all are used. update drives each sprite with its stored
 * position and passes it as inactive when its slot id is -1, and draw renders every sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class SpritePool
{
	private PoolSprite sprites[];
	private int xs[], ys[], ids[];
	private int anims[];
	private int head = 0;

	public SpritePool(Frame frame, int animIds[], int count, int start, int loop, int speed)
	{
		sprites = new PoolSprite[count];
		xs = new int[count];
		ys = new int[count];
		ids = new int[count];

		// The copy of the animation ids is shared by all pooled sprites.
		anims = new int[animIds.length];
		for (int j = 0; j < animIds.length; j++) anims[j] = animIds[j];

		for (int i = 0; i < count; i++)
		{
			ids[i] = -1;
			sprites[i] = new PoolSprite(frame, anims, start, loop, speed, true);
		}
	}

	public final void draw(Graphics g)
	{
		for (int i = 0; i < sprites.length; i++) 
			sprites[i].draw(g);
	}

	public final void update(int dt, boolean active) 
	{
		for (int i = 0; i < ids.length; i++) 
			sprites[i].update(dt, xs[i], ys[i], active && ids[i] != -1);
	}

	/**
	 * Frees all slots without touching positions or sprites; they turn inactive on the next
	 * update.
	 */
	public final void reset()
	{
		head = 0;
		for (int i = 0; i < ids.length; i++) ids[i] = -1;
	}

	public final void add(int id, int x, int y)
	{
		// ids already in the pool are not added again
		boolean present = false;
		for (int i = 0; !present && i < ids.length; i++) 
			if (ids[i] == id)
				present = true;

		if (!present)
		{
			ids[head] = id;
			xs[head] = x;
			ys[head] = y;
			head++;
			// Wraps head to zero: with 4 slots the fifth new id replaces the first.
			if (head >= ids.length) head = 0;
		}
	}
}
