/*
 * Maps a local image path to a thumbnail path under THUMBNAIL_DIR, named by the MD5 hex of the
 * full path plus ".jpg".
 */
package com.talbevel.inshare.lib.sdk.util;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.util.MD5;

/**
 * 本地图片的缩略图: BitmapUtils在BitmapDisplayConfig.setNeedThumbnail(true)时生成, 调用者先判断文件是否存在
 */
public class ImageUtils {

    public static final String THUMBNAIL_DIR = Constants.MX_FILE_PATH_IMAGECACHE + "thumbs/";

    private ImageUtils() {
    }

    public static String getThumbnailPath(String localPath) {
        // Null passes through unchanged. A path already inside the thumbnail directory is also
        // returned as is, so a thumbnail is never mapped to a thumbnail of itself.
        if (localPath == null || localPath.startsWith(THUMBNAIL_DIR)) {
            return localPath;
        }
        return THUMBNAIL_DIR + MD5.md5_string(localPath) + ".jpg";
    }
}
