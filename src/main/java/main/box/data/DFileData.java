package main.box.data;

/**
 * 打包文件中一个文件的起点与长度
 */
public class DFileData {
	public int startPos;
	public int fileSize;

	/**
	 * Both values are byte counts within the packed file.
	 */
	public DFileData(int startPos, int fileSize) {
		this.startPos = startPos;
		this.fileSize = fileSize;
	}
}
