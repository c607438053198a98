/*
 * Turns the canvas to landscape with sizeChanged, once on the language menu and once during play.
 * It checks the turn notice state 162 and its text, and that turning back restores the previous
 * state, with play returning paused on the pause menu. Also checks that a corner tap does not win
 * without the cheat property.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RotationTest
{
	@Test
	public void turningShowsNoticeAndTurningBackResumes()
	{
		Game.start();
		assertTrue(Game.waitState(127, 20000));
		GameCanvas2.instance.sizeChanged(320, 240);
		assertEquals(162, GameCanvas2.gameState);
		// Before a language is chosen the notice holds all three languages; after the choice below
		// it holds one line.
		assertEquals("no language yet", "Turn the device to restart|Vire su celular para reiniciar.|Vire o celular para reiniciar.|", Game.screen());
		GameCanvas2.instance.sizeChanged(240, 320);
		assertEquals(127, GameCanvas2.gameState);
		Game.ok();
		assertTrue(Game.waitState(115, 5000));
		Game.back();
		assertTrue(Game.waitState(102, 5000));
		Game.pick(1);
		Game.pick(12);
		assertTrue(Game.okTo(103));
		Game.closeDialogs();
		// no Glu-Enable-Cheats: the top-left corner does not win
		Game.tap(10, 10);
		assertEquals(0, GameFlow.outcome);
		GameCanvas2.instance.sizeChanged(320, 240);
		assertEquals(162, GameCanvas2.gameState);
		assertEquals("Turn the device to restart|", Game.screen());
		assertTrue("play pauses", GameFlow.paused);
		GameCanvas2.instance.sizeChanged(240, 320);
		// Play returns as the paused menu state, and OK on Resume unpauses it.
		assertEquals(103, GameCanvas2.gameState);
		assertEquals("pause menu on Resume", 8, GameMenu.currentMenu.current());
		Game.ok();
		Game.waitState(-1, 300);
		assertFalse("resumed", GameFlow.paused);
	}
}
