/*
 * Startup scene that makes sure the shared interpreter and canvas exist, restores purchases, and
 * offers to resume from a recovery save. When DRemberValue.isRecSave is set, Init shows a dialog
 * on the UI thread whose buttons set RecSaveState to 1 or 2. update polls that state every frame,
 * loading or discarding homeSave.oge, and once no recovery is pending it either jumps straight to
 * the start story or opens the title scene.
 */
package game.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.canvas.CMain;
import game.canvas.CMessage;
import game.data.DSaveFile;
import game.interpreter.IMain;

import java.io.File;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

public class XOStart extends SBase {
    XButton oButton;
    XSprite back;
    boolean IsStart;
    @Override
    public void Init() {
        // Created only when absent, so an interpreter or canvas that already exists is reused.
        if (XGameValue.logic == null) {
            XGameValue.logic = new IMain();
        }
        if (XGameValue.canvas == null) {
            XGameValue.canvas = new CMain();
        }
        if (XVal.isTV) {

        }

        DRemberValue.issave = false;
        if (DRemberValue.isRecSave) {
            ((Activity) XVal.context).runOnUiThread(new Runnable() {
                public void run() {
                    dialog();
                }
            });
        }
        RecoverBuy();
        // firstStart is cleared after showing the ad, so it appears once per process.
        if(XGameValue.firstStart){
            ((OrgPlayerActivity)(XVal.context)).showAD();
            XGameValue.firstStart=false;
        }
    }

    private void RecoverBuy(){
        MyUtils.readFlowers();
    }
    public void update(){
        // While IsStart is set, a touch (or key 1 / Enter on TV) disposes startSprite and clears
        // the flag.
        if (IsStart) {
            if (!XVal.isTV) {
                if (XInput.OnTouchDown) {
                    dispose();
                    IsStart = false;
                }
            } else {
                if (XInput.OnTouchKey_1 || XInput.OnTouchEnterKey) {
                    XInput.clearAllKey();
                    dispose();
                    IsStart = false;
                }
            }

        } else {
            // State 1 loads the save before deleting its file, then switches to the game. State 3
            // marks the answer as handled so neither branch repeats.
            if (DRemberValue.RecSaveState == 1) {
                DSaveFile.LoadData("homeSave");
                OWRFile.deleteDir(new File(DRemberValue.PathBase + "homeSave.oge"));
                DRemberValue.isRecSave = false;
                XVal.scene = new XSGame();
                DRemberValue.RecSaveState = 3;
            } else if (DRemberValue.RecSaveState == 2) {
                // State 2 deletes the save without loading it. Clearing isRecSave lets the next
                // frame take the normal start path below.
                OWRFile.deleteDir(new File(DRemberValue.PathBase + "homeSave.oge"));
                DRemberValue.isRecSave = false;
                DRemberValue.RecSaveState = 3;
            } else if (!DRemberValue.isRecSave) {
                if (XGameValue.data.System.SkipTitle) {
                    // 跳过标题
                    try {
                        // Any exception while fading message boxes is swallowed so that skipping
                        // the title still proceeds.
                        for (CMessage cMessage : XGameValue.canvas.message) {
                            cMessage.MsgboxFadeOut();
                        }
                    }catch (Exception e){

                    }
                    XGameValue.logic.JumpStory(XGameValue.data.System.StartStoryId);
                    XVal.scene = new XSGame();
                } else {
                    // 进入标题画面
                    XVal.scene = new XSTitle(true);
                }
            }
        }
    }

    public void dispose() {
        try {

            startSprite.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    XSprite startSprite;

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XVal.context);
        builder.setMessage("系统检测到您上次游戏异常退出，是否接着上次的地方开始呢？");
        builder.setTitle("提示");
        builder.setPositiveButton("继续上次游戏",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DRemberValue.RecSaveState = 1;
                    }
                }

        );
        builder.setNegativeButton("我要重新开始",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DRemberValue.RecSaveState = 2;
                    }
                });
        // Not cancelable, so the dialog closes only through one of its two buttons, each of which
        // sets RecSaveState.
        builder.setCancelable(false).create().show();
    }
}
