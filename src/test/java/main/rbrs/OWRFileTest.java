package main.rbrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.data.DMain;
import game.interpreter.IMain;

import main.box.data.DRemberValue;
import main.hot.HotPath;
import meltera.rt.XVal;

@RunWith(RobolectricTestRunner.class)
public class OWRFileTest {

	@Test
	public void storyLogicReadsBackWhatSaveLogicWrote() throws Exception {
		XGameValue.data = new DMain(new String(Files.readAllBytes(new File("stubs/sample-game/game.json").toPath()), "UTF-8"));
		IMain logic = new IMain();
		logic.JumpStory(1);
		logic.Pos = 1;
		// Indent entries must come back in order and with their types.
		logic.IndentStack.add(logic.new IFInfo(7));
		logic.IndentStack.add(logic.new LoopInfo(2, 9));
		logic.SubStory = new IMain();
		logic.SubStory.JumpStory(1);
		ArrayList<Byte> data = new ArrayList<Byte>();
		logic.SaveLogic(data);
		File f = File.createTempFile("logic", ".oge");
		OWRFile.writeFile(f.getPath(), data);

		IMain loaded = new IMain();
		// LoadLogic gives 0 when the data loads.
		assertEquals(0, loaded.LoadLogic(new OWRFile(f.getPath())));
		assertEquals("序章", loaded.StoryName);
		// a text is saved one event back, so the next step runs the event before it again
		assertEquals(-1, loaded.Pos);
		assertEquals(2, loaded.IndentStack.size());
		assertEquals(7, ((IMain.IFInfo) loaded.IndentStack.get(0)).FinishJumpIndex);
		assertEquals(9, ((IMain.LoopInfo) loaded.IndentStack.get(1)).BreakIndex);
		assertNotNull(loaded.SubStory);

		// a choice is saved one back, on its text; when it runs again it pushes its branch again
		IMain atChoice = new IMain();
		atChoice.JumpStory(3);
		atChoice.Pos = 2;
		atChoice.IndentStack.add(atChoice.new BranchInfo(new int[] { 4, 6 }, 8));
		ArrayList<Byte> choiceData = new ArrayList<Byte>();
		atChoice.SaveLogic(choiceData);
		OWRFile.writeFile(f.getPath(), choiceData);
		IMain back = new IMain();
		back.LoadLogic(new OWRFile(f.getPath()));
		assertEquals(0, back.Pos);
		assertEquals(0, back.IndentStack.size());
		// A missing path leaves readData null, so the initializer supplies the bytes. Data that
		// starts with 42 gives -1.
		assertEquals(-1, new IMain().LoadLogic(new OWRFile(f.getPath() + ".missing") {
			{
				readData = new byte[] { 42, 0, 0, 0 };
			}
		}));
		f.delete();
	}

	@Test
	public void readsBackWhatItsWritersWrote() throws Exception {
		File f = File.createTempFile("owr", ".bin");
		ArrayList<Byte> data = new ArrayList<Byte>();
		OWRFile.writeInt(-123456, data);
		OWRFile.writeBool(true, data);
		OWRFile.writeString("鲜花 flowers", data);
		OWRFile.writeData(new byte[] { 1, 2, 3 }, data);
		// A null string reads back as "".
		OWRFile.writeString(null, data);
		OWRFile.writeFile(f.getPath(), data);

		OWRFile read = new OWRFile(f.getPath(), true);
		assertEquals(-123456, read.read_int32());
		assertTrue(read.read_bool());
		assertEquals("鲜花 flowers", read.read_string());
		assertArrayEquals(new byte[] { 1, 2, 3 }, read.readData());
		assertEquals("", read.read_ustring());
		read.close_read();
		assertNull(read.readData);

		// A missing file gives null data, not an exception.
		assertNull(new OWRFile(f.getPath() + ".missing").readData);
		OWRFile.deleteDir(f);
		assertFalse(f.exists());
	}

	@Test
	public void readsRangesOutOfThePackedFileAndBytes() throws Exception {
		File pack = File.createTempFile("pack", ".obb");
		Files.write(pack.toPath(), new byte[] { 10, 11, 12, 13, 14, 15 });
		DRemberValue.gameExtPathString = pack.getPath();
		// The path argument is not used: bytes come from gameExtPathString, and offset 2 with
		// length 3 gives 12, 13, 14.
		assertArrayEquals(new byte[] { 12, 13, 14 }, OWRFile.ReadRes("ignored/", 2, 3));
		// Offset 5 plus length 3 runs past the 6-byte file, which gives null.
		assertNull(OWRFile.ReadRes("ignored/", 5, 3));

		byte[] src = { 0, 1, 2, 3, 4, 5 };
		assertArrayEquals(new byte[] { 2, 3, 4 }, OWRFile.ReadRes2(src, 2, 3));
		// The same arguments give one byte here and three from OWRFile.ReadRes2, so the two are
		// not interchangeable.
		assertArrayEquals(new byte[] { 2 }, XVal.ReadRes2(src, 2, 3));
		pack.delete();
	}

	@Test
	public void aBitmapFontWithoutItsFallbackGlyphStillMeasures() throws Exception {
		File dir = Files.createTempDirectory("font").toFile();
		new File(dir, "Font").mkdirs();
		XGameValue.GamePath = dir.getPath() + "/";
		ArrayList<Byte> index = new ArrayList<Byte>();
		// rows, columns, cell width and height, glyph count; then glyph "a": index, width, height
		for (int v : new int[] { 1, 1, 10, 12, 1, 0, 8, 9 })
			OWRFile.writeInt(v, index);
		OWRFile.writeString("a", index);
		// The index file is named by font name, "$", then size; here that is f at 12.
		OWRFile.writeFile(dir.getPath() + "/Font/f$12.xfi0", index);
		XGameValue.hotPath = new HotPath();
		XTOFont font = new XTOFont("f", 12);
		DRemberValue.gameDataLack = false;
		// "a" has its own width of 8. "b" has no glyph and falls back to the cell width of 10,
		// giving 18.
		assertEquals(8 + 10, font.GetWidth("ab"));
		assertEquals(12, font.GetHeight("b"));
		assertNull(font.GetFont("b"));
		OWRFile.deleteDir(dir);
	}
}
