/*
 * Carries tk, mk and storeid as three strings; it is not Serializable.
 */
package vn.zalnerel.smartkitchenmanager

data class LoginRequest(
    val tk: String,
    val mk: String,
    val storeid: String
)
