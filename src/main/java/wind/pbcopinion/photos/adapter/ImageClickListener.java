/*
 * Forwards a click on an image row to the adapter's OnImageSelectedListener, passing the Image
 * captured when the row was bound. Nothing happens while no listener is set.
 */
package wind.pbcopinion.photos.adapter;

import android.view.View;

import wind.pbcopinion.photos.model.Image;

final class ImageClickListener implements View.OnClickListener {
    final ImageAdapter adapter;
    final Image image;
    final ImageAdapter.ImageViewHolder holder;

    ImageClickListener(ImageAdapter adapter, Image image, ImageAdapter.ImageViewHolder holder) {
        this.adapter = adapter;
        this.image = image;
        this.holder = holder;
    }

    public final void onClick( View view) {
        // The listener is read from the adapter at click time, so one set after binding still
        // receives clicks.
        if (this.adapter.listener != null) {
            ImageAdapter.OnImageSelectedListener selectedListener = this.adapter.listener;
            Image clickedImage = this.image;
            this.holder.getAdapterPosition();
            selectedListener.onImageSelected(clickedImage);
        }

    }
}
