package com.ixtazo.plugins.localnotifications.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL

class OSLCNOImageHelper: OSLCNOImageHelperInterface {

    /**
     * Load the image at the provided URL.
     * @param {String} url - an http(s) or file URL of the image.
     *
     * @return {Bitmap?} the decoded image, or null when the URL can't be read or decoded.
     */
    override fun getBitmapFromUrl(url: String): Bitmap? {
        // A malformed URL is also an IOException and yields null; use closes the stream even when
        // decoding fails.
        return try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
