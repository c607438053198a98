/*
 * update is called every frame with a position and an active flag. Becoming active or moving
 * restarts the sequence at anims[start], a finished animation moves to the next index (or back to
 * loop after the last one), and otherwise time advances scaled by speed.
 */
import javax.microedition.lcdui.Graphics;

// A pooled map effect: while active it plays anims[start], anims[start+1], ... then again from anims[loop].
public final class PoolSprite
{
	private AnimPlayer player;
	private int[] anims;
	private int start, loop, speed, current, x, y;
	private boolean active;

	PoolSprite(Frame frame, int[] anims, int start, int loop, int speed, boolean flag)
	{
		player = new AnimPlayer(frame);
		this.anims = anims;
		this.start = start;
		this.loop = loop;
		this.speed = speed;
	}

	void update(int dt, int x, int y, boolean active)
	{
		if (active && (!this.active || x != this.x || y != this.y))
			player.setAnimation(anims[current = start]);
		else if (active && player.timeLeft() == 0)
			player.setAnimation(anims[current = current + 1 < anims.length ? current + 1 : loop]);
		else if (active)
			player.update(dt * speed / 100);
		this.active = active;
		this.x = x;
		this.y = y;
	}

	void draw(Graphics g)
	{
		if (active)
			player.draw(g, WorldMap.screenX(x), WorldMap.screenY(y), 0);
	}
}
