/*
 * Draws a horizontally centered title with a sort arrow right after it, and exposes the title to
 * accessibility services. The constructors set a default text size and load the shared arrows.
 * setTitle resets the cached width, so the next onDraw remeasures the title and shortens it if
 * needed. setActive and setDescending choose which arrow is drawn.
 */
package wind.pbcopinion.photos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import wind.pbcopinion.R;
import wind.pbcopinion.screen.ScreenMetrics;
import wind.pbcopinion.util.ViewUtils;

public class TitleSortView extends View {
    private final int padding = 12;
    private int textSize = 24;
    private int viewWidth = -1;
    private int viewHeight = -1;
    public String title = null;
    private int titleWidth = 0;
    private int visibleLength = 0;
    /**
     * Static, so the first instance decodes the bitmaps and every later one shares them; checking
     * arrowDown covers both because they are set together.
     */
    private static Bitmap arrowDown = null;
    private static Bitmap arrowUp = null;
    boolean descending = true;
    private final int shadowColor = 1711276032;
    private boolean active = false;

    public TitleSortView(Context context) {
        super(context);
        float resolution = ScreenMetrics.density * 2.3F;
        // Default size: 53 dp divided by density times 2.3, then passed through ViewUtils.spToPx;
        // setTitle replaces it.
        this.textSize = ViewUtils.spToPx(ViewUtils.dpToPx(53.0F) / resolution);
        if (arrowDown == null) {
            arrowDown = BitmapFactory.decodeResource(this.getResources(), R.drawable.photo_img_down);
            arrowUp = BitmapFactory.decodeResource(this.getResources(), R.drawable.photo_img_up);
        }
    }

    public TitleSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float resolution = ScreenMetrics.density * 2.3F;
        this.textSize = ViewUtils.spToPx(ViewUtils.dpToPx(53.0F) / resolution);
        if (arrowDown == null) {
            arrowDown = BitmapFactory.decodeResource(this.getResources(), R.drawable.photo_img_down);
            arrowUp = BitmapFactory.decodeResource(this.getResources(), R.drawable.photo_img_up);
        }
    }

    public final void setTitle(int textSize, String title) {
        this.textSize = ViewUtils.spToPx(textSize);
        this.titleWidth = 0;
        this.title = title;
        this.postInvalidate();
    }

    public final void setActive() {
        this.active = true;
    }

    public void onDraw(Canvas canvas) {
        if (this.title != null) {
            Paint pen = new Paint();
            pen.setAntiAlias(true);
            pen.setTextSize(this.textSize);
            pen.setTypeface(Typeface.DEFAULT);
            // The view size and visible length are captured only on the first draw after setTitle,
            // so a later resize keeps the old values until setTitle runs again.
            if (this.titleWidth == 0) {
                this.viewWidth = this.getWidth();
                this.viewHeight = this.getHeight();
                this.titleWidth = (int)pen.measureText(this.title);
                int i;
                // A title wider than three fifths of the view is cut from the end until its width
                // minus 30 fits. In a 500 px view the limit is 300, and a prefix measuring 325
                // passes because 295 < 300.
                if (this.titleWidth > this.viewWidth * 3 / 5) {
                    for(i = this.title.length() - 1; i > 0; --i) {
                        this.titleWidth = (int)pen.measureText(this.title.substring(0, i));
                        if (this.titleWidth - 30 < this.viewWidth * 3 / 5) {
                            this.visibleLength = i;
                            break;
                        }
                    }
                } else {
                    this.visibleLength = this.title.length();
                }
            }

            pen.setColor(Color.WHITE);
            // The baseline lies 9/10 of the text size below the top of a vertically centered text
            // box: with height 100 and size 40 it is 30 + 36 = 66.
            canvas.drawText(this.title.substring(0, this.visibleLength), (this.viewWidth - this.titleWidth) / 2, (this.viewHeight - this.textSize) / 2 + this.textSize * 9 / 10, pen);
            pen.setStyle(Paint.Style.FILL);
            // The up arrow is drawn only when the view is active and not descending; every other
            // state draws the down arrow.
            if (this.active) {
                int arrowX;
                if (!this.descending) {
                    // Arrows start at the title's right edge and sit vertically centered, lowered
                    // by 1 dp.
                    arrowX = (this.viewWidth - this.titleWidth) / 2 + this.titleWidth;
                    canvas.drawBitmap(arrowUp, arrowX, (this.getHeight() - arrowUp.getHeight()) / 2 + ViewUtils.dpToPx(1.0F), null);
                } else {
                    arrowX = (this.viewWidth - this.titleWidth) / 2 + this.titleWidth;
                    canvas.drawBitmap(arrowDown, arrowX, (this.getHeight() - arrowDown.getHeight()) / 2 + ViewUtils.dpToPx(1.0F), null);
                }
            } else {
                int arrowX = (this.viewWidth - this.titleWidth) / 2 + this.titleWidth;
                canvas.drawBitmap(arrowDown, arrowX, (this.getHeight() - arrowDown.getHeight()) / 2 + ViewUtils.dpToPx(1.0F), null);
            }
        }

    }

    public final void setDescending(boolean descending) {
        this.descending = descending;
        this.postInvalidate();
    }

    @SuppressLint("NewApi")
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @SuppressLint("NewApi")
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Node text and event text carry the title only when it is non-empty.
        if (!TextUtils.isEmpty(title)) {
            info.setText(title);
        }
    }

    @SuppressLint("NewApi")
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        if (!TextUtils.isEmpty(title)) {
            event.getText().add(title);
        }
    }
}
