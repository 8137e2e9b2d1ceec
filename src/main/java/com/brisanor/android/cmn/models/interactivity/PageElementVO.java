/*
 * Base of the interactive page elements: shared identity, title, flag and frame fields, a clone
 * that gives the copy its own frame, and the parcel helpers that the subclasses' Parcelable
 * wrappers use. writeElement and readElement handle the base fields in one fixed order. writeFrame
 * and readFrame mark a null frame with a leading 0, and writeImages and readImages mark a null
 * list with count -1. Every reader must consume exactly what its writer wrote, in the same order,
 * or all later fields of the parcel shift.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

/**
 * Base of the interactive elements placed on a page.
 */
public class PageElementVO implements IEntry, Cloneable {
    public int uid;
    public int id;
    public int zOrder;
    public String title;
    public boolean icon;
    public boolean interactive;
    public FrameVO frameVO;

    public PageElementVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        this.uid = uid;
        this.id = id;
        this.zOrder = zOrder;
        this.title = title;
        this.icon = icon;
        this.interactive = interactive;
    }

    @Override
    public FrameVO getFrameVO() {
        return frameVO;
    }

    /** A copy with its own frame, so the copy's frame can change alone. */
    @Override
    public PageElementVO clone() {
        try {
            PageElementVO copy = (PageElementVO) super.clone();
            if (frameVO != null) {
                // Object.clone is shallow, so without this step the copy and the original would
                // share one FrameVO.
                copy.frameVO = new FrameVO(frameVO.x, frameVO.y, frameVO.width, frameVO.height);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** Writes the fields of this class, for the Parcelable wrappers of the subclasses. */
    protected void writeElement(Parcel dest) {
        dest.writeInt(uid);
        dest.writeInt(id);
        dest.writeInt(zOrder);
        dest.writeString(title);
        dest.writeInt(icon ? 1 : 0);
        dest.writeInt(interactive ? 1 : 0);
        writeFrame(dest, frameVO);
    }

    /** Reads what writeElement wrote into the element's fields. */
    protected void readElement(Parcel in) {
        uid = in.readInt();
        id = in.readInt();
        zOrder = in.readInt();
        title = in.readString();
        icon = in.readInt() == 1;
        interactive = in.readInt() == 1;
        frameVO = readFrame(in);
    }

    protected static void writeFrame(Parcel dest, FrameVO frame) {
        // A frame is written as flag 1 followed by four ints, and null as flag 0 alone.
        dest.writeInt(frame != null ? 1 : 0);
        if (frame != null) {
            dest.writeInt(frame.x);
            dest.writeInt(frame.y);
            dest.writeInt(frame.width);
            dest.writeInt(frame.height);
        }
    }

    protected static FrameVO readFrame(Parcel in) {
        // Java evaluates arguments left to right, so the four ints are read in the order x, y,
        // width, height that writeFrame wrote.
        return in.readInt() == 1 ? new FrameVO(in.readInt(), in.readInt(), in.readInt(), in.readInt()) : null;
    }

    protected static void writeImages(Parcel dest, ArrayList<ImageVO> images) {
        dest.writeInt(images != null ? images.size() : -1);
        if (images != null) {
            for (ImageVO image : images) {
                dest.writeString(image.src);
                dest.writeInt(image.width);
                dest.writeInt(image.height);
                dest.writeString(image.description);
                writeFrame(dest, image.frameVO);
            }
        }
    }

    protected static ArrayList<ImageVO> readImages(Parcel in) {
        int count = in.readInt();
        if (count < 0) {
            return null;
        }
        // For example, count 2 reads two image records, each with src, width, height, description
        // and frame.
        ArrayList<ImageVO> images = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            images.add(new ImageVO(in.readString(), in.readInt(), in.readInt(), in.readString(), readFrame(in)));
        }
        return images;
    }
}
