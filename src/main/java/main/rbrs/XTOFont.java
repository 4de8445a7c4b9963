/*
 * Supplies text and digit images from bitmap sheets, in two modes chosen by the constructor. The
 * path constructor loads one digit strip of ten equal-width glyphs, which GetNumber crops and
 * DrawNumber lays out left to right. The name-and-size constructor reads a glyph index file (grid,
 * cell size, glyph count, then one entry per glyph) into hash and loads the sheet pages. GetFont
 * crops glyphs from those pages, while GetWidth and GetHeight measure text, with unknown
 * characters measured as □. Each FontData entry also records its width and height in the shared
 * hotPath.
 */
package main.rbrs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import meltera.rt.XColor;
import meltera.rt.XSprite;

import java.util.Hashtable;

import main.box.data.DRemberValue;

public class XTOFont {
    /**
     * Grid layout of each glyph page, with cells max_w by max_h pixels; a glyph's index selects
     * page, row and column.
     */
    private int rows;
    private int cols;
    private int max_w;
    private int max_h;
    private int text_size;
    /**
     * Highest page number; FontBitmap gets page+1 slots.
     */
    private int page;
    private float zoom = 1f;
    private Paint paint;
    private Bitmap[] FontBitmap;
    private boolean isUserBitmap;
    private Hashtable<String, FontData> hash;
    /**
     * True once ReadData found the index file; it does not mean every page loaded.
     */
    public boolean DataIs = false;

    public XTOFont(String path) {
        paint = new Paint();
        FontBitmap = new Bitmap[1];
        // The digit strip comes from GamePath plus XOtherPath, or from XOtherPath alone once isNew
        // is set.
        if (!XGameValue.isNew) {
            FontBitmap[0] = OBitmap.LoadBitmap(XGameValue.GamePath + XGameValue.XOtherPath + path);
        } else
            FontBitmap[0] = OBitmap.LoadBitmap(XGameValue.XOtherPath + path);
        isUserBitmap = false;
        this.zoom = XGameValue.FontZoom;
    }

    public XTOFont(String name, int size) {
        hash = new Hashtable<String, FontData>();
        // Reads GamePath/Font/name$size.xfi0. If it cannot be read, DataIs stays false and hash
        // stays empty.
        String filePath = XGameValue.GamePath + "Font/" + name + "$" + size + ".xfi0";
        paint = new Paint();
        OWRFile wrf = new OWRFile(filePath);
        DataIs = ReadData(wrf, name, size);
        isUserBitmap = true;
    }

    /**
     * Sets only the mode flag; paint, hash and FontBitmap remain null.
     */
    public XTOFont(boolean userBitmap) {
        isUserBitmap = userBitmap;
    }

    /**
     * 不适用于位图字体
     *
     * @param path
     * @param size
     * @param isNotUseBitmapFont
     */
    public XTOFont(String path, int size, boolean isNotUseBitmapFont) {
        // Reuses the path constructor, then sets the text size that GetHeight returns when
        // isUserBitmap is false.
        this(path);
        paint.setTextSize(size);
    }

    /**
     * 绘制文字描边
     *
     * @param sprite  画布
     * @param s       文字
     * @param x
     * @param y
     * @param color   文字颜色
     * @param format  0,1
     * @param bgcolor 底色
     */
    public void DrawBitmapFontS(XSprite sprite, String s, int x, int y, XColor color,
                                int format, XColor bgcolor) {
        s.toCharArray();
        // Draws through the sprite's own text rendering at the system font size; the bitmap sheets
        // play no part.
        sprite.drawText(s, x, y, color, XGameValue.data.System.FontSize, format, bgcolor);
    }

    /**
     * 获得单个数字的位图
     *
     * @param num
     * @return
     */
    public Bitmap GetNumber(int num) {
        Bitmap b = null;
        if (FontBitmap[0] == null) {
            return null;
        } else {
            // Each digit occupies a tenth of the strip width and its full height. For example, a
            // 200-pixel strip gives 20-pixel digits, and digit 7 is shifted left by 140 so its
            // cell lands at the origin.
            int width = FontBitmap[0].getWidth() / 10;
            b = Bitmap.createBitmap(width, this.GetNumHeight(), Bitmap.Config.ARGB_8888);
            Canvas g = new Canvas(b);
            Matrix matrix = new Matrix();
            matrix.setValues(new float[]{1, 0, -(width) * num, 0, 1, 0, 0, 0, 1});
            g.drawBitmap(FontBitmap[0], matrix, paint);
        }
        return b;
    }

