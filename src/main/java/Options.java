/*
 * Saved progress is kept as a jagged table in which each cell is an int value plus a byte kind.
 * reset builds the rows and fills every cell with -1, and save and restore write and read the same
 * layout: the row count, each row's length, then each cell as writeInt plus writeByte.
 * addHighScore keeps a row ordered from highest to lowest by inserting into it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// Saved progress and settings: rows of (int value, byte kind) cells.
public final class Options
{
	/**
	 * Marks unused cells in both arrays. Because isSet tests for a value above 0, an empty cell
	 * reads as not set.
	 */
	static final byte emptyValue = -1;
	static final byte modeNovice = 1;
	static final byte modeExpert = 2;
	static final byte modeMaster = 3;
	static final byte modeCount = 4;

	static int[][] values;
	static byte[][] kinds;

	static void reset(byte[] rowLengths)
	{
		values = new int[rowLengths.length][];
		kinds = new byte[rowLengths.length][];
		for (int r = 0; r < rowLengths.length; r++)
		{
			values[r] = new int[rowLengths[r]];
			kinds[r] = new byte[rowLengths[r]];
			for (int i = 0; i < rowLengths[r]; i++)
			{
				values[r][i] = emptyValue;
				kinds[r][i] = emptyValue;
			}
		}
	}

	static byte[] save()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			// The header holds one byte for the row count, then one byte for each row length, in
			// the same order restore reads them back.
			out.writeByte(values.length);
			for (int r = 0; r < values.length; r++)
				out.writeByte(values[r].length);
			for (int r = 0; r < values.length; r++)
			{
				for (int i = 0; i < values[r].length; i++)
				{
					out.writeInt(values[r][i]);
					out.writeByte(kinds[r][i]);
				}
			}
		}
		catch (Exception e)
		{
		}
		// Any exception is swallowed, so the result holds whatever was written before the failure.
		return bytes.toByteArray();
	}

	// Never throws: a short or broken record leaves a 1x1 empty table, which fails GameCanvas2's check (notice 155).
	static void restore(byte[] record)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			byte[] rowLengths = new byte[in.readByte()];
			for (int r = 0; r < rowLengths.length; r++)
				rowLengths[r] = in.readByte();
			reset(rowLengths);
			for (int r = 0; r < rowLengths.length; r++)
			{
				for (int i = 0; i < rowLengths[r]; i++)
				{
					values[r][i] = in.readInt();
					kinds[r][i] = in.readByte();
				}
			}
			// A read of -1 means the stream ended exactly after the last cell, which is the only
			// way restore succeeds. Trailing bytes fall through to the 1x1 reset.
			if (in.read() < 0)
				return;
		}
		catch (Exception e)
		{
		}
		reset(new byte[] { 1 });
	}

	static boolean isSet(int row, int i)
	{
		return values[row][i] > 0;
	}

	static void setFlag(int row, int i, boolean on)
	{
		values[row][i] = on ? 1 : 0;
	}

	/**
	 * Finds the first rank whose value the score strictly beats, shifts that entry and all below
	 * it down one place (dropping the last), and returns the rank, or -1 if nothing is beaten.
	 * Example: row {500, 300, -1} with score 400 gives rank 1 and the row becomes {500, 400, 300}.
	 * A tie goes below the existing entry, and -1 cells take any score of 0 or more.
	 */
	static int addHighScore(int row, int score, int kind)
	{
		int[] v = values[row];
		byte[] k = kinds[row];
		for (int rank = 0; rank < v.length; rank++)
		{
			if (score > v[rank])
			{
				for (int i = v.length - 1; i > rank; i--)
				{
					v[i] = v[i - 1];
					k[i] = k[i - 1];
				}
				v[rank] = score;
				k[rank] = (byte) kind;
				return rank;
			}
		}
		return -1;
	}
}
