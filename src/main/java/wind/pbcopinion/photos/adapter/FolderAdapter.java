/*
 * Lists image folders in a RecyclerView, each row showing the folder name, an image count and a
 * Glide-loaded cover. onBindViewHolder fills each row and attaches a FolderClickListener. That
 * listener writes selectedPosition, refreshes the rows and reports the Folder to the listener
 * given to setOnFolderSelectedListener. The folder list is kept by reference, so the caller must
 * notify the adapter after changing it.
 */
package wind.pbcopinion.photos.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import wind.pbcopinion.R;
import wind.pbcopinion.photos.model.Folder;
import wind.pbcopinion.photos.model.Image;

public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private ArrayList<Folder> folders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-private so FolderClickListener can read the listener and store the clicked row's
     * adapter position in selectedPosition.
     */
    OnFolderSelectedListener listener;
    int selectedPosition;

    public FolderAdapter(Context context, ArrayList<Folder> folders) {
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
    }

    public final int getItemCount() {
        return this.folders == null ? 0 : this.folders.size();
    }

    public final void onBindViewHolder( final FolderAdapter.FolderViewHolder holder, int position) {
        final Folder folder = this.folders.get(position);
        final ArrayList<Image> images = folder.getImages();
        holder.nameView.setText(folder.getName());
        // A selected first image is left out of the count and the cover: with five images and the
        // first one selected, the row shows 4 and uses the second image as cover.
        if (images != null && !images.isEmpty()) {
            if (images.get(0).selected) {
                holder.sizeView.setText(images.size() - 1 + "张");
            } else {
                holder.sizeView.setText(images.size() + "张");
            }

            Image first = images.get(0);
            // With a single selected image the count is 0, but the cover stays the first image
            // because there is no second one.
            Image cover = images.get(0).selected && images.size() > 1 ? images.get(1) : first;
            Glide.with(this.context).load(new File(cover.getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.coverView);
        } else {
            // A null or empty image list shows a zero count and clears the cover, so a recycled
            // row keeps no old thumbnail.
            holder.sizeView.setText("0张");
            holder.coverView.setImageBitmap(null);
        }

        // A fresh listener is set on each bind, so a recycled row reports the folder it currently
        // shows.
        holder.itemView.setOnClickListener(new FolderClickListener(this, holder, folder));
    }

    public final FolderAdapter.FolderViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.adapter_photo_folder, parent, false);
        return new FolderAdapter.FolderViewHolder(view);
    }

    public final void setOnFolderSelectedListener(FolderAdapter.OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected(Folder folder);
    }

    static final class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        ImageView selectView;
        TextView nameView;
        TextView sizeView;

        FolderViewHolder( View view) {
            super(view);
            this.coverView = (ImageView)view.findViewById(R.id.iv_image);
            this.selectView = (ImageView)view.findViewById(R.id.iv_select);
            this.nameView = (TextView)view.findViewById(R.id.tv_folder_name);
            this.sizeView = (TextView)view.findViewById(R.id.tv_folder_size);
        }
    }
}
