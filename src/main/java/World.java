/*
 * Sets up the map view in stages and then renders it every frame. loadStep runs one step per call
 * (object bank, grid buffer, map sprites, then pool, trails and effect layers) and returns true
 * once step 3 is done. The steps depend on WorldMap, ScrollMenu.tileSheet and the frames from
 * Particles.loadStep being ready, and MenuData.release sets step back to 0. update eases the
 * camera, feeds the selected force's trail and drives the pool. draw copies the grid's wrapped
 * buffer to the screen and then draws pool, trail and effects, while drawOverlay adds the popups.
 */
import javax.microedition.lcdui.Graphics;

// The map view of a level: tiles and item/object sprites (grid), pool, trails, effect layers, camera follow.
public final class World
{
	static SpriteGrid grid;
	static SpriteGrid camera;
	static SpritePool pool;
	static TrailRenderer[] trails;
	static Frame spriteBank;
	static Frame loreBank;
	static Frame frame;
	private static Frame objectBank;
	static Particles effects;
	static Particles popups;
	static Particles[] actorList;
	static Particles hero;
	static Particles guard;
	static Particles spawner;
	static Particles chest;
	static Particles gate;
	static Particles shrine;
	static Particles trap;
	static int[] slots = new int[3];
	static int counter;
	static int step;

	static boolean loadStep()
	{
		switch (step++)
		{
			case 0:
				objectBank = ResourcePack.loadFrame(4102);
				objectBank.bind(ResourcePack.loadSprites(4101));
				break;
			case 1:
				// The buffer is capped at the map size, so a small map does not get a buffer
				// larger than itself.
				grid = new SpriteGrid(false, false, Math.min(GameFlow.viewWidth, WorldMap.mapPixelWidth), Math.min(GameFlow.viewHeight, WorldMap.mapPixelHeight));
				grid.tiles = WorldMap.tiles;
				grid.columns = WorldMap.columns;
				grid.tileW = WorldMap.cellWidth;
				grid.tileH = WorldMap.cellHeight;
				grid.tileSheet = ScrollMenu.tileSheet;
				// The tile sheet is read as a single row: tile i sits at x = i * cellWidth, and
				// tileYs stays 0.
				int n = ScrollMenu.tileSheet.getWidth() / WorldMap.cellWidth;
				grid.tileXs = new char[n];
				grid.tileYs = new char[n];
				for (int i = 0; i < n; i++)
					grid.tileXs[i] = (char)(i * WorldMap.cellWidth);
				grid.initSprites(WorldMap.objectCount + 1);
				break;
			case 2:
				for (int i = 0; i < WorldMap.cellCount; i++)
				{
					int x = i % WorldMap.columns * WorldMap.cellWidth, y = i / WorldMap.columns * WorldMap.cellHeight;
					if (WorldMap.actions[i] == 25)
						grid.addSprite(spriteBank.get(20), x, y, 0);
					// Cells marked -2 or -4 get the sprite index returned by addSprite, which
					// objectDestroyed later uses to swap that sprite.
					if (WorldMap.cellStates[i] == -2)
						WorldMap.cellStates[i] = (short)grid.addSprite(objectBank.get(WorldMap.objectData[i]), x, y, 0);
					else if (WorldMap.cellStates[i] == -4)
						WorldMap.cellStates[i] = (short)grid.addSprite(TurnExecutor.itemSprite(WorldMap.actions[i]), x, y, 0);
				}
				break;
			case 3:
				pool = new SpritePool(frame, new int[] { 4 }, 4, 0, 0, 100);
				trails = new TrailRenderer[4];
				int[] segments = { 60, 120, 180 };
				for (int f = 0; f < 4; f++)
					(trails[f] = new TrailRenderer(MenuData.frames[f], new int[] { 16 + f, 16 + f, 16 + f }, segments)).reset(MapCursor.spawnX, MapCursor.spawnY);
				actorList = new Particles[] { effects = new Particles(6), popups = new Particles(4) };
				// the named actors have no role of their own: one empty layer
				hero = guard = spawner = chest = gate = shrine = trap = new Particles(0);
				break;
		}
		return step > 3;
	}

	static void objectDestroyed(int cell)
	{
		int x = cell % WorldMap.columns * WorldMap.cellWidth, y = cell / WorldMap.columns * WorldMap.cellHeight;
		grid.placeSprite(objectBank.get(WorldMap.objectData[cell]), x, y, 0, WorldMap.cellStates[cell]);
		// A one-play effect appears at the cell's center.
		effects.spawn(frame, 0, 0, x + WorldMap.halfCellWidth, y + WorldMap.halfCellHeight, 1, null);
	}

	static void placeUnit(int force, short x, short y)
	{
		trails[force].reset(x, y);
	}

	static void update(int dt, int x, int y)
	{
		Camera.setTarget(x, y);
		if (Camera.moveTimeLeft > 0)
		{
			// Eases toward the target: with deltaX 100, smoothTime 200 and 50 ms left, lastX is
			// targetX - 25.
			Camera.moveTimeLeft = Math.max(0, Camera.moveTimeLeft - dt);
			Camera.lastX = Camera.targetX - Camera.deltaX * Camera.moveTimeLeft / Camera.smoothTime;
			Camera.lastY = Camera.targetY - Camera.deltaY * Camera.moveTimeLeft / Camera.smoothTime;
		}
		trails[MapCursor.selected].push(dt, x, y);
		// The pool restarts unless the cursor's cell action is 15, so it only keeps playing while
		// the cursor stays on such cells.
		if (WorldMap.actions[WorldMap.cellIndex(x, y)] != 15)
			pool.reset();
		pool.update(dt, true);
	}

	static void draw(Graphics g)
	{
		SpriteGrid s = grid;
		// The origin is the camera minus the view center, so the camera point lands at screen
		// center.
		s.setOrigin(Camera.lastX - GameFlow.centerX, Camera.lastY - GameFlow.centerY);
		s.visibleCount = 0;
		s.collectOverlapping(s.firstUsed);
		s.drawTiled(s.originX, s.originY, s.width, s.height);
		g.setColor(0);
		// The fill reaches 4 px past each view edge before the buffer is copied.
		g.fillRect(-4, -4, GameFlow.viewWidth + 8, GameFlow.viewHeight + 8);
		// the buffer wraps around: map point (originX, originY) is at (originX % width, originY % height)
		int bx = s.originX % s.width, by = s.originY % s.height;
		// Draws one or two copies per axis. Example: width 200 and originX 250 give bx 50, so
		// copies go at x -50 and 150.
		for (int i = 0; i <= (bx > 0 ? 1 : 0); i++)
			for (int j = 0; j <= (by > 0 ? 1 : 0); j++)
				g.drawImage(s.image, i * s.width - bx, j * s.height - by, Graphics.LEFT | Graphics.TOP);
		pool.draw(g);
		trails[MapCursor.selected].draw(g);
		effects.paint(g);
	}

	static void drawOverlay(Graphics g)
	{
		popups.paint(g);
	}
}
