/*
 * A video page element with a src string and five flags. clone narrows the base copy, so the copy
 * gets its own frame. The nested VideoVOParcelable writes the base fields through writeElement,
 * then src, then the flags as 1 or 0 ints. It reads them back in the same order into a new
 * VideoVO, so both methods must keep the same field order.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoVO extends PageElementVO {
    public String src;
    public boolean external;
    public boolean loop;
    public boolean autoplay;
    public boolean exclusivePlayback;
    public boolean onStage;

    public VideoVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    @Override
    public VideoVO clone() {
        // The cast holds because Object.clone keeps the runtime class.
        return (VideoVO) super.clone();
    }

    /**
     * Carries a VideoVO with its frame in an Intent.
     */
    public static class VideoVOParcelable implements Parcelable {
        private final VideoVO data;

        public VideoVOParcelable(VideoVO data) {
            this.data = data;
        }

        private VideoVOParcelable(Parcel in) {
            data = new VideoVO(0, 0, 0, null, false, false);
            // Base fields come first, as writeToParcel wrote them, then the fields of this class
            // in declaration order.
            data.readElement(in);
            data.src = in.readString();
            data.external = in.readInt() == 1;
            data.loop = in.readInt() == 1;
            data.autoplay = in.readInt() == 1;
            data.exclusivePlayback = in.readInt() == 1;
            data.onStage = in.readInt() == 1;
        }

        public VideoVO getData() {
            return data;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            data.writeElement(dest);
            dest.writeString(data.src);
            dest.writeInt(data.external ? 1 : 0);
            dest.writeInt(data.loop ? 1 : 0);
            dest.writeInt(data.autoplay ? 1 : 0);
            dest.writeInt(data.exclusivePlayback ? 1 : 0);
            dest.writeInt(data.onStage ? 1 : 0);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags apply.
            return 0;
        }

        public static final Creator<VideoVOParcelable> CREATOR = new Creator<VideoVOParcelable>() {
            @Override
            public VideoVOParcelable createFromParcel(Parcel in) {
                return new VideoVOParcelable(in);
            }

            @Override
            public VideoVOParcelable[] newArray(int size) {
                return new VideoVOParcelable[size];
            }
        };
    }
}
