/*
 * Robolectric tests that run GeneralModel against a MockWebServer and check how each answer lands
 * in its observable state, plus direct checks of PrinterConfirm and the text and number helpers.
 * Each request goes through answer; one model serves a whole test, so later asserts rely on state
 * left by earlier answers.
 */
package vn.zalnerel.smartkitchenmanager

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val server = MockWebServer()
    private val model = GeneralModel()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("skm.server", server.url("/").toString())
        model.initApiService(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() = server.shutdown()

    /** Answers the next call with the body (and HTTP code), makes it and waits for the model to take the answer. */
    private fun answer(body: String, code: Int = 200, call: () -> Unit) {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        call()
        // At the five-second deadline the loop just ends, so a stalled call shows up as failed
        // asserts rather than a timeout.
        val end = System.currentTimeMillis() + 5000
        while (model.isLoading.value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun listAnswers() {
        val bep = { model.load_ds_bep("C1", "S1") }
        answer("""{"success": true, "message": [{"maBep": "01", "tenBep": "TONGQUAN"}]}""", call = bep)
        assertEquals(listOf(Load_ds_bepResult("01", "TONGQUAN")), model.load_ds_bepData.value)
        assertEquals("", model.nodataMessage.value)

        // When success is false, the list is emptied and the no-data text is set, even though
        // message holds an item.
        answer("""{"success": false, "message": [{"maBep": "01", "tenBep": "TONGQUAN"}]}""", call = bep)
        assertEquals(emptyList<Load_ds_bepResult>(), model.load_ds_bepData.value)
        assertEquals("Chưa có dữ liệu mới!", model.nodataMessage.value)

        answer("""{"success": true, "message": [{"maBep": "01", "tenBep": "TONGQUAN"}]}""", call = bep)
        // A string message with success true also empties the list that was filled just before.
        answer("""{"success": true, "message": "Không có dữ liệu"}""", call = bep)
        assertEquals(emptyList<Load_ds_bepResult>(), model.load_ds_bepData.value)

        answer("""{"success": true, "message": [{"storeID": "S1", "tenStore": "A", "diaChi": "", "sdt": ""}]}""") { model.load_ds_store("C1") }
        // A failed answer leaves the store list null here, not empty, even after an earlier good
        // load.
        answer("""{"success": false, "message": null}""") { model.load_ds_store("C1") }
        assertNull(model.load_ds_storeData.value)

        answer("""{"success": true, "message": [{"maBep": "01", "tenBep": "TONGQUAN"}]}""", call = bep)
        // An HTTP 500 sets a Failed: error and keeps the list from the previous answer.
        answer("", code = 500, call = bep)
        assertTrue(model.errorMessage.value, model.errorMessage.value.startsWith("Failed: "))
        assertEquals(listOf(Load_ds_bepResult("01", "TONGQUAN")), model.load_ds_bepData.value)

        // With the server down the call cannot connect, which gives the Exception: prefix instead.
        server.shutdown()
        answer("", call = bep)
        assertTrue(model.errorMessage.value, model.errorMessage.value.startsWith("Exception: "))
    }

    @Test
    fun onlyThanhCongIsSuccess() {
        answer("""{"success": true, "message": "Thành công"}""") { model.check_login("C1", "bep1", "123", "S1") }
        assertEquals("Đăng nhập thành công", model.checkLoginMessage.value)
        // Only the exact Thành công text counts as success, so OK fails even with success true.
        answer("""{"success": true, "message": "OK"}""") { model.check_login("C1", "bep1", "123", "S1") }
        assertEquals("Đăng nhập thất bại", model.checkLoginMessage.value)
        // updatephucvu shares checkLoginMessage and puts its API error into nodataMessage.
        answer("""{"success": false, "message": "Thành công"}""") { model.updatephucvu("C1", "DaPV", "7", "bep1") }
        assertEquals("Update trạng thái thất bại", model.checkLoginMessage.value)
        assertEquals("Lỗi Api!", model.nodataMessage.value)
    }

    @Test
    fun printerConfirmFallsBackTo9100() {
        var result: Pair<PrinterResult?, Boolean>? = null
        val onDismiss = { printer: PrinterResult?, sunmi: Boolean -> result = printer to sunmi }
        // PrinterConfirm yields a function, which is invoked here at once.
        PrinterConfirm(onDismiss, mutableStateOf("127.0.0.1"), mutableStateOf("631"), mutableStateOf(true))()
        assertEquals(PrinterResult("127.0.0.1", 631) to true, result)
        // The letter O's keep this port from parsing, so it falls back to 9100.
        PrinterConfirm(onDismiss, mutableStateOf("127.0.0.1"), mutableStateOf("91OO"), mutableStateOf(false))()
        assertEquals(PrinterResult("127.0.0.1", 9100) to false, result)
    }

    @Test
    fun accentsAndNumbers() {
        // Vietnamese marks and Đ are reduced to plain letters with case kept, while ñ is left as
        // it is.
        assertEquals("Duong PHO bo - Dac biet, so 1 (x2) ñ", removeAccent("Đường PHỞ bò - Đặc biệt, số 1 (x2) ñ"))
        Locale.setDefault(Locale.US)
        // At most two decimals are kept, so .891 becomes .89, and a zero fraction is dropped.
        assertEquals("1,234,567.89", formatThousand(1234567.891))
        assertEquals("1,234", formatThousand(1234.0))
        // formatThousand_ rounds to a whole number with ties going to the even neighbour: 1234.5
        // gives 1,234 and 1235.5 gives 1,236.
        assertEquals("1,234", formatThousand_(1234.5))
        assertEquals("1,236", formatThousand_(1235.5))
    }
}
