import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class RotationTest
{
	/** The strings the screen draws now. */
	static String drawn()
	{
		final StringBuffer s = new StringBuffer();
		GameCanvas2.instance.draw(new Graphics()
		{
			public void setColor(int c)
			{
			}

			public void fillRect(int x, int y, int w, int h)
			{
			}

			public void drawString(String t, int x, int y, int a)
			{
				s.append(t).append('|');
			}
		});
		return s.toString();
	}

	@Test
	public void turningShowsNoticeAndTurningBackResumes()
	{
		Game.start();
		assertTrue(Game.waitState(127, 20000));
		GameCanvas2.instance.sizeChanged(320, 240);
		assertEquals(162, GameCanvas2.gameState);
		assertEquals("no language yet", "Turn the device to restart|Vire su celular para reiniciar.|Vire o celular para reiniciar.|", drawn());
		GameCanvas2.instance.sizeChanged(240, 320);
		assertEquals(127, GameCanvas2.gameState);
		Game.ok();
		assertTrue(Game.waitState(115, 5000));
		Game.back();
		assertTrue(Game.waitState(102, 5000));
		SaveTest.choose(1);
		SaveTest.choose(12);
		assertTrue(SaveTest.okTo(103));
		for (int i = 0; i < 10 && Dialog.active; i++)
			Game.ok();
		// no Glu-Enable-Cheats: the top-left corner does not win
		Game.tap(10, 10);
		assertEquals(0, GameFlow.subState);
		GameCanvas2.instance.sizeChanged(320, 240);
		assertEquals(162, GameCanvas2.gameState);
		assertEquals("Turn the device to restart|", drawn());
		assertTrue("play pauses", GameFlow.paused);
		GameCanvas2.instance.sizeChanged(240, 320);
		assertEquals(103, GameCanvas2.gameState);
		assertEquals("pause menu on Resume", 8, GameMenu.currentMenu.current());
		Game.ok();
		Game.waitState(-1, 300);
		assertFalse("resumed", GameFlow.paused);
	}
}
