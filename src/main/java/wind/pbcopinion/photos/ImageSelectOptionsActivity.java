/*
 * Three buttons share one click handler, and each sets a result code and finishes. The caller's
 * onActivityResult therefore sees 17253, 17254 or RESULT_CANCELED.
 */
package wind.pbcopinion.photos;

import android.os.Bundle;
import android.view.View;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;

/**
 * Asks where a photo comes from: result 17253 for the camera, 17254 for the album; cancel and
 * back answer RESULT_CANCELED.
 */
public class ImageSelectOptionsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select_options);
        findViewById(R.id.select_camera).setOnClickListener(this);
        findViewById(R.id.select_album).setOnClickListener(this);
        findViewById(R.id.select_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_camera:
                setResult(17253);
                break;
            case R.id.select_album:
                setResult(17254);
                break;
            // The cancel button, and any other view using this listener, ends up here.
            default:
                setResult(RESULT_CANCELED);
                break;
        }
        // Every branch reaches this line, so a single tap always closes the screen.
        finish();
    }
}
