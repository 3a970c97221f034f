/*
 * Text input description: required key, optional placeholder and feedback.
 */
package com.ixtazo.plugins.firebasemessaging.model

data class TextField(
    val placeholder: String?,
    val inputTextKey: String,
    val inputFeedback: String?
)
