package game.data;

/**
 * 游戏运行时的状态：变量、字符串、已读文字、解锁、自动与快进、音乐与音量
 */
public class DGameSystem {
	public DVars vars = new DVars();
	/**
	 * 扩展变量，每次改动都立即保存，跨存档保留
	 */
	public DVars varsEx = new DVars();
	public DStrings string = new DStrings();
	public DReplayLog replay = new DReplayLog();
	public DOther other = new DOther();
	public boolean autoRun, quickRun;
	public String BgmP = "", BgsP = "";
	/**
	 * Volumes start at 100, and the empty BGM path means no story music to resume.
	 */
	public int BgmV = 100, BgsV = 100, SeV = 100, VoiceV = 100;
}
