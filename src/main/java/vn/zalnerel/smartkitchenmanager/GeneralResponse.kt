package vn.zalnerel.smartkitchenmanager

/**
 * Several endpoints share this shape, so callers must check message's runtime type before use.
 */
data class GeneralResponse(
    val success: Boolean,
    val message: Any? // This will hold any JSON object, array, or null
)
