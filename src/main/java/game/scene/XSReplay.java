/*
 * Shows the replay log of earlier message text in a scrolling viewport over a background, with a
 * close button. Init hides the message boxes, wraps each logged line to the viewport width, draws
 * all lines into one tall bitmap and shifts the viewport so the end of the text is in view. update
 * counts down the fade, then handles, in order, the back key, drag scrolling and the close button.
 * dispose restores the message boxes and returns to the custom UI recorded in CUIFromIndex, or to
 * XSGame.
 */
package game.scene;

import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import weldavan.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DReplay;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSReplay extends SBase {
    private XButton closebutton;
    private XSprite backimage;
    private XViewport viewport;
    private XSprite text;
    private DReplay data;
    int wait;
    boolean isExit;
    private int fontWidth;
    int totalHeight = 0;
    private List<String> lines;
    private int textType;
    private XColor teShadowColor;

    @Override
    public void Init() {
        XGameValue.data.System.SEClick.Play();
        textType = XGameValue.data.System.textType;
        teShadowColor = XGameValue.data.System.teShadowColor;
        for (CMessage message : XGameValue.canvas.message) {
            // The message boxes stay faded out while the replay is shown; dispose fades them back
            // in.
            message.MsgboxFadeOut();
        }
        data = XGameValue.data.System.Replay;
        // The 30x30 bitmap is a placeholder that is replaced on the next lines.
        backimage = new XSprite(meltera.rt.XBitmap.CBitmap(30, 30));
        if (!data.backImage.IsNil()) {

            backimage.setBitmap(OBitmap.LoadBitmap("Graphics/UI/"
                    + data.backImage));
        } else {
            backimage.setBitmap(meltera.rt.XBitmap
                    .CBitmap(10, 10));
        }


        viewport = new XViewport(data.viewport.x, data.viewport.y,
                data.viewport.width, data.viewport.height);
        viewport.setZ(6002);
        backimage.setZ(6000);

        DButton db = XGameValue.data.System.Buttons[data.closeButton.index];
        closebutton = new XButton(
                OBitmap.LoadBitmap("Graphics/Button/" + db.image01),
                OBitmap.LoadBitmap("Graphics/Button/" + db.image02), "", null,
                false, false, textType, teShadowColor);
        closebutton.setZ(6003);
        closebutton.setX(data.closeButton.x);
        closebutton.setY(data.closeButton.y);
        closebutton.setVisible(true);
        // 文字显示
        text = new XSprite(meltera.rt.XBitmap.CBitmap(10, 10), viewport);
        text.paint.setColor(XGameValue.data.System.FontUiColor.CColor());
        text.x = 0;
        text.y = 0;
        text.setZ(6005);


        fontWidth = XGameValue.font.GetWidth("尚");
        // A zero or negative measured width falls back to the configured font size.
        if (fontWidth <= 0) {
            fontWidth = XGameValue.data.System.FontSize;
        }
        lines = makeText();
        // Drops a trailing line that is a single space.
        if (lines.size() > 0 && lines.get(lines.size() - 1).equals(" ")) {
            lines.remove(lines.size() - 1);
        }

        int cellheight = 0;

        for (int i = 0; i < lines.size(); i++) {
            // Each row is CurFontSize * 1.2, truncated, and one extra row is added after the loop.
            // For example, size 20 and 10 lines gives 24 * 10 + 24 = 264.
            cellheight = (int) (XGameValue.CurFontSize * 1.2);
            totalHeight += cellheight;
        }
        totalHeight += cellheight;

        text.setBitmap(meltera.rt.XBitmap.CBitmap(viewport.width, totalHeight));

        // Draws before scrolling. The viewport then shifts to height - totalHeight, which is
        // negative for tall text: a 200 px viewport with 264 px of text shifts to -64, showing the
        // last lines.
        updateText();
        // 视口的滚动
        viewport.ShiftingTo(0, viewport.height - totalHeight, 1);

        FadeScene(0.0f, 1.0f, false);
    }

    // 格式化字体
    private List<String> makeText() {
        // An empty log yields one placeholder line. Otherwise existing backslash-N escapes are
        // stripped and new ones are inserted to wrap each entry.
        List<String> rs = new ArrayList<String>();
        List<String> s = XGameValue.system.replay.replay;
        if (s.size() <= 0) {
            s = new ArrayList<String>();
            s.add("系统：还没有回放内容哦~");
            rs = s;
        } else {
            for (int i = 0; i < s.size(); i++) {
                StringBuilder n_s = new StringBuilder(s.get(i).replaceAll(
                        "\\\\[Nn]", ""));
                // The inserted two-character escape shifts the text, so each wrapped line holds
                // font_count - 2 characters. For example, 300 / 20 gives 15, and lines are 13
                // characters long.
                int font_count = viewport.width
                        / XGameValue.CurFontSize;
                for (int j = 0; j < n_s.length(); j++) {
                    if (j % font_count == 0)
                        n_s.insert(j, "\\n");
                }


                // The break inserted at index 0 produces an empty first piece, which the
                // equals("") check drops.
                String[] ts = n_s.toString().split("\\\\[Nn]");
                for (int j = 0; j < ts.length; j++) {
                    if (!ts[j].equals("")) {
                        if ((ts[j].length() == 0 && j > 0 && ts[j - 1]
                                .length() == 0))
                            continue;
                        rs.add(ts[j]);
                    }
                }
            }
        }
        return rs;
    }

    // 更新文字
    private void updateText() {
        List<String> s = new ArrayList<String>();
        for (int i = 0; i < lines.size(); i++) {
            s.add(lines.get(i));
        }
        text.clearBitmap();
        XGameValue.font.GetHeight("|");
        // Uses the same 1.2 row spacing as Init, so every line fits in the bitmap sized there.
        int height = (int) (XGameValue.CurFontSize * 1.2);

        for (int i = 0; i < s.size(); i++) {
            XGameValue.font.DrawBitmapFontS(text, s.get(i), 0, 0
                    + (i * height), XGameValue.data.System.FontUiColor,
                    textType, teShadowColor);
            Log.d("WEB", "高度:" + i * height);
            text.updateBitmap();
        }


    }

    /**
     * All four elements fade over the same five frames. The text uses fade(start, To, wait)
     * instead of fadeTo.
     */
    public void FadeScene(float start, float To, boolean isExit) {
        wait = 5;
        backimage.opacity = start;
        backimage.fadeTo(To, wait);
        text.opacity = start;
        text.fade(start, To, wait);

        closebutton.setOpacity(start);
        closebutton.setFade(To, wait);
        viewport.opacity = start;
        viewport.fadeTo(To, wait);
        this.isExit = isExit;
    }

    @Override
    public void update() {
        if (wait > 0) {
            wait--;
            if (isExit && wait == 0) {
                dispose();
            }
        } else {
            // At most one action runs per frame: a back press skips scrolling and the button, and
            // a scroll skips the button.
            if (updateKey())
                return;
            if (updateMove())
                return;
            updateButton();
        }
    }

    private boolean updateKey() {
        if (XInput.BackButton) {
            XInput.BackButton = false;
            backScene();
            return true;
        }

        return false;
    }

    private void backScene() {
        FadeScene(1.0f, 0.0f, true);
    }

    private void updateButton() {
        if (closebutton.isClick()) {
            XGameValue.data.System.SEClick.Play();
            backScene();
        }
    }

    private boolean updateMove() {
        if (XInput.OnTouchMove) {
            if (viewport.IsIn()) {
                // The drag delta is halved; a 40 px finger move scrolls 20 px. TouchDY is reset to
                // the current Y so the next frame measures only new movement.
                int oy = (int)((int) XInput.TouchY - XInput.TouchDY) / 2;
                XInput.TouchDY = XInput.TouchY;
                int des = viewport.oy + oy;
                // Offsets outside height - text.height through 0 are ignored rather than clamped.
                // With a 200 px viewport and 264 px of text, only -64..0 is accepted.
                if (des <= 0 && des >= viewport.height - text.height) {
                    viewport.ShiftingTo(0, des, 1);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // Reverses the fade-out from Init before choosing the next scene. XSGame.Init later resets
        // CUIFromIndex to -1.
        for (CMessage message : XGameValue.canvas.message) {
            message.MsgboxFadeIn();
        }
        backimage.dispose();
        closebutton.dispose();
        text.dispose();
        viewport.dispose();
        if (XGameValue.CUIFromIndex != -1) {
            XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
        } else {
            XVal.scene = new XSGame();
        }
    }

}
