/*
 * Runs the in-game pause menu: a background plus up to six buttons laid out from GameMenu data,
 * faded in on entry. A click either opens the save, load, replay or system scene, toggles auto-run
 * and resumes play, or closes the menu. The wait counter gates all input while a five-frame fade
 * runs. When an exit fade ends, update calls dispose, which returns to XSGame unless another scene
 * already took over XVal.scene.
 */
package game.scene;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DButton;
import game.data.DGameMenu;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSMenu extends SBase {
    private XButton[] buttons;
    private DGameMenu data;
    private XSprite backImage;
    /**
     * wait holds the frames left in the current fade. isExit tells update to dispose when wait
     * reaches zero.
     */
    int wait;
    boolean isExit;

    @Override
    public void Init() {
        XGameValue.data.System.SEClick.Play();
        data = XGameValue.data.System.GameMenu;

        backImage = new XSprite(OBitmap.LoadBitmap("Graphics/UI/"
                + data.backImage));
        // Z 9998 for the background and 9999 for the buttons keep the menu above the game canvas,
        // with the buttons over the background.
        backImage.setZ(9998);

        // Index i links type[i], data.buttons[i] and the tag that buttonClick matches, so
        // data.buttons needs at least six entries.
        String[] type = {"Save", "Load", "Replay", "Auto", "System", "Back"};
        buttons = new XButton[type.length];

        for (int i = 0; i < buttons.length; i++) {
            DButton db = XGameValue.data.System.Buttons[data.buttons[i].index];
            // A button with a missing image leaves a null slot, which is why every loop over
            // buttons skips nulls.
            if (db.image01.IsNil() || db.image02.IsNil())
                continue;

            buttons[i] = new XButton(OBitmap.LoadBitmap("Graphics/Button/"
                    + db.image01.name), OBitmap.LoadBitmap("Graphics/Button/"
                    + db.image02.name), "", null, false, false,
                    XGameValue.data.System.textType,
                    XGameValue.data.System.teShadowColor);
            buttons[i].setX(data.buttons[i].x);
            buttons[i].setY(data.buttons[i].y);
            buttons[i].setZ(9999);
            buttons[i].setVisible(true);
            buttons[i].tag = type[i];
        }
        FadeScene(0.0f, 1.0f, false);
    }

    public void FadeScene(float start, float To, boolean isExit) {
        // For example, closing sets wait to 5; update then counts 5 down to 0 and calls dispose on
        // the frame it reaches 0.
        wait = 5;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null)
                continue;

            buttons[i].setOpacity(start);
            buttons[i].setFade(To, wait);
        }
        backImage.opacity = start;
        backImage.fadeTo(To, wait);
        this.isExit = isExit;
    }

    private void cmdClose() {
        XGameValue.data.System.SEClick.Play();
        FadeScene(1.0f, 0.0f, true);
    }

    private void updateKey() {
        if (XInput.BackButton) {
            XInput.BackButton = false;
            cmdClose();
        }
    }

    private void updateButton() {
        try {
            for (XButton b : buttons) {
                if (b == null)
                    continue;
                b.update();
                if (b.isClick()) {
                    // In two-tap mode, the first click marks a button and unmarks the rest, and a
                    // second click on the same button runs it. For example: tap Save (marked), tap
                    // Load (Load marked, Save unmarked), tap Load again (Load opens).
                    if (XGameValue.IsButtonTwice) {
                        if (!b.isMoved) {
                            b.isMoved = true;
                            for (XButton bt : buttons) {
                                if (bt == null || bt == b)
                                    continue;
                                bt.isMoved = false;
                            }
                        } else {
                            buttonClick(b);
                        }
                    } else {
                        buttonClick(b);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buttonClick(XButton button) {
        if (button.tag.equals("Save")) {
            // XVal.scene is assigned right after the fade starts, so the target scene takes over
            // immediately; the menu is then disposed at the end of this method.
            FadeScene(1f, 0f, true);
            XVal.scene = new XSFile(false, true);
        } else if (button.tag.equals("Load")) {
            FadeScene(1f, 0f, true);
            XVal.scene = new XSFile(false, false);
        } else if (button.tag.equals("Replay")) {
            FadeScene(1f, 0f, true);
            XVal.scene = new XSReplay();
        } else if (button.tag.equals("Auto")) {
            FadeScene(1f, 0f, true);
            // Flips auto-run and resumes play at once.
            XGameValue.system.autoRun = XGameValue.system.autoRun ? false
                    : true;
            XVal.scene = new XSGame();
        } else if (button.tag.equals("System")) {
            FadeScene(1f, 0f, true);
            XVal.scene = new XSSystem(false);
        } else if (button.tag.equals("Back")) {
            cmdClose();
        }
        // For Back the scene is still this menu, so dispose is deferred until the exit fade
        // finishes in update.
        if (XVal.scene != this)
            dispose();
    }

    @Override
    public void update() {
        // Input is ignored while any fade is running.
        if (wait > 0) {
            wait--;
            if (isExit && wait == 0) {
                dispose();
            }
        } else {
            updateKey();
            updateButton();
        }
    }

    @Override
    public void dispose() {
        backImage.dispose();
        for (XButton b : buttons) {
            if (b == null)
                continue;
            b.dispose();
        }

        // Disposing returns to the game scene unless another scene has taken over, so closing the
        // menu resumes play.
        if (XVal.scene == this)
            XVal.scene = new XSGame();
    }

}
