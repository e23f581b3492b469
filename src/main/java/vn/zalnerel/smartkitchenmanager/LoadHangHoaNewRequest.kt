/*
 * Request body that ApiService.load_ds_hanghoa_skm_new sends.
 */
package vn.zalnerel.smartkitchenmanager

data class LoadHangHoaNewRequest(
    val type: String,
    val maBep: String,
    val maKV: String,
    val maBan: String,
    val tenHang: String,
    val daXem: Boolean,
    val storeID: String
)
