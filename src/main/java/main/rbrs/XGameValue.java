/*
 * Holds the process-wide game state as static fields shared by the interpreter, canvas and data
 * objects, and renders save-slot screenshots from that state. MakeScene walks the canvas's picture
 * layers, message windows, choice buttons and life-line overlay in painting order, passing each
 * sprite through drawBitmap onto a full-size bitmap, then shrinks the result by the save-data zoom
 * percentage. addScui swaps the current scene for a fresh XSCUI built from CUIFromIndex once
 * inSCuiOpenScui has been raised. Because everything is static, canvas and data must be assigned
 * before a screenshot is requested.
 */
package main.rbrs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import game.canvas.CMain;
import game.data.DGameSystem;
import game.data.DMain;
import game.data.DMovePic;
import game.interpreter.IMain;
import game.scene.XSCUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import main.hot.HotPath;

public class XGameValue {
    public final static String XButtonPath = "Graphics/Button/";
    public final static String XUIPath = "Graphics/UI/";
    /**
     * XTOFont's path constructor loads digit strips from XOtherPath, prefixed with GamePath unless
     * isNew is set.
     */
    public final static String XOtherPath = "Graphics/Other/";
    public static int AutoWaitCount = 60;
    // 屏幕放大
    public static float fpsZoom = 1f;

    /**
     * 游戏的路径
     */
    public static String GamePath = "";
    public static int DataVersion;

    /**
     * 用来保存屏幕截图
     */
    public static Bitmap saveBitmap;
    /**
     * 是否开启缩放
     */
    public static boolean IsZoom = true;
    /**
     * 是否经行抗锯齿
     */
    public static boolean IsAntiAlias = true;
    /**
     * 是否为高抗锯齿
     */
    public static boolean IsHeightAntiAlias = true;
    /**
     * 用户自定义的字体
     */
    public static XTOFont font;


    public static boolean IsUserBitmapFont = true;
    public static boolean isTransText = false;
    public static int ReadSpeed = 2;
    /**
     * Only XTOFont's path constructor copies this into its zoom; the glyph-font constructor leaves
     * zoom at 1.
     */
    public static float FontZoom = 1.0f;
    /**
     * 当前字体的大小
     */
    public static int CurFontSize = 18;
    /**
     * 给每个独立的UI按钮分配是否为双次按钮
     */
    public static boolean IsButtonTwice = true;

    /**
     * 是否开启了HD功能
     */
    public static boolean isHD = true;

    /**
     * 存放当前所有的Activity类
     */
    public static List<Activity> allActivities = new ArrayList<Activity>();

    /**
     * 映射当前所有的文件
     */
    public static HashMap<String, DFileData> resMap = new HashMap<String, DFileData>();
    public static HashMap<String, DMovePic> oafs = new HashMap<String, DMovePic>();

    /**
     * 当前游戏是否是开启了新的存储方式
     */
    public static boolean isNew = false;

    /**
     * 从SCUI模块转换的情况下要跳转的地方
     */
    public static int CUIFromIndex = -1;

    public static boolean isGameFlowersCons = false;

    public static boolean iJump = false;
    /**
     * MakeScene reads canvas and data, and XTOFont.FontData writes into hotPath, so these must be
     * assigned before those run.
     */
    public static IMain logic;
    public static CMain canvas;
    public static DMain data;
    public static DGameSystem system;
    public static HotPath hotPath;
    public static String fileurl;
    public static OStreamToRes stos;


    public static int intent = 999;
    public static boolean isGaming;
    public static String GameName = "橙光游戏";
    /**
     * 当前游戏的ID
     */
    public static int GameGindex = 0;
    public static boolean inSCui = false;

