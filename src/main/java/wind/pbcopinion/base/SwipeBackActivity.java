package wind.pbcopinion.base;

import android.view.MotionEvent;

/**
 * A screen that closes when a swipe starts at the left edge and travels a third of its width.
 */
public class SwipeBackActivity extends BaseActivity {

    private float swipeStartX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int width = getWindow().getDecorView().getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStartX = event.getX() < 24 * getResources().getDisplayMetrics().density ? event.getX() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
                && event.getX() - swipeStartX > width / 3f) {
            swipeStartX = -1;
            finish();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
