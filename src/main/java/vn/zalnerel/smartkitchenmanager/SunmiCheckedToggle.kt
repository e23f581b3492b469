/*
 * Flips the shared Sunmi printer flag on each call, so two calls restore it.
 */
package vn.zalnerel.smartkitchenmanager

import androidx.compose.runtime.MutableState

internal class SunmiCheckedToggle(private val isSunmiPrinterChecked: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isSunmiPrinterChecked.value = !isSunmiPrinterChecked.value
    }
}
