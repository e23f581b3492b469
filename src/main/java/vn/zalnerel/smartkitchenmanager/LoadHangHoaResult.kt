/*
 * Holds nine values as one immutable record, with sl and soPhut as Double; implementing
 * Serializable lets it pass through Java serialization.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class LoadHangHoaResult(
    val id: String,
    val maKV: String,
    val maBan: String,
    val tenHang: String,
    val sl: Double,
    val nvTao: String,
    val ghiChu: String,
    val trangThai: String,
    val soPhut: Double
): Serializable
