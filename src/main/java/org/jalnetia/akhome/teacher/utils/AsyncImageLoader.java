/*
 * Wraps one process-wide Universal Image Loader that is configured only by the first
 * AsyncImageLoader built, with a memory cache sized from the heap, an unlimited disk cache in a
 * fixed folder and default display options. Display requests go through a Handler tied to the
 * constructing thread, and a listener fades in each URI the first time it loads. backImage copies
 * an image already in the disk cache into a download folder and asks the media scanner to index
 * the copy. The constructor runs init, which must happen before any load call.
 */
package org.jalnetia.akhome.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.AKConstant;

public class AsyncImageLoader {

    /**
     * Static and null until the first init, so later instances reuse the configured loader and
     * skip the setup block.
     */
    private static ImageLoader imageLoader;    
    private Context context = null;
    /**
     * The listener is per instance, but the set of URIs it has already faded in is static and
     * shared by every instance.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); // 监听
    private DisplayImageOptions options;// 配置
    private Handler handler;

    public String THUMB_URL_ROOT = AKConstant.SDCard.IMAGE;

    /**
     * Created with mkdir, which makes only the last folder, so its parent must already exist.
     */
    private static File dir_cache;

    public AsyncImageLoader(Context c) {
    	context = c;
        init();
    }

    public void init() {
        // new Handler() binds to the Looper of the calling thread, so construct this on the main
        // thread if displays must run there.
        handler = new Handler();
        if (imageLoader == null) {
            dir_cache = new File(THUMB_URL_ROOT);
            if (!dir_cache.exists()) {
                dir_cache.mkdir();
            }

            imageLoader = ImageLoader.getInstance();

            // Takes a sixth of the max heap, in bytes as the memory cache counts them. A 96 MB heap
            // gives 100663296 / 6 = 16777216.
            final int maxmem = (int) (Runtime.getRuntime().maxMemory() / 6);

            // Stub, empty-URI and failure cases all show the same drawable; these options also
            // become the loader's defaults below.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.jyt)//设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.jyt)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.jyt) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory()//启用内存缓存
                    .cacheOnDisc()// 启用外存缓存
                    .build();// 构建

            // Two loader threads work through tasks in FIFO order; the downloader gets 5 * 1024 =
            // 5120 ms to connect and 20 * 1024 = 20480 ms to read, and disk files are named by the
            // URI's hash code.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(2) //线程池内加载的数量
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileCount(500)
                    .memoryCache(new UsingFreqLimitedMemoryCache(maxmem))//你可以通过自己的内存缓存实现
                    .discCache(new UnlimitedDiscCache(dir_cache)) //自定义缓存路径
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator()) //将保存的时候的URI名称用HASHCODE加密
                    .tasksProcessingOrder(QueueProcessingType.FIFO) //设置图片下载和显示的工作队列排序
                    .imageDownloader(new BaseImageDownloader(context, 5 * 1024, 20 * 1024)) //connectTimeout, readTimeout 超时时间（毫秒）
                    .defaultDisplayImageOptions(options) //默认图片加载配置
                    .enableLogging() // 不是必须的，打开ImageLoader的debug日志
                    .build(); //构建完成

            // ImageLoader must be initialised before displayImage or loadImage is called on it.
            imageLoader.init(config);

        }
    }

    public void loadImage(final String image_url, final ImageView imageView) {

        // The background thread does nothing but post back to the handler, so displayImage itself
        // runs on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageLoader.displayImage(image_url, imageView, options, animateFirstListener); //显示图片
                    }

                });
            }
        }).start();

    }

    /**
     * Same as above, but the caller's listener replaces the fade-in listener for this request.
     */
    public void loadImage(final String image_url, final ImageView imageView,
                          final ImageLoadingListener animateFirstListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageLoader.displayImage(image_url, imageView, options, animateFirstListener);
                    }

                });
            }
        }).start();

    }

    /**
     * Loads without a target view and hands the bitmap to the listener; called directly, with no
     * handler hop.
     */
    public void loadImage(String uri, ImageLoadingListener listener) {

        imageLoader.loadImage(uri, listener);

    }

    /**
     * Copies the disk-cache file for image_url to saveas in the download folder; returns false
     * when that name already exists or the copy fails, and only a successful copy is scanned into
     * the gallery.
     */
    public boolean backImage(final String image_url, final String saveas) {

        File dir = new File(AKConstant.SDCard.IMAGE_DOWNLOAD);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        boolean b = false;
        // Looks up the cached file by the same hash-code name the disk cache used when saving the
        // URL.
        File src = imageLoader.getDiscCache().get(image_url);
        File dest = new File(dir, saveas);
        if (!dest.exists()) {
            b = AnkangUtils.copyFile(src, dest);
        }

        if (b && (context!=null)) {
			updateGallery(context, dest.toString());
		}
        return b;

    }

    /**
     * Names the copy by the MD5 of the URL plus ".jpg" and copies even if that file already
     * exists, so the same URL always maps to the same file.
     */
    public boolean backImage(final String image_url) {

        File dir = new File(AKConstant.SDCard.IMAGE_DOWNLOAD );

        if (!dir.exists()) {
            dir.mkdirs();
        }

        boolean b = false;
        File src = imageLoader.getDiscCache().get(image_url);
        File dest = new File(dir, AnkangUtils.encodeByMD5(image_url)+".jpg");

        b = AnkangUtils.copyFile(src, dest);
        if (b && (context!=null)) {
			updateGallery(context, dest.toString());
		}
        return b;

    }

    /**
     * Fades the view in over 500 ms the first time a URI finishes loading in this process; later
     * loads of that URI show at once, since the static list keeps every URI it has seen.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a non-null bitmap counts, so a failed load does not mark the URI as shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    /**
	 * 下载完成图片用于更新本地图库
	 */
    private void updateGallery(Context context, String filename) {
        // Passes the saved file's path to the media scanner; the completion callback is empty, so
        // the scan result is ignored.
        MediaScannerConnection.scanFile(context,new String[] { filename }, null,new MediaScannerConnection.OnScanCompletedListener() {
					
					@Override
					public void onScanCompleted(String path, Uri uri) {
						
					}
			});   
    }
    
}
