/*
 * Adapts Fresco to the IImageLoader interface. init builds one pipeline config and starts Fresco:
 * an OkHttp fetcher, a memory cache sized from the heap, an 80 MiB disk cache and RGB_565
 * decoding. displayImage rewrites the URL, then reuses or creates a DraweeHolder stored in the
 * view's tag. It sets up that holder's hierarchy and a new controller, then puts the holder's
 * top-level drawable into the ImageView. loadBitmap fetches a decoded image straight from the
 * pipeline and hands a copy to the listener. setConfiguration must run before init and before any
 * load, since every path reads the shared configuration field.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.core.IImageLoader;
import android.common.lib.imageloader.core.ImageLoaderListener;
import android.common.lib.imageloader.core.ImageLoaderOptions;
import android.common.lib.imageloader.utils.StringUtil;
import android.common.lib.imageloader.utils.WebpSupportUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class FrescoImageLoader implements IImageLoader {

    private final static String TAG = "FrescoImageLoader";

    /**
     * Stores the config that init, URL rewriting, the null-options fallbacks and displayImageInner
     * all read.
     */
    public void setConfiguration(CtripImageLoaderConfig configuration) {
        this.configuration = configuration;
    }

    @Override
    public void init(Context context, ImageLoaderOptions newConfig) {
        OkHttpClient okHttpClient = getOkHttpClient();
        OkHttpNetworkFetcher okHttpNetworkFetcher = new OkHttpNetworkFetcher(okHttpClient);
        // The supplier below returns this same object every time, so the limits stay fixed after
        // init. Example: with a 256 MiB max heap, MAX_MEMORY_CACHE_SIZE is 268435456 / 7 =
        // 38347922 bytes, about 36.6 MiB, used both for the cache and for its eviction queue.
        // Count and per-entry limits are left at Integer.MAX_VALUE.
        MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_MEMORY_CACHE_SIZE, // 内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE, // 内存缓存中图片的最大数量。
                MAX_MEMORY_CACHE_SIZE, // 内存缓存中准备清除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE, // 内存缓存中准备清除的图片的最大数量。
                Integer.MAX_VALUE); // 内存缓存中单个图片的最大大小。

        // The cache folder sits under the app's cache directory. The cap is 80 * 1024 * 1024 =
        // 83886080 bytes.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(configuration.context)
                .setBaseDirectoryPath(configuration.context.getApplicationContext().getCacheDir())//缓存图片基路径
                .setBaseDirectoryName("fresco_cache")//文件夹名
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)//默认缓存的最大大小。
                .build();
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
                        ) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                    Log.d(TAG, "Frecso clearMemoryCaches");
                }
            }
        });
        // A single listener is registered, and the pipeline reports every request it runs to it.
        Set<RequestListener> requestListenerSet = new HashSet<>();
        requestListenerSet.add(new CtripImageRequestListener());
        // RGB_565 stores 2 bytes per pixel instead of 4, halving decoded bitmap memory but
        // dropping alpha. Downsampling lets the decoder use the ResizeOptions from
        // createImageRequest to decode large images near the target size.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(configuration.context)
                .setDownsampleEnabled(true)
                .setNetworkFetcher(okHttpNetworkFetcher)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setRequestListeners(requestListenerSet)
                .experiment().setWebpSupportEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(
                        new Supplier<MemoryCacheParams>() {
                            public MemoryCacheParams get() {
                                return bitmapCacheParams;
                            }
                        })
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .build();

        // Must run before anything calls Fresco.getImagePipeline or newDraweeControllerBuilder,
        // including createImageRequest and getDiskCache.
        Fresco.initialize(configuration.context, config);
    }


    /**
     * The shorter overloads pass null options and a null listener; the four-argument form swaps
     * null options for the defaults.
     */
    @Override
    public void displayImage(String imageUrl, @NonNull ImageView imageAware) {
        displayImage(imageUrl, imageAware, null, null);
    }


    @Override
    public void displayImage(String imageUrl, @NonNull ImageView imageAware, DisplayImageOptions options) {
        displayImage(imageUrl, imageAware, options, null);
    }

    /**
     * displayImageInner reads options with no null check, so when null is passed the configured
     * default options must themselves be non-null.
     */
    @Override
    public void displayImage(final String imageUrl, @NonNull final ImageView imageAware, DisplayImageOptions options, final ImageLoaderListener loadListener) {
        //如果传入options==null,则使用初始化时的默认值 .
        if (options == null) {
            options = configuration.defaultDisplayImageOptions;
        }
        displayImageInner(imageUrl, imageAware, options, loadListener);
    }


    /**
     * Passes the default options straight through. loadBitmapInner would apply the same fallback
     * if given null.
     */
    @Override
    public void loadBitmap(String url, BitmapLoaderListener imageLoadListener) {

        loadBitmap(url, configuration.defaultDisplayImageOptions, imageLoadListener);
    }

    @Override
    public void loadBitmap(String url, DisplayImageOptions options, BitmapLoaderListener imageLoadListener) {

        loadBitmapInner(url, options, imageLoadListener);
    }

    /**
     * The cache key is the URL as passed, round-tripped through Uri. It does not get the transUrl
     * or WebP rewriting that loads apply. Returns null when the main file cache has no entry for
     * that key.
     */
    @Override
    public File getDiskCache(String url) {
        FileBinaryResource frs = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(
                new SimpleCacheKey(Uri.parse(url).toString()));
        if (frs != null) {
            return frs.getFile();
        }
        return null;
    }

    private static final int WRITE_TIMEOUT = 15 * 1000; // milliseconds
    private static final int READ_TIMEOUT = 15 * 1000; // milliseconds
    private static final int CONNECT_TIMEOUT = 15 * 1000; // milliseconds
    /**
     * Added to a view's id to form the tag key for its holder. Example: a view with id 0x7f0a0012
     * stores its holder under 0x7f0a03fa.
     */
    private static final int KEY_DRAWEEHOLDER = 1000;
    private static final int MAX_DISK_CACHE_SIZE = 80 * 1024 * 1024;//最大硬盘缓存
    /**
     * maxMemory returns a long; the cast keeps heap limits up to Integer.MAX_VALUE bytes exact.
     */
    private final static int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    private final static int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 7;

    /**
     * Static, so it governs every view this loader sets up. When false, holders follow only the
     * attach and detach callbacks of View.OnAttachStateChangeListener.
     */
    private static boolean listViewFlag = false;

    private CtripImageLoaderConfig configuration;


    /**
     * Steps run in order: check config and view, read option drawables, handle an empty URL,
     * rewrite the URL, get or create the holder, build the request, pick the scale type, create or
     * update the hierarchy, then swap in a new controller. After that the holder is attached if on
     * screen, and its drawable is put into the view. The listener always receives the caller's
     * original imageUrl, never the rewritten one.
     */
    private void displayImageInner(String imageUrl, ImageView targetView
            , DisplayImageOptions options, final ImageLoaderListener loadListener) {
        checkConfiguration();
        checkTargetView(imageUrl, targetView);
        final Drawable mPlaceholderDrawable = options.getImageOnLoading(configuration.context.getResources());
        final Drawable mFailureDrawable = options.getImageOnFail(configuration.context.getResources());
        // The options' empty-URI drawable does double duty: it is shown for an empty URL and also
        // serves as Fresco's tap-to-retry image.
        final Drawable mRetryDrawable = options.getImageForEmptyUri(configuration.context.getResources());
        //校验url
        if (StringUtil.isEmpty(imageUrl)) {
            // No request is made and no holder is created here. The listener gets onLoadingFailed
            // without a preceding onLoadingStarted.
            if (mRetryDrawable != null) {
                targetView.setImageDrawable(mRetryDrawable);
            }
            if (loadListener != null) {
                loadListener.onLoadingFailed(imageUrl, targetView, new Exception("url is null"));
            }
            return;
        }

        String tempUrl = transUrl(imageUrl);
        Log.d(TAG, "image url=" + tempUrl);
        // Runs after transUrl, so getWebpUrl receives the already absolute URL.
        if (options.getEnableWebp()) {
            tempUrl = WebpSupportUtils.getWebpUrl(tempUrl);
        }
        Uri mUri = Uri.parse(tempUrl);
        if (loadListener != null) {
            loadListener.onLoadingStarted(imageUrl, targetView);
        }
        //child draweeview不用每次都重新创建DraweeHolder及GenericDraweeHierarchy
        // A view with no id keeps its holder under a resource key, as setTag needs one.
        final int holderKey = targetView.getId() != View.NO_ID ? targetView.getId() + KEY_DRAWEEHOLDER : R.id.implus_drawee_holder;
        // Anything in the tag that is not a DraweeHolder, including null, leads to a new holder
        // being created.
        Object object = targetView.getTag(holderKey);
        final DraweeHolder mDraweeHolder;

        if (object instanceof DraweeHolder) {
            mDraweeHolder = (DraweeHolder) object;
            // A reused holder is detached before its controller is swapped. It is attached again
            // below when the view is on screen, and otherwise by the dispatcher's callbacks.
            mDraweeHolder.onDetach();
            Log.d(TAG, "get DraweeHolder from targetView tag");
        } else {
            mDraweeHolder = DraweeHolder.create(null, configuration.context);
            Log.d(TAG, "create a new DraweeHolder");

            final View.OnTouchListener onTouchListener = TouchListenerUtils.getOnTouchListener(targetView);
            DraweeHolderDispatcher mDraweeHolderDispatcher = new DraweeHolderDispatcher(mDraweeHolder, onTouchListener);
            // In the other branch, a view that implements TemporaryDetachListener is handed the
            // dispatcher. If the view is already attached, the holder is attached at once, because
            // the attach callback for that event has already passed.
            if (!listViewFlag) { //非listview不用钩子处理listview的滑动
                targetView.addOnAttachStateChangeListener(mDraweeHolderDispatcher);
            } else {
                if (targetView instanceof TemporaryDetachListener) {
                    ((TemporaryDetachListener) targetView).onSaveTemporaryDetachListener(mDraweeHolderDispatcher);
                }
                if (ViewCompat.isAttachedToWindow(targetView)) {
                    mDraweeHolderDispatcher.onViewAttachedToWindow(targetView);
                }
                //处理非临时的detach/attach
                targetView.addOnAttachStateChangeListener(mDraweeHolderDispatcher);
            }

            // Touch events go to the holder from now on, which is what tap-to-retry relies on.
            targetView.setOnTouchListener(mDraweeHolderDispatcher);

            // setTag throws IllegalArgumentException for a key that is not a valid resource id.
            // Here that is caught and logged, leaving the holder untagged, so the next call on
            // this view creates another one.
            try {
                targetView.setTag(holderKey, mDraweeHolder);
            } catch (Exception e) {
                Log.e(TAG, "error when targetView setTag");
            }
        }

        ImageRequest imageRequest = createImageRequest(configuration.context, mUri, options);
        ScalingUtils.ScaleType scaleType;
        // The options' scale type wins over the view's; an unmapped type falls back to FIT_CENTER.
        // Example: a CENTER_CROP view with no option scale gets CENTER_CROP, while the same view
        // with options set to FIT_XY gets FIT_XY.
        if (targetView == null) {
            scaleType = ScalingUtils.ScaleType.CENTER_CROP;
        } else {
            scaleType = convertToFrescoScaleType(targetView.getScaleType(), ScalingUtils.ScaleType.FIT_CENTER);
        }
        if (options.getScaleType() != null) {
            scaleType = convertToFrescoScaleType(options.getScaleType(), ScalingUtils.ScaleType.FIT_CENTER);
        }

        // Fade duration and actual-image scale type are fixed when the hierarchy is first built. A
        // reused hierarchy keeps them from the first call, whereas placeholder, failure, retry
        // images and rounding are reset on every call.
        if (!mDraweeHolder.hasHierarchy()) {
            final GenericDraweeHierarchyBuilder ghb = new GenericDraweeHierarchyBuilder(configuration.context.getResources())
                    .setFadeDuration(options.getFadeDuration());
            GenericDraweeHierarchy ghd = ghb
                    .setActualImageScaleType(scaleType)
                    .build();
            Log.d(TAG, "create a new GenericDraweeHierarchy");
            // Null is set explicitly in each case, so a drawable from an earlier use of this
            // holder is cleared rather than kept.
            if (mPlaceholderDrawable == null) {
                ghd.setPlaceholderImage(null);
            } else {
                ghd.setPlaceholderImage(mPlaceholderDrawable, scaleType);
            }
            if (mFailureDrawable == null) {
                ghd.setFailureImage(null);
            } else {
                ghd.setFailureImage(mFailureDrawable, scaleType);
            }
            if (mRetryDrawable == null) {
                ghd.setRetryImage(null);
            } else {
                ghd.setRetryImage(mRetryDrawable, scaleType);
            }
            ghd.setRoundingParams(convertRoundingParams(options.getRoundParams(), options.isCircleImage()));

            mDraweeHolder.setHierarchy(ghd);
            Log.d(TAG, "mDraweeHolder.getHierarchy()is null setHierarchy");
        } else {
            Log.d(TAG, "mDraweeHolder hasHierarchy,reuse!");
            //reuse
            if (mDraweeHolder.getHierarchy() instanceof GenericDraweeHierarchy) {
                if (mPlaceholderDrawable == null) {
                    ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setPlaceholderImage(null);
                } else {
                    ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setPlaceholderImage(mPlaceholderDrawable, scaleType);
                }
                if (mFailureDrawable == null) {
                    ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setFailureImage(null);
                } else {
                    ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setFailureImage(mFailureDrawable, scaleType);
                }
                if (mRetryDrawable == null) {
                    ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setRetryImage(null);
                } else {
                    ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setRetryImage(mRetryDrawable, scaleType);
                }
                ((GenericDraweeHierarchy) mDraweeHolder.getHierarchy()).setRoundingParams(convertRoundingParams(options.getRoundParams(), options.isCircleImage()));
            }
        }

        final DraweeHolder holder = mDraweeHolder;
        // setOldController lets Fresco reuse the holder's previous controller where it can. The
        // listener below closes over the original URL, the view and the rewritten URI.
        final DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(options.getTapToRetryEnabled())
                .setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener<ImageInfo>() {

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        Log.d(TAG, "onSubmit");
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        Log.d(TAG, "onFinalImageSet");
                        if (loadListener != null) {
                            loadListener.onLoadingComplete(imageUrl, targetView, (holder.getTopLevelDrawable()));
                            if (loadListener instanceof DrawableInfoListener) {
                                CtripImageInfo mctripImageInfo = new CtripImageInfo();
                                mctripImageInfo.setWidth(imageInfo.getWidth());
                                mctripImageInfo.setHeight(imageInfo.getHeight());
                                ((DrawableInfoListener) loadListener).onLoadingComplete(imageUrl, targetView, (holder.getTopLevelDrawable()), mctripImageInfo);
                            }
                        }
                        if (options != null && !options.isCacheInMemory()) {
                            Fresco.getImagePipeline().evictFromMemoryCache(mUri);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        Log.d(TAG, "onIntermediateImageSet");
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        Log.d(TAG, "onIntermediateImageFailed, errMsg=" + throwable.getMessage());
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        Log.d(TAG, "onFailure, errMsg=" + throwable.getMessage());
                        if (loadListener != null) {
                            loadListener.onLoadingFailed(imageUrl, targetView, throwable);
                        }
                    }

                    @Override
                    public void onRelease(String id) {
                        Log.d(TAG, "onRelease");
                    }
                })
                .setOldController(mDraweeHolder.getController())//优化child drawview
                .build();

        // The controller is set while the holder is detached, since a reused holder was detached
        // above. It is attached only if the view is on screen; otherwise the dispatcher's attach
        // callback does it later.
        mDraweeHolder.setController(draweeController);
        if (ViewCompat.isAttachedToWindow(targetView)) {
            mDraweeHolder.onAttach();
        }
        //holder置入targetView才能起作用
        targetView.setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }


    /**
     * No view is involved, so listeners get null in place of a view. Bitmap callbacks run on the
     * UI thread through UiThreadImmediateExecutorService.
     */
    private void loadBitmapInner(final String url, final DisplayImageOptions options, final BitmapLoaderListener imageLoadListener) {
        //如果传入options==null,则使用初始化时的默认值 .
        DisplayImageOptions displayImageOptions = options;
        if (displayImageOptions == null) {
            displayImageOptions = configuration.defaultDisplayImageOptions;
        }
        //校验url
        if (StringUtil.isEmpty(url)) {
            if (imageLoadListener != null) {
                imageLoadListener.onLoadingFailed(url, null, new Exception("url is null"));
            }
            return;
        }

        String tempUrl = transUrl(url);
        if (displayImageOptions.getEnableWebp()) {
            tempUrl = WebpSupportUtils.getWebpUrl(tempUrl);
        }
        final Uri imageUri = Uri.parse(tempUrl);
        ImageRequest imageRequest = createImageRequest(configuration.context, imageUri, displayImageOptions);

        if (imageLoadListener != null) {
            imageLoadListener.onLoadingStarted(url, null);
        }

        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, configuration.context);
        final Runnable clearMemCacheRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the caller's options argument, not the fallback, so passing null options
                // never causes eviction.
                if (options != null && !options.isCacheInMemory()) {
                    imagePipeline.evictFromMemoryCache(imageUri);
                }
            }
        };
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // Intermediate results (the data source not yet finished) are skipped, yet the
                // eviction runnable below runs on every call, including those.
                if (dataSource.isFinished() && bitmap != null) {
                    // copy, since the pipeline's bitmap is released when the data source closes
                    Bitmap bmp = Bitmap.createBitmap(bitmap);
                    Log.d(TAG, " width:" + bmp.getWidth() + "," + bmp.getHeight() + "," + bmp.getByteCount());
                    if (imageLoadListener != null) {
                        imageLoadListener.onLoadingComplete(url, null, bmp);
                    }
                    dataSource.close();
                }
                clearMemCacheRunnable.run();
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadingFailed(url, null, dataSource.getFailureCause());
                }
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }


    /**
     * Throws only when setConfiguration was never given a non-null config.
     */
    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("CtripImageLoader must be init with configuration before using");
        }
    }


    /**
     * Besides rejecting a null view, this rewrites its layout: WRAP_CONTENT becomes MATCH_PARENT,
     * and a view without layout params gets 200 x 200 px. Example: width WRAP_CONTENT and height
     * 100 become MATCH_PARENT and 100. Existing params are changed in place, then set again with
     * setLayoutParams.
     */
    private void checkTargetView(final String imageUrl, ImageView targetView) {
        if (targetView == null) {
            throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
        }

        final ViewGroup.LayoutParams lp;
        if (targetView.getLayoutParams() != null) {
            lp = targetView.getLayoutParams();
        } else {
            lp = new ViewGroup.LayoutParams(200, 200);
        }
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        targetView.setLayoutParams(lp);
    }

    /**
     * The resize target comes from the options, or else the screen size; for example a 1080 x 1920
     * display gives ResizeOptions(1080, 1920). EXIF auto-rotation is off. A false cacheOnDisk
     * disables the disk cache for this request only. Bitmap config and force-static come from the
     * options into the decode options.
     */
    private ImageRequest createImageRequest(final Context context, final Uri imageUri, final DisplayImageOptions options) {
        ResizeOptions resizeOptions;
        if (options.getResizeOptions() != null) {
            resizeOptions = new ResizeOptions(options.getResizeOptions().width, options.getResizeOptions().height);
        } else {
            //Width and height must be > 0
            resizeOptions = new ResizeOptions(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
        Log.d(TAG, "ResizeOptions=" + resizeOptions.height + "," + resizeOptions.height);
        ImageDecodeOptionsBuilder imageDecodeOptionsBulder = new ImageDecodeOptionsBuilder();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(resizeOptions)
                .setAutoRotateEnabled(false);
        // This log line checks the disk cache synchronously on the calling thread.
        Log.d(TAG, "diskCache:" + Fresco.getImagePipeline().isInDiskCacheSync(imageUri) + "," + Fresco.getImagePipeline().isInBitmapMemoryCache(imageUri));
        if (options != null) {
            if (!options.isCacheOnDisk()) {
                imageRequestBuilder.disableDiskCache();
            }

            if (options.getBitmapConfig() != null) {
                imageDecodeOptionsBulder.setBitmapConfig(options.getBitmapConfig());
            }
            if (options.isStaticImage()) {
                imageDecodeOptionsBulder.setForceStaticImage(true);
            }
            if (options.getUbtMapData() != null) {
                Log.d(TAG, "ubt data=" + options.getUbtMapData().toString());
            }
        }
        imageRequestBuilder.setImageDecodeOptions(imageDecodeOptionsBulder.build());
        return imageRequestBuilder.build();
    }


    private String transUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            uri = "";
        } else {
            uri = uri.trim();
            if (uri.startsWith("//")) {
                if (configuration.httpsMode) {
                    uri = "https:" + uri;
                } else {
                    uri = "http:" + uri;
                }
                Log.d(TAG, "trans \\/\\/ urls :" + uri);
            }
            if (configuration.httpsMode) {
                if (uri.startsWith("http://") && StringUtil.isCtripURL(uri)) {
                    uri = "https://" + uri.substring("http://".length());
                }
            }
            if (!uri.startsWith("http") && !uri.startsWith("https")) {
                uri = "file://" + uri;
            }

            if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT && uri.startsWith("https")) {
                Log.d(TAG, "FAT Env replace https with http");
                uri = uri.replace("https://", "http://");
            }
        }
        return uri;
    }


    /**
     * MATRIX maps to FOCUS_CROP. Types with no case return defaultScaleType, and a null scaleType
     * throws NullPointerException from the switch.
     */
    private ScalingUtils.ScaleType convertToFrescoScaleType(ImageView.ScaleType scaleType, ScalingUtils.ScaleType defaultScaleType) {
        switch (scaleType) {
            case CENTER:
                defaultScaleType = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                defaultScaleType = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                defaultScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case FIT_CENTER:
                defaultScaleType = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_START:
                defaultScaleType = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_END:
                defaultScaleType = ScalingUtils.ScaleType.FIT_END;
                break;
            case FIT_XY:
                defaultScaleType = ScalingUtils.ScaleType.FIT_XY;
                break;
            case MATRIX:
                defaultScaleType = ScalingUtils.ScaleType.FOCUS_CROP;
                break;
        }
        return defaultScaleType;
    }


    /**
     * Returns null, meaning no rounding, when there are no params and no circle. With isCircle
     * set, the circle overrides the corner radii, but any border width and color from roundParams
     * stay. Example: null params with isCircle true give a borderless circle.
     */
    private RoundingParams convertRoundingParams(RoundParams roundParams, boolean isCircle) {
        RoundingParams roundingParams = null;

        if (roundParams == null) {
            if (isCircle) {
                roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
            }
        } else {
            roundingParams = new RoundingParams();
            roundingParams.setCornersRadii(roundParams.topLeft, roundParams.topRight, roundParams.bottomRight, roundParams.bottomLeft);
            roundingParams.setBorderWidth(roundParams.borderWidth);
            roundingParams.setBorderColor(roundParams.borderColor);
            if (isCircle) {
                roundingParams.setRoundAsCircle(true);
            }
        }

        return roundingParams;
    }


    /**
     * Each timeout is 15 s. The pool keeps up to 5 idle connections for 60 s each. A new client is
     * built on every call, and init calls this once.
     */
    private OkHttpClient getOkHttpClient() {
        // default certificate and hostname verification
        return new OkHttpClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(5, 60000L, TimeUnit.MILLISECONDS))
                .build();
    }


    /**
     * A view implementing this receives the dispatcher through onSaveTemporaryDetachListener. The
     * dispatcher's start and finish methods detach and attach the holder.
     */
    public interface TemporaryDetachListener {
        void onSaveTemporaryDetachListener(TemporaryDetachListener listener);

        void onStartTemporaryDetach(View v);

        void onFinishTemporaryDetach(View v);
    }


    /**
     * One instance is made per view, at that view's first display. It routes the view's attach,
     * detach, temporary-detach and touch events to the holder it wraps, and each method does
     * nothing while that holder is null.
     */
    private class DraweeHolderDispatcher implements View.OnAttachStateChangeListener, View.OnTouchListener, TemporaryDetachListener {
        private DraweeHolder mDraweeHolder;
        private View.OnTouchListener listener;


        public DraweeHolderDispatcher(DraweeHolder mDraweeHolder, View.OnTouchListener l) {
            this.mDraweeHolder = mDraweeHolder;
            listener = l;
        }

        /**
         * Later events go to the new holder; passing null turns every callback into a no-op.
         */
        public void setDraweeHolder(DraweeHolder draweeHolder) {
            this.mDraweeHolder = draweeHolder;
        }


        @Override
        public void onViewAttachedToWindow(View v) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onAttach();
                Log.d(TAG, "---onViewAttachedToWindow");
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onDetach();
                Log.d(TAG, "---onViewDetachedFromWindow");
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null) {
                listener.onTouch(v, event);
            }
            return mDraweeHolder != null && mDraweeHolder.onTouchEvent(event);
        }


        @Override
        public void onSaveTemporaryDetachListener(TemporaryDetachListener listener) {
        }


        @Override
        public void onStartTemporaryDetach(View v) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onDetach();
            }
        }

        @Override
        public void onFinishTemporaryDetach(View v) {
            if (mDraweeHolder != null) {
                mDraweeHolder.onAttach();
            }
        }
    }
}
