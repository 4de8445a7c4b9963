package game.data;

import java.io.File;
import java.util.ArrayList;

import game.canvas.CLifeLine;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * 存档。PathBase + 名称 + ".oge" 中依次写着：剧情逻辑、画面（图片、音乐、对话框）、
 * 生命线（开头的标志为假时没有）、变量、字符串；动态图片写在 PathBase + 名称 + ".omp" 中。
 * 扩展变量另存于 varsEx.oge，随时保存和读取。
 */
public class DSaveFile {

	public static void SaveData(String name) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// The write order here must match the read order in LoadData exactly, or every later field
		// shifts.
		XGameValue.logic.SaveLogic(list);
		XGameValue.canvas.SaveData(list);
		// Without a life line only a false flag is written, and LoadData then skips it.
		if (XGameValue.canvas.cLifeLine != null)
			XGameValue.canvas.cLifeLine.SaveData(list, 0);
		else
			OWRFile.writeBool(false, list);
		// Moving pictures go to their own .omp file, not into this list.
		XGameValue.canvas.movePic.saveMovePic(DRemberValue.PathBase + name + ".omp");
		writeVars(XGameValue.system.vars, list);
		DStrings strings = XGameValue.system.string;
		// GetString turns null entries into "", so the strings table is written without nulls.
		OWRFile.writeInt(strings.values.length, list);
		for (int i = 0; i < strings.values.length; i++)
			OWRFile.writeString(strings.GetString(i), list);
		OWRFile.writeFile(DRemberValue.PathBase + name + ".oge", list);
	}

	public static void LoadData(String name) {
		OWRFile read = new OWRFile(DRemberValue.PathBase + name + ".oge");
		// An unreadable or missing file leaves the current game state untouched.
		if (read.readData == null)
			return;
		XGameValue.logic.LoadLogic(read);
		XGameValue.canvas.LoadData(read);
		// When the flag is false, the existing cLifeLine is kept as it was, not cleared.
		if (read.read_bool())
			XGameValue.canvas.cLifeLine = new CLifeLine(read, 0);
		XGameValue.canvas.movePic.loadMovePic(DRemberValue.PathBase + name + ".omp");
		readVars(XGameValue.system.vars, read);
		DStrings strings = XGameValue.system.string;
		// The loaded table replaces the current one completely, including its size.
		strings.values = new String[read.read_int32()];
		for (int i = 0; i < strings.values.length; i++)
			strings.values[i] = read.read_string();
		read.close_read();
	}

	private static void writeVars(DVars vars, ArrayList<Byte> list) {
		OWRFile.writeInt(vars.values.length, list);
		for (int v : vars.values)
			OWRFile.writeInt(v, list);
	}

	private static void readVars(DVars vars, OWRFile read) {
		vars.values = new int[read.read_int32()];
		for (int i = 0; i < vars.values.length; i++)
			vars.values[i] = read.read_int32();
	}

	/**
	 * The extended variables live in one file shared by all save slots.
	 */
	public static void SaveIVarsEx() {
		ArrayList<Byte> list = new ArrayList<Byte>();
		writeVars(XGameValue.system.varsEx, list);
		OWRFile.writeFile(DRemberValue.PathBase + "varsEx.oge", list);
	}

	public static void LoadVarsEx() {
		// Without a file, the current extended variables are kept.
		if (!new File(DRemberValue.PathBase + "varsEx.oge").exists())
			return;
		OWRFile read = new OWRFile(DRemberValue.PathBase + "varsEx.oge");
		readVars(XGameValue.system.varsEx, read);
		read.close_read();
	}
}
