/*
 * Checks the music: yes at the sound prompt starts track 0 in the menu, and the options toggle
 * silences it and plays it again. Loading is silent, play starts the track of the chosen force,
 * pause silences it, and turning sound off in the pause menu keeps play silent. The manager comes
 * from GameCanvas2's soundPlayer field; playing means its Player is STARTED. The tests run in name
 * order on one game.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sound prompt, sound on/off in the options and pause menus, and the track each screen plays. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
	static void until(String what, BooleanSupplier c)
	{
		// Every wait here fails after 3 seconds.
		assertTrue(what, Game.until(c, 3000));
	}

	/** The screen asked for the track, and the manager plays it: its Player is started. */
	static void assertPlays(final int track)
	{
		final SoundManager s = (SoundManager) Game.field(GameCanvas2.class, "soundPlayer", null);
		until("track " + track + " requested", () -> GameCanvas2.currentTrack == track);
		// currentTrack only shows the request; the manager's track and the Player's state show
		// that the track actually plays.
		until("track " + track + " plays", () -> s.playing == track && s.player != null && s.player.getState() == Player.STARTED);
	}

	static void assertSilent()
	{
		final SoundManager s = (SoundManager) Game.field(GameCanvas2.class, "soundPlayer", null);
		// Silent means no Player at all and no track marked as playing.
		until("nothing plays", () -> s.player == null && s.playing == -1);
	}

	@Test
	public void a_yesAtTheSoundPromptPlaysTheMenuTrack()
	{
		Game.start();
		assertTrue(Game.waitState(127, 20000));
		Game.ok();
		assertTrue(Game.waitState(115, 5000));
		assertSilent();
		Game.ok();
		assertTrue(Game.waitState(102, 5000));
		assertTrue(GameCanvas2.soundOn);
		assertPlays(0);
	}

	@Test
	public void b_soundOffInTheOptionsSilencesItAndOnPlaysAgain()
	{
		Game.pick(3);
		Game.waitItem(7);
		Game.pick(7);
		assertSilent();
		assertFalse(GameCanvas2.soundOn);
		Game.pick(7);
		until("sound on", () -> GameCanvas2.soundOn);
		assertPlays(0);
		Game.back();
		Game.waitItem(3);
	}

	@Test
	public void c_loadingIsSilentPlayPlaysTheForceTrackPauseStopsIt()
	{
		Game.pick(1);
		Game.waitItem(11);
		Game.pick(12);
		assertTrue(Game.waitState(110, 3000));
		assertSilent();
		// through the mode introduction and the pre-level screen, then past the level's first notes
		for (int n = 0; n < 100 && (GameCanvas2.gameState != 103 || Dialog.active || MapCursor.state != 0); n++)
			if (GameCanvas2.gameState != 110 && GameCanvas2.gameState != 139 && (GameCanvas2.gameState != 103 || Dialog.active))
				Game.ok();
			else
				Game.waitState(-1, 200);
		// The track depends on the selected force: 0 gives 6, 1 gives 3, 2 gives 4 and 3 gives 5.
		assertPlays(new int[] { 6, 3, 4, 5 }[MapCursor.selected]);
		Game.back();
		until("paused", () -> GameFlow.paused);
		assertSilent();
		Game.pick(7);
		until("sound off", () -> !GameCanvas2.soundOn);
		// Item 8 resumes play with sound now off, so nothing may start.
		Game.pick(8);
		until("resumed", () -> !GameFlow.paused);
		assertSilent();
	}
}