    /**
     * 获得一个数字的宽度
     *
     * @param num
     * @return
     */
    public int GetNumWidth(int num) {
        int width = 0;
        String s = "" + num;
        // The result is strip width times the count of characters over ten, so 345 on a 200-pixel
        // strip gives 60; a minus sign also counts. Without a strip, the system font size is
        // returned.
        if (FontBitmap[0] != null)
            width = (FontBitmap[0].getWidth() * (s.length())) / 10;
        else
            width = XGameValue.data.System.FontSize;
        return width;
    }

    /**
     * 获得一个数字的高度
     *
     * @return
     */
    public int GetNumHeight() {
        return FontBitmap[0].getHeight();
    }

    /**
     * 清除位图字体数
     */
    public void DisposeNum() {
        // Frees only the first slot and keeps the array, unlike Dispose.
        if (FontBitmap[0] != null && !FontBitmap[0].isRecycled()) {
            FontBitmap[0].recycle();
        }
        FontBitmap[0] = null;
    }

    /**
     * 读取数据
     *
     * @param wrf
     * @param name 字体名称
     * @param size 字体大小
     * @return
     */
    private boolean ReadData(OWRFile wrf, String name, int size) {
        boolean is = false;
        // Fields must be read in file order: five int32 header values, then text_size glyph
        // entries.
        if (wrf.readData != null) {
            rows = wrf.read_int32();
            cols = wrf.read_int32();
            max_w = wrf.read_int32();
            max_h = wrf.read_int32();
            text_size = wrf.read_int32();
            // Integer division, plus one slot below: a 10x10 grid with 250 glyphs gives page 2 and
            // three sheets named $1 to $3.
            page = (text_size / (rows * cols));
            FontBitmap = new Bitmap[page + 1];
            for (int i = 0; i < text_size; i++) {
                this.ReadFontHash(wrf);
            }
            for (int i = 0; i < FontBitmap.length; i++) {
                FontBitmap[i] = OBitmap.LoadBitmap("Font/" + name + "$" + size + "$" + (i + 1) + ".png");
                // A missing page raises the global gameDataLack flag, after which GetWidth and
                // GetHeight return the system font size.
                if (FontBitmap[i] == null) {
                    DRemberValue.gameDataLack = true;
                }
            }
            is = true;
        }
        return is;
    }

