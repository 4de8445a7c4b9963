/*
 * Builds and drives the game's main canvas layer: a full-screen viewport holding 50 picture
 * sprites, three message boxes, two choice menus, weather, a flash overlay, a screen shake and the
 * system menu buttons. The constructor creates all of these, and Update is called once per frame
 * to advance each part in a fixed order; the shake state becomes random viewport offsets at the
 * end of each frame. Clear empties the scene but keeps the viewport and menu, while Dispose
 * releases everything. SaveData and LoadData write and read pictures, music and the first message
 * box in the same order, so the two formats must change together.
 */
package game.canvas;

import android.text.TextUtils;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import game.scene.XFloatButton;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.disanfang.MToast;

public class CMain {
    /**
     * WeatherInit always replaces this, and the constructor calls it, so it stays non-null until
     * Dispose.
     */
    public CWeather weather;
    /**
     * Fixed at 50 slots. The save format stores no count, so SavePic and LoadPic rely on this
     * length being the same when saving and loading.
     */
    public XSprite[] GamePicture;
    public XViewport viewport;
    public CMessage[] message;

    private XSprite flashSprite;
    public XButton menu;
    public XButton xMenuOrg;
    public XButton xMenuTrans;

    public CButtonChoice ButtonChoice;
    public CTextChoice TextChoice;
    /**
     * ShakeDuration counts the frames left, with -1 meaning endless. Shake is the current amount
     * that updateViewPort turns into pixels. ShakeDirection is the sign of each step and sits at 0
     * for one frame while the shake reverses.
     */
    private int ShakePower;
    private int ShakeSpeed;
    private int ShakeDuration;
    private int FlashDuration;
    private int ShakeDirection;
    private int Shake;
    /**
     * Picks a random sign for each viewport offset on every frame.
     */
    private Random r = new Random();
    public CLihuiControl picControl;

    public CNewMovePic movePic;

    public CSpeedFast speedFast;

    public CLifeLine cLifeLine;

    public CMain() {
        // Z 1000; the pictures, moved pictures and weather are placed inside it, so the shake
        // offsets move them all together.
        viewport = new XViewport(0, 0, XVal.GWidth, XVal.GHeight);
        viewport.setZ(1000);

        // A 1x1 placeholder until StartFlash replaces it. Z 4999 puts it above the viewport and
        // just under the message boxes, which start at 5000.
        flashSprite=new XSprite(XBitmap.CBitmap(1, 1));
        flashSprite.setZ(4999);


        // Each slot's z equals its index, so higher slots draw over lower ones.
        GamePicture = new XSprite[50];

        for (int i = 0; i < GamePicture.length; i++) {
            GamePicture[i] = new XSprite(XBitmap.CBitmap(1, 1), viewport);
            GamePicture[i].opacity = 1;
            GamePicture[i].setZ(i);
            GamePicture[i].visible=true;
        }

        movePic = new CNewMovePic(viewport);

        picControl = new CLihuiControl();
        message = new CMessage[3];
        for (int i = 0; i < message.length; i++) {
            // Levels come out as 5000, 5020 and 5040, between the flash and the menu at 5800. If a
            // box fails to load, its slot stays null (Update and Dispose skip nulls), the user is
            // told and the game exits.
            try {
                message[i] = new CMessage(i);
                message[i].SetLevel(i * 20 + 5000);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("org", "对加框加载异常");
                MToast.showToast(DRemberValue.BoxContext, "对话框加载异常，请重新下载该游戏");
                OrgPlayerActivity.ExitGame();

            }

        }

        ButtonChoice = new CButtonChoice();
        TextChoice = new CTextChoice();
        menu = new XButton(
                 XBitmap.ABitmap("system/menu_normal.png"), XBitmap.ABitmap("system/game_menu.png"), "", null,false,false,
                XGameValue.data.System.textType,
                XGameValue.data.System.teShadowColor
        );
        menu.setZ(5800);
        // The menu starts transparent just above the top-right corner and slides down over a
        // duration of 60 while fading in. For example, on a 1280-wide screen a 100x80 menu ends at
        // (1150, 24).
        if (XGameValue.data.System.ShowSystemMenu) {
            menu.setOpacity(0);
            menu.setX(XVal.GWidth - menu.width());
            menu.setY(0 - menu.height());
            menu.setSlide((int) (XVal.GWidth - menu.width() * 1.3), (int) (menu.height() * 0.3), 60);
            menu.setFade(1, 60);
            menu.setScale(1, 1, 60);
        } else {
            menu.setVisible(false);
        }
        ShakeInit();
        FlashInit();
        WeatherInit();
        SpeedFastInit();
        // initOrgMenu must run after the menu has been placed, because it reads the menu's
        // position and size.
        if (DRemberValue.showOrgMenu) {
            initOrgMenu();
        }
    }

