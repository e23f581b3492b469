/*
 * Holds a storeId and tenHang pair; it is Serializable and compared by both values.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class LoadHangHoa_hetmonRequest(
    val storeId: String,
    val tenHang: String
): Serializable