    /**
     * 获得字体
     *
     * @param txt
     * @return
     */
    public Bitmap GetFont(String txt) {
        FontData fd = hash.get(txt);
        Bitmap bitmap = null;
        if (fd == null) {
            // Unknown characters fall back to the □ glyph; a font without □ gives null.
            return txt.equals("□") ? null : GetFont("□");
        } else {
            // The index is split into a page and a cell within it. In a 10x10 grid with 24-pixel
            // cells and zoom 1, index 123 is page 1, cell 23, column 3, row 2, so the sheet is
            // shifted by -72 and -48.
            int pageNow = (fd.index / (rows * cols));
            int pageIndex = (fd.index % (rows * cols));
            // Each call allocates a new bitmap sized to the glyph times zoom; the caller owns it.
            bitmap = Bitmap.createBitmap((int) (fd.width * zoom), (int) (fd.height * zoom), Bitmap.Config.ARGB_8888);
            Canvas g = new Canvas(bitmap);
            Matrix m = new Matrix();
            m.setValues(new float[]{
                    zoom, 0, -((pageIndex % cols) * max_w * zoom),
                    0, zoom, -((pageIndex / cols) * max_h * zoom),
                    0, 0, 1});
            // A failed draw is logged, and the blank bitmap is still returned.
            try {
                g.drawBitmap(FontBitmap[pageNow], m, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 绘制位图数字
     *
     * @param Num
     * @param num
     * @param x
     * @param y
     */
    public void DrawNumber(XSprite Num, int num, int x, int y) {
        try {
            int dx = 0;
            // The absolute value is drawn, so no sign appears. Each digit is drawn at x plus the
            // widths of the digits already drawn, at height y, and its temporary bitmap is
            // recycled.
            num = Math.abs(num);
            String str = "" + num;
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                String t = String.valueOf(chars[i]);
                int n = Integer.valueOf(t);
                Bitmap b = this.GetNumber(n);
                if (b != null) {
                    Canvas c = new Canvas(Num.getBitmap());
                    Matrix m = new Matrix();
                    m.setValues(new float[]{1, 0, dx + x, 0, 1, y, 0, 0, 1});
                    c.drawBitmap(b, m, paint);
                    dx += b.getWidth();
                }
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取字体散列表
     *
     * @param wrf
     */
    private void ReadFontHash(OWRFile wrf) {
        // Arguments are read left to right, so the entry order is index, width, height, then the
        // string key. A repeated key replaces the earlier entry.
        FontData fd = new FontData(wrf.read_int32(), wrf.read_int32(), wrf.read_int32());
        hash.put(wrf.read_ustring(), fd);
    }

    /**
     * 得到字符的高度<br>
     * <li>缺少游戏数据时返回系统字号<br>
     * <li>位图字体返回字符的高度，找不到的字符按□计算<br>
     * <li>否则返回画笔的字号
     *
     * @param s
     * @return
     */
    public int GetHeight(String s) {
        int i = 0;
        // Missing game data overrides both modes and returns the system font size.
        if (DRemberValue.gameDataLack) {
            i = XGameValue.data.System.FontSize;
        } else {
            if (isUserBitmap) {
                FontData fd = hash.get(s);
                if (fd == null) {
                    // a font without □ gives the cell height
                    i = s.equals("□") ? max_h : (GetHeight("□"));
                } else {
                    i = fd.height;
                }
            } else {
                i = (int) paint.getTextSize();
            }
        }

        return i;
    }

    /**
     * 得到字符串的宽度
     *
     * @param s 字符串
     * @return 宽度
     */
    public int GetWidth(String s) {
        int i = 0;
        if (DRemberValue.gameDataLack) {
            i = XGameValue.data.System.FontSize;
        } else {
            // Widths add up per character. For example, 'a' at 10 wide plus an unknown character,
            // with □ 18 wide, gives 28.
            if (isUserBitmap) {
                char[] chars = s.toCharArray();
                for (int i1 = 0; i1 < chars.length; i1++) {
                    String st = String.valueOf(chars[i1]);
                    FontData fd = hash.get(st);
                    if (fd == null) {
                        // Each unknown character counts as one □ width, or a cell width in a
                        // font without □.
                        i += st.equals("□") ? max_w : (GetWidth("□"));
                    }
                    if (fd != null) {
                        i += fd.width;
                    }
                }
            } else {
                // Non-bitmap fonts return CurFontSize whatever the string's length.
                i = XGameValue.CurFontSize;
            }
        }
        return i;
    }

    /**
     * 获得字符串的宽度
     *
     * @param s
     * @return
     */
    public static int GetWidth(String s, Paint paint) {
        return (int) paint.measureText(s);
    }

    /**
     * 获得字符串的高度
     *
     * @param s
     * @return
     */
    public static int GetHeight(String s, Paint paint) {
        return (int) paint.getTextSize();
    }

    /**
     * 得到字符串的宽带
     *
     * @param s    字符串
     * @param size 字号
     * @return
     */
    public static int GetStringWidth(String s, int size) {
        // A fresh Paint with the default typeface measures the text, so results can differ from an
        // instance's own paint.
        Paint p = new Paint();
        p.setTextSize(size);
        float w = p.measureText(s);
        return (int) w;
    }

    /**
     * 销毁字体
     */
    public void Dispose() {
        // Afterwards FontBitmap is null, so the digit and glyph methods can no longer draw from
        // this instance.
        if (this.FontBitmap != null) {
            for (Bitmap b : FontBitmap) {
                if (b != null) {
                    b.recycle();
                }
            }
            FontBitmap = null;
        }
    }

    /**
     * 字体信息类
     */
    public class FontData {
        public int width = 0;
        public int height = 0;
        public int index = 0;

        public FontData(int i, int w, int h) {
            // Zero or negative sizes are stored as 1.
            this.width = w <= 0 ? 1 : w;
            this.height = h <= 0 ? 1 : h;
            this.index = i;
            // The width is added to hotPath with count 1 when the store is empty or lacks it, and
            // OneHeight keeps the tallest height seen. hotPath must therefore exist before any
            // index file is read.
            if (XGameValue.hotPath.fontWidths.size() == 0) {
                // 容器为空时直接加入
                XGameValue.hotPath.AddFontWidth(width, 1);
            } else {
                if (!XGameValue.hotPath.existFontWidth(width)) {
                    // 保存字符的宽度
                    XGameValue.hotPath.AddFontWidth(width, 1);
                }
            }

            if (this.height > XGameValue.hotPath.OneHeight) {
                XGameValue.hotPath.OneHeight = this.height;
            }
        }
    }
}