    /**
     * Runs once per frame. The shake is stepped before updateViewPort so that the offsets use this
     * frame's Shake value.
     */
    public void Update() {
        if (cLifeLine != null) {
            cLifeLine.update();
        }
        for (CMessage m : message) {
            if (m != null) {
                m.update();
            }
        }
        ButtonChoice.Update();
        TextChoice.Update();
        UpdateShake();
        updateFlash();
        UpdateWeather();
        // This runs even with no shake active, so a Shake of 0 puts the offsets back to 0.
        updateViewPort();
        if (speedFast != null) {
            speedFast.update();
        }
    }

    /**
     * Most members are disposed without a null check and then set to null, so this can run only
     * once on a fully built object.
     */
    public void Dispose()//删除物件
    {

        for (int i = 0; i < GamePicture.length; i++) {
            GamePicture[i].dispose();
            GamePicture[i] = null;
        }
        movePic.dispose();
        GamePicture = null;

        flashSprite.dispose();
        flashSprite = null;

        for (CMessage m : message) {
            if (m != null) {
                m.Dispose();
            }
        }

        message = null;
        TextChoice.Dispose();
        TextChoice = null;
        ButtonChoice.Dispose();
        ButtonChoice = null;
        weather.dispose();
        weather = null;
        viewport.dispose();
        viewport = null;
        menu.dispose();
        menu = null;
        if (xMenuOrg != null) {
            xMenuOrg.dispose();
        }
        if (xMenuTrans != null) {
            xMenuTrans.dispose();
        }
        xMenuTrans = null;
        xMenuOrg = null;
        speedFast.dispose();
        speedFast = null;

        if (cLifeLine != null) {
            cLifeLine.dispose();
            cLifeLine = null;
        }
        // This clears the float button on the shared XGameValue canvas, not the xFloatButton field
        // declared in this class.
        if (XGameValue.canvas.xFloatButton != null) {
            XGameValue.canvas.xFloatButton.dispose();
            XGameValue.canvas.xFloatButton = null;
        }
    }

    public XFloatButton xFloatButton;

    /**
     * Builds two extra menu buttons, hidden and transparent, at the menu's start position. Each
     * one slides toward its own row under the menu's resting place.
     */
    private void initOrgMenu() {
        xMenuTrans = new XButton(
                XBitmap.ABitmap("system/other/btntw.png"),
                XBitmap.ABitmap("system/other/btntw2.png"),
                "", null,false,false
                , XGameValue.data.System.textType,
                XGameValue.data.System.teShadowColor
        );
        xMenuTrans.setZ(5800);
        xMenuTrans.setX(menu.getX());
        xMenuTrans.setY(menu.getY());
        xMenuTrans.setOpacity(0);
        xMenuTrans.setFade(1, 60);
        xMenuTrans.setScale(1, 1, 60);
        xMenuTrans.setVisible(false);

        xMenuOrg = new XButton(
                XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"),
                XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"),
                "",null,
                false,
                false,
                XGameValue.data.System.textType,
                XGameValue.data.System.teShadowColor
        );
        xMenuOrg.setZ(5800);
        xMenuOrg.setX(menu.getX());
        xMenuOrg.setY(menu.getY());
        xMenuOrg.setOpacity(0);
        xMenuOrg.setFade(1, 60);
        xMenuOrg.setScale(1, 1, 60);
        xMenuOrg.setVisible(false);

        // Each button is centred under the menu with a 30 px gap. With a menu of 100x80, buttons
        // of 60x60 and a width of 1280, xMenuOrg goes to (1170, 24+80+30=134) and xMenuTrans goes
        // to (1170, 42+80+60+30=212).
        xMenuTrans.setSlide((int) (XVal.GWidth - menu.width() * 1.3) + (menu.width() - xMenuTrans.width()) / 2, (int) ((menu.height() + xMenuTrans.height()) * 0.3) + menu.height() + xMenuTrans.height() + 30, 60);
        xMenuOrg.setSlide((int) (XVal.GWidth - menu.width() * 1.3) + (menu.width() - xMenuOrg.width()) / 2, (int) (menu.height() * 0.3) + menu.height() + 30, 60);
    }


