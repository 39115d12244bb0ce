/*
 * A TextView that draws a title block and a content block itself, each broken into lines by
 * measuring one character at a time against the width left after padding. onMeasure builds both
 * line lists and the `height` field through initTextHeight, and onDraw reads them, so drawing
 * shows the result of the last measure pass. Title lines are capped by titleEllipLines; content
 * gets what is left of totalEllipLines. A gap of `space` pixels separates the blocks. On overflow
 * the last kept line can end in "...". The whole block can be centred vertically.
 */
package com.veldania.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.veldania.igupwyw.R;

import java.util.Vector;

/**
 * 带有摘要的标题内容TextView
 */
public class TitleContentTextView extends TextView {

    private String textContent, textTitle;
    private TextPaint mTitlePaint, mContentPaint;
    private int leftPadding, rightPadding, bottomPadding, topPadding;
    /**
     * Measured height from the last onMeasure. onDraw uses it to drop lines that fall too low and
     * to centre the block.
     */
    private int height;
    private int contentLineHeight, titleLineHeight;
    /**
     * The *ElipsLen fields hold the pixel width of "..." in each paint. Each character's width is
     * rounded up before summing.
     */
    private int contentStyle, contentColor, contentSize, contentElipsLen;
    private int titleStyle, titleColor, titleSize, titleElipsLen;
    private boolean needElipsis, needVerticalCenter;
    private static final String ELLIPSIS = "...";

    /**
     * One entry per laid-out line, refilled on each measure. Every entry carries its own top y, so
     * onDraw needs no further layout.
     */
    private Vector<LineChars> contentLineChars;
    private Vector<LineChars> titleLineChars;

    /** 标题和内容之间的距离 */
    private int space = 30;

    /** 标题显示的省略行， 总省略行的概念 */
    private int titleEllipLines, totalEllipLines, finalTitleLines;

