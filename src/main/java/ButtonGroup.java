// A set of touch panels that InputState tests together (no group gets more than 3).
public final class ButtonGroup
{
	int size;
	Panel[] panels = new Panel[4];

	void add(Panel p)
	{
		panels[size++] = p;
	}
}
