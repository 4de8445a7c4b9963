package game.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读过的名字与文字，回想画面按顺序显示
 */
public class DReplayLog {
	public List<String> replay = new ArrayList<String>();

	public void Add(String text) {
		// Text is appended without any limit or removal of duplicates.
		replay.add(text);
	}
}
