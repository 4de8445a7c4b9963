/*
 * Runs one custom menu screen as a scene. Init resolves the menu entry and prepares two story
 * interpreters. The first update runs the load story to completion and then lays out the controls.
 * Each later update steps the after-load story, redraws any control whose bound variable, string
 * or image path has changed, and polls the back key and button clicks. Each control keeps its
 * source item and its last drawn value in its tag, and a clicked button starts a third interpreter
 * that holds back button and bar handling until it finishes.
 */
package game.scene;

import android.graphics.Bitmap;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DCustomUIData;
import game.data.DCustomUiItem;
import game.data.DEvent;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;
import main.test.opalyer.OrgPlayerActivity;

/**
 * Scene that shows one custom UI from XGameValue.data.System.Cuis, selected by the index passed to
 * Build. It builds buttons, text and number labels, images and scrollbars from the item list, then
 * redraws each one whenever the game variable or string it is bound to changes.
 */
public class XSCUI extends SBase {
    /**
     * Index into System.Cuis, set by Build; Init rejects any value outside that array.
     */
    private int FIndex;
    /**
     * Stays true from Init until the first update has run the load story and built the layout; the
     * special branch in update keeps it set for one extra frame.
     */
    private boolean isInit;
    /**
     * Z order for the next control built; setLayout raises it by 10 per item, so later items draw
     * above earlier ones, e.g. the third item gets 10020.
     */
    private int zBase;
    private DCustomUIData data;
    /**
     * Runs loadEvent synchronously on the first frame, before any control exists.
     */
    private IMain onloadInter;
    /**
     * Runs afterEvent one step per frame while the menu is live.
     */
    private IMain loadingInter;
    /**
     * Non-null only while a clicked button's events run; update then skips button and bar
     * handling.
     */
    private IMain buttonInter;
    private List<XSprite> sprites;
    private List<XButton> buttons;
    private List<XScrollbar> bars;
    /**
     * True until setLayout has built the controls, so the layout happens only once.
     */
    public boolean onLoad;
    /**
     * Frame counter; button clicks are ignored until it reaches waitFrames.
     */
    private int count;
    private final int waitFrames=15;
    /**
     * Set by cmdButton; when true, dispose leaves the running button story alive instead of ending
     * it.
     */
    private boolean nextIsCallPay ;//下一帧将调用充值
    private boolean isFuRenMenu;
    private int textType;
    private XColor teShadowColor;
    public XSCUI(int Index) {
        super(Index);
    }

    @Override
    public void Build(Object data) {
        // Expects an Integer, so the cast fails on any other object; the index is also published
        // to XGameValue.CUIFromIndex.
        FIndex=(int)data;
        XGameValue.CUIFromIndex=FIndex;
    }

    @Override
    public void Init() {
        //如果Cui不存在则无效
        if(FIndex<0 || FIndex>=XGameValue.data.System.Cuis.length){
            // An index outside Cuis ends the scene at once, before any list is created, so dispose
            // must tolerate null lists; the first update then hands back to XSGame.
            dispose();
            return;
        }
        nextIsCallPay=false;
        //初始化
        XGameValue.logic.isCui =true;
        XGameValue.data.System.SEClick.Play();
        XGameValue.inSCui=true;
        //判断是否用系统字体
        textType=XGameValue.data.System.textType;
        teShadowColor=XGameValue.data.System.teShadowColor;
        //设置数据
        this.data=XGameValue.data.System.Cuis[this.FIndex];
        onLoad=true;
        //设置等级
        zBase=10000;
        //读取初始化
        this.onloadInter=new IMain();
        // Both interpreters are flagged with isCui and only start their stories here; update
        // drives them.
        this.onloadInter.JumpStory(this.data.loadEvent);
        this.onloadInter.isCui =true;
        //后续事件
        this.loadingInter=new IMain();
        this.loadingInter.JumpStory(this.data.afterEvent);
        this.loadingInter.isCui =true;
        //创建控件列表
        this.sprites=new ArrayList<>();
        this.buttons=new ArrayList<>();
        this.bars=new ArrayList<>();
        //完成
        isInit=true;
        count=0;
        //对特定游戏的特殊处理
        isFuRenMenu=false;
        // Only for this game id and the first menu, update runs afterEvent to completion on its
        // first frame, before the load story.
        if(XGameValue.GameGindex==748794 && FIndex==0)
            isFuRenMenu=true;
    }

