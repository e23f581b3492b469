package vn.zalnerel.smartkitchenmanager

import androidx.compose.runtime.MutableState

internal class PrinterConfirm(
    private val onDismiss: (PrinterResult?, Boolean) -> Unit,
    private val ip: MutableState<String>,
    private val port: MutableState<String>,
    private val isSunmiPrinterChecked: MutableState<Boolean>,
) : () -> Unit {
    /**
     * State is read at click time, so the latest edits are sent.
     */
    override fun invoke() {
        // For example, an empty port gives 9100 and "631" gives 631.
        onDismiss(
            PrinterResult(
                ip_printer = ip.value,
                // Falls back to the standard raw printing port when the input is not a number
                port_printer = port.value.toIntOrNull() ?: 9100,
            ),
            isSunmiPrinterChecked.value
        )
    }
}
