/*
 * Item-list request shape keyed by storeID, with a timKiem text field.
 */
package vn.zalnerel.smartkitchenmanager

data class LoadHangHoaRequest(
    val type: String,
    val storeID: String,
    val maBep: String,
    val maKV: String,
    val maBan:String,
    val timKiem: String
)
