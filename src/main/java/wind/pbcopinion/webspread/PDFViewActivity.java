/*
 * Opens the file read-only with PdfRenderer, renders each page into a bitmap as wide as the
 * screen, and stacks the bitmaps as ImageViews in pdf_pages. Any failure while opening or
 * rendering shows the pdf_message text instead, and pages already added stay on screen.
 */
package wind.pbcopinion.webspread;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;

/**
 * Shows the PDF file in extra "pdf_path" page by page in a scrolling list.
 */
public class PDFViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        LinearLayout pages = findViewById(R.id.pdf_pages);
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(
                    new File(getIntent().getStringExtra("pdf_path")), ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio: a 612×792 page on a 1080-pixel-wide
                // screen gives 1080*792/612 = 1397 pixels, with integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                        Bitmap.Config.ARGB_8888);
                // render does not paint a page background, so without this fill the unpainted
                // areas would stay transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page must be closed
                // before the next openPage.
                page.close();
                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);
                image.setAdjustViewBounds(true);
                pages.addView(image);
            }
            renderer.close();
        } catch (Exception e) {
            TextView message = findViewById(R.id.pdf_message);
            message.setText("无法打开此PDF文件");
            message.setVisibility(View.VISIBLE);
        }
    }
}