    public void Clear()//去除物件
    {

        // Sprites are blanked rather than disposed, so all 50 slots and their z order remain for
        // LoadPic to fill.
        for (XSprite s : GamePicture) {
            s.opacity = 0;
            s.visible = false;
            s.setBitmap(XBitmap.CBitmap(1, 1));
            s.x = -1;
            s.y = -1;
        }
        movePic.dispose();
        // Resets the shake and flash counters; WeatherInit builds a new weather object.
        ShakeInit();
        FlashInit();
        WeatherInit();
        weather.dispose();
        TextChoice.Dispose();
        ButtonChoice.Dispose();
        speedFast.dispose();
        TextChoice = new CTextChoice();
        ButtonChoice = new CButtonChoice();
        movePic = new CNewMovePic(viewport);

        flashSprite.opacity=0;
        // Rebuilds the message boxes at the same levels, with the same exit-on-failure handling as
        // the constructor.
        for (int i = 0; i < message.length; i++) {
            try {
                if (message[i] != null) {
                    message[i].Dispose();
                }

                message[i] = new CMessage(i);
                message[i].SetLevel(i * 20 + 5000);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DSDS", "对加框加载异常");
                MToast.showToast(DRemberValue.BoxContext, "对话框加载异常");
                OrgPlayerActivity.ExitGame();
            }
        }
        // The menu is hidden, and nothing here shows it again.
        menu.setVisible(false);
        if (xMenuOrg != null) {
            xMenuOrg.setVisible(false);
        }
        if (xMenuTrans != null) {
            xMenuTrans.setVisible(false);
        }
        SpeedFastInit();
        if (XGameValue.canvas.xFloatButton != null) {
            XGameValue.canvas.xFloatButton.dispose();
            XGameValue.canvas.xFloatButton = null;
        }
        if (cLifeLine != null) {
            cLifeLine.dispose();
            cLifeLine = null;
        }
    }

    /**
     * Starts a fade to transparent with a duration of 1 on every picture slot and on the moved
     * picture of the same index, then closes both choices. The sprites stay allocated.
     */
    public void FadeOut() {
        for (int i = 0; i < GamePicture.length; i++) {
            GamePicture[i].fadeTo(0, 1);
            movePic.fadeTo(0, 1, i);
        }
        TextChoice.CloseChoice();
        ButtonChoice.CloseChoice();
    }

    public void ShakeInit() {
        ShakePower = 0;
        ShakeSpeed = 0;
        ShakeDuration = 0;
        ShakeDirection = 1;
        Shake = 0;
    }

    public void FlashInit() {
        FlashDuration = 0;
    }

    /**
     * Sets only the strength, speed and length. Shake and ShakeDirection keep their current
     * values, and UpdateShake starts moving them on the next frame. A duration of -1 gives an
     * endless shake.
     */
    public void StartShake(int power, int speed, int duration) {
        ShakePower = power;//强度
        ShakeSpeed = speed;//速度
        ShakeDuration = duration;//长度
    }

    /**
     * Rebuilds the weather before setting the type, so the previous effect's particles are
     * dropped.
     */
    public void StartWeather(int type)//开始天气效果
    {
        WeatherInit();
        weather.SetWeatherType(type);
    }

    public void UpdateWeather() {
        weather.update();
    }

    public void SpeedFastInit() {
        speedFast = new CSpeedFast();
    }

