/*
 * Holds a thumbnail's vertical, horizontal and source paths; getFilePath resolves the vertical
 * path to a file that exists, preferring an "@2x" jpeg variant.
 */
package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.utils.FileUtil;

public class ThumbVO implements IEntry {


    public ThumbVO(String vertical, String horizontal, String src) {
        this.vertical = vertical;
        this.horizontal = horizontal;
        this.src = src;
    }

    @Override
    public FrameVO getFrameVO() {
        // Always null for thumbnails.
        return null;
    }

    public String getFilePath() {

        // Prefer the "@2x" hi-res variant of a jpeg/jpg thumbnail when it exists.
        if ((vertical.indexOf(".png") == -1)) {
            int jpegIndex = vertical.indexOf(".jpeg");
            int jpgIndex = vertical.indexOf(".jpg");
            if (jpegIndex != -1 || jpgIndex != -1) {
                String extensionJpeg = "@2x.jpeg";
                String extensionJpg = "@2x.jpg";
                String hdResVersion = vertical.substring(0, (jpegIndex != -1) ? jpegIndex : jpgIndex);
                hdResVersion += (jpegIndex != -1) ? extensionJpeg : extensionJpg;

                if (FileUtil.fileExists(hdResVersion)) {
                    return hdResVersion;
                }
            }
        }

        // Returns null when neither variant exists on disk.
        return (!FileUtil.fileExists(vertical)) ? null : vertical;
    }

    public String vertical;
    public String horizontal;
    public String src;
}
