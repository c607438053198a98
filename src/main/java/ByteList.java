/**
 * Growable byte list. add appends and doubles the backing array when it is full (16, then 32, then
 * 64), contains scans only the first size entries, and clear zeroes the whole array before
 * resetting size.
 */
public final class ByteList
{
	public byte[] data = new byte[16];
	public int size = 0;

	public final void add(byte b)
	{
        if (size >= data.length) grow();
		data[size] = b;
		size++;
	}

	public final boolean contains(byte b)
	{
		boolean found = false;
		for (int i = 0; i < size; i++)
			if (data[i] == b)
			{
				found = true;
				break;
			}
		return found;
	}

	public final void clear()
	{
		for (int i = 0; i < data.length; i++)
			data[i] = 0;
		size = 0;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public void grow()
	{
		byte[] larger = new byte[data.length<<1];
		System.arraycopy(data, 0, larger, 0, data.length);
		data = larger;
	}
}
