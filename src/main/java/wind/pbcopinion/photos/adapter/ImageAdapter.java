/*
 * Shows image thumbnails in a RecyclerView and reports a clicked Image to an
 * OnImageSelectedListener. The grid is empty until setImages supplies a list and refreshes every
 * row. onBindViewHolder loads each file with Glide and attaches an ImageClickListener, which reads
 * the listener field when clicked.
 */
package wind.pbcopinion.photos.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import wind.pbcopinion.R;
import wind.pbcopinion.photos.model.Image;

public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Package-private so ImageClickListener can read it at click time; while null, clicks do
     * nothing.
     */
    OnImageSelectedListener listener;
    private ArrayList<Image> emptyImages = new ArrayList<>();
    private ArrayList<Image> images;
    private Context context;
    private LayoutInflater inflater;

    public ImageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final int getItemCount() {
        return this.images == null ? 0 : this.images.size();
    }

    public final ArrayList<Image> getImages() {
        // Null before the first setImages call and never null afterwards.
        return this.images;
    }

    public final void setImages(ArrayList<Image> images) {
        this.images = images;
        // A null or empty argument is replaced by a new empty list, so getImages then returns that
        // list rather than the caller's.
        if (this.images == null || this.images.isEmpty()) {
            this.images = new ArrayList<>();
        }

        this.notifyDataSetChanged();
    }

    public final void onBindViewHolder( ImageAdapter.ImageViewHolder holder, int position) {
        Image image = this.images.get(position);
        // Disk caching is off, so the thumbnail is not served from Glide's disk cache.
        Glide.with(this.context).load(new File(image.getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imageView);
        holder.itemView.setOnClickListener(new ImageClickListener(this, image, holder));
    }

    public final ImageAdapter.ImageViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.adapter_photo_item, parent, false);
        return new ImageAdapter.ImageViewHolder(view);
    }

    public final void setOnImageSelectedListener(ImageAdapter.OnImageSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(Image image);
    }

    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder( View view) {
            super(view);
            this.imageView = (ImageView)view.findViewById(R.id.iv_image);
        }
    }
}
