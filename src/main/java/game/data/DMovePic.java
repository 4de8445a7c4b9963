package game.data;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;

/**
 * 动态图片文件（.oaf/.oafx）的结构。文件以 OWRFile 的格式依次写着：背景图的起止、
 * 各帧图片的起止表、各段动画（每段为帧编号与显示帧数的表）；其后是图片本身，起止都是文件内的位置。
 */
public class DMovePic {
	public int bgStartPos, bgEndPos;
	public List<PartPos> partPos = new ArrayList<PartPos>();
	public List<Part> parts = new ArrayList<Part>();

	public DMovePic(OWRFile read) {
		// Fields are read strictly in file order, so any change in order breaks every later value.
		bgStartPos = read.read_int32();
		bgEndPos = read.read_int32();
		// Each table is a count followed by that many entries.
		int n = read.read_int32();
		for (int i = 0; i < n; i++)
			partPos.add(new PartPos(read.read_int32(), read.read_int32()));
		n = read.read_int32();
		for (int i = 0; i < n; i++) {
			Part p = new Part();
			int frames = read.read_int32();
			for (int j = 0; j < frames; j++)
				p.gif.add(new Gif(read.read_int32(), read.read_int32()));
			parts.add(p);
		}
	}

	/**
	 * .oafx 与 .oaf 的结构相同
	 */
	public DMovePic(OWRFile read, boolean isOafx) {
		// isOafx is ignored, and both formats are parsed the same way.
		this(read);
	}

	public static class PartPos {
		public int start, end;

		PartPos(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	public static class Part {
		public List<Gif> gif = new ArrayList<Gif>();
	}

	public static class Gif {
		public int index, frameTimes;

		Gif(int index, int frameTimes) {
			this.index = index;
			this.frameTimes = frameTimes;
		}
	}
}
