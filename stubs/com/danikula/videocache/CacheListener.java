// Stand-in for AndroidVideoCache (not served by any registry): told, on the main thread, how much
// of a source is in the cache file.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
