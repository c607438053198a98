// A set of touch panels that InputState tests together.
public final class ButtonGroup
{
	int size;
	Panel[] panels = new Panel[4];

	void add(Panel p)
	{
		if (size == panels.length)
		{
			Panel[] t = new Panel[size * 2];
			System.arraycopy(panels, 0, t, 0, size);
			panels = t;
		}
		panels[size++] = p;
	}
}
