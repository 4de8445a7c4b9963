package game.interpreter;

/**
 * 事件的基类。Init() 在事件开始时调用，返回真时本帧不再继续执行后面的事件；
 * 未完成时每帧调用 Update()；Finish() 判断事件是否完成，默认立即完成。
 */
public class IEventBase {

	public boolean Init() {
		return false;
	}

	public void Update() {
	}

	public boolean Finish() {
		return true;
	}

	/**
	 * This delegates to Finish, so subclasses override Finish rather than this.
	 */
	public boolean IsFinish() {
		return Finish();
	}
}
