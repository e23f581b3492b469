/*
 * Value of three strings: type, id and nvTao, compared by value.
 */
package vn.zalnerel.smartkitchenmanager

data class updatephucvuRequest(
    val type: String,
    val id: String,
    val nvTao: String,
)
