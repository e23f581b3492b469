// Stand-in for the Sunmi built-in printer library (com.sunmi.peripheral.printer), which no registry
// here serves: only the members the app calls. There is no device; the bound "printer" writes each
// text it is given to the log under the tag "SunmiPrinter".
package com.sunmi.peripheral.printer

import android.content.Context
import android.util.Log

abstract class InnerPrinterCallback {
    abstract fun onConnected(service: SunmiPrinterService?)
    abstract fun onDisconnected()
}

class SunmiPrinterService {
    fun printText(text: String) {
        Log.i("SunmiPrinter", text)
    }
}

class InnerPrinterManager private constructor() {
    /** Hands the callback a connected service at once and reports the bind as done. */
    fun bindService(context: Context, callback: InnerPrinterCallback): Boolean {
        // The Sunmi library instead reports the connection later, through the Android service
        // binding, not during this call.
        callback.onConnected(SunmiPrinterService())
        return true
    }

    fun unBindService(context: Context, callback: InnerPrinterCallback) {
        callback.onDisconnected()
    }

    companion object {
        private val instance = InnerPrinterManager()

        @JvmStatic
        fun getInstance(): InnerPrinterManager = instance
    }
}
