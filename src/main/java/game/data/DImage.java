package game.data;

/**
 * 数据中的一张图片，name 为 Graphics 下的文件名，空时表示没有图片
 */
public class DImage {
	public String name;

	public DImage(String name) {
		// Null becomes "", so IsNil and toString never see null.
		this.name = name == null ? "" : name;
	}

	public boolean IsNil() {
		return name.length() == 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
