/*
 * display turns a uri, a target size, a Bitmap.Config and a corner radius into one cache key,
 * cancels any older load on the same view, and serves a memory hit at once. On a miss it shows the
 * loading drawable, registers a BitmapLoadTask in runningTasks and queues it on the shared pool.
 * The task decodes on a worker thread, stores the result in the memory cache, then posts to the
 * main thread, which applies it only while the view still maps to that task. While paused, tasks
 * park in pausedTasks until resumeTasks resubmits them.
 */
package com.talbevel.inshare.lib.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapCacheListener;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.callback.BitmapLoadFrom;
import com.talbevel.inshare.lib.sdk.bitmap.callback.BitmapSetter;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.bitmap.download.Downloader;
import com.talbevel.inshare.lib.sdk.bitmap.download.SimpleDownloader;
import com.talbevel.inshare.lib.sdk.util.IOUtils;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.lib.sdk.util.LogUtils;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载: 内存缓存 -> 磁盘缓存 -> 下载(SimpleDownloader: 网络、本地路径、assets/),
 * 加载中/失败显示占位图, 可切圆角.
 * 内存缓存和线程池由所有实例共用; 磁盘缓存在Constants.MX_FILE_PATH_IMAGECACHE(设置里"清除缓存"清的目录).
 */
public class BitmapUtils {

    /**
     * Local images with needThumbnail are first decoded and scaled to fit 480x480, then saved as a
     * thumbnail file.
     */
    private static final int THUMBNAIL_SIZE = 480;

    /**
     * Built once by whichever constructor runs first, under the class lock, and then shared by
     * every instance.
     */
    private static LruCache<String, Bitmap> memoryCache;

    /**
     * Three worker threads shared by every instance, so at most three images decode or download at
     * once; daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService LOAD_EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.setDaemon(true);
            return thread;
        }
    });

    // 清缓存等磁盘操作按调用顺序在一个线程里做
    private static final ExecutorService CACHE_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapCache");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    /**
     * Results are handed to views through the main looper, since views may only be changed on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Downloader downloader = new SimpleDownloader();
    private final BitmapCacheListener cacheListener = new CacheLog();

    private Drawable defaultLoadingDrawable;
    private Drawable defaultLoadFailedDrawable;
    private Bitmap.Config defaultBitmapConfig = Bitmap.Config.RGB_565;

    /**
     * Holds the current task of each view; weak keys let a discarded view drop out. Every access
     * locks the map itself.
     */
    private final Map<View, BitmapLoadTask<?>> runningTasks = new WeakHashMap<View, BitmapLoadTask<?>>();

    /**
     * Read and written only while holding pauseTaskLock, together with pausedTasks.
     */
    private boolean pauseTask = false;
    private final Object pauseTaskLock = new Object();
    private final List<BitmapLoadTask<?>> pausedTasks = new ArrayList<BitmapLoadTask<?>>();

    /**
     * Null until first needed; closeCache resets it so the next download opens the directory
     * again.
     */
    private File diskCacheDir;

