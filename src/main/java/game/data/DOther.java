package game.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

/**
 * 已解锁的CG与音乐的编号，保存在自己的文件中，跨存档与重启保留
 */
public class DOther {
	public List<Integer> cgs = new ArrayList<Integer>();
	public List<Integer> bgms = new ArrayList<Integer>();

	public void AddCG(int index) {
		// The check keeps duplicates out. Each call scans the whole list.
		if (!cgs.contains(index))
			cgs.add(index);
	}

	public void AddBGM(int index) {
		if (!bgms.contains(index))
			bgms.add(index);
	}

	private static String path() {
		return DRemberValue.PathBase + "other.oge";
	}

	public void SaveData() {
		ArrayList<Byte> data = new ArrayList<Byte>();
		// Layout: the cg count and values come first, then the bgm count and values. LoadData
		// reads them in the same order.
		for (List<Integer> list : new List[] { cgs, bgms }) {
			OWRFile.writeInt(list.size(), data);
			for (int i : list)
				OWRFile.writeInt(i, data);
		}
		OWRFile.writeFile(path(), data);
	}

	public void LoadData() {
		// Without a file, the current lists are kept unchanged.
		if (!new File(path()).exists())
			return;
		OWRFile read = new OWRFile(path());
		for (List<Integer> list : new List[] { cgs, bgms }) {
			// Clearing first makes the file replace the lists rather than add to them.
			list.clear();
			int n = read.read_int32();
			for (int i = 0; i < n; i++)
				list.add(read.read_int32());
		}
		read.close_read();
	}
}