    public static int UrlIsGet = 1;
    public static String urlForLogin = "";
    public static String urlForGenerate = "";
    public static String urlForNotify = "";
    public static String urlForCheck = "";
    public static String urlForBackup = "";
    public static String urlPathGetCode = "";
    public static String urlPathGetUserATs = "";
    public static String username = "";
    public static boolean showAd = true;
    // 判断是否是第一次启动
    public static boolean firstStart = true;
    public static String USERNAME_KEY = "username";
    public static long gameTime;

    /**
     * 用来保存当前对话框模块
     */
    public static boolean[] MessageTalkWin;
    public static boolean[] MessageNameShow;
    public static boolean[] MessageFaceShow;
    public static boolean[] MessageTalkMsgWin;
    public static String mer_order_id;
    /**
     * Request flag consumed by addScui. It is cleared only when the swap happens, so it stays
     * raised while the current scene is not an XSCUI.
     */
    public static boolean inSCuiOpenScui = false;

    /**
     * Does nothing until the flag is raised and the current scene is an XSCUI. The old scene is
     * disposed first, then replaced by a new XSCUI for CUIFromIndex.
     */
    public static void addScui() {
        if (inSCuiOpenScui) {
            if (XVal.scene instanceof XSCUI) {
                XVal.scene.dispose();
                XVal.scene = null;
                XVal.scene = new XSCUI(CUIFromIndex);
                inSCuiOpenScui = false;
            }
        }

    }

    /**
     * 创建场景面板 压缩版
     *
     * @return 压缩后的场景截图
     */
    public static android.graphics.Bitmap MakeScene() {
        Bitmap gameScene = null;
        // The first pass renders at scale 1, so drawBitmap's position scaling leaves coordinates
        // unchanged; zoom is reassigned before the shrink step.
        float zoom = 1;
        // An OutOfMemoryError or any exception ends the capture and returns null. This includes a
        // NullPointerException when canvas or data is unset.
        try {
            // 创建基本的场景限制
            gameScene = Bitmap.createBitmap((int) (XVal.GWidth * zoom), (int) (XVal.GHeight * zoom),
                    Bitmap.Config.ARGB_4444);
            if (gameScene != null) {
                Canvas canv = new Canvas(gameScene);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                int i = 0;
                // Layers are painted in index order, each picture followed by the moving pictures
                // of the same layer index, so higher layers cover lower ones.
                for (i = 0; i < canvas.GamePicture.length; i++) {
                    {
                        if (canvas.GamePicture[i].visible) {
                            drawBitmap(canv, canvas.GamePicture[i], paint, zoom, false);
                        }
                        canvas.movePic.drawScene(canv, paint, i);
                    }
                }
                // Message windows come after every picture layer, so dialogue sits on top; empty
                // slots are skipped.
                int len = canvas.message.length;
                for (i = 0; i < len; i++) {
                    if (canvas.message[i] != null) {
                        if (canvas.message[i].TalkWin.visible) {
                            drawBitmap(canv, canvas.message[i].TalkWin, paint, zoom, false);
                        }

                        // The text sprite is drawn at its own size at its viewport position, not
                        // resized like the others.
                        if (canvas.message[i].TalkMsg.visible) {
                            // 文字
                            drawBitmap(canv, canvas.message[i].TalkMsg, paint, zoom, true);
                        }
                        // The name text is drawn whenever its window is visible, without a
                        // visibility check of its own.
                        if (canvas.message[i].NameWin.visible) {
                            drawBitmap(canv, canvas.message[i].NameWin, paint, zoom, false);
                            drawBitmap(canv, canvas.message[i].NameMsg, paint, zoom, false);
                        }
                        // 边框
                        drawBitmap(canv, canvas.message[i].FaceBorder, paint, zoom, false);
                        // The face border above is drawn whenever the sprite exists, whatever its
                        // visible flag; the face itself only when visible.
                        if (canvas.message[i].Face.visible) {
                            drawBitmap(canv, canvas.message[i].Face, paint, zoom, false);
                        }
                    }
                }

                // Each choice button draws its background and then its two overlay layers; the
                // countdown bar follows, back before top.
                if (canvas.TextChoice != null) {
                    // 如果选项不为空
                    if (canvas.TextChoice.usedList != null) {
                        for (XButton b : canvas.TextChoice.usedList) {
                            drawBitmap(canv, b.back, paint, zoom, false);
                            drawBitmap(canv, b.draw1, paint, zoom, false);
                            drawBitmap(canv, b.draw2, paint, zoom, false);
                        }
                    }
                    if (canvas.TextChoice.timeBar != null) {
                        drawBitmap(canv, canvas.TextChoice.timeBar.back, paint, zoom, false);
                        drawBitmap(canv, canvas.TextChoice.timeBar.top, paint, zoom, false);
                    }
                }

                // The life-line overlay paints itself onto the same canvas with the same paint and
                // scale.
                if (canvas.cLifeLine != null) {
                    canvas.cLifeLine.getScreenShot(canv, paint, zoom);
                }
                // 压缩
                zoom = (1.0f) * data.System.SaveData.zoom / 100;
                // zoom is now the save-data percentage over 100. For example, 50 on a 960x540
                // screen gives a 480x270 bitmap, filled through a scaling matrix.
                Bitmap b = Bitmap.createBitmap((int) (XVal.GWidth * zoom), (int) (XVal.GHeight * zoom),
                        Bitmap.Config.ARGB_4444);
                Canvas canv2 = new Canvas(b);
                Matrix matrix = new Matrix();
                matrix.setScale(zoom, zoom);
                canv2.drawBitmap(gameScene, matrix, paint);
                // The full-size intermediate is recycled once copied; the caller owns the returned
                // smaller bitmap.
                if (gameScene != null && !gameScene.isRecycled()) {
                    gameScene.recycle();
                }
                return b;
            }
            // Reached only when createBitmap yielded null; the bitmap held in
            // DRemberValue.LoadBitmap is returned instead.
            gameScene = DRemberValue.LoadBitmap;
        } catch (OutOfMemoryError eFor) {
            gameScene = null;
            eFor.printStackTrace();
        } catch (Exception e) {
            gameScene = null;
            e.printStackTrace();
            Log.e("WEB", "e:" + e.toString());
        }
        return gameScene;
    }

