package com.lantavel.common.imageloader.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lantavel.common.utilsmodule.StoreUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ImageLoaderWrapper
{
    private static final String TAG = ImageLoaderWrapper.class.getSimpleName();

    public static final Bitmap.Config DEFAULT_BMP_CONFIG = Bitmap.Config.RGB_565;
    private static Handler sUIHandler = null; 
    private static Bitmap.Config sBmpConfig = DEFAULT_BMP_CONFIG;
    private static BitmapDisplayer sBmpDisplayer = null;
    private static boolean sCacheInMemory = true;
    
    private static DisplayImageOptions sLocalDisplayOp = null;
    private static DisplayImageOptions sDefaultDisplayOp = null;
    private static ImageLoaderConfiguration sConfig = null;
    private static int sImageLoaderResumeCount = 0;

    public static void init(Context context, int memoryCacheSize, int maxCacheWidth, int maxCacheHeight,
            int diskCacheSize, String diskCachePath, Bitmap.Config bmpConfig, BitmapDisplayer bmpDisplayer,
            Drawable imgOnLoading, Drawable imgEmptyUrl, Drawable imgError)
    {
        // A second call is ignored, so the sizes, drawables and paths passed to later calls have
        // no effect.
        if (ImageLoader.getInstance().isInited())
        {
            Log.w(TAG, "already init, ignore it !!");
            return;
        }
        
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, normally the main thread, which then receives the display callbacks.
        sUIHandler = new Handler();
        sBmpConfig = bmpConfig;
        sBmpDisplayer = bmpDisplayer;
        // A non-positive memory size turns off memory caching in the default options and skips
        // installing LruMemoryCache below.
        if (memoryCacheSize <= 0)
        {
            sCacheInMemory = false;
        }
        
        boolean needDiskCache = true;
        if (diskCacheSize <= 0)
        {
            needDiskCache = false;
        }
        String cachePath = resolveCachePath(context, diskCachePath);
        // The size check runs only when disk caching is enabled, and its result is used only for
        // the log line.
        if (needDiskCache && StoreUtils.checkDirSizeLimit(cachePath, diskCacheSize, true))
        {
            Log.i(TAG, "cache size is overload limit clean it !!");
        }
        
        sDefaultDisplayOp = new DisplayImageOptions.Builder()
                .showImageOnLoading(imgOnLoading)
                .showImageForEmptyUri(imgEmptyUrl)
                .showImageOnFail(imgError)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(sCacheInMemory)
                .cacheOnDisk(needDiskCache)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(sBmpConfig)
                .displayer(sBmpDisplayer)
                .handler(sUIHandler)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new CustomImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(sDefaultDisplayOp);
        
        // 当maxCacheWidth和maxCacheHeight大于0则进行缩放操作
        if (maxCacheWidth > 0 && maxCacheHeight > 0)
        {
            // Width and height are applied only when both are positive; a zero or negative value
            // in either leaves the library's own limits.
            builder = builder.memoryCacheExtraOptions(maxCacheWidth, maxCacheHeight).diskCacheExtraOptions(
                    maxCacheWidth, maxCacheHeight, null);
        }

        if (sCacheInMemory)
        {
            builder = builder.memoryCache(new LruMemoryCache(memoryCacheSize));
        }

        if (needDiskCache)
        {
            // The disk cache itself has no size bound; the size limit is checked only once, at
            // init, through StoreUtils. File names come from the URI's hash code.
            builder = builder.diskCache(new UnlimitedDiskCache(new File(cachePath)))
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        }
        
        sConfig = builder.build();
        ImageLoader.getInstance().init(sConfig);
    }
    
    /**
     * When external storage is available, the given path is appended directly to the external
     * root, so it needs a leading separator; for example, "/img" gives the root's absolute path
     * followed by "/img". Otherwise the app's internal cache directory is used and the given path
     * is ignored.
     */
    private static String resolveCachePath(Context context, String cachePath)
    {
        if (StoreUtils.externalStoreAvailable())
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + cachePath;
        }
        else
        {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Built once under the class lock, the options capture sBmpDisplayer and sBmpConfig at the
     * first call. If called before init, they get a null displayer and RGB_565. They cache in
     * memory only, never on disk, and do no scaling.
     */
    public static synchronized DisplayImageOptions localDisplayOptions()
    {
        if (sLocalDisplayOp == null)
        {
            sLocalDisplayOp = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.NONE)
                    .displayer(sBmpDisplayer)
                    .bitmapConfig(sBmpConfig)
                    .build();
        }
        
        return sLocalDisplayOp;
    }
    
    private static boolean checkInit()
    {
        if (!ImageLoader.getInstance().isInited())
        {
            Log.w(TAG, "before you use ImageLoaderWrapper api, you must call init !!");
            return false;
        }
        
        return true;
    }
    
    /**
     * Each resume adds one and each pause removes one, and the loader is paused only when the
     * count reaches 0. For example, resume and resume give 2, one pause gives 1 and the loader
     * keeps running, and a second pause gives 0 and pauses it. Pausing at 0 pauses immediately.
     */
    public static void pauseImageLoader()
    {
        if (!checkInit())
        {
            return;
        }
        
        if (sImageLoaderResumeCount > 0)
        {
            sImageLoaderResumeCount--;
        }
        
        if (0 == sImageLoaderResumeCount)
        {
            Log.d(TAG, "pauseImageLoader !!");
            sImageLoaderResumeCount = 0;
            ImageLoader.getInstance().pause();
        }
    }
    
    public static void resumeImageLoader()
    {
        if (!checkInit())
        {
            return;
        }
        
        sImageLoaderResumeCount++;
        Log.d(TAG, "resumeImageLoader !! " + sImageLoaderResumeCount);
        ImageLoader.getInstance().resume();
    }
    
    public static void postDisplayTask(String url, ImageView displayView, ImageLoadingListener loadingListener,
            ImageLoadingProgressListener progressListener)
    {
        if (!checkInit())
        {
            return;
        }
        
        if (isLocalUrl(url))
        {
            ImageLoader.getInstance().displayImage(url, displayView, localDisplayOptions(), loadingListener,
                    progressListener);
        }
        else
        {
            // Passing null options makes the loader fall back to the configuration's default
            // options, which init set to sDefaultDisplayOp.
            ImageLoader.getInstance().displayImage(url, displayView, null, loadingListener, progressListener);
        }
    }
    
    public static void cancelLoadTask(ImageView displayView)
    {
        if (!checkInit())
        {
            return;
        }
        ImageLoader.getInstance().cancelDisplayTask(displayView);
    }
    
    /**
     * The check is a case-sensitive prefix test for the same drawable scheme that
     * CustomImageDownloader handles.
     */
    public static boolean isLocalUrl(String url)
    {
        if (null != url && url.startsWith("drawable://"))
        {
            return true;
        }

        return false;
    }
    
    /**
     * Returns null when init has not run yet.
     */
    public static MemoryCache getMemoryCache()
    {
        if (!checkInit())
        {
            return null;
        }
        return ImageLoader.getInstance().getMemoryCache();
    }
}
