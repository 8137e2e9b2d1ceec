/*
 * An image sequence page element with an initial index, a direction, three flags and a list of
 * images. clone narrows the base copy, which gives the copy its own frame but shares the images
 * list with the original. The nested ImageSequenceVOParcelable writes the base fields and then its
 * own fields in declaration order. It reads them back in the same order into a new element, so a
 * field added on one side must be added at the same spot on the other.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.models.publication.ImageVO;

import java.util.ArrayList;

public class ImageSequenceVO extends PageElementVO {
    public int initialIndex;
    public String direction;
    public boolean onStage;
    public boolean continuous;
    public boolean accelerometerEnabled;
    public ArrayList<ImageVO> images;

    public ImageSequenceVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    @Override
    public ImageSequenceVO clone() {
        // The cast holds because Object.clone keeps the runtime class of this object.
        return (ImageSequenceVO) super.clone();
    }

    /**
     * Carries an ImageSequenceVO with its frame and images in an Intent.
     */
    public static class ImageSequenceVOParcelable implements Parcelable {
        private final ImageSequenceVO data;

        public ImageSequenceVOParcelable(ImageSequenceVO data) {
            this.data = data;
        }

        private ImageSequenceVOParcelable(Parcel in) {
            // readElement on the next line replaces every base field given here.
            data = new ImageSequenceVO(0, 0, 0, null, false, false);
            data.readElement(in);
            data.initialIndex = in.readInt();
            data.direction = in.readString();
            data.onStage = in.readInt() == 1;
            data.continuous = in.readInt() == 1;
            data.accelerometerEnabled = in.readInt() == 1;
            // Images come last, matching writeToParcel, and a count of -1 gives a null list.
            data.images = readImages(in);
        }

        public ImageSequenceVO getData() {
            return data;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            data.writeElement(dest);
            dest.writeInt(data.initialIndex);
            dest.writeString(data.direction);
            dest.writeInt(data.onStage ? 1 : 0);
            dest.writeInt(data.continuous ? 1 : 0);
            dest.writeInt(data.accelerometerEnabled ? 1 : 0);
            writeImages(dest, data.images);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ImageSequenceVOParcelable> CREATOR = new Creator<ImageSequenceVOParcelable>() {
            @Override
            public ImageSequenceVOParcelable createFromParcel(Parcel in) {
                return new ImageSequenceVOParcelable(in);
            }

            @Override
            public ImageSequenceVOParcelable[] newArray(int size) {
                return new ImageSequenceVOParcelable[size];
            }
        };
    }
}