    /**
     * Draws one sprite onto canvas and swallows any exception, so one failing sprite does not
     * abort the screenshot. With needDrawText, the sprite's bitmap is drawn at its own size at
     * viewport x,y times zoom. Otherwise the bitmap is resized to width*zoomX by height*zoomY
     * through OBitmap.zoom and placed at x,y times zoom.
     */
    public static void drawBitmap(Canvas canvas, XSprite s, Paint paint, float zoom, boolean needDrawText) {
        try {
            if (s != null) {
                if (needDrawText) {
                    Bitmap mBitmap = s.getBitmap();
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        canvas.drawBitmap(mBitmap, (int) (s.viewport.x * zoom),
                                (int) (s.viewport.y * zoom), paint);
                    }
                } else {
                    // Sprites with zero or negative width or height are skipped. Example: a 100x40
                    // sprite with zoomX 1.5 and zoomY 1 at (20,30), with zoom 1, is drawn 150x40
                    // at (20,30).
                    if (s.width > 0 && s.height > 0) {

                        if (s.viewport == null) {
                            Bitmap mBitmap = OBitmap.zoom(s.getBitmap(), (int) (s.width * s.zoomX),
                                    (int) (s.height * s.zoomY));
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                canvas.drawBitmap(mBitmap, (int) (s.x * zoom),
                                        (int) (s.y * zoom), paint);
                            }
                        } else {
                            Bitmap mBitmap = OBitmap.zoom(s.getBitmap(), (int) (s.width * s.zoomX),
                                    (int) (s.height * s.zoomY));
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                canvas.drawBitmap(mBitmap, (int) (s.x * zoom),
                                        (int) (s.y * zoom), paint);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
