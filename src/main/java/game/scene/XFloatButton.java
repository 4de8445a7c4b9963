/*
 * Builds and maintains a layer of floating on-screen buttons, each made of image, text and
 * variable-number sprites described by XGameValue.data.floatButtonData. Init creates one
 * ControlFather per button entry, and loadControls adds one sprite per element, tagging each
 * sprite with a Hashtable that holds the element data and the path, string or value last drawn.
 * Each frame, update calls updateControl, which redraws a sprite only when its source has changed,
 * repositions it, applies isvisible and turns a touch on a sprite into cmdButton. cmdButton starts
 * an IMain on the button's event list, and update then advances that interpreter until it
 * finishes.
 */
package game.scene;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;

import weldavan.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DFloatButtonData;
import game.data.DFloatButtonElementData;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

public class XFloatButton extends SBase {
    /**
     * One entry per floatButtonData entry, in the same order, filled by Init; updateControl and
     * dispose walk it in full, so Init must run before either.
     */
    public ControlFather[] controlFathers;
    /**
     * When false, updateControl hides every sprite each frame and update does not advance button
     * interpreters. Init resets it, so buttons start hidden.
     */
    public boolean isvisible=false;
    /**
     * Z value given to the next created sprite. It starts at 5500 and rises by 3 per element
     * across all buttons, so the third element loaded overall gets 5506 and draws above earlier
     * ones.
     */
    private int zBase;
    /**
     * Text style and shadow colour are copied from system data once in Init and passed to every
     * drawText call, so later changes to system data are not picked up until Init runs again.
     */
    private int textType;
    private XColor teShadowColor;
    /**
     * One button: its screen origin, the sprites of its elements in list order, and the
     * interpreter running its events (null when none is running).
     */
    public class ControlFather{
        /**
         * Origin that each element's own x/y offset is added to, both at load time and on every
         * updateControl pass.
         */
        public int x;
        public int y;
        /**
         * Set by cmdButton and set back to null by update once IsFinish reports true.
         */
        public IMain buttonInter;
        public List<XSprite> sprites=new ArrayList<XSprite>();
    }
    @Override
    public void Build(Object obj) {
        // The obj argument is ignored; the base class always receives 0.
        super.Build(0);
    }

