package main.box.data;

import java.util.HashMap;

/**
 * 游戏资源：打包文件的索引，文件名（小写，以 / 分隔）到其位置
 */
public class DResource {
	/**
	 * Keys are stored exactly as read from the packed file's index.
	 */
	public HashMap<String, DFileData> resFiles = new HashMap<String, DFileData>();
}
