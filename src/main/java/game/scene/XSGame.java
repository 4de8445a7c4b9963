/*
 * Runs the in-game play scene: each frame it handles menu, toggle and back input, then advances
 * the script logic, the canvas, audio and the optional float button. It works through shared
 * static state in XGameValue, XVal, XInput and DRemberValue. It leaves play by assigning a new
 * scene to XVal.scene, either a menu, a custom UI, or the title screen through CmdTitle. PostURL
 * is separate: when web use is enabled it records an analytics event through TCAgent and sends a
 * log request on a background thread.
 */
package game.scene;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XBitmap;
import meltera.rt.XInput;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.ShowBox;

public class XSGame extends SBase {

    /**
     * Does nothing unless DRemberValue.HaveWeb is set. The request runs on a new thread so the
     * caller does not wait on the network. The outer catch covers failures from the event call or
     * from starting the thread, and the inner catch only covers the encoding step.
     */
    public static void PostURL(final int op) {
        try {
            if (DRemberValue.HaveWeb) {
                TCAgent.onEvent(meltera.rt.XVal.context, DRemberValue.gameName,
                        "Operator4001");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the project name is URL-encoded. The op code, Build.ID (sent as
                            // the mac parameter), guid and version are concatenated as they are.
                            String url = "http://log.example/api/oweb_log.php?token=&op="
                                    + op
                                    + "&mac="
                                    + Build.ID
                                    + "&name="
                                    + URLEncoder.encode(XGameValue.data.ProjectName,
                                    "UTF-8")
                                    + "&guid="
                                    + XGameValue.data.Header.ProjectGuid
                                    + "&version="
                                    + XGameValue.data.Header.ProjectVersion;
                            // The response, if any, is not used here.
                            OWeb.GetUrl(url);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Init() {
        // -1 means no custom UI is the source. XSReplay.dispose checks this value to decide
        // between returning to XSCUI and returning to this scene.
        XGameValue.CUIFromIndex = -1;
        // The same ShowSystemMenu flag also gates opening the menu in updateKey, so a hidden menu
        // button cannot open it.
        XGameValue.canvas.menu.setVisible(XGameValue.data.System.ShowSystemMenu);

        if (XGameValue.canvas.xMenuOrg != null)
            XGameValue.canvas.xMenuOrg.setVisible(true);
        if (XGameValue.canvas.xMenuTrans != null)
            XGameValue.canvas.xMenuTrans.setVisible(true);

        // The float button is created once and kept on the canvas. The same DataVersion >= 104
        // gate is repeated in update and updateKey before it is used.
        if (XGameValue.canvas.xFloatButton == null && XGameValue.DataVersion >= 104)
            XGameValue.canvas.xFloatButton = new XFloatButton();

        // 清除长按状态
        XInput.OnTouchLong = false;
    }

    @Override
    public void update() {
        // updateKey runs first, so it may already have replaced XVal.scene this frame. The logic
        // and canvas below still update once more afterwards.
        updateKey();
        if (XGameValue.logic != null)
            XGameValue.logic.Update();
        if (XGameValue.canvas != null)
            XGameValue.canvas.Update();

        // updateKey clears BackButton on its normal path, so this check mainly matters on frames
        // where updateKey took the isWIFIAutoUp path.
        if (!XGameValue.inSCui) {
            if (XInput.BackButton) {
                OrgPlayerActivity.ExitGameHandle();
            }
        }
        OAudio.Update();
        if (XVal.DEBUG) {
            OrgPlayerActivity.displayBriefMemory(XVal.context);
        }

        if (XGameValue.canvas.xFloatButton != null && XGameValue.DataVersion >= 104)
            XGameValue.canvas.xFloatButton.update();
    }

    /**
     * Disposes the scene, clears the canvas and stops all four audio channels before switching.
     * SkipTitle chooses XOStart; otherwise XSTitle(true) is used.
     */
    public void CmdTitle() {
        dispose();
        XGameValue.canvas.Clear();
        OAudio.StopBGM();
        OAudio.StopBGS();
        OAudio.StopVoice();
        OAudio.StopSE();

        XVal.scene = XGameValue.data.System.SkipTitle ? new XOStart() : new XSTitle(true);
    }

    @Override
    public void dispose() {

    }

    public void updateKey() {
        // The flag is one-shot: it is turned off and the current scene is disposed, and no other
        // input is handled on that frame.
        if (DRemberValue.isWIFIAutoUp) {
            DRemberValue.isWIFIAutoUp = !DRemberValue.isWIFIAutoUp;
            meltera.rt.XVal.scene.dispose();

        } else {
            if (XGameValue.canvas.menu != null)
                XGameValue.canvas.menu.update();
            // Any of the three triggers opens a menu, but only while the system menu is enabled.
            if (XInput.MenuButton || XGameValue.canvas.menu.isClick()
                    || XInput.OnTouchKey_0) {
                if (XGameValue.data.System.ShowSystemMenu) {
                    // Keys are cleared so the same press does not also act in the new scene. The
                    // saved bitmap is recycled and nulled before leaving.
                    XInput.clearAllKey();
                    XGameValue.data.System.SEClick.Play();
                    if (XGameValue.saveBitmap != null) {
                        XGameValue.saveBitmap.recycle();
                        XGameValue.saveBitmap = null;
                    }
                    // For example, MenuIndex 0 with no Cuis opens XSMenu, and 10001 also opens
                    // XSMenu. MenuIndex 0 with Cuis present, or an index such as 5, opens
                    // XSCUI(MenuIndex).
                    if (XGameValue.data.System.MenuIndex == 0
                            && (XGameValue.data.System.Cuis == null || XGameValue.data.System.Cuis.length <= 0)) {
                        XVal.scene = new XSMenu();
                    } else if (XGameValue.data.System.MenuIndex == 10001) {
                        XVal.scene = new XSMenu();
                    } else {
                        XVal.scene = new XSCUI(
                                XGameValue.data.System.MenuIndex);
                    }
                }
            }

            if (XGameValue.canvas.xMenuOrg != null) {
                XGameValue.canvas.xMenuOrg.update();
                // Reacts only while the back sprite is visible. The dialog is posted with
                // runOnUiThread because Android views must be created on the UI thread, which also
                // requires XVal.context to be an Activity.
                if (XGameValue.canvas.xMenuOrg.isClick() && XGameValue.canvas.xMenuOrg.back.visible) {
                    XInput.clearAllKey();
                    Activity curr = (Activity) XVal.context;
                    curr.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ShowBox().show(XVal.context);
                        }
                    });
                }
            }

            if (XGameValue.canvas.xMenuTrans != null) {
                XGameValue.canvas.xMenuTrans.update();
                if (XGameValue.canvas.xMenuTrans.isClick()) {
                    XInput.clearAllKey();

                    // Both copies of the font flag are flipped together so the canvas and the
                    // runtime draw with the same font.
                    XGameValue.IsUserBitmapFont = !XGameValue.IsUserBitmapFont;
                    meltera.rt.XVal.IsUserBitmapFont = XGameValue.IsUserBitmapFont;
                    // The current text is replayed in the new font. isTransText is set only around
                    // message[0], and messages 1 and 2 are re-talked only when message[0] has
                    // Args.
                    String[] allLines = XGameValue.canvas.message[0].Args;
                    if (allLines != null) {
                        XGameValue.isTransText = true;
                        XGameValue.canvas.message[0].Talk(allLines, false, false, true);
                        XGameValue.canvas.message[0].update();
                        XGameValue.isTransText = false;

                        XGameValue.canvas.message[1].Talk(XGameValue.canvas.message[1].Args, false, false, true);
                        XGameValue.canvas.message[2].Talk(XGameValue.canvas.message[2].Args, false, false, true);
                    }

                    // Uses the same DataVersion gate as Init.
                    if (XGameValue.canvas.xFloatButton != null && XGameValue.DataVersion >= 104)
                        XGameValue.canvas.xFloatButton.updateControl(XVal.IsUserBitmapFont);

                    // 更新图片
                    if (XGameValue.IsUserBitmapFont)
                        XGameValue.canvas.xMenuTrans.setBitmap(XBitmap.ABitmap(
                                "system/other/btntw.png"), XBitmap.ABitmap(
                                "system/other/btntw2.png"));
                    else
                        XGameValue.canvas.xMenuTrans.setBitmap(XBitmap.ABitmap(
                                "system/other/btncn.png"), XBitmap.ABitmap(
                                "system/other/btncn2.png"));

                    // TextChoice receives the inverse of the bitmap-font flag.
                    XGameValue.canvas.TextChoice.update(!XGameValue.IsUserBitmapFont);


                }
            }
            // The flag is consumed first so the exit handling runs once per press. The cast
            // requires XVal.context to be an OrgPlayerActivity.
            if (XInput.BackButton) {
                XInput.BackButton = false;
                OrgPlayerActivity curr = (OrgPlayerActivity) XVal.context;
                curr.ExitGameHandle();
            }
        }
    }

    public Bitmap MakerScene(float rateforMsgBox) {
        // Always returns null.
        return null;
    }

    /**
     * 记录 Operator4002 事件
     *
     * @param valToSum 未使用
     */
    public void logOperator4002Event(double valToSum) {
        // Unlike PostURL, this records the event without checking HaveWeb.
        TCAgent.onEvent(meltera.rt.XVal.context, DRemberValue.gameName,
                "Operator4002");
    }
}
