/*
 * A gallery page element that holds a direction, an onStage flag and a list of images. The nested
 * GalleryParcelable writes the base fields through writeElement and then its own fields. Its
 * private constructor reads them back in exactly that order into a new GalleryVO, so both sides
 * must change together.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.models.publication.ImageVO;

import java.util.ArrayList;

public class GalleryVO extends PageElementVO {
    public String direction;
    public boolean onStage;
    public ArrayList<ImageVO> images;

    public GalleryVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    /**
     * Carries a GalleryVO with its frame and images in an Intent.
     */
    public static class GalleryParcelable implements Parcelable {
        private final GalleryVO data;

        public GalleryParcelable(GalleryVO data) {
            this.data = data;
        }

        private GalleryParcelable(Parcel in) {
            // readElement then overwrites every base field set here, so these zeros and nulls
            // never last.
            data = new GalleryVO(0, 0, 0, null, false, false);
            data.readElement(in);
            data.direction = in.readString();
            // Booleans travel as ints: 1 is true and any other value is false.
            data.onStage = in.readInt() == 1;
            data.images = readImages(in);
        }

        public GalleryVO getData() {
            return data;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            data.writeElement(dest);
            dest.writeString(data.direction);
            dest.writeInt(data.onStage ? 1 : 0);
            // A null list is written as count -1 and comes back as null, not as an empty list.
            writeImages(dest, data.images);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GalleryParcelable> CREATOR = new Creator<GalleryParcelable>() {
            @Override
            public GalleryParcelable createFromParcel(Parcel in) {
                return new GalleryParcelable(in);
            }

            @Override
            public GalleryParcelable[] newArray(int size) {
                return new GalleryParcelable[size];
            }
        };
    }
}
