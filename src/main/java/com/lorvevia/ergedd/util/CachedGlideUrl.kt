/*
 * Makes a Glide URL whose identity follows Glide's cache key, so URLs with the same key match
 * whatever their headers are.
 */
package com.lorvevia.ergedd.util

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

import java.net.URL

// Equality and hash are based on the cache key only
class CachedGlideUrl(url: URL, headers: Headers) : GlideUrl(url, headers) {
    private var hashCodeCache = 0
    override fun equals(other: Any?): Boolean {
        return other != null && other is GlideUrl && this.cacheKey == other.cacheKey
    }

    override fun hashCode(): Int {
        // Zero also means "not computed yet", so a key whose hash is zero is hashed again on each
        // call.
        if (hashCodeCache == 0) {
            hashCodeCache = cacheKey.hashCode()
        }
        return hashCodeCache
    }
}