    public void setLayout() {
        if(!onLoad)
            return;
        // Items are built in list order, and the zBase step makes the drawing order follow that
        // list order.
        for(DCustomUiItem c:data.controls){
            loadControls(c);
            //排序层级
            zBase+=10;
        }
        //关闭LoadEvent
        onLoad=false;
    }
    private void loadControls(DCustomUiItem c) {
        int[] tempPoint;
        Bitmap bitmap;
        Bitmap bitmap1;
        String tempPath="Graphics/Other/";
        // Item types are 0 button, 1 text label from a game string, 2 number label from a game
        // variable, 3 image and 4 scrollbar; any other type builds nothing.
        switch (c.type){
            case 0:
                int index;
                // With isUserIndex the button id comes one-based from a variable: a value of 3
                // picks Buttons[2], and 0 gives -1, which the next step maps to the last button.
                if(c.isUserIndex)
                    index=XGameValue.system.vars.GetVar(c.index)-1;
                else
                    index=c.index;
                try{
                    //最后一个
                    if(index==-1)
                        index=XGameValue.data.System.Buttons.length-1;
                    XButton b;
                    // An id past the end gets a blank 1x1 image so the button keeps its place and
                    // can turn into a real button later in updateControl; an id below -1 throws on
                    // the array access and the catch skips the control.
                    if(index>=XGameValue.data.System.Buttons.length){
                        bitmap=XBitmap.CBitmap(1,1);
                        b=new XButton(
                                bitmap, null, "", null, false, true, textType, teShadowColor);
                    }else {
                        DButton db = XGameValue.data.System.Buttons[index];
                        bitmap = OBitmap.LoadBitmap("Graphics/Button/" + db.image01);
                        bitmap1 = OBitmap.LoadBitmap("Graphics/Button/" + db.image02);
                        b =new XButton(
                                bitmap,bitmap1,"",null,false,true,textType, teShadowColor
                        );
                    }
                    tempPoint=GetControlPoint(c);
                    b.setX(tempPoint[0]);
                    b.setY(tempPoint[1]);
                    // The resolved id is kept so that updateControl can detect when the variable
                    // points to a different button.
                    b.index=index;
                    b.tag=new Object();
                    // The tag holds the source item; updateControl, updateButton and cmdButton
                    // read it back.
                    b.tag=c;
                    b.setVisible(true);
                    b.setZ(zBase);
                    buttons.add(b);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                int tempx=0,tempy=0,tempTextSize,tempTextSize2;
                String[] tempTexts;
                //初始计算，位图
                tempTextSize=XGameValue.system.string
                        .GetString(c.index).split("|n").length*XGameValue.data.System.FontSize;
                tempTextSize2=XGameValue.data.System.FontSize;
                // The canvas is a square whose side is the computed size plus 5 pixels.
                bitmap=XBitmap.CBitmap(tempTextSize+5,
                        tempTextSize+5);
                XSprite s=new XSprite(bitmap);
                String text="";
                XColor te =c.color;//避免修改原来的数值
                text= CMessage.TextAnalysis(XGameValue.system.string.GetString(c.index));
                // An empty string becomes one space so the drawing loop runs at least once.
                if(text.equals(""))
                    text=" ";
                while (text.length()>0){
                    String  minText= text.substring(0,1);
                    text=text.substring(1,text.length());
                    char mc=minText.toCharArray()[0];
                    // This marker starts a new line: y moves down one FontSize and x returns to 0,
                    // and nothing is drawn for it.
                    if(mc=='\u00c8'){
                        tempy+=XGameValue.data.System.FontSize;
                        tempx=0;
                        continue;
                    } else if(mc=='\u00ca'){
                        // This marker reads a bracketed colour from the remaining text; TextToTemp
                        // returns the colour text and the rest of the string, and the colour
                        // applies to all following characters.
                        tempTexts= CMessage.TextToTemp(text,"[","]", "\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                        text=tempTexts[1];
                        te=new XColor(tempTexts[0]);
                        continue;
                    }
                    s.paint.setTextSize(XGameValue.data.System.FontSize);
                    tempTextSize=XGameValue.data.System.FontSize;
                    tempTextSize2=XTOFont.GetWidth(minText,s.paint);
                    if(XGameValue.IsUserBitmapFont){
                        // Each character is drawn at the pen position, lifted by a third of the
                        // font size and lowered by 3 pixels; at FontSize 24 the first line is
                        // drawn at y = -5.
                        s.drawText(minText, tempx +0, tempy -tempTextSize/3+3, te, tempTextSize,
                                textType, teShadowColor);
                        s.updateBitmap();
                    }
                    else
                    {
                        s.drawText(minText, tempx +0, tempy -tempTextSize/3+3, te, tempTextSize,
                                textType, teShadowColor);
                        s.updateBitmap();
                    }
                    //过滤空格;
                    if(!(minText.equals(" ") || minText.equals("　"))) {
                        tempx += tempTextSize2;
                    }
                }
                s.visible=true;
                tempPoint=GetControlPoint(c);
                s.x=tempPoint[0];
                s.y=tempPoint[1];
                // The tag keeps the item and the raw string; updateControl redraws only when the
                // string differs from this copy.
                s.tag=new Hashtable<>();
                ((Hashtable)s.tag).put("tag",c);
                ((Hashtable)s.tag).put("text",new String(XGameValue.system.string.GetString(c.index)));
                s.setZ(zBase);
                sprites.add(s);
                break;
            case 2:
                //使用位图字体
                boolean isPic=c.isUserIndex;
                if(isPic){
                    isPic=c.image1.length() > 0;
                }
                int width =0;
                String svalue;
                int height=100;
                bitmap =XBitmap.CBitmap(100, 100);
                XSprite sv =new XSprite(bitmap);
                XTOFont f;
                if(!isPic){
                    width=0;
                    svalue=""+XGameValue.system.vars.GetVar(c.index);
                    svalue=svalue+"";//避免修改原来的数值
                    // Width is one FontSize per character of the value and is doubled for the
                    // canvas: a value of 125 at FontSize 20 gives width 60 and a 120 by 20 canvas.
                    for(int i=0;i<svalue.length();i++)
                        width+= XGameValue.data.System.FontSize;
                    height= XGameValue.data.System.FontSize;
                    sv.setBitmap( XBitmap.CBitmap(width *2, height));
                    sv.paint.setTextSize(XGameValue.data.System.FontSize);
                    sv.drawText( (XGameValue.system.vars.GetVar(c.index))+"", 0,-height/3+3,c.color, height,textType,teShadowColor);
                } else {
                    try {
                        // The font gives the number's width and height; it is stored under "font"
                        // so updateControl can redraw with it and dispose can release it. If it
                        // throws, the sprite keeps its blank 100 by 100 bitmap.
                        f=new XTOFont(c.image1);
                        width=f.GetNumWidth(XGameValue.system.vars.GetVar(c.index));
                        height=f.GetNumHeight();
                        sv.setBitmap( XBitmap.CBitmap(width, height));
                        if(XGameValue.IsUserBitmapFont)
                            XGameValue.font.DrawBitmapFontS(sv,(XGameValue.system.vars.GetVar(c.index))+""
                                    ,0,-height/3+3,c.color, textType,teShadowColor);
                        else
                            sv.drawText( (XGameValue.system.vars.GetVar(c.index))+"",
                                    0,-height/3+3,c.color,height, textType, teShadowColor);
                        sv.tag=new Hashtable<>();
                        ((Hashtable)sv.tag).put("font",f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sv.visible=true;
                tempPoint=GetControlPoint(c);
                sv.x=tempPoint[0];
                sv.y=tempPoint[1];
                // Plain labels have no tag yet, while picture labels already hold one with the
                // font.
                if(sv.tag==null)
                    sv.tag=new Hashtable<>();
                ((Hashtable)sv.tag).put("tag",c);
                ((Hashtable)sv.tag).put("text",(XGameValue.system.vars.GetVar(c.index)));
                // Picture labels record 0 instead of the value, so updateControl redraws them with
                // DrawNumber on the first frame whenever the variable is not 0.
                if(isPic){
                    ((Hashtable)sv.tag).put("text",0);
                }
                sv.setZ(zBase);
                sprites.add(sv);
                break;
            case 3:
                //获取图片
                tempPath="Graphics/Other/";
                // The file name comes from a game string or from image1. A doubled forward slash,
                // or a pair of backslashes, collapses to one forward slash.
                tempPath+=(c.isUserString? XGameValue.system.string.GetString(c.stringIndex) :c.image1);
                tempPath=tempPath.replace("//","/");
                tempPath=tempPath.replace("\\\\","/");
                bitmap=OBitmap.LoadBitmap(tempPath);
                // A missing image becomes a blank 1x1 bitmap so that the sprite and its tag still
                // exist for a later path change.
                if(bitmap==null)
                    bitmap=XBitmap.CBitmap(1,1);
                XSprite sp =new XSprite(bitmap);
                sp.visible=true;
                tempPoint=GetControlPoint(c);
                sp.x=tempPoint[0];
                sp.y=tempPoint[1];
                sp.tag=new Hashtable<>();
                ((Hashtable)sp.tag).put("tag",c);
                ((Hashtable)sp.tag).put("text",tempPath);
                sp.setZ(zBase);
                sprites.add(sp);
                break;
            case 4:
                // tempPath still holds its initial folder here because case 3 did not run; the
                // bar's value and maximum are read from the variables index and maxIndex.
                bitmap=OBitmap.LoadBitmap(tempPath+c.image1);
                bitmap1=OBitmap.LoadBitmap(tempPath+c.image2);
                XScrollbar bar=new XScrollbar(bitmap,bitmap1, XGameValue.system.vars.GetVar(c.index)
                        , XGameValue.system.vars.GetVar(c.maxIndex));
                tempPoint=GetControlPoint(c);
                bar.setX(tempPoint[0]);
                bar.setY(tempPoint[1]);
                bar.SetVisible(true);
                bar.setZ(zBase);
                bar.tag=c;
                bars.add(bar);
                break;
        }
    }
    /**
     * When isUserVar is set, x and y are variable ids, so the control follows those variables each
     * frame; e.g. x 5 with variable 5 holding 120 places it at 120.
     */
    public int[] GetControlPoint(DCustomUiItem c){
        int[] r=new int[2];
        r[0]=c.isUserVar ? XGameValue.system.vars.GetVar(c.x) : c.x;
        r[1]=c.isUserVar ? XGameValue.system.vars.GetVar(c.y) : c.y;
        return r;
    }
    @Override
    public void update() {
        // A null data means Init rejected the index.
        if (this.data == null) {
            XVal.scene = new XSGame();
            return;
        }
        try {
            XGameValue.addScui();//增加对UI的调用次数
            //内存管理
            if(XVal.DEBUG) {
                OrgPlayerActivity.displayBriefMemory(XVal.context);
            }
            //第一帧的初始化
            if(isInit) {
                //对特定游戏的特殊处理
                if(XGameValue.GameGindex==748794 && FIndex==0 && isFuRenMenu) {
                    //读取剧情执行
                    while (!this.loadingInter.IsFinish()) {
                        this.loadingInter.UpdateSCUI(false);
                    }
                    isFuRenMenu=false;
                    return;
                }
                isInit = false;
                //读取剧情执行
                while (!this.onloadInter.IsFinish()) {
                    this.onloadInter.UpdateSCUI(false);
                }
                //结束后布局UI
                setLayout();
            } else {
                //执行剧情
                if (!loadingInter.IsFinish()) {
                    // One step per frame lets afterEvent run alongside the live menu.
                    this.loadingInter.UpdateSCUI(false);
                }
                //更新控件显示
                updateControl();
                //读取返回
                updateClose();
                // updateClose may have disposed this scene and installed XSGame, leaving the
                // control lists null, so nothing after this point may run.
                if (XVal.scene != this)
                    return;
                //需要额外的处理
                if(this.buttonInter!=null){
                    if(!this.buttonInter.IsFinish()){
                        //更新剧情
                        buttonInter.UpdateSCUI(true);
                        return;
                    }
                    else{
                        this.buttonInter=null;
                    }
                }
                //更新按钮
                updateButton();
                //更新滚动条
                updateBar();
            }
            //增加帧数
            count++;
            // count only has to reach waitFrames; at 100 it is set back to XVal.FPS instead of
            // growing without end.
            if(count>=100)
                count=XVal.FPS;
        } catch (Exception e) {
            // An exception during a frame is printed and the scene stays in place for the next
            // frame.
            e.printStackTrace();
        }
    }
    //用于重绘
    public void updateControl() {
        int[] tempPoint;
        Bitmap bitmap;
        String tempPath;
        //重绘按钮
        for(XButton b:buttons){
            // Each button re-resolves its id the same way loadControls did; on a change it plays
            // the click sound, swaps its images and keeps its old z.
            DCustomUiItem c=(DCustomUiItem) (b.tag);
            int index;
            if(c.isUserIndex)
                index= XGameValue.system.vars.GetVar(c.index)-1;
            else
                index=c.index;
            try{
                //最后一个
                if(index==-1)
                    index=XGameValue.data.System.Buttons.length-1;
                if(index!=b.index){
                    XGameValue.data.System.SEClick.Play();
                    int z=b.back.z;
                    // Here an out-of-range id on either side, including one below -1, gives blank
                    // 1x1 images instead of throwing.
                    if(index<0 || index>=XGameValue.data.System.Buttons.length){
                        b.setBitmap( XBitmap.CBitmap(1,1),XBitmap.CBitmap(1,1));
                    }
                    else {
                        DButton db=XGameValue.data.System.Buttons[index];
                        bitmap = OBitmap.LoadBitmap("Graphics/Button/"+db.image01);
                        b.setBitmap(OBitmap.LoadBitmap("Graphics/Button/"+db.image01),
                                OBitmap.LoadBitmap("Graphics/Button/"+db.image02));
                        // The old back sprite is disposed and replaced with one built from the
                        // first image.
                        b.back.dispose();
                        b.back=new XSprite(bitmap);
                    }
                    b.setZ(z);
                    b.index=index;
                    b.setVisible(true);
                }
                tempPoint=GetControlPoint(c);
                b.setX(tempPoint[0]);
                b.setY(tempPoint[1]);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        //重绘标签
        int tempx;
        int tempy;
        int tempTextSize;
        int tempTextSize2;
        int tempTextSize3;
        String[] tempTexts;
        for(XSprite s:sprites){
            DCustomUiItem  c=(DCustomUiItem) ((Hashtable)s.tag).get("tag");
            if(c.type==1){
                String sx1=XGameValue.system.string.GetString(c.index);
                String sx2=(String)((Hashtable)s.tag).get("text");
                // A label is redrawn only when the current string differs from the stored copy,
                // using the layout rules of loadControls; an empty string is not replaced by a
                // space here.
                if(!sx1.equals(sx2)){
                    tempx=0;
                    tempy=0;
                    tempTextSize=XGameValue.system.string
                            .GetString(c.index).split("|n").length* XGameValue.data.System.FontSize;
                    tempTextSize2= XGameValue.data.System.FontSize;
                    // A fresh canvas replaces the old text instead of drawing over it.
                    s.setBitmap(XBitmap.CBitmap(tempTextSize + 5,
                            tempTextSize + 5));
                    String text="";
                    XColor te =c.color;//避免修改原来的数值
                    text= CMessage.TextAnalysis(XGameValue.system.string.GetString(c.index));
                    while (text.length()>0){
                        String  minText= text.substring(0,1);
                        text=text.substring(1,text.length());
                        char mc=minText.toCharArray()[0];
                        if(mc=='\u00c8'){
                            tempy+=XGameValue.data.System.FontSize;
                            tempx=0;
                            continue;
                        } else if(mc=='\u00ca'){
                            tempTexts= CMessage.TextToTemp(text,"[","]","\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                            text=tempTexts[1];
                            te=new XColor(tempTexts[0]);
                            continue;
                        }
                        tempTextSize3= XGameValue.data.System.FontSize;
                        tempTextSize2= XTOFont.GetWidth(minText,s.paint);
                        if(!XGameValue.IsUserBitmapFont){
                            s.drawText(minText, tempx +0, tempy -tempTextSize3/3+3, te, tempTextSize3,
                                    textType, teShadowColor);
                        }
                        else
                        {
                            s.drawText(minText, tempx +0, tempy -tempTextSize3/3+3, te, tempTextSize3,
                                    textType, teShadowColor);
                        }
                        s.updateBitmap();
                        //过滤空格;
                        if(!(minText.equals(" ") || minText.equals("　"))) {
                            tempx += tempTextSize2;
                        }
                    }
                    ((Hashtable)s.tag).put("text", XGameValue.system.string.GetString(c.index));
                }
            }
            else if(c.type==2){
                int index=XGameValue.system.vars.GetVar(c.index);
                int text=(int) ((Hashtable)s.tag).get("text");
                // The stored value is compared with the variable, and a mismatch triggers a
                // redraw.
                if(index!=text){
                    //进行重绘
                    boolean isPic =c.isUserIndex;
                    if(isPic){
                        isPic=c.image1.length() > 0 ? true :false;
                    }
                    int width = 0;
                    String svalue;
                    int height=100;
                    XTOFont f;
                    if(!isPic){
                        width=0;
                        svalue=(XGameValue.system.vars.GetVar(c.index)+"");
                        for(int i=0;i<svalue.length();i++)
                            width+= XGameValue.data.System.FontSize;
                        height= XGameValue.data.System.FontSize;
                        // On a redraw the canvas is width by height, not doubled as in
                        // loadControls.
                        s.setBitmap(XBitmap.CBitmap(width , height));
                        s.paint.setTextSize(XGameValue.data.System.FontSize);
                        if(!XGameValue.IsUserBitmapFont)
                            s.drawText( (XGameValue.system.vars.GetVar(c.index)+""), 0,-height/3+3,c.color,
                                    XGameValue.data.System.FontSize, textType, teShadowColor);
                        else
                            s.drawText( (XGameValue.system.vars.GetVar(c.index)+""), 0,-height/3+3,c.color,
                                    XGameValue.data.System.FontSize, textType, teShadowColor);
                        s.updateBitmap();
                    } else {
                        f=(XTOFont)((Hashtable)s.tag).get("font");
                        // f is null when the font failed to build in loadControls; then only the
                        // stored value is updated.
                        if(f!=null) {
                            width=f.GetNumWidth(XGameValue.system.vars.GetVar(c.index));
                            height=f.GetNumHeight();
                            s.setBitmap( XBitmap.CBitmap(width, height));
                            f.DrawNumber(s, XGameValue.system.vars.GetVar(c.index),0,0);
                        }
                    }
                    ((Hashtable)s.tag).put("text", (XGameValue.system.vars.GetVar(c.index)));
                }
            }
            else if(c.type==3) {
                //获取图片
                tempPath="Graphics/Other/";
                tempPath+=(c.isUserString? XGameValue.system.string.GetString(c.stringIndex) :c.image1);
                tempPath=tempPath.replace("//","/");
                tempPath=tempPath.replace("\\\\","/");
                String sx2=(String)((Hashtable)s.tag).get("text");
                // The image is reloaded only when the resolved path changes, and the new path is
                // stored.
                if(!tempPath.equals(sx2)){
                    s.setBitmap(OBitmap.LoadBitmap(tempPath));
                    ((Hashtable)s.tag).put("text",tempPath);
                }
            }
            //更新位置
            tempPoint=GetControlPoint(c);
            s.x=tempPoint[0];
            s.y=tempPoint[1];
        }
        //滚动条
        for(XScrollbar b:bars){
            DCustomUiItem c=(DCustomUiItem) b.tag;
            tempPoint=GetControlPoint(c);
            // Scrollbars re-read their value and maximum and redraw on every call, whether or not
            // anything changed.
            b.setValue(XGameValue.system.vars.GetVar(c.index), XGameValue.system.vars.GetVar(c.maxIndex));
            b.reDrawBar();
            b.setX(tempPoint[0]);
            b.setY(tempPoint[1]);
        }
    }
    //更新滚动条
    public void updateBar() {
        // Runs after any button story has finished, so bars may be redrawn twice in one frame.
        for(XScrollbar b : bars) {
            if(b!=null){
                DCustomUiItem  c=(DCustomUiItem)b.tag;
                b.setValue(XGameValue.system.vars.GetVar(c.index), XGameValue.system.vars.GetVar(c.maxIndex));
                b.reDrawBar();
            }
        }
    }
    public void cmdButton(DCustomUiItem c) {
        // Each click creates a new interpreter, replacing any earlier one; update drives it one
        // step per frame.
        buttonInter =new IMain();
        buttonInter.isCui =true;
        nextIsCallPay=containsCallpay(c.events) ;//如果包含充值则要停止剧情
        this.buttonInter.JumpStory(c.events);
    }

    //判断事件中是否有需要等待的充值用语句
    public boolean containsCallpay(DEvent[] events) {
        // Scans only the top level of events for one whose first argument is call_pay; null
        // entries are skipped, and an empty array returns false.
        boolean res=false;
        for(DEvent e : events){
            if(e==null)
                continue;
            if(e.Argc>=1 && e.Argv[0].equals("call_pay")){
                res=true;
                break;
            }
        }
        return res;
    }
    //销毁剧情
    //销毁内部变量
    @Override
    public void dispose() {
        Log.e("XGJU","销毁高级UI");
        // Message boxes fade out while the controls are freed and fade back in at the end.
        for(CMessage message:XGameValue.canvas.message){
            message.MsgboxFadeOut();
        }
        if(buttons!=null)
            for(XButton b:buttons)
                if(b!=null)
                    b.dispose();
        if(sprites!=null)
            for(XSprite s:sprites){
                if(s!=null) {
                    // Every sprite built here has a Hashtable tag; number labels with a picture
                    // font also release that font through DisposeNum.
                    s.dispose();
                    //销毁字体
                    if(((Hashtable)s.tag).get("font")!=null){
                        ((XTOFont)((Hashtable)s.tag).get("font")).DisposeNum();
                    }
                }
            }
        if(bars!=null)
            for(XScrollbar b:bars)
                if(b!=null)
                    b.dispose();
        //销毁变量
        if(buttons!=null)
            buttons.clear();
        // With the lists set to null, the checks above make a second call skip the control
        // teardown.
        buttons=null;
        if(sprites!=null)
            sprites.clear();
        sprites=null;
        if(bars!=null)
            bars.clear();
        bars=null;
        XGameValue.inSCui=false;
        XGameValue.logic.isCui =false;
        onLoad=false;
        // A running button story is ended unless it contains call_pay, in which case it keeps
        // running after the menu closes.
        if(!nextIsCallPay && buttonInter!=null)
            this.buttonInter.IsEnd=true;
        for(CMessage message:XGameValue.canvas.message){
            message.MsgboxFadeIn();
        }
        System.gc();
    }

    //退出方式
    public void updateClose() {
        // Back with isKeyExit closes the menu into XSGame; the input flags are cleared so the new
        // scene does not see the same press.
        if(XInput.BackButton && this.data.isKeyExit){
            XInput.BackButton =false;
            XInput.OnTouchDown=false;
            dispose();
            XVal.scene=new XSGame();
            XInput.BackButton =false;
            return;
        }
        else if(XInput.BackButton &&  !this.data.isKeyExit) {
            // Without isKeyExit, back goes to the activity's exit handling and this scene stays.
            OrgPlayerActivity.ExitGameHandle();
        }
    }

    //按钮更新
    public void updateButton() {
        // Iterates from last to first, which is highest z first, so overlapping buttons resolve to
        // the top one; the break allows at most one click per frame.
        for(int i=buttons.size()-1;i>=0;i--){
            if(buttons.get(i)!=null) {
                buttons.get(i).update();
                if (buttons.get(i).isClick() && count>=waitFrames){
                    cmdButton((DCustomUiItem) buttons.get(i).tag);
                    break;
                }
            }
        }
    }
}