    public void WeatherInit() {
        if (weather != null) {
            weather.dispose();
            weather = null;
        }
        weather = new CWeather(0, 40, 0, 0, viewport);
        weather.Init();
    }

    /**
     * Replaces the flash sprite with a 1x1 sprite of the given colour, stretched to the screen at
     * full opacity. updateFlash then fades it out over the given number of frames.
     */
    public void StartFlash(XColor color, int time) {
        if (flashSprite != null) {
            flashSprite.dispose();
            flashSprite = null;
        }

        flashSprite = new XSprite(1, 1, color);
        flashSprite.setZ(4999);
        flashSprite.zoomX = XVal.GWidth * 1.0f;
        flashSprite.zoomY = XVal.GHeight * 1.0f;
        flashSprite.opacity = 1f;
        flashSprite.visible=true;

        FlashDuration = time;
    }

    /**
     * Steps Shake by power times speed in the current direction. It keeps running while frames are
     * left, while the shake is endless, or while Shake has not yet come back to 0.
     */
    public void UpdateShake() {
        if (ShakeDuration >= 1 || Shake != 0 || ShakeDuration == -1) {

            int delta = ShakePower * ShakeSpeed * ShakeDirection;

            // In the last frame, or after it, a step that would carry Shake across zero sets Shake
            // to 0 instead. For example, Shake 10 with a delta of -20 gives 10*-10 < 0, so Shake
            // becomes 0.
            if (ShakeDuration == -1 || ShakeDuration > 1 || Shake * (Shake + delta) >= 0) {
                Shake += delta;
            } else {
                Shake = 0;
            }
            // At a bound the direction moves by one, passing through 0 for a frame. With power 5
            // and speed 2, Shake runs 10, 10, 0, -10, -20, -20, -10, 0.
            if (Shake >= ShakePower * 2) {
                ShakeDirection--;
            }
            if (Shake < -ShakePower * 2) {
                ShakeDirection++;
            }
            // Endless mode pins Shake at power times speed. Once the count reaches 0, the next
            // frame resets all shake state through ShakeInit.
            if (ShakeDuration >= 1) {
                ShakeDuration -= 1;
            } else if (ShakeDuration == -1) {
                Shake = ShakePower * ShakeSpeed;
            } else {
                ShakeInit();
            }
        }
    }

    /**
     * Multiplying by (d-1)/d gives a linear fade. With time 4, opacity goes 0.75, 0.5, 0.25, 0.
     */
    private void updateFlash() {
        if (FlashDuration >= 1) {
            int d = FlashDuration;
            flashSprite.opacity = flashSprite.opacity * (d - 1) / d;
            FlashDuration -= 1;
        }
    }

    /**
     * The offset is 2*sqrt(Shake), with a random sign on each axis; for example, Shake 25 moves
     * each axis by +10 or -10. A negative Shake gives NaN, which becomes 0 when cast to int, so it
     * causes no offset.
     */
    public void updateViewPort() {
            int f = r.nextInt(10);
            int tempShake = (int) (2 * Math.sqrt(Shake));
            viewport.ox = f % 2 == 0 ? tempShake : tempShake * -1;
            f = r.nextInt(10);
            viewport.oy = f % 2 == 0 ? tempShake : tempShake * -1;
    }

    /**
     * Writes pictures, then music, then the message box; LoadData reads them in the same order.
     */
    public void SaveData(List<Byte> list) {
        SavePic(list);
        SaveMusic(list);
        SaveMsg(list);
    }

    /**
     * Only message[0] is saved. It writes a 0 flag when there are no arguments, otherwise 1, then
     * the count and each string.
     */
    public void SaveMsg(List<Byte> list) {
        if (message[0].Args == null) {
            OWRFile.writeInt(0, list);
        } else {
            OWRFile.writeInt(1, list);
            OWRFile.writeInt(message[0].Args.length, list);
            for (int i = 0; i < message[0].Args.length; i++) {
                OWRFile.writeString(message[0].Args[i], list);
            }
        }
    }

