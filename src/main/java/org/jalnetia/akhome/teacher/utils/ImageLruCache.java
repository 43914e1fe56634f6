/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, created by the first
 * instance and capped at a sixth of the heap in KB. get hides recycled bitmaps, put never replaces
 * an existing key, and remove recycles a bitmap before dropping it. clearCache empties the cache
 * and sets it to null, after which get returns null and put only logs until a new instance is
 * constructed.
 */
package org.jalnetia.akhome.teacher.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class ImageLruCache {

	/**
	 * Static, so every instance shares one cache.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = null;
	
	public ImageLruCache() {
		if (mMemoryCache == null) {
			
			// A sixth of the max heap in units of 1024, the unit sizeOf counts in. A 96 MB heap gives
			// 16384.
			final int maxmem = (int) (Runtime.getRuntime().maxMemory() / 1024 / 6);
			mMemoryCache = new LruCache<String, Bitmap>(maxmem) {
				@Override
				protected synchronized int sizeOf(String key, Bitmap bitmap) {
					// Sizes entries in KB to match maxmem: a 200x200 ARGB_8888 bitmap has 160000
					// bytes, counted as 156.
					return bitmap.getByteCount() / 1024;
				}
				
			};
			
		}
	}
	
	public synchronized Bitmap get(String key) {
		Bitmap bitmap = null;
		if (key != null && mMemoryCache != null ) {
			bitmap = mMemoryCache.get(key);
			// A recycled bitmap is reported as missing but stays in the cache until evicted or
			// removed.
			if (bitmap != null && !bitmap.isRecycled()) {
			}else {
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	public synchronized void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// An existing key is not overwritten; the get also marks that entry as recently used.
			if (mMemoryCache!=null && mMemoryCache.get(key) == null) {
				mMemoryCache.put(key, bitmap);
			}else {
				Log.w("ImageLruCache.put", "fail " + key);
			}
		}
	}

	/**
	 * 返回缓存图片数
	 */
	public int size() {
		// LruCache.size() returns the sum of sizeOf values, so this is kilobytes in use, not a
		// count of images.
		return mMemoryCache != null ? mMemoryCache.size() : 0;
	}
	
	/**
	 * 移除指定的图片及缓存
	 */
	public synchronized void remove(String key) {
		if (key != null && mMemoryCache != null) {
			Bitmap bm = mMemoryCache.get(key);
			if (bm != null) {
				if (!bm.isRecycled()) {
					// The bitmap is recycled before removal, so any view still holding it can no
					// longer draw it.
					bm.recycle();
				}
				mMemoryCache.remove(key);
			}
		}
	}
	
	/**
     * 清理图片缓存，在内存不够的时候进行处理
     */
    public synchronized void clearCache() {
        if (mMemoryCache != null) {
            if (mMemoryCache.size() > 0) {
                Log.d("ImageLruCache", "mMemoryCache.size() " + mMemoryCache.size());
                mMemoryCache.evictAll();
                Log.d("ImageLruCache", "mMemoryCache.size()" + mMemoryCache.size());
            }
            // Nulling the cache makes every method treat it as absent until a new instance
            // rebuilds it.
            mMemoryCache = null;
        }
    }
	
    /**
	 * 可以在内存不够的时候调用此方法
	 */
    public synchronized void evictAll() {
        clearCache();
    }
	
}
