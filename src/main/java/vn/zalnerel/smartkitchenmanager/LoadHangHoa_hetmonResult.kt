/*
 * Three string values held together, compared by value and Serializable.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class LoadHangHoa_hetmonResult(
    val maHang: String,
    val tenHang: String,
    val trangThai: String
): Serializable
