/*
 * Carries one call's options to BitmapUtils.display; every field starts unset (null, false or 0),
 * and display fills the drawables and Bitmap.Config from the instance defaults. Max size,
 * Bitmap.Config and radius all go into the cache key, so changing any of them makes a separate
 * cached bitmap. showOriginal wins over bitmapMaxSize and yields a 0x0 size, meaning no
 * downsampling.
 */
package com.talbevel.inshare.lib.sdk.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;

/**
 * 一次显示的参数. 未设置的加载中/失败图片和Bitmap.Config取BitmapUtils的默认值.
 */
public class BitmapDisplayConfig {

    /**
     * Used only when both sides are above 0; otherwise the size comes from the view or the screen.
     */
    private BitmapSize bitmapMaxSize;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Bitmap.Config bitmapConfig;
    /**
     * True ignores bitmapMaxSize and decodes the full image.
     */
    private boolean showOriginal = false;
    // 圆角: roundStyle为true时按round(像素)切圆角, round不小于短边一半时切成圆形
    private boolean roundStyle = false;
    /**
     * With roundStyle on, 0 or less uses Constants.ROUND_RADIUS.
     */
    private int round = 0;
    // 本地图片解码时顺便生成缩略图(ImageUtils.getThumbnailPath)
    private boolean needThumbnail = false;

    public BitmapDisplayConfig() {
    }

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public boolean isRoundStyle() {
        return roundStyle;
    }

    public void setRoundStyle(boolean roundStyle) {
        this.roundStyle = roundStyle;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    /**
     * Read only for local file paths; assets and downloads ignore it.
     */
    public boolean isNeedThumbnail() {
        return needThumbnail;
    }

    public void setNeedThumbnail(boolean needThumbnail) {
        this.needThumbnail = needThumbnail;
    }
}
