package com.ixtazo.plugins.localnotifications.model

/**
 * A notification action
 */
data class OSLCNOAction(
    val identifier: String?,
    val label: String?,
    val type: String?,
    val textField: OSLCNOTextField?
)
