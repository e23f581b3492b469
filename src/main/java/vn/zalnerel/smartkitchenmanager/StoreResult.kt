/*
 * Serializable value of four strings, compared field by field.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class StoreResult(
    val storeID: String,
    val tenStore: String,
    val diaChi: String,
    val sdt: String,
) : Serializable
