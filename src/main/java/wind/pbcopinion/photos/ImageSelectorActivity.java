/*
 * onCreate starts the FolderScanner scan, which reports back through onFoldersLoaded; that builds
 * the folder list and shows the first folder. Choosing a folder fills the grid with that folder's
 * images and hides the list again. Tapping the title toggles the list, and the title's direction
 * follows whether the list is visible. Tapping an image returns RESULT_OK with the image's path
 * and finishes.
 */
package wind.pbcopinion.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.photos.adapter.FolderAdapter;
import wind.pbcopinion.photos.adapter.ImageAdapter;
import wind.pbcopinion.photos.model.Folder;
import wind.pbcopinion.photos.model.FolderScanner;
import wind.pbcopinion.photos.model.Image;
import wind.pbcopinion.photos.view.TitleSortView;

/**
 * The album: a grid of the chosen folder's images under a title that opens the folder list. A tap
 * on an image answers its path in "path_selected_image".
 */
public class ImageSelectorActivity extends BaseActivity implements FolderScanner.OnFoldersLoadedListener,
        FolderAdapter.OnFolderSelectedListener, ImageAdapter.OnImageSelectedListener, View.OnClickListener {

    private TitleSortView titleView;
    private RecyclerView folderList;
    private ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        titleView = findViewById(R.id.photo_title);
        titleView.setActive();
        titleView.setOnClickListener(this);
        imageAdapter = new ImageAdapter(this);
        imageAdapter.setOnImageSelectedListener(this);
        RecyclerView grid = findViewById(R.id.photo_grid);
        // Four columns of images.
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(imageAdapter);
        folderList = findViewById(R.id.photo_folders);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        // This activity is both the context and the listener, so the results arrive in
        // onFoldersLoaded.
        FolderScanner.loadFolders(this, this);
    }

    /**
     * Runs on the scanner's thread; the views are filled on the UI thread.
     */
    @Override
    public void onFoldersLoaded(final ArrayList<Folder> folders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FolderAdapter folderAdapter = new FolderAdapter(ImageSelectorActivity.this, folders);
                folderAdapter.setOnFolderSelectedListener(ImageSelectorActivity.this);
                folderList.setAdapter(folderAdapter);
                // The first folder is shown before the user picks one.
                showFolder(folders.get(0));
            }
        });
    }

    @Override
    public void onFolderSelected(Folder folder) {
        showFolder(folder);
        // The list was visible when the folder was tapped, so toggling it here hides it.
        toggleFolderList();
    }

    @Override
    public void onImageSelected(Image image) {
        // The caller reads the path from the extra "path_selected_image".
        setResult(RESULT_OK, new Intent().putExtra("path_selected_image", image.getPath()));
        finish();
    }

    @Override
    public void onClick(View v) {
        toggleFolderList();
    }

    private void showFolder(Folder folder) {
        titleView.setTitle(18, folder.getName());
        imageAdapter.setImages(folder.getImages());
    }

    private void toggleFolderList() {
        // show is true when the list is hidden now. For example, a GONE list becomes VISIBLE with
        // setDescending(false), and a VISIBLE list becomes GONE with setDescending(true).
        boolean show = folderList.getVisibility() != View.VISIBLE;
        folderList.setVisibility(show ? View.VISIBLE : View.GONE);
        titleView.setDescending(!show);
    }
}
