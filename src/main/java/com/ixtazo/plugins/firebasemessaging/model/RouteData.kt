/*
 * Bundles optional deep-link scheme, identifier, fallback URL and string parameters.
 */
package com.ixtazo.plugins.firebasemessaging.model

data class RouteData(
    val deepLinkScheme: String?,
    val identifier: String?,
    val fallbackUrl: FallbackUrl?,
    val parameterData: HashMap<String, String>?
) {
}
