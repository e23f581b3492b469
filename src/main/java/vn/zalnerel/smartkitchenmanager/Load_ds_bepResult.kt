/*
 * Serializable pair of maBep and tenBep, compared by value as a data class.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class Load_ds_bepResult(
    val maBep: String,
    val tenBep: String) : Serializable
