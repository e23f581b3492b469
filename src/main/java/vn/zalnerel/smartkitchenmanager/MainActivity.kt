/*
 * Reads saved settings, starts loading data through GeneralModel, binds the Sunmi built-in printer
 * service and hands shared Compose state to MyTabView. The mutableStateOf fields are passed as
 * objects, so the UI and the 30-second polling runnable read and write the same values. The
 * runnable checks banclick and item_click to decide whether to send makv, maban and tenmon or
 * empty strings. sunmiPrinterService is set only by the printer callback. onDestroy stops the
 * polling and unbinds the printer.
 */
package vn.zalnerel.smartkitchenmanager

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService

class MainActivity : ComponentActivity() {
    private lateinit var viewModel: GeneralModel
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    // Biến lưu trữ thông tin bàn
    var makv = mutableStateOf("")
    var maban = mutableStateOf("")
    var mabep = mutableStateOf("")
    var tenmon = mutableStateOf("")

    var port_printer = mutableStateOf(9100)
    var ip_printer = mutableStateOf("")
    var banclick = mutableStateOf(false)
    var item_click = mutableStateOf(false)
    var mayin_sunmi = mutableStateOf(false)
    /**
     * Stays null until onConnected delivers a service and goes back to null on disconnect, so
     * every reader must handle null.
     */
    var sunmiPrinterService = mutableStateOf<SunmiPrinterService?>(null)

    private val innerPrinterCallback = object : InnerPrinterCallback() {
        override fun onConnected(service: SunmiPrinterService?) {
            // Cập nhật biến khi service được kết nối thành công
            sunmiPrinterService.value = service
            Log.e("PrinterError", "Kết nối máy in thành công")
        }

        override fun onDisconnected() {
            // Cập nhật lại trạng thái khi ngắt kết nối
            sunmiPrinterService.value = null
            Log.e("PrinterError", "Đóng kết nối máy in")
        }
    }

    private fun bindPrinterService() {
        val printerManager = InnerPrinterManager.getInstance()
        // A false result is only logged, which leaves sunmiPrinterService null with no retry.
        val result = printerManager.bindService(this, innerPrinterCallback)
        if (!result) {
            Log.e("PrinterError", "Failed to bind to Sunmi Printer Service.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Khởi tạo SharedPreferences
        val sharedPreferences = getSharedPreferences("Zalnerel_SKM", MODE_PRIVATE)

        // Lấy dữ liệu từ SharedPreferences
        val cid = sharedPreferences.getString("cid", "") ?: ""
        val storeid = sharedPreferences.getString("storeID", "") ?: ""
        val tk = sharedPreferences.getString("tk", "hipos") ?: "hipos"

        // Thay đổi giá trị mutableStateOf
        ip_printer.value = sharedPreferences.getString("ip_printer", "192.168.0.230") ?: "192.168.0.230"
        // Each saved value falls back to a default when missing, for example port 9100.
        port_printer.value = sharedPreferences.getInt("port_printer", 9100)
        mabep.value = sharedPreferences.getString("mabep", "01|TONGQUAN") ?: "01|TONGQUAN"
        mayin_sunmi.value = sharedPreferences.getBoolean("sunmi", false)

        // Khởi tạo ViewModel
        viewModel = ViewModelProvider(this).get(GeneralModel::class.java)
        // Called before the load calls below, so the API service is initialised before they run.
        viewModel.initApiService(this)

        // Gọi API khi vào màn hình
        viewModel.load_sodoban(cid, storeid,mabep.value)
        // makv, maban and tenmon are still empty strings here, so this first load sends no table
        // or dish values.
        viewModel.load_ds_hanghoa_skm_new(cid, "ChuaPV", mabep.value, makv.value, maban.value, tenmon.value, false, storeid)
        viewModel.load_ds_hanghoa_skm_dapv(cid, "DaPV", mabep.value, "", "", "", false, storeid)
        viewModel.load_ds_hanghoa_skm_monhet(cid,storeid,"")

        bindPrinterService()

        setContent {
            // The state objects are passed rather than their values, so changes made in the UI
            // reach the polling runnable.
            MyTabView(viewModel,mabep, cid, storeid, tk,makv,maban,tenmon,banclick,item_click,ip_printer,port_printer,sunmiPrinterService,mayin_sunmi)
        }

        // Gọi API mỗi 30 giây
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                // Gọi API
                viewModel.load_sodoban(cid, storeid, mabep.value)
                // Table codes are sent only while banclick is true and the dish name only while
                // item_click is true. Otherwise empty strings are sent. Only this load and
                // load_sodoban repeat. The DaPV and monhet lists load once, in onCreate.
                viewModel.load_ds_hanghoa_skm_new(
                    cid,
                    "ChuaPV",
                    mabep.value,
                    if (banclick.value) makv.value else "",
                    if (banclick.value) maban.value else "",
                    if (item_click.value) tenmon.value else "",
                    false,
                    storeid
                )

                handler.postDelayed(this, 30000) // Lặp lại sau 30 giây
            }
        }

        // Bắt đầu lặp lại
        handler.post(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dừng vòng lặp gọi API
        if (::handler.isInitialized && ::runnable.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        val printerManager = InnerPrinterManager.getInstance()
        // Releases the binding made in bindPrinterService with the same callback object.
        printerManager.unBindService(this, innerPrinterCallback)
        Log.e("PrinterError", "onDestroy called")
    }
}
