/*
 * Stores the raw port text unparsed, so non-numeric input is kept as typed.
 */
package vn.zalnerel.smartkitchenmanager

import androidx.compose.runtime.MutableState

internal class PortInputChange(private val port: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        port.value = it
    }
}
