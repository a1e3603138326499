/* Stand-in for xUtils 2 (see com.lidroid.xutils.BitmapUtils): display settings, none are used. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
