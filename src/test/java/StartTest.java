/*
 * On a first start, checks that the language menu appears while the title backdrop animates, that
 * OK picks language 0 and leads to the sound prompt, and that answering no there leads to the main
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void firstStartAsksLanguageThenSoundThenShowsMainMenu()
	{
		Game.start();
		assertTrue("language menu on a first start", Game.waitState(127, 20000));
		AnimPlayer backdrop = (AnimPlayer) Game.field(GameMenu.class, "backdropLayer1", null);
		int left = backdrop.timeLeft();
		// A change in timeLeft within a second shows the layer is advancing.
		assertTrue("the title's first layer runs too", Game.until(() -> backdrop.timeLeft() != left, 1000));
		Game.ok();
		assertTrue("sound prompt after the language", Game.waitState(115, 5000));
		assertEquals(0, Options.values[5][0]);
		Game.back();
		assertTrue("main menu after no sound", Game.waitState(102, 10000));
	}
}
