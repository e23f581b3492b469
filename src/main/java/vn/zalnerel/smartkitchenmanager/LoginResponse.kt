/*
 * Pairs a success flag with a message typed Any?, so it can hold any value or null.
 */
package vn.zalnerel.smartkitchenmanager

data class LoginResponse(
    val success: Boolean,
    val message: Any?
)
