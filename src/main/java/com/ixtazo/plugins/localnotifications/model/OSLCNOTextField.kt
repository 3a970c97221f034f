package com.ixtazo.plugins.localnotifications.model

/**
 * A text field of a notification action
 */
data class OSLCNOTextField(
    val placeholder: String?
)
