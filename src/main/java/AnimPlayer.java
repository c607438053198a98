import javax.microedition.lcdui.Graphics;

// Plays one animation of a Frame once; it holds the last step (looping is GameCanvas2.updateAnim's job).
public final class AnimPlayer
{
	Frame frame;
	int index;
	private int step, time; // step = position of the current (frame, ms) pair in frame.anims[index]

	AnimPlayer()
	{
	}

	AnimPlayer(Frame f)
	{
		frame = f;
	}

	void setAnimation(int a)
	{
		index = a;
		step = 0;
		time = 0;
	}

	void reset()
	{
		setAnimation(index);
	}

	void setFrame(int s)
	{
		// Takes a pair index: pair 3 is position 6. The elapsed time is left unchanged.
		step = s << 1;
	}

	void setTime(int ms)
	{
		time = ms;
	}

	void update(int dt)
	{
		short[] a = frame.anims[index];
		time += dt;
		// Leftover time carries into the next step, and the last pair is never passed, so the last
		// frame holds. Durations 100, 50 with dt 130 land on pair 1 at time 30.
		while (step + 2 < a.length && time >= a[step + 1])
		{
			time -= a[step + 1];
			step += 2;
		}
	}

	int timeLeft()
	{
		short[] a = frame.anims[index];
		// The durations of the current and later steps, minus the time spent in the current step,
		// clamped at 0.
		int left = -time;
		for (int i = step + 1; i < a.length; i += 2)
			left += a[i];
		return left > 0 ? left : 0;
	}

	void getBounds(int[] out)
	{
		// The even positions of a step hold the frame id.
		frame.getBounds(frame.anims[index][step], 0, out);
	}

	void draw(Graphics g, int x, int y, int flags)
	{
		frame.draw(g, frame.anims[index][step], x, y);
	}
}
