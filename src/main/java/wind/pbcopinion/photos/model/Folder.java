/*
 * Holds a named group of images, given at construction or grown through addImage, plus a flag
 * marking the group that holds all photos.
 */
package wind.pbcopinion.photos.model;

import java.util.ArrayList;

import wind.pbcopinion.photos.StringUtils;

public final class Folder {
    private String name;
    private ArrayList<Image> images;
    private boolean allPhotos;

    public Folder(String name) {
        this.name = name;
    }

    /**
     * The list is stored as given, not copied.
     */
    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public final String getName() {
        return this.name;
    }

    public final ArrayList<Image> getImages() {
        // Null for a name-only folder until addImage first accepts an image.
        return this.images;
    }

    public final void addImage(Image image) {
        // Null images and images with an empty path are dropped.
        if (image != null && StringUtils.isNotEmpty(image.getPath())) {
            if (this.images == null) {
                this.images = new ArrayList<>();
            }

            this.images.add(image);
        }

    }

    public final void markAsAllPhotos() {
        this.allPhotos=true;
    }

    public final String toString() {
        return "Folder{name='" + this.name + '\'' + ", images=" + this.images + '}';
    }
}
