/*
 * Builds a TitleContentTextView from an attribute set and draws it on a canvas that records each
 * drawText call instead of painting. This lets the test check which strings are drawn and in what
 * order, whether the content paint is bold, and whether the title rises above the top padding.
 * draw() measures at 480 by 400 first so the view has a width to wrap against, and clears the
 * record before each draw.
 */
package com.veldania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.igupwyw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The title and summary of the home page's news rows and the favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleContentTextViewTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final StringBuilder drawn = new StringBuilder();
	private boolean contentBold, titleAboveItsLine;

	private TitleContentTextView view(String contentStyle) {
		// Ellipsis on, two lines in total for title and content, a 16sp title, a 13sp content and
		// the caller's content style.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.isElipsis, "true")
				.addAttribute(R.attr.title_Size, "16sp").addAttribute(R.attr.content_Size, "13sp")
				.addAttribute(R.attr.content_styles, contentStyle).addAttribute(R.attr.total_elips_lines, "2").build();
		return new TitleContentTextView(ctx, attrs);
	}

	private void draw(final TitleContentTextView v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)); // a fixed height
		drawn.setLength(0);
		v.onDraw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text).append('|');
				if (text.startsWith("内容")) {
					contentBold = paint.getTypeface() != null && paint.getTypeface().isBold() || paint.isFakeBoldText();
				} else if (text.startsWith("标题") && y + paint.ascent() < v.getPaddingTop() - 0.5f) {
					titleAboveItsLine = true;
				}
			}
		});
	}

	@Test
	public void drawsTheTextsItIsGivenInTheirOwnLinesAndStyle() {
		TitleContentTextView v = view("bold");
		v.setText("", "");
		assertEquals(View.GONE, v.getVisibility());
		v.setText("标题", "内容");
		assertEquals("shown again", View.VISIBLE, v.getVisibility());
		draw(v);
		assertEquals("标题|内容|", drawn.toString());
		assertTrue("bold content", contentBold);
		assertFalse("the title's glyphs stay within its line", titleAboveItsLine);

		v.setText("标题", "");
		draw(v);
		assertEquals("no content left over", "标题|", drawn.toString());

		// Sixty copies of one character are expected to fill both allowed lines at 16sp across
		// 480, leaving no line for the content.
		String twoLines = new String(new char[60]).replace('\0', '标');
		v.setText(twoLines, "内容");
		draw(v);
		assertFalse("the title takes both lines", drawn.toString().contains("内容"));
	}
}