    public BitmapUtils(Context context) {
        // Falls back to the given context when it has no application context; the downloader gets
        // the same context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        downloader.setContext(this.context);
        synchronized (BitmapUtils.class) {
            if (memoryCache == null) {
                // One eighth of the maximum heap, in bytes and capped to int: a 256 MB heap gives
                // a 32 MB cache.
                int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
                memoryCache = new LruCache<String, Bitmap>(size) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Sizes are counted in bytes to match the byte limit: a 480x480 RGB_565
                        // bitmap has 960 bytes per row, so 460800 bytes.
                        return bitmap.getRowBytes() * bitmap.getHeight();
                    }
                };
                // Only the instance that builds the cache logs this.
                cacheListener.onInitMemoryCacheFinished();
            }
        }
    }

    public void configDefaultLoadingImage(int resId) {
        defaultLoadingDrawable = context.getResources().getDrawable(resId);
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultLoadFailedDrawable = context.getResources().getDrawable(resId);
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultBitmapConfig = config;
    }

    /**
     * 在container(ImageView或其子类如PhotoView; 其他View设为背景)上显示uri的图片
     */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        if (container == null) {
            return;
        }
        if (displayConfig == null) {
            displayConfig = new BitmapDisplayConfig();
        }
        BitmapSetter<T> setter = new DefaultSetter<T>();
        Drawable loading = displayConfig.getLoadingDrawable() != null ? displayConfig.getLoadingDrawable() : defaultLoadingDrawable;
        Drawable failed = displayConfig.getLoadFailedDrawable() != null ? displayConfig.getLoadFailedDrawable() : defaultLoadFailedDrawable;

        // Stops a fade-in left over from an earlier load on the same view.
        container.clearAnimation();
        if (uri == null || uri.length() == 0) {
            // An empty uri still cancels the pending load, so an older result cannot overwrite the
            // failed drawable.
            cancelTask(container);
            setter.setDrawable(container, failed);
            return;
        }

        BitmapSize maxSize = getMaxSize(container, displayConfig);
        Bitmap.Config config = displayConfig.getBitmapConfig() != null ? displayConfig.getBitmapConfig() : defaultBitmapConfig;
        // For uri a.jpg on a 480x800 view with RGB_565 and radius 10 the key is
        // a.jpg#480x800#RGB_565#r10; any other size, config or radius is cached separately.
        String key = uri + "#" + maxSize.getWidth() + "x" + maxSize.getHeight() + "#" + config
                + (displayConfig.isRoundStyle() ? "#r" + displayConfig.getRound() : "");

        synchronized (runningTasks) {
            BitmapLoadTask<?> old = runningTasks.get(container);
            if (old != null) {
                // The same key still loading is left alone; otherwise the old task is cancelled
                // and unmapped so its result is dropped.
                if (old.key.equals(key) && !old.isCancelled()) {
                    return; // 同一张图正在加载
                }
                old.cancel();
                runningTasks.remove(container);
            }
        }

        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            // A memory hit is set synchronously, with no loading drawable and no fade-in.
            setter.setBitmap(container, cached);
            return;
        }

        setter.setDrawable(container, loading);
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, key, displayConfig, maxSize, config, setter, failed);
        // Registered before execution so that getTargetContainer inside the task finds this
        // mapping.
        synchronized (runningTasks) {
            runningTasks.put(container, task);
        }
        LOAD_EXECUTOR.execute(task);
    }

    /**
     * Only tasks whose run starts after this are parked; tasks already loading finish.
     */
    public void pauseTasks() {
        synchronized (pauseTaskLock) {
            pauseTask = true;
        }
    }

    /**
     * Parked tasks are resubmitted in the order they were parked; cancelled ones run too but stop
     * before loading and set nothing.
     */
    public void resumeTasks() {
        synchronized (pauseTaskLock) {
            pauseTask = false;
            for (BitmapLoadTask<?> task : pausedTasks) {
                LOAD_EXECUTOR.execute(task);
            }
            pausedTasks.clear();
        }
    }

    /**
     * 取消本实例所有未完成的加载
     */
    public void stopTasks() {
        // Covers only this instance's tasks; the shared pool and caches are untouched. Running
        // tasks see the flag and their posted result finds no mapping.
        synchronized (runningTasks) {
            for (BitmapLoadTask<?> task : runningTasks.values()) {
                task.cancel();
            }
            runningTasks.clear();
        }
        synchronized (pauseTaskLock) {
            pausedTasks.clear();
        }
    }

    /**
     * The memory cache is static, so this empties it for every instance at once, while disk
     * deletion waits its turn on CACHE_EXECUTOR.
     */
    public void clearCache() {
        clearMemoryCache();
        CACHE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deleteDiskCache();
                cacheListener.onClearCacheFinished();
            }
        });
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
        cacheListener.onClearMemoryCacheFinished();
    }

    public void clearDiskCache() {
        CACHE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deleteDiskCache();
                cacheListener.onClearDiskCacheFinished();
            }
        });
    }

    /**
     * 关闭磁盘缓存; 之后再加载时重新打开
     */
    public void closeCache() {
        // Queued on the same single thread, so it runs after any clear queued earlier.
        CACHE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BitmapUtils.this) {
                    // Holds the same lock as getDiskCacheDir, so a worker never sees a half-set
                    // directory.
                    diskCacheDir = null;
                }
                cacheListener.onCloseCacheFinished();
            }
        });
    }

    private void deleteDiskCache() {
        File dir = getDiskCacheDir();
        // listFiles gives null for a missing or unreadable directory, and then nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            // Temporary download files end in .tmp plus a thread id, so they fail the pattern and
            // stay.
            for (File file : files) {
                // 只删下载的缓存(md5文件名), 同目录下的截图、分享图和缩略图目录不动
                if (file.isFile() && file.getName().matches("[0-9a-f]{32}")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Synchronized because workers and CACHE_EXECUTOR call it concurrently. When the configured
     * path can be neither found nor created, it uses a bitmap folder under the app cache
     * directory.
     */
    private synchronized File getDiskCacheDir() {
        if (diskCacheDir == null) {
            File dir = new File(Constants.MX_FILE_PATH_IMAGECACHE);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = new File(context.getCacheDir(), "bitmap");
                dir.mkdirs();
            }
            diskCacheDir = dir;
            cacheListener.onInitDiskFinished();
        }
        return diskCacheDir;
    }

    private void cancelTask(View container) {
        synchronized (runningTasks) {
            BitmapLoadTask<?> old = runningTasks.remove(container);
            if (old != null) {
                old.cancel();
            }
        }
    }

    private BitmapSize getMaxSize(View container, BitmapDisplayConfig displayConfig) {
        // 0x0 means no sampling in sampleSize and no scaling in scaleDown.
        if (displayConfig.isShowOriginal()) {
            return new BitmapSize(0, 0);
        }
        BitmapSize size = displayConfig.getBitmapMaxSize();
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            return size;
        }
        // 按View的大小(未布局时按布局参数, 再不行按屏幕)
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        int width = container.getWidth();
        int height = container.getHeight();
        // Before layout a MATCH_PARENT width is -1 in the layout params, so the screen width is
        // used.
        if (width <= 0) {
            width = params != null && params.width > 0 ? params.width : dm.widthPixels;
        }
        if (height <= 0) {
            height = params != null && params.height > 0 ? params.height : dm.heightPixels;
        }
        return new BitmapSize(width, height);
    }

    private static boolean isLocal(String uri) {
        return uri.startsWith("/") || uri.startsWith("file://");
    }

    /**
     * 一个View上的一次加载; SimpleDownloader通过它判断是否已取消
     */
    public class BitmapLoadTask<T extends View> implements Runnable {

        /**
         * A weak reference lets a queued task hold a view without keeping it alive.
         */
        private final WeakReference<T> containerReference;
        private final String uri;
        private final String key;
        private final BitmapDisplayConfig displayConfig;
        private final BitmapSize maxSize;
        private final Bitmap.Config bitmapConfig;
        private final BitmapSetter<T> setter;
        private final Drawable failedDrawable;
        /**
         * Set on the main thread, read on workers and between decode passes.
         */
        private volatile boolean cancelled = false;
        /**
         * Becomes URI only when the image was downloaded just now, which triggers the fade-in.
         */
        private BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;

        BitmapLoadTask(T container, String uri, String key, BitmapDisplayConfig displayConfig, BitmapSize maxSize,
                       Bitmap.Config bitmapConfig, BitmapSetter<T> setter, Drawable failedDrawable) {
            this.containerReference = new WeakReference<T>(container);
            this.uri = uri;
            this.key = key;
            this.displayConfig = displayConfig;
            this.maxSize = maxSize;
            this.bitmapConfig = bitmapConfig;
            this.setter = setter;
            this.failedDrawable = failedDrawable;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        void cancel() {
            cancelled = true;
        }

        /**
         * @return 目标View; 已被回收或已换成别的加载时为null
         */
        public T getTargetContainer() {
            T container = containerReference.get();
            if (container == null) {
                return null;
            }
            synchronized (runningTasks) {
                // Returns null once display has mapped the view to another task, so a stale result
                // never lands.
                return runningTasks.get(container) == this ? container : null;
            }
        }

        /**
         * 下载进度; 本应用不显示进度
         */
        public void updateProgress(long total, long current) {
        }

        @Override
        public void run() {
            synchronized (pauseTaskLock) {
                // 暂停时不占线程(线程池是共用的), 等resumeTasks再提交
                if (pauseTask && !isCancelled()) {
                    pausedTasks.add(this);
                    return;
                }
            }
            Bitmap bitmap = null;
            // Work is skipped when the task was cancelled or its view is gone or reassigned; the
            // posted step then sets nothing.
            if (!isCancelled() && getTargetContainer() != null) {
                try {
                    bitmap = load();
                } catch (OutOfMemoryError e) {
                    // Empties the shared memory cache to free heap; the view still gets the failed
                    // drawable through the posted step.
                    memoryCache.evictAll();
                    LogUtils.e("out of memory: " + uri, e);
                } catch (Throwable e) {
                    LogUtils.e(uri, e);
                }
            }
            if (bitmap != null) {
                // Cached even if the view is reassigned later, so the next display with this key
                // is a memory hit.
                memoryCache.put(key, bitmap);
            }
            final Bitmap result = bitmap;
            // Always posts, even on failure, so the failed drawable replaces the loading one.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    T container = getTargetContainer();
                    // Checked again on the main thread, because display may have replaced or
                    // cancelled the task after the worker finished.
                    if (container == null || isCancelled()) {
                        return;
                    }
                    synchronized (runningTasks) {
                        // Unmapping lets a later display with the same key start a fresh load
                        // instead of seeing one in progress.
                        runningTasks.remove(container);
                    }
                    if (result != null) {
                        setter.setBitmap(container, result);
                        if (from == BitmapLoadFrom.URI) { // 新下载的淡入
                            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                            animation.setDuration(300);
                            container.startAnimation(animation);
                        }
                    } else {
                        setter.setDrawable(container, failedDrawable);
                    }
                }
            });
        }

        private Bitmap load() throws Exception {
            Bitmap bitmap;
            if (isLocal(uri)) {
                String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
                if (displayConfig.isNeedThumbnail()) {
                    bitmap = decodeWithThumbnail(path);
                } else {
                    bitmap = decodeFile(path, maxSize);
                    // EXIF rotation is applied after decoding; the thumbnail path rotates on its
                    // own.
                    bitmap = rotate(path, bitmap);
                }
            } else if (uri.startsWith("assets/")) {
                bitmap = decode(uri, true, maxSize);
            } else {
                // The file name comes from the uri alone, so one download serves every display
                // size, config and radius.
                File file = new File(getDiskCacheDir(), MD5.md5_string(uri));
                if (!file.exists() || file.length() == 0) {
                    from = BitmapLoadFrom.URI;
                    // The thread id keeps two workers fetching the same uri from sharing a temp
                    // file; only a finished download is renamed into place.
                    File temp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
                    OutputStream out = null;
                    long expiry;
                    try {
                        out = new FileOutputStream(temp);
                        expiry = downloader.downloadToStream(uri, out, this);
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                    // A negative return from the downloader counts as failure, as does a failed
                    // rename; either way the temp file is removed.
                    if (expiry < 0 || !temp.renameTo(file)) {
                        temp.delete();
                        return null;
                    }
                }
                bitmap = decodeFile(file.getPath(), maxSize);
                if (bitmap == null) {
                    // Removing the file makes the next load download it again instead of failing
                    // from disk every time.
                    file.delete(); // 不是图片
                }
            }
            if (bitmap != null && displayConfig.isRoundStyle()) {
                // A radius of 0 or less means Constants.ROUND_RADIUS, though the cache key still
                // carries the raw value.
                bitmap = toRound(bitmap, displayConfig.getRound() > 0 ? displayConfig.getRound() : Constants.ROUND_RADIUS);
            }
            return bitmap;
        }

        /**
         * 先取(或生成)缩略图, 再缩到显示大小
         */
        private Bitmap decodeWithThumbnail(String path) throws IOException {
            String thumbPath = ImageUtils.getThumbnailPath(path);
            File thumb = new File(thumbPath);
            Bitmap bitmap = null;
            if (thumb.exists() && thumb.length() > 0) {
                // An existing thumbnail is decoded straight to the display size; an empty or
                // undecodable file is rebuilt from the source.
                bitmap = decodeFile(thumbPath, maxSize);
            }
            if (bitmap == null) {
                bitmap = decodeFile(path, new BitmapSize(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
                if (bitmap == null) {
                    return null;
                }
                // Sampling only gets close to 480, so scaleDown fits it, then EXIF rotation is
                // applied before saving.
                bitmap = rotate(path, scaleDown(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE));
                thumb.getParentFile().mkdirs();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(thumb);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } catch (Exception e) {
                    // A failed write removes the partial thumbnail so it is not decoded later.
                    thumb.delete();
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
            // Fits the thumbnail to the display size; a 0x0 size keeps it at thumbnail size.
            return scaleDown(bitmap, maxSize.getWidth(), maxSize.getHeight());
        }

        private Bitmap decodeFile(String path, BitmapSize size) throws IOException {
            return decode(path, false, size);
        }

        /**
         * 两遍解码(先取大小); 用流而不用BitmapFactory.decodeFile
         */
        private Bitmap decode(String path, boolean asset, BitmapSize size) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only width and height; the stream is then opened again because
            // this pass consumes it.
            options.inJustDecodeBounds = true;
            InputStream in = open(path, asset);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                IOUtils.closeQuietly(in);
            }
            // A width of 0 or less means the data is not an image; a task cancelled between passes
            // also stops here.
            if (options.outWidth <= 0 || isCancelled()) {
                return null;
            }
            options.inSampleSize = sampleSize(options, size);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = bitmapConfig;
            in = open(path, asset);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        private InputStream open(String path, boolean asset) throws IOException {
            if (asset) {
                // Drops the prefix, so assets/img/a.png opens img/a.png from the app's assets.
                return context.getAssets().open(path.substring("assets/".length()));
            }
            return new BufferedInputStream(new FileInputStream(path));
        }
    }

    /**
     * 2的幂, 使解码后的宽高都不小于要求的大小
     */
    private static int sampleSize(BitmapFactory.Options options, BitmapSize size) {
        int sample = 1;
        if (size.getWidth() > 0 && size.getHeight() > 0) {
            while (options.outWidth / (sample * 2) >= size.getWidth()
                    && options.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Keeps the aspect ratio: 1500x1000 into 480x480 gives scale min(0.32, 0.48) = 0.32, so
     * 480x320. Images already small enough come back unchanged.
     */
    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0 || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A null bitmap passes through, so callers need not check decode failure first.
     */
    private static Bitmap rotate(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degree;
        try {
            degree = BitmapUtil.readBitmapDegree(path);
        } catch (RuntimeException e) { // 读不了EXIF就按原方向
            degree = 0;
        }
        return degree == 0 ? bitmap : BitmapUtil.rotaingBitmap(degree, bitmap);
    }

    /**
     * 圆角; 半径不小于短边一半时取中间的正方形切成圆
     */
    static Bitmap toRound(Bitmap source, int radius) {
        if (radius <= 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int left = 0;
        int top = 0;
        if (radius * 2 >= Math.min(width, height)) {
            int side = Math.min(width, height);
            left = (width - side) / 2;
            top = (height - side) / 2;
            width = side;
            height = side;
            radius = side / 2;
        }
        // ARGB_8888 so the area outside the rounded shape stays transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the source so the chosen square starts at the output's origin.
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return output;
    }

    /**
     * ImageView设图片, 其他View设背景
     */
    private static class DefaultSetter<T extends View> implements BitmapSetter<T> {

        /**
         * Shows the loading and failed drawables; a null drawable clears the image or background.
         */
        @Override
        public void setDrawable(T container, Drawable drawable) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageDrawable(drawable);
            } else {
                container.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void setBitmap(T container, Bitmap bitmap) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(container.getResources(), bitmap));
            }
        }

        @Override
        public Drawable getDrawable(T container) {
            return container instanceof ImageView ? ((ImageView) container).getDrawable() : container.getBackground();
        }
    }

    /**
     * 缓存操作记日志
     */
    private static class CacheLog implements BitmapCacheListener {
        /**
         * Only logs; none of these callbacks changes any cache.
         */
        public void onClearCacheFinished() {
            LogUtils.d("bitmap cache cleared");
        }

        public void onClearMemoryCacheFinished() {
            LogUtils.d("bitmap memory cache cleared");
        }

        public void onClearDiskCacheFinished() {
            LogUtils.d("bitmap disk cache cleared");
        }

        public void onInitMemoryCacheFinished() {
            LogUtils.d("bitmap memory cache ready");
        }

        public void onInitDiskFinished() {
            LogUtils.d("bitmap disk cache ready");
        }

        public void onCloseCacheFinished() {
            LogUtils.d("bitmap disk cache closed");
        }

        public void onFlushCacheFinished() {
            LogUtils.d("bitmap cache flushed");
        }

        public void onClearCacheFinished(String uri) {
            LogUtils.d("bitmap cache cleared: " + uri);
        }

        public void onClearDiskCacheFinished(String uri) {
            LogUtils.d("bitmap disk cache cleared: " + uri);
        }

        public void onClearMemoryCacheFinished(String uri) {
            LogUtils.d("bitmap memory cache cleared: " + uri);
        }
    }
}