    public TitleContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init() because the paints are built from the sizes, colours
        // and styles stored here.
        initFromAttrs(context, attrs);
        init();
    }

    public TitleContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttrs(context, attrs);
        init();
    }

    private void initFromAttrs(Context context, AttributeSet attrs) {
        // Two styleables are read. The shared TV_PARENT set supplies the flags and the content
        // settings; this view's own set supplies the title, the line limits and the spacing.
        TypedArray commonParam = context.obtainStyledAttributes(attrs, R.styleable.TV_PARENT);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleContentTextView);
        needElipsis = commonParam.getBoolean(R.styleable.TV_PARENT_isElipsis, false);
        needVerticalCenter = commonParam.getBoolean(R.styleable.TV_PARENT_isCenterVertical, false);

        // 初始化内容
        textContent = (String)commonParam.getText(R.styleable.TV_PARENT_text_content);
        contentStyle = commonParam.getInt(R.styleable.TV_PARENT_content_styles, Typeface.NORMAL);
        contentSize = commonParam.getDimensionPixelSize(R.styleable.TV_PARENT_content_Size, 32);
        contentColor = commonParam.getColor(R.styleable.TV_PARENT_content_Color, 0xFFFFFFFF);

        // 初始化标题
        textTitle = (String)ta.getText(R.styleable.TitleContentTextView_text_title);
        titleSize = ta.getDimensionPixelSize(R.styleable.TitleContentTextView_title_Size, 32);
        titleColor = ta.getColor(R.styleable.TitleContentTextView_title_Color, 0xFFFFFFFF);
        titleStyle = ta.getInt(R.styleable.TitleContentTextView_title_styles, Typeface.NORMAL);
        titleEllipLines = ta.getInteger(R.styleable.TitleContentTextView_title_elips_lines, 2);

        totalEllipLines = ta.getInteger(R.styleable.TitleContentTextView_total_elips_lines, 4);
        // Until the first measure, the title is assumed to take all of its allowed lines.
        finalTitleLines = titleEllipLines;

        // 标题和内容之间的距离
        space = ta.getDimensionPixelSize(R.styleable.TitleContentTextView_space, 32);

        ta.recycle();

        commonParam.recycle();
    }

    public void init() {
        final Resources res = getResources();
        // Padding is copied once here. onMeasure and onDraw use these copies rather than the live
        // padding.
        leftPadding = getPaddingLeft();
        rightPadding = getPaddingRight();
        topPadding = getPaddingTop();
        bottomPadding = getPaddingBottom();

        contentLineHeight = getLineHeight();

        initContentPaint(res);
        initTitlePaint(res);

        contentLineChars = new Vector<LineChars>();
        titleLineChars = new Vector<LineChars>();
    }

    private void initTitlePaint(Resources res) {
        mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint.density = res.getDisplayMetrics().density;
        mTitlePaint.setTextSize(titleSize);
        mTitlePaint.setColor(titleColor);

        // The title keeps the paint's default typeface and only imitates the style bits that
        // Typeface.defaultFromStyle reports, using fake bold and a -0.25 skew.
        if (titleStyle > 0) {
            Typeface tf = Typeface.defaultFromStyle(titleStyle);
            int need = (tf != null ? tf.getStyle() : 0);

            mTitlePaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mTitlePaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            mTitlePaint.setFakeBoldText(false);
            mTitlePaint.setTextSkewX(0);
        }

        Paint.FontMetrics fm = mTitlePaint.getFontMetrics();
        // Line height leaves out extra leading. For example, ascent -30.2 and descent 7.9 give
        // ceil(38.1) = 39.
        titleLineHeight = (int)Math.ceil(fm.descent - fm.ascent);

        float[] elpWidths = new float[ELLIPSIS.length()];
        mTitlePaint.getTextWidths(ELLIPSIS, elpWidths);
        titleElipsLen = getStrLen(elpWidths);
    }

    private void initContentPaint(Resources res) {
        mContentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mContentPaint.density = res.getDisplayMetrics().density;
        mContentPaint.setTextSize(contentSize);
        mContentPaint.setColor(contentColor);

        if (contentStyle > 0) {
            Typeface tf = Typeface.defaultFromStyle(contentStyle);
            int style = (tf != null) ? tf.getStyle() : 0;
            // Only the requested bits the typeface cannot supply are faked. For example, asking
            // for BOLD_ITALIC (3) from a typeface that reports BOLD (1) leaves 2, so only the skew
            // is applied.
            int need = contentStyle & ~style;

            mContentPaint.setTypeface(tf);
            mContentPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mContentPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            mContentPaint.setFakeBoldText(false);
            mContentPaint.setTextSkewX(0);
        }

        Paint.FontMetrics fm = mContentPaint.getFontMetrics();
        contentLineHeight = (int)Math.ceil(fm.descent - fm.ascent);

        float[] elpWidths = new float[ELLIPSIS.length()];
        mContentPaint.getTextWidths(ELLIPSIS, elpWidths);
        contentElipsLen = getStrLen(elpWidths);
    }

    /**
     * 设置是否需要省略号
     */
    public void setNeedElipsis(boolean e) {
        needElipsis = e;
        requestLayout();
        invalidate();
    }

    public void setText(String title, String content) {
        // When both are empty, the view is hidden and the old texts are kept. A later non-empty
        // call shows it again.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.textContent = content;
            this.textTitle = title;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 从标题开始画
        Vector<LineChars> allLineChar = new Vector<LineChars>();
        // Title lines come first, then content lines, each cut to the count allowed by the last
        // measure. With no title, finalTitleLines is 0, so leftover title entries are skipped.
        extractLines(titleLineChars, allLineChar, finalTitleLines);
        extractLines(contentLineChars, allLineChar, totalEllipLines - finalTitleLines);

        int size = allLineChar.size();
        int i = 0, end = 0, addedY = 0;
        // `end` becomes the number of lines to draw. The first line is always kept, and the loop
        // stops before the first later line whose top is below height minus both paddings. With
        // height 200, paddings 10 and tops 10, 48, 86, 124, 162, 200, the limit is 180 and five
        // lines are drawn.
        for (; i < size; i++) {
            end = i + 1;
            int next = i + 1;
            if (next < size) {
                LineChars temp = allLineChar.elementAt(next);
                if (temp.y > height - bottomPadding - topPadding)
                    break;
            }
        }

        if (needVerticalCenter && end > 0) {
            LineChars lastChar = allLineChar.get(end - 1);
            // Centering uses the bottom of the last drawn line (its y already holds the top
            // padding) plus the bottom padding.
            int everyLineHeight = (int)(lastChar.y + lastChar.lh + bottomPadding);
            // For example, height 300, last top 86, line height 38 and bottom padding 10 give a
            // block bottom of 134, so every line moves down by 83.
            addedY = (height - everyLineHeight) / 2;
        }

        for (int j = 0; j < end; j++) {
            LineChars temp = allLineChar.elementAt(j);
            // LineChars.y holds the top of a line; its own paint's ascent turns it into a baseline.
            canvas.drawText(temp.text, temp.x, temp.y - temp.textPaint.ascent() + addedY, temp.textPaint);
        }
        allLineChar.clear();
    }

    /**
     * Copies the first `len` entries of src, or all of them when len is at least src.size(). A len
     * of zero or below adds nothing.
     */
    private void extractLines(Vector<LineChars> src, Vector<LineChars> dst, int len) {
        if (len < src.size()) {
            for (int i = 0; i < len; i++) {
                dst.add(src.get(i));
            }
        } else {
            dst.addAll(src);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super runs first, but its measured size is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            // With an UNSPECIFIED width mode, layout assumes 500 pixels.
            width = 500;
        }

        int mWidth = width - leftPadding - rightPadding;
        float startYPos = topPadding;
        // Reset before measuring the title so that, with no title, content may use every line in
        // totalEllipLines.
        finalTitleLines = 0;
        if (!TextUtils.isEmpty(textTitle)) {
            startYPos = initTextHeight(mWidth, leftPadding, startYPos, textTitle, titleLineChars, titleEllipLines, mTitlePaint, titleElipsLen, titleLineHeight);
            finalTitleLines = titleLineChars.size();
        }

        if (finalTitleLines > 0)
            startYPos += space;

        if (!TextUtils.isEmpty(textContent)) {
            // Content gets the lines the title left over. For example, limits of 4 total and 2
            // title, with a title that wraps to 1 line, leave 3 content lines.
            startYPos = initTextHeight(mWidth, leftPadding, startYPos, textContent, contentLineChars, totalEllipLines
                    - finalTitleLines, mContentPaint, contentElipsLen, contentLineHeight);
        } else {
            // Cleared so that onDraw cannot show lines from earlier content.
            contentLineChars.clear();
            if (finalTitleLines > 0) {
                // Removes the gap again, since nothing follows the title.
                startYPos -= space;
            }
        }

        // startYPos already includes the top padding. For example, top padding 10, two 40-pixel
        // title lines, space 32, two 38-pixel content lines and bottom padding 10 give 208. An
        // AT_MOST limit does not cap this value.
        height = (int)(startYPos + bottomPadding);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * 按最大宽度把字符串拆分成行，并计算每一行的X,Y坐标，超出省略行数的部分会被去掉。
     * 
     * @param startYPos text的起始Y轴
     * @return 返回最后一行之后的Y轴位置
     */
    private int initTextHeight(int maxWidth, float startX, float startYPos, String str, Vector<LineChars> lineChars,
            int ellipLines, TextPaint textPaint, int ellLen, int lineHeight) {
        // mW is the width of the current line so far. mH is the top y of the next line. istart is
        // where the current line begins. `line` always equals lineChars.size().
        int prefixLen, istart, line, mW, mH;
        char ch;
        float[] widths;
        String chStr;

        line = prefixLen = istart = 0;

        mW = 0;
        mH = (int)Math.ceil(startYPos);

        // Each branch below adds a line, increments `line` and stops once line exceeds ellipLines.
        // At most ellipLines + 1 lines are built, and the extra one marks overflow.
        lineChars.clear();
        LineChars lineChar;

        int i = 0;
        for (; i < str.length(); i++) {
            ch = str.charAt(i);
            if (ch == '\n') {
                // A newline always ends a line, even an empty one. A newline at the very end adds
                // no trailing blank line.
                String tempStr = "";
                if (istart < i) {
                    tempStr = str.substring(istart, i);
                }
                lineChar = new LineChars(tempStr, startX, mH, textPaint, lineHeight);
                lineChars.add(lineChar);
                mW = 0;
                istart = i + 1;
                line++;
                mH += lineHeight;
                if (line > ellipLines) {
                    break;
                }

            } else {
                // 获取单个字符的长度
                widths = new float[1];
                chStr = String.valueOf(ch);
                textPaint.getTextWidths(chStr, widths);
                mW += (int)Math.ceil(widths[0]);

                // The current character does not fit, so the line ends just before it. The i--
                // makes the loop measure that character again as the first of a new line.
                if (mW > maxWidth) {

                    String tempStr = str.substring(istart, i);
                    lineChar = new LineChars(tempStr, startX, mH, textPaint, lineHeight);
                    lineChars.add(lineChar);
                    istart = i;
                    mW = 0;
                    i--;
                    line++;
                    mH += lineHeight;
                    if (line > ellipLines) {
                        break;
                    }

                } else if (i == str.length() - 1) {
                    // The final character fits, so the rest of the string becomes the last line.
                    String lastStr = str.substring(istart);
                    lineChar = new LineChars(lastStr, startX, mH, textPaint, lineHeight);
                    lineChars.add(lineChar);

                    line++;
                    mH += lineHeight;
                    if (line > ellipLines) {
                        break;
                    }
                }

            }
        }

        if (needElipsis) {
            // The ellipsis appears only when the extra overflow line was built. Text that fills
            // exactly ellipLines lines is left unchanged.
            if (ellipLines < lineChars.size()) {
                lineChars.remove(ellipLines);
                // mH moves back so the returned y ends at the last kept line.
                mH -= lineHeight;
                // With no line left (ellipLines 0) there is nothing to shorten.
                lineChar = ellipLines > 0 ? lineChars.elementAt(ellipLines - 1) : null;

                String tempElip = lineChar != null ? lineChar.text : null;
                if (!TextUtils.isEmpty(tempElip)) {
                    int j = tempElip.length();
                    // The longest prefix whose width plus the ellipsis fits wins. For example,
                    // with maxWidth 300 and ellLen 24, the prefix must measure at most 276.
                    for (prefixLen = tempElip.length(); prefixLen > 0; prefixLen--) {
                        String tt = tempElip.substring(0, prefixLen);
                        widths = new float[tt.length()];
                        textPaint.getTextWidths(tt, widths);
                        int tempLen = getStrLen(widths);
                        if (tempLen <= maxWidth - ellLen) {
                            j = prefixLen;
                            break;
                        }
                    }
                    lineChar.text = lineChar.text.substring(0, j) + ELLIPSIS;
                }
            }

        } else {
            // 超出省略行数时多出的一行，删除最下面的一行即可。
            if (ellipLines < lineChars.size()) {
                lineChars.remove(ellipLines);
                mH -= lineHeight;
            }
        }
        // The return value is the bottom of the kept lines, which the caller uses as the next
        // block's starting y.
        return mH;
    }

    public int getStrLen(float[] elpWidths) {
        // Each width is rounded up before adding. For example, 7.2, 7.2 and 7.2 give 24. A null
        // array gives 0.
        int resultW = 0;
        if (elpWidths != null) {
            for (int i = 0; i < elpWidths.length; i++) {
                resultW += (int)Math.ceil(elpWidths[i]);
            }
        }
        return resultW;
    }

    /**
     * One line ready to draw. x is the left padding and y is the line's top, not its baseline.
     * text stays writable so the ellipsis can be added, and lh gives the line's bottom for
     * centring.
     */
    public class LineChars {

        String text;
        float x, y;
        TextPaint textPaint;
        int lh;

        public LineChars(String text, float x, float y, TextPaint textPaint, int lineHeight) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.textPaint = textPaint;
            this.lh = lineHeight;
        }
    }
}
