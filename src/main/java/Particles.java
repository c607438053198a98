/*
 * An instance is a fixed ring of n animation slots, each with a map position and a play count.
 * spawn fills slots round-robin, update advances every slot that still has plays and replays its
 * animation until the count runs out, and paint converts map to screen coordinates. loadStep
 * builds the shared frames and the avatar players only while MenuData.frames is null, which
 * MenuData.release restores. The static update and draw forward to MenuData at MapCursor's
 * position.
 */
import javax.microedition.lcdui.Graphics;

// An instance is an effect layer (animations at map points); the static part loads the view's art and runs the avatar.
public final class Particles
{
	private AnimPlayer[] players;
	private int[] xs;
	private int[] ys;
	private int[] plays;
	private int next;

	Particles(int n)
	{
		players = new AnimPlayer[n];
		xs = new int[n];
		ys = new int[n];
		plays = new int[n];
		for (int i = 0; i < n; i++)
			players[i] = new AnimPlayer();
	}

	void spawn(Frame f, int anim, int flags, int x, int y, int count, int[] unused)
	{
		int i = next;
		// The next slot wraps around, so an older slot is overwritten even if it is still playing.
		next = (i + 1) % players.length;
		players[i].frame = f;
		players[i].setAnimation(anim);
		xs[i] = x;
		ys[i] = y;
		plays[i] = count;
	}

	void add(Frame f, int anim, int flags, int x, int y, int count, int[] unused)
	{
		spawn(f, anim, flags, x, y, count, unused);
	}

	void update()
	{
		int dt = GameCanvas2.instance.getFrameTime();
		for (int i = 0; i < players.length; i++)
			if (plays[i] > 0)
			{
				players[i].update(dt);
				// Each time the animation ends the count drops by one. At 0 the slot goes idle and
				// paint skips it.
				if (players[i].timeLeft() == 0 && --plays[i] > 0)
					players[i].reset();
			}
	}

	void paint(Graphics g)
	{
		for (int i = 0; i < players.length; i++)
			if (plays[i] > 0)
				players[i].draw(g, WorldMap.screenX(xs[i]), WorldMap.screenY(ys[i]), 0);
	}

	static boolean loadStep()
	{
		if (MenuData.frames == null)
		{
			Sprite2[] s = ResourcePack.loadSprites(3073);
			World.spriteBank = bound(3074, s);
			World.loreBank = bound(3075, s);
			Frame f = bound(3076, s);
			// The same force frame is used for all four force slots.
			MenuData.frames = new Frame[] { f, f, f, f };
			Frame fx = World.frame = MenuData.busyFrame = MenuData.spriteFrame = bound(3077, s);
			MenuData.frontAnim = new AnimPlayer(f);
			MenuData.backAnim = new AnimPlayer(f);
			MenuData.attackAnim = new AnimPlayer(f);
			(MenuData.leftSparkAnim = new AnimPlayer(fx)).setAnimation(2);
			(MenuData.rightSparkAnim = new AnimPlayer(fx)).setAnimation(2);
			(MenuData.lowerSparkAnim = new AnimPlayer(fx)).setAnimation(2);
		}
		// Loading finishes in a single call, so this always reports done.
		return true;
	}

	private static Frame bound(int id, Sprite2[] s)
	{
		Frame f = ResourcePack.loadFrame(id);
		f.bind(s);
		return f;
	}

	static void update(int dt, int x, int y)
	{
		MenuData.update(dt);
	}

	static void draw(Graphics g)
	{
		MenuData.draw(g, WorldMap.screenX(MapCursor.getMapX()), WorldMap.screenY(MapCursor.getMapY()));
	}
}
