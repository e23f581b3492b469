/*
 * Serializable value holding a printer IP string and port number.
 */
package vn.zalnerel.smartkitchenmanager

import java.io.Serializable

data class PrinterResult(
    val ip_printer: String,
    val port_printer: Int
) : Serializable
