import javax.microedition.lcdui.Graphics;

// The force avatar: its animation players and the driver that moves MapCursor on when they end.
public final class MenuData
{
	static AnimPlayer frontAnim;
	static AnimPlayer backAnim;
	static AnimPlayer attackAnim;
	static AnimPlayer leftSparkAnim;
	static AnimPlayer rightSparkAnim;
	static AnimPlayer lowerSparkAnim;
	static Frame[] frames;
	static Frame busyFrame;
	static Frame spriteFrame;
	// animations of frames[f] (Frame 3076): [2f] enter, [2f+1] leave; charge; release
	static final int[] enterLeaveAnims = { 0, 1, 4, 5, 8, 9, 12, 13 };
	static final int[] chargeAnims = { 2, 6, 10, 14 };
	static final int[] releaseAnims = { 3, 7, 11, 15 };
	// frontAnim is drawn over backAnim, so the new force goes on top when it ranks above the old one
	static final int[] ranks = { 0, 1, 2, 3 };
	/**
	 * limits is the same array object as ranks, so a write through either name changes both.
	 */
	static final int[] limits = ranks;
	static boolean newInFront;
	static boolean dirtyMenu;
	static boolean backVisible;
	static boolean bursting;
	static boolean moveEnabled;

	static void placeUnit(short force, short x, short y)
	{
		World.placeUnit(force, x, y);
	}

	// unload step of GameCanvas2: the next level load reloads the art and rebuilds World
	static void release()
	{
		frames = null;
		World.step = 0;
	}

	static void update(int dt)
	{
		frontAnim.update(dt);
		backAnim.update(dt);
		attackAnim.update(dt);
		// The spark players advance only while bursting; otherwise their time stands still.
		if (bursting)
		{
			GameCanvas2.updateAnim(leftSparkAnim, dt);
			GameCanvas2.updateAnim(rightSparkAnim, dt);
			GameCanvas2.updateAnim(lowerSparkAnim, dt);
		}
		switch (MapCursor.state)
		{
			case 3:
				// State 3 waits for frontAnim and, if it is shown, backAnim too. When newInFront
				// is false the players are swapped, so the one drawn behind becomes frontAnim.
				// backVisible is cleared before beginMove so that from then on only frontAnim is
				// drawn.
				if (frontAnim.timeLeft() == 0 && (!backVisible || backAnim.timeLeft() == 0))
				{
					if (!newInFront)
					{
						AnimPlayer p = frontAnim;
						frontAnim = backAnim;
						backAnim = p;
					}
					backVisible = false;
					MapCursor.beginMove();
				}
				break;
			case 1:
				if (attackAnim.timeLeft() == 0)
					MapCursor.releaseAttack();
				break;
			case 2:
				// State 2 also waits for ScoreTracker.cooldown to run out, not only for the
				// animation.
				if (attackAnim.timeLeft() == 0 && ScoreTracker.cooldown <= 0)
					MapCursor.endAttack();
				break;
			case 4:
				if (attackAnim.timeLeft() == 0)
					MapCursor.resetVelocity();
				break;
			case 5:
				if (frontAnim.timeLeft() == 0)
					MapCursor.leaving = false;
				break;
		}
	}

	static void draw(Graphics g, int x, int y)
	{
		int s = MapCursor.state;
		// States 1, 2 and 4 show the attack player in place of the front and back players.
		if (s == 1 || s == 2 || s == 4)
		{
			attackAnim.draw(g, x, y, 0);
			if (bursting)
			{
				// The sparks sit 14 px left and right of the avatar and 10 px above it, and 16 px
				// below.
				leftSparkAnim.draw(g, x - 14, y - 10, 0);
				rightSparkAnim.draw(g, x + 14, y - 10, 0);
				lowerSparkAnim.draw(g, x, y + 16, 0);
			}
		}
		else
		{
			if (backVisible)
				backAnim.draw(g, x, y, 0);
			frontAnim.draw(g, x, y, 0);
		}
	}
}
