/*
 * Pairs storeid with maBep; unlike several data classes here, it is not Serializable.
 */
package vn.zalnerel.smartkitchenmanager

data class LoadSoDoBanRequest(
    val storeid: String,
    val maBep: String
)
