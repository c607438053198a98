import javax.microedition.lcdui.Graphics;

// The force avatar: its animation players and the driver that moves MapCursor on when they end.
public final class MenuData
{
	static AnimPlayer playerA;
	static AnimPlayer playerB;
	static AnimPlayer playerC;
	static AnimPlayer playerD;
	static AnimPlayer playerE;
	static AnimPlayer playerF;
	static Frame[] frames;
	static Frame busyFrame;
	static Frame spriteFrame;
	// animations of frames[f] (Frame 3076): [2f] enter, [2f+1] leave; charge; release
	static final int[] frameOffsets = { 0, 1, 4, 5, 8, 9, 12, 13 };
	static final int[] idleFrames = { 2, 6, 10, 14 };
	static final int[] frameSlots = { 3, 7, 11, 15 };
	// playerA is drawn over playerB, so the new force goes on top when it ranks above the old one
	static final int[] costs = { 0, 1, 2, 3 };
	static final int[] limits = costs;
	static boolean swapped;
	static boolean dirtyMenu;
	static boolean dirtyB;
	static boolean busy;
	static boolean moveEnabled;

	static void showMenu(short force, short x, short y)
	{
		World.placeUnit(force, x, y);
	}

	// unload step of GameCanvas2: the next level load reloads the art and rebuilds World
	static void open()
	{
		frames = null;
		World.step = 0;
	}

	static void update(int dt)
	{
		playerA.update(dt);
		playerB.update(dt);
		playerC.update(dt);
		if (busy)
		{
			GameCanvas2.updateAnim(playerD, dt);
			GameCanvas2.updateAnim(playerE, dt);
			GameCanvas2.updateAnim(playerF, dt);
		}
		switch (MapCursor.state)
		{
			case 3:
				if (playerA.timeLeft() == 0 && (!dirtyB || playerB.timeLeft() == 0))
				{
					if (!swapped)
					{
						AnimPlayer p = playerA;
						playerA = playerB;
						playerB = p;
					}
					dirtyB = false;
					MapCursor.beginMove();
				}
				break;
			case 1:
				if (playerC.timeLeft() == 0)
					MapCursor.finishMove();
				break;
			case 2:
				if (playerC.timeLeft() == 0 && ScoreTracker.cooldown <= 0)
					MapCursor.idleMove();
				break;
			case 4:
				if (playerC.timeLeft() == 0)
					MapCursor.resetVelocity();
				break;
			case 5:
				if (playerA.timeLeft() == 0)
					MapCursor.moving = false;
				break;
		}
	}

	static void draw(Graphics g, int x, int y)
	{
		int s = MapCursor.state;
		if (s == 1 || s == 2 || s == 4)
		{
			playerC.draw(g, x, y, 0);
			if (busy)
			{
				playerD.draw(g, x - 14, y - 10, 0);
				playerE.draw(g, x + 14, y - 10, 0);
				playerF.draw(g, x, y + 16, 0);
			}
		}
		else
		{
			if (dirtyB)
				playerB.draw(g, x, y, 0);
			playerA.draw(g, x, y, 0);
		}
	}
}
