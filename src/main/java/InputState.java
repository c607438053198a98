// Touch input state of one frame; GameCanvas2.update fills it from the pointer pad.
public final class InputState
{
	GameCanvas pad;
	boolean active;
	boolean awaitingTouch;
	boolean touchEndPending;
	boolean touchBegan;
	boolean hasEvent;
	boolean looping;
	boolean touchEnded;
	int curX;
	int curY;
	int prevX;
	int prevY;
	int curType;
	int prevType;
	ByteList currentKeys = new ByteList();
	ByteList previousKeys = new ByteList();
	ByteList pressedKeys = new ByteList();
	ByteList releasedKeys = new ByteList();
	ByteList startKeys = new ByteList();
	ByteList tappedKeys = new ByteList();
	int count;
	ButtonGroup[] groups = new ButtonGroup[8];

	InputState(GameCanvas owner)
	{
		pad = owner;
	}

	boolean wasTapped(byte key)
	{
		return tappedKeys.contains(key);
	}

	boolean isPressed(byte key)
	{
		return currentKeys.contains(key);
	}

	// the game has 7 groups and a group is added once, so the 8 slots never fill
	void addGroup(ButtonGroup g)
	{
		for (int i = 0; i < count; i++)
			if (groups[i] == g)
				return;
		// A null or an already added group is ignored.
		if (g != null)
			groups[count++] = g;
	}

	void removeGroup(ButtonGroup g)
	{
		for (int i = 0; i < count; i++)
			if (groups[i] == g)
			{
				// Later groups shift down to keep their order, and the freed last slot is cleared.
				// A group not present is a no-op.
				System.arraycopy(groups, i + 1, groups, i, --count - i);
				groups[count] = null;
				return;
			}
	}
}
