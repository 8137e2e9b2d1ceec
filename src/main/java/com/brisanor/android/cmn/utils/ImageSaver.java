package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class helps save image on user's device (Android)
 */
public class ImageSaver {
    private Context context;
    /**
     * By default the image is saved as images/image.png. save and load use the same name unless
     * the setters change it between them.
     */
    private String dirName = "images";
    private String fileName = "image.png";
    private boolean external;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /* Sets image file name */
    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /*  Set to true to save on external directory, false to save on system directory */
    public ImageSaver setExternal(boolean external) {
        this.external = external;
        return this;
    }

    /* Sets the dir/folder name to save the image  on  */
    public ImageSaver setDirName(String dirName) {
        this.dirName = dirName;
        return this;
    }

    /* saves the image as PNG to the configured directory */
    public boolean save(Bitmap bitmapImage) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(createFile());
            // PNG is lossless, so the quality value 100 has no effect. A failed encode returns false.
            return bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /* loads the image from the configured directory */
    public Bitmap load() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(createFile());
            // Returns null if the file does not decode as an image. A missing file is logged and
            // also returns null.
            return BitmapFactory.decodeStream(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /* creates a new file pointer */
    private File createFile() {
        // getExternalFilesDir may return null when external storage is unavailable, which puts the
        // file relative to the current directory.
        File directory = external ? context.getExternalFilesDir(dirName) : context.getDir(dirName, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }
}
