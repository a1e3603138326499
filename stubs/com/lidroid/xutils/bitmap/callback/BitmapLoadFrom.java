/* Stand-in for xUtils 2 (see com.lidroid.xutils.BitmapUtils): where a bitmap came from. */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
