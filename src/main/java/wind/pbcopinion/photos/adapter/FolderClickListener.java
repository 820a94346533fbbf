/*
 * Handles a click on a folder row. It stores the row's current adapter position as the adapter's
 * selection and rebinds every row. Then it passes the Folder captured at bind time to the
 * listener, if one is set.
 */
package wind.pbcopinion.photos.adapter;

import android.view.View;

import wind.pbcopinion.photos.model.Folder;

final class FolderClickListener implements View.OnClickListener {
    final FolderAdapter adapter;
    final FolderAdapter.FolderViewHolder holder;
    final Folder folder;

    FolderClickListener(FolderAdapter adapter, FolderAdapter.FolderViewHolder holder, Folder folder) {
        this.adapter = adapter;
        this.holder = holder;
        this.folder = folder;
    }

    public final void onClick( View view) {
        this.adapter.selectedPosition = this.holder.getAdapterPosition();
        this.adapter.notifyDataSetChanged();
        if (this.adapter.listener != null) {
            this.adapter.listener.onFolderSelected(this.folder);
        }

    }
}
