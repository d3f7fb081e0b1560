/*
 * A view that draws either a simple bar chart or plain lines of text, whichever setter was called
 * last. Each setter clears the other mode and invalidates the view. setItemList also records the
 * largest count, and draw uses it to scale every bar against the plot height. Drawing uses fixed
 * pixel offsets: a 50-pixel margin for the axes, and bars 4 pixels wide placed 55 pixels apart.
 */
package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatView extends View {
	private final Logger log = LoggerFactory.getLogger("taxiclient");
	/**
	 * Largest count in itemList; recomputed by setItemList and used as the bar-scale divisor.
	 */
	private int max = 0;
	private final Paint linePaint = new Paint();
	private final Paint itemPaint = new Paint();
	private final Paint fontPaint = new Paint();
	private List<Item> itemList;
	private List<String> textList;
	private String title;
	private String xUnit;
	private String yUnit;

	public void setItemList(String title, List<Item> itemList, String xUnit, String yUnit) {
		this.title = title;
		this.itemList = itemList;
		this.textList = null;
		max = 0;
		// itemList is iterated here, so it must not be null; an empty list leaves max at 0.
		for (Item item : itemList) {
			max = Math.max(item.count, max);
		}
		this.xUnit = xUnit;
		this.yUnit = yUnit;
		invalidate();
	}

	public void setTextList(List<String> textList) {
		this.textList = textList;
		this.itemList = null;
		invalidate();
	}

	public StatView(Context context) {
		super(context);
		init();
	}

	public StatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		linePaint.setColor(Color.BLACK);
		itemPaint.setColor(Color.GREEN);
		fontPaint.setColor(Color.RED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		log.debug(widthMeasureSpec + "," + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// get width of the graph
		int width = getWidth();
		int height = getHeight();
		log.debug("width:" + width + ",height:" + height + ",max:" + max);
		int margin = 50;

		if (itemList != null) {
			int itemWidth = 4;
			int itemMargin = 55;
			// Plot height between the 50-pixel margins at top and bottom; a bar with count equal
			// to max spans all of it.
			int heightOfFull = height - 100;
			canvas.drawLine(margin, height - margin, width - margin, height - margin, linePaint);
			canvas.drawLine(margin, margin, margin, height - margin, linePaint);
			canvas.drawText(xUnit, width - margin - 5, height - margin + 20, fontPaint);
			canvas.drawText(yUnit, 25, margin, fontPaint);
			// Starts at 1, so the first bar sits one step right of the y axis, at x = 50 + 55 =
			// 105.
			int i = 1;
			for (Item item : itemList) {
				canvas.drawText(item.itemName, margin + i * itemMargin, height - margin + 20, fontPaint);
				int left = margin + i * itemMargin;
				// The bar height is count / max of the plot height. For example, with height 400
				// and max 20, count 5 gives 5/20 × 300 = 75, so top = 400 − 50 − 75 = 275. If max
				// is 0, the double division gives NaN, which casts to 0, so the bar is flat on the
				// axis.
				int top = height - margin - (int) (item.count * 1.0 / max * heightOfFull);
				canvas.drawRect(left, top, left + itemWidth, height - margin, itemPaint);
				canvas.drawText(String.valueOf(item.count), left, top - 5, fontPaint);
				i++;
			}
			// Drawn 5 pixels above the bottom edge, starting just left of the horizontal center.
			canvas.drawText(title, width / 2 - 15, height - 5, fontPaint);
		} else if (textList != null) {
			int lineHeight = 20;
			int i = 0;
			for (String text : textList) {
				// Baselines at y = 20, 40, 60 and so on, 50 pixels from the left. Lines past the
				// view's height are not visible.
				canvas.drawText(text, margin, lineHeight * (i + 1), fontPaint);
				i++;
			}
		}
	}

	/**
	 * An immutable pair of bar label and bar value, read directly by draw.
	 */
	public final static class Item {
		private final String itemName;
		private final int count;

		public Item(String itemName, int count) {
			this.itemName = itemName;
			this.count = count;
		}
	}
}