    public void SaveMusic(List<Byte> list) {
        //音乐
        OWRFile.writeString(XGameValue.system.BgmP, list);
        OWRFile.writeInt(XGameValue.system.BgmV, list);
        OWRFile.writeString(XGameValue.system.BgsP, list);
        OWRFile.writeInt(XGameValue.system.BgsV, list);
    }

    /**
     * For each slot it writes the path (empty if there is no tag), x, y, opacity*255, visible as 1
     * or 0, and zoomX*100 and zoomY*100, all truncated. For example, opacity 0.5 is stored as 127
     * and reads back as about 0.498.
     */
    public void SavePic(List<Byte> list) {
        for (int i = 0; i < GamePicture.length; i++) {
            XSprite os = GamePicture[i];
            String path = "";
            if (os.tag != null) {
                path = (String) ((Hashtable) os.tag).get("path");
            }

            if (path == null) {
                path = "";
            }
            OWRFile.writeString(path, list);
            OWRFile.writeInt(os.x, list);
            OWRFile.writeInt(os.y, list);
            OWRFile.writeInt((int) (os.opacity * 255), list);
            OWRFile.writeInt(os.visible ? 1 : 0, list);
            OWRFile.writeInt((int) (os.zoomX * 100), list);
            OWRFile.writeInt((int) (os.zoomY * 100), list);
        }
    }


    /**
     * Clear runs first, so nothing left from the current scene mixes with the loaded state.
     */
    public void LoadData(OWRFile read) {
        Clear();
        LoadPic(read);
        LoadMusic(read);
        LoadMsg(read);
    }

    public void LoadMsg(OWRFile read) {
        //对话框（暂时只有第0个可以存档）
        boolean isMsg = read.read_int32() == 0 ? false : true;
        if (isMsg) {
            // Reads the count written by SaveMsg, then that many strings, and hands them to the
            // first box.
            String[] args = new String[read.read_int32()];
            for (int i = 0; i < args.length; i++) {
                args[i] = read.read_string();
            }
            message[0].Talk(args, false, true);
        } else {
            message[0].Talk(null, false, true);
        }
    }

    /**
     * The saved paths and volumes are stored back into XGameValue.system before playback restarts,
     * so a later save writes them out again.
     */
    public void LoadMusic(OWRFile read) {
        XGameValue.system.BgmP = read.read_string();
        XGameValue.system.BgmV = read.read_int32();
        XGameValue.system.BgsP = read.read_string();
        XGameValue.system.BgsV = read.read_int32();
        OAudio.StartBGM(XGameValue.system.BgmP, XGameValue.system.BgmV);
        OAudio.StartBGS(XGameValue.system.BgsP, XGameValue.system.BgsV);
    }

    /**
     * Reads the records that SavePic writes, in the same field order. An empty path gives a blank
     * 1x1 bitmap.
     */
    public void LoadPic(OWRFile read) {
        for (int i = 0; i < GamePicture.length; i++) {
            XSprite os = GamePicture[i];
            String path = read.read_string();
            //图片
            if (!TextUtils.equals(path, ""))
                os.setBitmap(OBitmap.LoadBitmap(path));
            else
                os.setBitmap(XBitmap.CBitmap(1, 1));
            // Storing the path in a new tag lets a later SavePic write the same picture back out.
            os.tag = new Hashtable<String, Object>();
            ((Hashtable) os.tag).put("path", path);

            //x,y,透明度,是否可见
            int endX = read.read_int32();
            int endY = read.read_int32();
            // The sprite is parked at -999 and slides to the saved position with a duration of 1.
            os.x=-999;
            os.y=-999;
            os.opacity = read.read_int32() * 1.0f / 255;
            os.visible = read.read_int32() != 0;
            // Zoom restarts at 1 and scales to the saved values with a duration of 3. For example,
            // a stored 150 gives 1.5.
            os.zoomX = 1;
            os.zoomY = 1;
            float zoomx = read.read_int32() * 1.0f / 100;
            float zoomy = read.read_int32() * 1.0f / 100;
            os.slideTo(endX, endY, 1);
            os.scaleTo(zoomx, zoomy, 3);
        }
    }

}
