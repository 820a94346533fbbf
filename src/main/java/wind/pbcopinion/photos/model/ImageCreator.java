/*
 * Parcelable creator for Image: builds each instance through Image's Parcel constructor and
 * allocates arrays of the requested size.
 */
package wind.pbcopinion.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageCreator implements Parcelable.Creator<Image> {

    public final Image createFromParcel(Parcel parcel) {
        return new Image(parcel);
    }

    public final Image[] newArray(int size) {
        return new Image[size];
    }
}
