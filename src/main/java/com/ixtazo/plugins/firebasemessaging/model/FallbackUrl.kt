/*
 * Holds an optional Android fallback URL string.
 */
package com.ixtazo.plugins.firebasemessaging.model

data class FallbackUrl(
    val android: String?
)
