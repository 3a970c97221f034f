/*
 * Names a notification sound by file name or Uri; either may be null.
 */
package com.ixtazo.plugins.localnotifications.model

import android.net.Uri

data class OSLCNOSound(
    val fileName: String?,
    val soundUri: Uri?,
)
