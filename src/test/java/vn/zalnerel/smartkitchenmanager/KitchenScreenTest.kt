/*
 * Drives MainActivity under Robolectric against a KitchenServer. setUp must start the server
 * before any launch, because start() sets the "skm.server" address. It then saves the login values
 * C1, S1 and bep1 and sets one canned answer per call. Each test waits for the pending line "Phở
 * bò" to appear, then clicks through the screen. The checks look at the request bodies the server
 * recorded, the saved preferences, or what reached a printer.
 */
package vn.zalnerel.smartkitchenmanager

import android.util.Log
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class KitchenScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server with no answers
     * and no recorded requests.
     */
    private val server = KitchenServer()

    /**
     * Builds one order line as JSON with fixed values, such as sl 2, maDVT "Tô" and ghiChu "ít
     * hành", which the ticket tests look for after accents are removed.
     */
    private fun line(id: String, tenHang: String, ban: String, trangThai: String) =
        """{"id": "$id", "gio": "10:05", "sl": 2, "maDVT": "Tô", "tenHang": "$tenHang", "maKV": "A", "maBan": "$ban",
            "tongSL": 2, "ghiChu": "ít hành", "trangThai": "$trangThai", "soPhut": 7, "nvTao": "thungan"}"""

    @Before
    fun setUp() {
        server.start()
        // commit() writes synchronously, so the values are saved before the activity starts and
        // reads them.
        prefs().edit().putString("cid", "C1").putString("storeID", "S1").putString("tk", "bep1").commit()
        server.answers["load_sodoban"] = """{"success": true, "message": [
            {"maKV": "A", "maBan": "01", "tongSL": 2, "monMoi": true}, {"maKV": "A", "maBan": "02", "tongSL": 1, "monMoi": false}]}"""
        server.answers["load_ds_hanghoa_skm_new"] = """{"success": true, "message": [${line("7", "Phở bò", "01", "ChuaPV")}]}"""
        // The served-list request carries "DaPV" in its body, so the server answers it from this
        // key instead of the pending key above.
        server.answers["load_ds_hanghoa_skm_new DaPV"] = """{"success": true, "message": [${line("5", "Bún chả", "02", "DaPV")}]}"""
        server.answers["load_ds_hanghoa_skm_monhet"] = """{"success": true, "message": [{"maHang": "GA", "tenHang": "Gà nướng", "trangThai": "ConMon"}]}"""
        server.answers["load_ds_bep"] = """{"success": true, "message": [{"maBep": "02", "tenBep": "Bếp nóng"}]}"""
        server.answers["updatephucvu"] = """{"success": true, "message": "Thành công"}"""
        server.answers["updatehetmon"] = """{"success": true, "message": "Thành công"}"""
    }

    @After
    fun tearDown() = server.stop()

    private fun kitchen(test: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        composeRule.waitForText("Phở bò")
        test()
    }

    /**
     * The latest pending-list request, picked by "ChuaPV"; last() throws if none has been sent
     * yet.
     */
    private fun lastList() = server.sent("load_ds_hanghoa_skm_new").last { it.contains("ChuaPV") }

    @Test
    fun tableMapFiltersPendingLines() = kitchen {
        // With no saved kitchen, the pending request carries "01|TONGQUAN".
        assertTrue(lastList(), lastList().contains("\"maBep\":\"01|TONGQUAN\"") && lastList().contains("\"storeID\":\"S1\""))
        composeRule.onNodeWithText("A - 01: 2").performClick()
        composeRule.waitFor { lastList().contains("\"maKV\":\"A\",\"maBan\":\"01\"") }
        // A second tap on the same chip clears the table filter, so the next request sends empty
        // maKV and maBan.
        composeRule.onNodeWithText("A - 01: 2").performClick()
        composeRule.waitFor { lastList().contains("\"maKV\":\"\",\"maBan\":\"\"") }
    }

    @Test
    fun noPendingLineShowsIdleScreen() {
        // The message is a string instead of a list, so no pending line exists and the screen must
        // show its idle text.
        server.answers["load_ds_hanghoa_skm_new"] = """{"success": true, "message": "Không có dữ liệu"}"""
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitForText("Chưa có món mới", substring = true)
        }
    }

    @Test
    fun dishNameFiltersPendingLines() = kitchen {
        composeRule.onNodeWithText("Phở bò").performClick()
        composeRule.waitFor { lastList().contains("\"tenHang\":\"Phở bò\"") }
        composeRule.onNodeWithText("Phở bò").performClick()
        composeRule.waitFor { lastList().contains("\"tenHang\":\"\"") }
    }

    @Test
    fun servingALineReportsAndReloads() = kitchen {
        // The table-map request count is taken before serving, so a higher count afterwards shows
        // that the reload ran.
        val tables = server.sent("load_sodoban").size
        composeRule.onNodeWithText("Phục vụ").performClick()
        composeRule.waitForText("Update trạng thái thành công")
        assertEquals("/C1/updatephucvu {\"type\":\"DaPV\",\"id\":\"7\",\"nvTao\":\"bep1\"}", server.sent("updatephucvu").single())
        composeRule.waitFor { server.sent("load_sodoban").size > tables }
    }

    @Test
    fun servedTabShowsServedLines() = kitchen {
        composeRule.onNodeWithText("Đã phục vụ").performClick()
        composeRule.waitForText("Bún chả")
    }

    @Test
    fun soldOutSearchAndToggle() = kitchen {
        composeRule.onNodeWithText("Món hết").performClick()
        composeRule.onNodeWithText("Tìm món").performTextInput("Gà")
        composeRule.waitFor { server.sent("load_ds_hanghoa_skm_monhet").any { it.contains("\"tenHang\":\"Gà\"") } }
        // The answer changes before the click, so the reload that follows the update returns
        // HetMon and the button text flips to "Còn món".
        server.answers["load_ds_hanghoa_skm_monhet"] = """{"success": true, "message": [{"maHang": "GA", "tenHang": "Gà nướng", "trangThai": "HetMon"}]}"""
        composeRule.onNodeWithText("Hết món").performClick()
        composeRule.waitForText("Còn món")
        assertEquals("/C1/updatehetmon {\"type\":\"HetMon\",\"maHang\":\"GA\",\"storeID\":\"S1\"}", server.sent("updatehetmon").single())
    }

    @Test
    fun kitchenChoiceIsSavedAndSent() = kitchen {
        composeRule.onNodeWithText("Bếp: TONGQUAN").performClick()
        composeRule.waitForText("Bếp nóng")
        composeRule.onNodeWithText("Bếp nóng").performClick()
        composeRule.waitFor { lastList().contains("\"maBep\":\"02|Bếp nóng\"") }
        assertEquals("02|Bếp nóng", prefs().getString("mabep", null))
        composeRule.onNodeWithText("Bếp: Bếp nóng").assertExists()
    }

    @Test
    fun printerDialogSavesSettings() = kitchen {
        composeRule.onNodeWithText("Máy in").performClick()
        composeRule.onNodeWithText("IP máy in").performTextClearance()
        composeRule.onNodeWithText("IP máy in").performTextInput("127.0.0.1")
        composeRule.onNodeWithText("Port").performTextClearance()
        // The port "abc" is not a number; the test expects 9100 to be saved, with the Sunmi flag
        // left off.
        composeRule.onNodeWithText("Port").performTextInput("abc")
        composeRule.onNodeWithText("Xác nhận").performClick()
        assertEquals("127.0.0.1", prefs().getString("ip_printer", null))
        assertEquals(9100, prefs().getInt("port_printer", 0))
        assertFalse(prefs().getBoolean("sunmi", true))
    }

    @Test
    fun ticketGoesToNetworkPrinterWithoutAccents() {
        ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { printer ->
            printer.soTimeout = 5000
            prefs().edit().putString("ip_printer", "127.0.0.1").putInt("port_printer", printer.localPort).commit()
            kitchen {
                composeRule.onNodeWithText("In phiếu").performClick()
                // readBytes reads until the app closes its socket, so the whole ticket arrives in
                // one piece.
                val ticket = printer.accept().use { it.getInputStream().readBytes().toString(Charsets.UTF_8) }
                assertTrue(ticket, ticket.contains("Bep: TONGQUAN") && ticket.contains("Pho bo x 2 To\n  it hanh"))
                assertTrue(ticket, ticket.all { it.code < 128 })
            }
        }
    }

    @Test
    fun unreachablePrinterGivesNotice() {
        // The port of a server that was closed at once, so a connection there is refused and the
        // print fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        prefs().edit().putString("ip_printer", "127.0.0.1").putInt("port_printer", closedPort).commit()
        kitchen {
            composeRule.onNodeWithText("In phiếu").performClick()
            composeRule.waitForText("In thất bại", substring = true)
        }
    }

    @Test
    fun ticketGoesToSunmiPrinterWhenChosen() {
        prefs().edit().putBoolean("sunmi", true).commit()
        ShadowLog.clear()
        kitchen {
            composeRule.onNodeWithText("In phiếu").performClick()
            // The test expects exactly one INFO entry under the "SunmiPrinter" log tag; the
            // accents stay in it because only the network path removes them.
            val printed = ShadowLog.getLogsForTag("SunmiPrinter").single()
            assertEquals(Log.INFO, printed.type)
            assertTrue(printed.msg, printed.msg.contains("Phở bò x 2 Tô"))
        }
    }
}
