/*
 * Switches the language in the options and checks that the sound item and the main menu take their
 * labels from the Spanish text file. Gathers every text id the code names, from getText literals
 * in the sources, id tables read through fields and a fixed list. Each id must be non-blank in all
 * three languages, and some texts must hold their placeholder tokens. A last test wraps a text
 * whose last line is one blank. Test b reloads the saved language in finally so the later test
 * runs in it.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The three languages: the options switch the menu's words, and each file has every text and token the code needs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextsTest
{
	@Test
	public void a_languageFromTheOptionsChangesTheMenuLabels() throws Exception
	{
		Game.toMainMenu();
		List<String> es = Files.readAllLines(new File("src/main/rp/9/5-es.txt").toPath());
		Game.pick(3);
		Game.waitItem(7);
		Game.pick(24);
		Game.waitItem(21);
		Game.pick(22);
		Game.waitItem(7);
		// Language index 1 is the Spanish file read above.
		assertEquals(1, Options.values[5][0]);
		assertEquals("the sound item in Spanish", es.get(20), Game.field(GameMenu.class, "label", null));
		Game.back();
		Game.waitItem(1);
		assertEquals("the main menu rebuilt in Spanish", es.get(10), Game.field(GameMenu.class, "label", null));
	}

	/**
	 * Walks arrays of any depth; each primitive element is read with getInt, so byte, short and
	 * int tables all work, e.g. {{1, 2}, {3}} adds 1, 2 and 3.
	 */
	static void collect(Object a, TreeSet<Integer> ids)
	{
		for (int i = 0; i < Array.getLength(a); i++)
			if (a instanceof Object[])
				collect(Array.get(a, i), ids);
			else
				ids.add(Array.getInt(a, i));
	}

	@Test
	public void b_eachLanguageHasEveryTextAndTokenTheCodeNames() throws Exception
	{
		// the literal ids of getText(n), the id tables, the ids chosen in code, the grades of ScoreTracker.gradeTable
		TreeSet<Integer> ids = new TreeSet<Integer>();
		// The regex finds only literal ids; computed ids come from the tables and the fixed list
		// below.
		Pattern lit = Pattern.compile("getText\\((\\d+)\\)");
		// listFiles reads only the top level of src/main/java.
		for (File f : new File("src/main/java").listFiles())
			for (Matcher m = lit.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8")); m.find();)
				ids.add(Integer.valueOf(m.group(1)));
		// Each entry is split at its first dot into a class name and a field name.
		for (String t : "GameMenu.labelTextIds Constants.modeNames Constants.forceNameKeys Constants.levelNames Constants.loreIds LevelData.dialogLines LevelData.hintKeys TurnExecutor.relicNameKeys TurnExecutor.forceNameKeys TurnExecutor.missingRelicKeys GameFlow.hardAttackKeys GameFlow.classicAttackKeys".split(" "))
			collect(Game.field(Class.forName(t.substring(0, t.indexOf('.'))), t.substring(t.indexOf('.') + 1), null), ids);
		collect(new int[] { 27, 28, 67, 69, 158, 159, 168, 169, 277, 278, 279, 284, 285, 286, 287, 288 }, ids);
		// Id 0 from the tables is dropped and not checked.
		ids.remove(0);
		// The leading digits are the text id and the rest are tokens it must contain, e.g.
		// 297{TIME} means text 297 must hold {TIME}.
		String[] tokens = { "5{KEY_LEFT}{KEY_RIGHT}{KEY_UP}{KEY_DOWN}{KEY_OK}", "8{VERSION}{CVSTAG}", "297{TIME}", "144{TIME}{GRADE}", "147{TIME}{GRADE}", "236{LEVEL}", "301{LEVEL}", "242{FOUND}{TOTAL}", "161{FOUND}{TOTAL}{LORE}", "162{SMALL_GEM}{NUMBER}", "140{NUMBER}", "141{NUMBER}", "142{NUMBER}", "163{CATEGORY}{FORCE_TYPE}", "164{CATEGORY}{FORCE_TYPE}", "237{CATEGORY}{FORCE_TYPE}", "239{COMBO}" };
		GameCanvas2 canvas = GameCanvas2.instance;
		try
		{
			for (int lang = 0; lang < 3; lang++)
			{
				canvas.loadLanguage(GameCanvas2.languageFiles[lang]);
				for (int id : ids)
					assertTrue("language " + lang + " text " + id, canvas.getText(id).trim().length() > 0);
				for (String t : tokens)
				{
					int i = t.indexOf('{');
					String s = canvas.getText(Integer.parseInt(t.substring(0, i)));
					for (Matcher m = Pattern.compile("\\{\\w+\\}").matcher(t.substring(i)); m.find();)
						assertTrue("language " + lang + ": " + s + " needs " + m.group(), s.indexOf(m.group()) >= 0);
				}
			}
		}
		finally
		{
			// Runs even after a failed assertion, so the language chosen in Options stays loaded.
			canvas.loadLanguage(GameCanvas2.languageFiles[Options.values[5][0]]);
		}
	}

	@Test
	public void c_aTextWhoseLastLineIsOneBlankWraps()
	{
		WrappedText w = new WrappedText();
		// A 200-wide wrap of OK then a line of one space must still give OK as the first line.
		w.wrap("OK\n ", 200, (byte) 0);
		assertEquals("OK", w.getLines()[0]);
	}
}
