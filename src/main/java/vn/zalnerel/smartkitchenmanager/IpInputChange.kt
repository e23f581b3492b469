/*
 * Copies each edited IP string into the shared state, overwriting the previous value.
 */
package vn.zalnerel.smartkitchenmanager

import androidx.compose.runtime.MutableState

internal class IpInputChange(private val ip: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        ip.value = it
    }
}
