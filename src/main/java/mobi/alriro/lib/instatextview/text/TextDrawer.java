/*
 * Splits text at newlines and draws it with one Paint, each line aligned within the widest line,
 * with an optional drop shadow. layout() measures the line widths, the line height and both rects;
 * it runs from the constructor, setTextSize and setPaintShadowLayer. setTextAlign skips it because
 * alignment only moves lines inside the same rect. The shadow layer is put on the paint at each
 * draw, from the current direction.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 文字绘制: 多行文字按对齐方式排版, 按阴影方向加阴影.
 * getTextContentRect 是文字本身的区域 (从 0,0 开始), getContentRect 再加上阴影所占的边距.
 */
public class TextDrawer {

    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    /** 阴影方向: 无, 四周 (不偏移), 以及八个偏移方向 */
    public enum SHADOWALIGN {
        NONE, CENTER, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT, LEFT_TOP
    }

    private static final int SHADOW_COLOR = 0xaa000000;

    private Context context;
    private String[] lines;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TEXTALIGN textAlign = TEXTALIGN.LEFT;
    private SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;
    private int[] lineWidths;
    private int lineHeight;
    private int shadowMargin;
    private Rect textContentRect = new Rect();
    private Rect contentRect = new Rect();

    public TextDrawer(Context context, String text) {
        this.context = context;
        // A limit of -1 keeps trailing empty strings, so "a\n" gives two lines and the empty one
        // adds a line of height; null or empty text gives one empty line.
        lines = (text == null ? "" : text).split("\n", -1);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ScreenInfoUtil.dip2px(context, 30));
        layout();
    }

    public Context getContext() {
        return context;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        layout();
    }

    /** 文字加阴影边距的区域 */
    public Rect getContentRect() {
        return contentRect;
    }

    /** 文字本身的区域, 左上角为 0,0 */
    public Rect getTextContentRect() {
        return textContentRect;
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TEXTALIGN textAlign) {
        this.textAlign = textAlign;
    }

    public SHADOWALIGN getPaintShadowLayer() {
        return shadowAlign;
    }

    public void setPaintShadowLayer(SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
        layout();
    }

    /** 量出每行宽度, 行高, 阴影边距 */
    private void layout() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so this is the full line height; e.g. ascent -45 and descent 12 give
        // 57.
        lineHeight = fm.descent - fm.ascent;
        lineWidths = new int[lines.length];
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            lineWidths[i] = (int) Math.ceil(paint.measureText(lines[i]));
            maxWidth = Math.max(maxWidth, lineWidths[i]);
        }
        textContentRect.set(0, 0, maxWidth, lineHeight * lines.length);
        // Both values are at least 1; at text size 60 the offset is 5 and the radius 2, so the
        // margin is 7 on every side and the content rect grows by 14 each way.
        shadowMargin = shadowAlign == SHADOWALIGN.NONE ? 0 : (int) Math.ceil(shadowOffset() + shadowRadius());
        contentRect.set(0, 0, textContentRect.width() + shadowMargin * 2,
                textContentRect.height() + shadowMargin * 2);
    }

    private float shadowOffset() {
        return Math.max(1f, paint.getTextSize() / 12f);
    }

    private float shadowRadius() {
        return Math.max(1f, paint.getTextSize() / 30f);
    }

    /** 阴影偏移方向 {dx, dy}, 单位为 shadowOffset */
    private int[] shadowDirection() {
        switch (shadowAlign) {
            case TOP: return new int[]{0, -1};
            case RIGHT_TOP: return new int[]{1, -1};
            case RIGHT: return new int[]{1, 0};
            case RIGHT_BOTTOM: return new int[]{1, 1};
            case BOTTOM: return new int[]{0, 1};
            case LEFT_BOTTOM: return new int[]{-1, 1};
            case LEFT: return new int[]{-1, 0};
            case LEFT_TOP: return new int[]{-1, -1};
            // NONE and CENTER have no offset.
            default: return new int[]{0, 0};
        }
    }

    /**
     * 把文字画到 canvas 上, (x, y) 为文字区域 (getTextContentRect) 的左上角
     */
    public void drawInCanvas(Canvas canvas, int x, int y) {
        if (shadowAlign == SHADOWALIGN.NONE) {
            paint.clearShadowLayer();
        } else {
            int[] dir = shadowDirection();
            // CENTER has a zero offset and blurs by the offset length instead of the radius; the
            // margin of offset + radius still covers that blur.
            float radius = shadowAlign == SHADOWALIGN.CENTER ? shadowOffset() : shadowRadius();
            paint.setShadowLayer(radius, dir[0] * shadowOffset(), dir[1] * shadowOffset(), SHADOW_COLOR);
        }
        int ascent = paint.getFontMetricsInt().ascent;
        int maxWidth = textContentRect.width();
        for (int i = 0; i < lines.length; i++) {
            int lineX = x;
            if (textAlign == TEXTALIGN.CENTER) {
                // Integer halving: with a widest line of 200 a 151-wide line is indented 24 px.
                lineX += (maxWidth - lineWidths[i]) / 2;
            } else if (textAlign == TEXTALIGN.RIGHT) {
                lineX += maxWidth - lineWidths[i];
            }
            // The baseline is the line's top minus ascent; with line height 57 and ascent -45 the
            // second line's baseline is y + 102.
            canvas.drawText(lines[i], lineX, y + lineHeight * i - ascent, paint);
        }
    }
}
