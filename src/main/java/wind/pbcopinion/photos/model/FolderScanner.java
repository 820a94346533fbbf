/*
 * Builds the folder list for picking photos. loadFolders starts a thread that runs ImageQueryTask;
 * that task reads the images, passes them to groupByFolder and hands the result to the
 * OnFoldersLoadedListener on that thread. The all-photos folder is at index 0, followed by the
 * other folders in the order their first image appears.
 */
package wind.pbcopinion.photos.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.photos.StringUtils;

public final class FolderScanner {

    // Groups the images by the name of their parent directory; the first folder holds every image.
    static ArrayList<Folder> groupByFolder(ArrayList<Image> images) {
        ArrayList<Folder> folders = new ArrayList<>();
        // The all-photos folder keeps the input list itself, in input order.
        Folder allFolder = new Folder("所有照片", images);
        allFolder.markAsAllPhotos();
        folders.add(allFolder);
        if (!images.isEmpty()) {
            int size = images.size();

            for(int i = 0; i < size; ++i) {
                String path = images.get(i).getPath();
                String folderName = "";
                if (StringUtils.isNotEmpty(path)) {
                    // For "/storage/DCIM/Camera/a.jpg" the second-to-last part is "Camera". A bare
                    // "a.jpg" gives one part and no folder name, so that image stays only in the
                    // all-photos folder.
                    String[] parts = path.split(File.separator);
                    if (parts.length >= 2) {
                        folderName = parts[parts.length - 2];
                    }
                }

                if (StringUtils.isNotEmpty(folderName)) {
                    Folder folder = findOrCreateFolder(folderName, folders);
                    folder.addImage(images.get(i));
                }
            }
        }

        return folders;
    }

    public static void loadFolders(Context context, FolderScanner.OnFoldersLoadedListener listener) {
        new Thread(new ImageQueryTask(context, listener)).start();
    }

    /**
     * Searches by name linearly over every folder, the all-photos one included; an unmatched name
     * gets a new empty folder appended at the end.
     */
    private static Folder findOrCreateFolder(String imageFolderName, List<Folder> folderList) {
        if (!folderList.isEmpty()) {
            int folderSize = folderList.size();

            for(int i = 0; i < folderSize; ++i) {
                Folder loopFolder = folderList.get(i);
                if (imageFolderName.equals(loopFolder.getName())) {
                    return loopFolder;
                }
            }
        }

        Folder newFolder = new Folder(imageFolderName);
        folderList.add(newFolder);
        return newFolder;
    }


    public interface OnFoldersLoadedListener {
        void onFoldersLoaded(ArrayList<Folder> folders);
    }
}
