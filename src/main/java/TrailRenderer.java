/*
 * Draws a chain of animated sprites that follows a moving point. push stores each position in a
 * ring buffer with the time step that led to it. draw walks back from the newest entry and places
 * sprite i where the summed step times first reach segments[i]. reset fills the whole history with
 * one point, so the chain starts collapsed there.
 */
import javax.microedition.lcdui.Graphics;

public final class TrailRenderer
{
	private AnimPlayer sprites[];

	private int xs[], ys[], stepTimes[], segments[];
	private int head;

	public TrailRenderer(Frame frame, int animations[], int segs[])
	{
		sprites = new AnimPlayer[animations.length];

		for (int i = 0; i < animations.length; i++)
		{
			sprites[i] = new AnimPlayer(frame);
			sprites[i].setAnimation(animations[i]);
		}

		int longest = 0;
		segments = new int[segs.length];

		for (int i = 0; i < segs.length; i++)
		{
			if (longest < segs[i]) 
				longest = segs[i];

			segments[i] = segs[i];
		}

		// The history must cover the whole chain: with a longest segment of 90 and 3 segments, the
		// total of 360 at 30 per step needs 12 + 1 = 13 entries.
		int stepTime = 30;
		int totalTime = longest*(segs.length+1);
		int historySize = (totalTime/stepTime)+1;

		xs = new int[historySize];
		ys = new int[historySize];
		stepTimes = new int[historySize];
	}

	public final void reset(int x, int y)
	{
		head = 0;

		// Setting each animation again to its current index restarts it.
		for (int i = 0; i < sprites.length; i++) 
			sprites[i].setAnimation(sprites[i].index);

		for (int i = 0; i < stepTimes.length; i++)
		{
			xs[i] = x;
			ys[i] = y;
			stepTimes[i] = 30;
		}
	}

	public final void draw(Graphics g)
	{
		int index = head;
		// head is the next slot to write, so the newest entry sits one before it, wrapping to the
		// end.
		index--;
		if (index < 0) index = stepTimes.length-1;

		int current = 0;

		// walk back through the history until each segment's length is covered
		for (int i = 0; i < sprites.length; i++)
		{
			// Each segment restarts the sum at zero from where the previous one stopped, so
			// segment lengths add up along the trail.
			while (current < segments[i])
			{
				current += stepTimes[index];
				index--;
				if (index < 0) index = stepTimes.length-1;
			}

			sprites[i].draw(g, WorldMap.screenX(xs[index]), WorldMap.screenY(ys[index]), 0);
			current = 0;
		}
	}

	public final void push(int dt, int x, int y)
	{
		xs[head] = x;
		ys[head] = y;

		stepTimes[head] = dt;

		head++;
		if (head >= stepTimes.length) head = 0;

		// Animations advance by the same dt as the recorded step.
		for (int i = 0; i < sprites.length; i++)
			GameCanvas2.updateAnim(sprites[i], dt);
	}
}
