/*
 * Value of three strings: type, maHang and storeID, compared by value.
 */
package vn.zalnerel.smartkitchenmanager

data class updatehetmonRequest(val type: String,val maHang: String, val storeID: String)
