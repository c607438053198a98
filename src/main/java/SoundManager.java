// Music over MMAPI: track slots read from pack 7; its own thread plays the requested slot (current).
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager implements Runnable
{
	/**
	 * current is the slot the game asks for. playing and player are touched only by the sound
	 * thread.
	 */
	volatile int current = -1;
	int playing = -1;
	int[] priorities;
	Player player;
	private byte[][] tracks;
	private volatile boolean enabled;
	private GameCanvas owner;

	SoundManager(GameCanvas owner, int slots)
	{
		this.owner = owner;
		priorities = new int[slots];
		tracks = new byte[slots][];
		// The thread starts at construction and runs until owner.running turns false, then closes
		// the player.
		new Thread(this).start();
	}

	void setEnabled(boolean on)
	{
		enabled = on;
	}

	synchronized void setCurrent(int slot)
	{
		current = slot;
	}

	// runs on the game thread (ResourcePack is not thread-safe); every track loops, so loops is unused
	void setTrack(int slot, int resId, int priority, int loops)
	{
		tracks[slot] = ResourcePack.readBytes(resId);
		priorities[slot] = priority;
	}

	void stop()
	{
		current = -1;
	}

	boolean isActive(int slot)
	{
		return current == slot;
	}

	boolean isEnabled()
	{
		return enabled;
	}

	boolean hasTrack(int slot)
	{
		return tracks[slot] != null;
	}

	public void run()
	{
		while (owner.running)
		{
			// Disabling silences the music but keeps current, so enabling again restarts that slot
			// from the beginning.
			int want = enabled ? current : -1;
			if (want != playing)
			{
				release();
				if (want >= 0)
					play(want);
			}
			try
			{
				// Requests are polled every 50 ms, so a change can take that long to be heard.
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
		release();
	}

	private void play(int slot)
	{
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream(tracks[slot]), "audio/midi");
			player.setLoopCount(-1);
			player.start();
			playing = slot;
		}
		catch (Throwable t)
		{
			// no audio device or no usable track: stay silent and drop the request
			release();
			synchronized (this)
			{
				// Cleared only if no newer slot was requested meanwhile; this is synchronized with
				// setCurrent.
				if (current == slot)
					current = -1;
			}
		}
	}

	private void release()
	{
		try
		{
			// player is null before the first track; the NullPointerException ends in the catch.
			player.close();
		}
		catch (Throwable t)
		{
		}
		player = null;
		playing = -1;
	}
}
