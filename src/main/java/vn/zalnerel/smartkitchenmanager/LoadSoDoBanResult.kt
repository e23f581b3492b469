/*
 * Holds maKV and maBan with a Double tongSL and Boolean monMoi; equality compares all four.
 */
package vn.zalnerel.smartkitchenmanager

data class LoadSoDoBanResult(
    val maKV: String,
    val maBan: String,
    val tongSL: Double,
    val monMoi: Boolean
)
