package weldavan.game.scene;

/**
 * 场景的基类。构造时先 Build(参数)（如有），再 Init()；游戏循环每帧调用 update()。
 * 场景不会自己成为 XVal.scene，由建立它的代码赋值。
 */
public abstract class SBase {

	public SBase() {
		// This runs inside the base constructor, before a subclass's own field initializers.
		Init();
	}

	public SBase(Object arg) {
		Build(arg);
		Init();
	}

	/**
	 * 用构造参数建立场景的数据
	 */
	public void Build(Object arg) {
	}

	public abstract void Init();

	public abstract void update();

	public abstract void dispose();
}
