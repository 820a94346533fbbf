/*
 * Describes one image (file path, date added, display name and a mutable selected flag) and lets
 * it travel through a Parcel.
 */
package wind.pbcopinion.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    private String name;
    public boolean selected;
    private String path;
    private long dateAdded;

    public Image(String path, long dateAdded, String name) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.name = name;
        this.selected = false;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getDateAdded() {
        return this.dateAdded;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order path, dateAdded, name, and the Parcel constructor reads them in
     * that order. selected is not written, so a restored Image starts unselected.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.path);
        parcel.writeLong(this.dateAdded);
        parcel.writeString(this.name);
    }

    protected Image(Parcel parcel) {
        this.path = parcel.readString();
        this.dateAdded = parcel.readLong();
        this.name = parcel.readString();
    }

    public static final Creator<Image> CREATOR = new ImageCreator();
}
