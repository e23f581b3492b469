/*
 * One item row with times, quantities and status; being Serializable, it can be put in a Bundle or
 * an Intent extra.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class LoadHangHoaNewResult(
    val id: String,
    val gio: String,
    val sl: Double,
    val maDVT: String,
    val tenHang: String,
    val maKV: String,
    val maBan: String,
    val tongSL: Double,
    val ghiChu: String,
    val trangThai: String,
    val soPhut: Double,
    val nvTao: String
) : Serializable
