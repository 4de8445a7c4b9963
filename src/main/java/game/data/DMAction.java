package game.data;

/**
 * 动态图片的一段动作：第 index 段动画，以 type 方式播放
 */
public class DMAction {
	public int index;
	public int type;

	/**
	 * A plain holder. Nothing here checks index against the segments in DMovePic.parts.
	 */
	public DMAction(int index, int type) {
		this.index = index;
		this.type = type;
	}
}