    public XFloatButton(){

    }
    @Override
    public void Init() {
    		// Reset here so that calling Init again yields the same z values instead of continuing
    		// from the last count.
    		zBase=5500;
    		isvisible=false;
        textType=XGameValue.data.System.textType;
        teShadowColor=XGameValue.data.System.teShadowColor;
        // Indexes in controlFathers match indexes in floatButtonData. cmdButton relies on this to
        // find the event list for a touched button.
        controlFathers=new ControlFather[XGameValue.data.floatButtonData.length];
        for(int i=0;i<XGameValue.data.floatButtonData.length;i++){
            // Each entry's own x and y are passed as the origin for all of its elements.
            loadControlsFather(XGameValue.data.floatButtonData[i],XGameValue.data.floatButtonData[i].x,XGameValue.data.floatButtonData[i].y,i);
        }
    }
    private void loadControlsFather(DFloatButtonData c, int X, int Y,int i) {
        controlFathers[i]=new ControlFather();
        controlFathers[i].x=X;
        controlFathers[i].y=Y;
        for(int ii=0;ii<c.elementList.size();ii++){
            loadControls(controlFathers[i],c.elementList.get(ii), X,Y);
            // zBase advances for every element, including types that loadControls skips, so z
            // values leave gaps rather than shifting.
            zBase+=3;
        }
    }
    /*         加载控件            */
    private void loadControls(ControlFather cFather, DFloatButtonElementData c, int X, int Y) {
        // Type 0 is an image, 1 is text and 2 is a variable's value. Any other type creates no
        // sprite, so the button simply has fewer sprites.
        switch (c.type){
            case 0:
                // The file name comes either from a user string (indexOfStr) or from the fixed
                // image name. The full path is kept as "text" so updateControl can detect a
                // changed path by string comparison.
                String path="Graphics/Other/"+(c.isUserString? XGameValue.system.string.GetString(c.indexOfStr):c.image);
                path=path.replace("//","/");
                // Plain replacements, not regexes: a doubled slash or two backslashes become one
                // "/". For example, "Graphics/Other//a.png" becomes "Graphics/Other/a.png".
                path=path.replace("\\\\","/");
                android.graphics.Bitmap b= OBitmap.LoadBitmap(path);
                if(b==null){
                    // A missing image still gets a 1x1 sprite, so the element keeps its place in
                    // the list and its tag.
                    b=XBitmap.CBitmap(1,1);
                }

                XSprite sp= new XSprite(b);
                sp.visible=true;
                int[] pint= GetControlPoint(c);
                sp.x=pint[0]+X;
                sp.y=pint[1]+Y;
                // Every sprite's tag must be this Hashtable with "tag" and "text" keys, because
                // updateControl and updateControl(boolean) cast both keys without checking.
                sp.tag=new Hashtable<String, Object>();
                ((Hashtable<String, Object>)sp.tag).put("tag",c);
                ((Hashtable<String, Object>)sp.tag).put("text",path);
                sp.setZ(zBase);
                cFather.sprites.add(sp);
                break;
            case 1:
                int x1=0,y1=0;
                String[] strarray= XGameValue.system.string.GetString(c.stringIndex).split("|n");
                int hh=XGameValue.data.System.FontSize;
                int ww=strarray.length*hh;
                // Width and height both come from the piece count times FontSize plus 5. For
                // example, FontSize 20 and 2 pieces give a 45x45 bitmap.
                android.graphics.Bitmap bitmap= XBitmap.CBitmap(ww+5,hh*strarray.length+5);
                XSprite s= new XSprite(bitmap);
                XColor color=c.fontColor;
                // The analysed text is consumed one character at a time; x1/y1 are the pen
                // position and color is the current colour, which starts as the element's
                // fontColor.
                String st= CMessage.TextAnalysis(XGameValue.system.string.GetString(c.stringIndex));
                while (st.length()>0) {
                    String smin = st.substring(0, 1);
                    st = st.substring(1, st.length());
                    char cm = smin.toCharArray()[0];
                    // 换行符
                    if (cm == 0xC8) {
                        x1 = 0;
                        y1 += hh;
                        continue;
                    }
                    // 颜色控制符
                    if (cm == 0xCA) {
                        // temp[0] is the bracketed colour text that becomes the new colour, and
                        // temp[1] is the rest of the text, which continues the loop.
                        String[] temp = CMessage.TextToTemp(st, "[","]","\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                        st = temp[1];
                        String colorstr = temp[0];
                        color = new XColor(colorstr);
                        continue;
                    }
                    s.paint.setTextSize(XGameValue.data.System.FontSize);
                    int w = XTOFont.GetWidth(smin,s.paint);

                    if (XGameValue.IsUserBitmapFont) {
                        // Glyphs are drawn at y1 - hh/3 + 3. For example, with hh 24 the first
                        // line is drawn at y -5 and the second at y 19.
                        s.drawText(smin, x1, y1 -  hh / 3+3, color, XGameValue.data.System.FontSize, textType, teShadowColor);
                        s.updateBitmap();
                    } else {
                        s.drawText(smin, x1, y1 -  hh / 3+3, color, XGameValue.data.System.FontSize, textType, teShadowColor);
                        s.updateBitmap();
                    }

                    // ASCII and full-width spaces are drawn but do not advance x1 at load time.
                    // The redraw in updateControl does advance for them.
                    if (!smin.equals(" ") && !smin.equals("　")) {
                        x1 += w;
                    }
                }
                s.visible=true;
                int[] p= GetControlPoint(c);
                s.x=p[0]+X;
                s.y=p[1]+Y;
                s.tag=new Hashtable<String, Object>();
                ((Hashtable<String, Object>)s.tag).put("tag",c);
                ((Hashtable<String, Object>)s.tag).put("text",new String(XGameValue.system.string.GetString(c.stringIndex)));

                s.setZ(zBase);
                cFather.sprites.add(s);
                break;
            case 2:
                // A 100x100 placeholder that is replaced below once the text width is known.
                android.graphics.Bitmap f=XBitmap.CBitmap(100,100);
                XSprite sv= new XSprite(f);
                int w=0;
                int fontSize =XGameValue.data.System.FontSize;
                String v=String.valueOf(XGameValue.system.vars.GetVar(c.varIndex)),svalue=""+v;
                // Width is one FontSize per character of the value, and the bitmap is made twice
                // that wide. For example, the value -12 with FontSize 20 gives w 60 and a 120x20
                // bitmap.
                for (int ii = 0; ii < svalue.length(); ii++) {
                    w+= fontSize ;
                }
                int h=fontSize;
                f=XBitmap.CBitmap(w*2,h);
                sv.setBitmap(f);
                sv.paint.setTextSize(XGameValue.data.System.FontSize);
                if(XGameValue.IsUserBitmapFont){
                    // The bitmap font is drawn at y -h, while the system font is drawn at -h/3+3.
                    XGameValue.font.DrawBitmapFontS(sv,""+XGameValue.system.vars.GetVar(c.varIndex),0,-h,c.fontColor,textType,teShadowColor);
                }else{
                    String vy=String.valueOf(XGameValue.system.vars.GetVar(c.varIndex));
                    sv.drawText(""+vy,0,-h/3+3,c.fontColor,XGameValue.data.System.FontSize,textType,teShadowColor);
                }
                sv.visible=true;
                int[] pi= GetControlPoint(c);
                sv.x=pi[0]+X;
                sv.y=pi[1]+Y;
                if(sv.tag==null){
                    sv.tag=new Hashtable<String, Object>();
                }
                ((Hashtable<String, Object>)sv.tag).put("tag",c);
                ((Hashtable<String, Object>)sv.tag).put("text",XGameValue.system.vars.GetVar(c.varIndex));
                sv.setZ(zBase);
                cFather.sprites.add(sv);
                break;
            default:
                break;
        }
    }
    /**
     * Per-frame pass over every sprite of every button. It redraws changed content, handles
     * touches, then sets position and visibility.
     */
    public void updateControl(){
        for(int ii=0;ii<controlFathers.length;ii++){
            for(XSprite s:controlFathers[ii].sprites){
                // The element data is recovered from the tag because sprites of different types
                // share one list.
                final DFloatButtonElementData c=(DFloatButtonElementData)((Hashtable<String, Object>)s.tag).get("tag");
                if(c.type==0){
                    String path="Graphics/Other/"+(c.isUserString? XGameValue.system.string.GetString(c.indexOfStr):c.image);
                    path=path.replace("//","/");
                    path=path.replace("\\\\","/");
                    String sx=path;
                    String sx2=(String)((Hashtable<String, Object>)s.tag).get("text");
                    //图片路径是否改变
                    if(!sx.equals(sx2)){
                        android.graphics.Bitmap b= OBitmap.LoadBitmap(path);
                        s.setBitmap(b);
                        ((Hashtable<String, Object>)s.tag).put("text",path);
                    }

                    // Touch handling here goes through IsSelectWithOpacity. Text and number
                    // elements use isSelected instead.
                    if(s.IsSelectWithOpacity()) {
                        if (XInput.OnTouchDown) {
                            XInput.OnTouchDown = false;
                            cmdButton(ii);
                        }
                    }
                }else if(c.type==1){
                    String sx1=XGameValue.system.string.GetString(c.stringIndex);//得到新字符串
                    String sx2=(String)((Hashtable<String, Object>)s.tag).get("text");//得到保存的字符串
                    // The redraw uses a fresh bitmap, so glyphs of the old string do not remain.
                    if(!sx1.equals(sx2)){//判断文字是否改变
                        int x1=0,y1=0;
                        String[] strarray=XGameValue.system.string.GetString(c.stringIndex).split("|n");
                        int hh=XGameValue.data.System.FontSize;
                        int ww=strarray.length*hh;
                        s.setBitmap(XBitmap.CBitmap(ww+5,hh*strarray.length+5));
                        XColor color=c.fontColor;
                        String st= CMessage.TextAnalysis(XGameValue.system.string.GetString(c.stringIndex));
                        while (st.length()>0) {
                            String smin = st.substring(0, 1);
                            st = st.substring(1, st.length());
                            char cm = smin.toCharArray()[0];
                            // 换行符
                            if (cm == 0xC8) {
                                x1 = 0;
                                y1 += hh;
                                continue;
                            }
                            // 颜色控制符
                            if (cm == 0xCA) {
                                String[] temp = CMessage.TextToTemp(st, "[","]","\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                                st = temp[1];
                                String colorstr = temp[0];
                                color = new XColor(colorstr);
                                continue;
                            }
                            s.paint.setTextSize(XGameValue.data.System.FontSize);
                            int w = (int) s.paint.measureText(smin);
                            w=XTOFont.GetWidth(smin,s.paint);
                            if (!XGameValue.IsUserBitmapFont) {
                                s.drawText(smin, x1, y1 -  hh / 3+3, color, XGameValue.data.System.FontSize, textType, teShadowColor);
                                s.updateBitmap();
                            } else {
                                s.drawText(smin, x1, y1 - hh / 3+3, color, XGameValue.data.System.FontSize, textType, teShadowColor);
                                s.updateBitmap();
                            }
                            // Here every drawn character advances x1, spaces included.
                            x1 += w;
                        }
                        ((Hashtable<String, Object>)s.tag).put("text",XGameValue.system.string.GetString(c.stringIndex));
                    }

                    if(s.isSelected()){
                        if(XInput.OnTouchDown){
                            XInput.OnTouchDown=false;
                            cmdButton(ii);
                        }
                    }
                }else if(c.type==2){
                    int vvv = XGameValue.system.vars.GetVar(c.varIndex);
                    // The "text" entry was stored as the variable's int value at load time, so it
                    // unboxes to Integer here.
                    int v4 = (Integer)(((Hashtable<String, Object>)s.tag).get("text"));
                    if(vvv!=v4){
                        int w=0;
                        int fontSize = XGameValue.data.System.FontSize;
                        String v1=String.valueOf(XGameValue.system.vars.GetVar(c.varIndex)),svalue=""+v1;
                        for (int ii1 = 0; ii1 < svalue.length(); ii1++) {
                            w+= fontSize;
                        }
                        int h=fontSize;
                        // The width rule matches load time (FontSize per character), but here the
                        // bitmap is only w wide. For example, "305" with FontSize 20 gives a 60x20
                        // bitmap.
                        s.setBitmap(XBitmap.CBitmap(w,h));
                        s.paint.setTextSize(XGameValue.data.System.FontSize);
                        if(!XGameValue.IsUserBitmapFont){
                            String v2=String.valueOf(XGameValue.system.vars.GetVar(c.varIndex));
                            s.drawText(""+v2,0,-h/3+3,c.fontColor,XGameValue.data.System.FontSize,textType,teShadowColor);
                        }else{
                            XGameValue.font.DrawBitmapFontS(s, ""+XGameValue.system.vars.GetVar(c.varIndex),  0,  0-h,c.fontColor,textType,teShadowColor);
                        }
                        s.updateBitmap();
                        ((Hashtable<String, Object>)s.tag).put("text",XGameValue.system.vars.GetVar(c.varIndex));
                    }
                    if (s.isSelected()&&XInput.OnTouchDown) {
                        XInput.OnTouchDown = false;
                        cmdButton(ii);
                    }
                }
                // Position is recomputed every frame from the element offset plus the button
                // origin, so changing a ControlFather's x or y moves all of its sprites.
                int[] p = GetControlPoint(c);
                s.x=p[0]+controlFathers[ii].x;
                s.y=p[1]+controlFathers[ii].y;
                if(isvisible){
                    s.visible=true;
                }else{
                    s.visible=false;
                }
            }
        }
    }
    public int[] GetControlPoint(DFloatButtonElementData c) {
        // Returns a new two-element array {x, y} holding the element's offset relative to its
        // button.
        int[]r={c.x,c.y};
        return r;
    }

    @Override
    public void dispose() {
        // Sprites are disposed and the lists emptied, but the ControlFather array stays, so a
        // later updateControl just iterates empty lists.
        for(int i=0;i<controlFathers.length;i++){
            for(XSprite s:controlFathers[i].sprites){
                if(s!=null){
                    s.dispose();
                }
            }
            controlFathers[i].sprites.clear();
        }

    }

    @Override
    public void update() {
    		// Touches are handled first, so a button touched this frame has its interpreter
    		// advanced in the same frame when visible.
    		updateControl();

        if(isvisible){
            // Only the first button with an unfinished interpreter is advanced each frame, because
            // the return skips the rest. Finished interpreters are dropped as the loop passes
            // them.
            for(int i=0;i<controlFathers.length;i++){
                if(controlFathers[i].buttonInter!=null){
                    if(!controlFathers[i].buttonInter.IsFinish()){
                        controlFathers[i].buttonInter.UpdateSCUI(true);
                        return;
                    }else{
                        controlFathers[i].buttonInter=null;
                    }
                }
            }
        }

    }
    public void cmdButton(int i) {
        // The click sound plays only for a non-empty event list, but an interpreter is always
        // created and replaces any one already running for this button.
        if(XGameValue.data.floatButtonData[i].eventList.length!=0){
        	XGameValue.data.System.SEClick.Play();
        }
        {
            controlFathers[i].buttonInter=new IMain();
            // isCui is set before JumpStory, so the interpreter is in this mode from its first
            // step.
            controlFathers[i].buttonInter.isCui=true;
            controlFathers[i].buttonInter.JumpStory(XGameValue.data.floatButtonData[i].eventList);
        }

    }

    /**
     * Redraws every text element unconditionally, unlike updateControl, which redraws only on
     * change. Image and number sprites are only repositioned and have their visibility set here.
     */
    public void updateControl(boolean isFanTi){
        for(int i=0;i<controlFathers.length;i++){
            for(XSprite s:controlFathers[i].sprites){
                final DFloatButtonElementData c=(DFloatButtonElementData)((Hashtable<String, Object>)s.tag).get("tag");
                if(c.type==1){
                    int x1=0,y1=0;
                    String[] strarray=XGameValue.system.string.GetString(c.stringIndex).split("|n");
                    int hh=XGameValue.data.System.FontSize;
                    int ww=strarray.length*hh;
                    s.setBitmap(XBitmap.CBitmap(ww+5,hh*strarray.length+5));
                    XColor color=c.fontColor;
                    String st= CMessage.TextAnalysis(XGameValue.system.string.GetString(c.stringIndex));
                    while (st.length()>0) {
                        String smin = st.substring(0, 1);
                        st = st.substring(1, st.length());
                        char cm = smin.toCharArray()[0];
                        // 换行符
                        if (cm == 0xC8) {
                            x1 = 0;
                            y1 += hh;
                        } else if (cm == 0xCA) {
                            // 颜色控制符
                            String[] temp = CMessage.TextToTemp(st, "[","]","\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
                            st = temp[1];
                            String colorstr = temp[0];
                            color = new XColor(colorstr);
                        } else {
                            s.paint.setTextSize(XGameValue.data.System.FontSize);
                            int w = (int) s.paint.measureText(smin);
                            w=XTOFont.GetWidth(smin,s.paint);
                            if (!XGameValue.IsUserBitmapFont) {
                                s.drawText(smin, x1, y1 -  hh / 3+3, color, XGameValue.data.System.FontSize, textType, teShadowColor);
                                s.updateBitmap();
                            } else {
                                s.drawText(smin, x1, y1 -  hh / 3+3, color, XGameValue.data.System.FontSize, textType, teShadowColor);
                                s.updateBitmap();
                            }
                            x1 += w;
                        }
                        ((Hashtable<String, Object>)s.tag).put("text",XGameValue.system.string.GetString(c.stringIndex));
                    }


                    // A touch is consumed here as in updateControl, but only text sprites can
                    // trigger cmdButton in this pass.
                    if(s.isSelected()){
                        if(XInput.OnTouchDown){
                            XInput.OnTouchDown=false;
                            cmdButton(i);
                        }
                    }
                }
                int[] p=GetControlPoint(c);
                s.x=p[0]+controlFathers[i].x;
                s.y=p[1]+controlFathers[i].y;
                if(isvisible){
                    s.visible=true;
                }
                else{
                    s.visible=false;
                }
            }
        }
    }
}
