/*
 * Covers the start-up flow under Robolectric against a KitchenServer that serves the store list.
 * The tests enter the company code in Ac_Cid, then pick a store and log in through Ac_Login. They
 * check the saved preferences, the login request body, and which activity opens next.
 */
package vn.zalnerel.smartkitchenmanager

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.ContextCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val server = KitchenServer()

    @Before
    fun setUp() {
        server.start()
        server.answers["load_ds_store"] = """{"success": true, "message": [
            {"storeID": "S1", "tenStore": "Quán Một", "diaChi": "", "sdt": ""},
            {"storeID": "S2", "tenStore": "Quán Hai", "diaChi": "", "sdt": ""}]}"""
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads and removes the next activity this one started, from Robolectric's shadow; it returns
     * null when none was started.
     */
    private fun nextStarted(scenario: ActivityScenario<*>): String? {
        var name: String? = null
        scenario.onActivity { name = shadowOf(it).nextStartedActivity?.component?.className }
        return name
    }

    @Test
    fun companyCodeIsAskedOnceThenLoginOpens() {
        ActivityScenario.launch(Ac_Cid::class.java).use { scenario ->
            assertEquals(0xFF0D47A1.toInt(), ContextCompat.getColor(ApplicationProvider.getApplicationContext(), R.color.cid_color))
            composeRule.onNodeWithText("Mã công ty").performTextInput("C1")
            composeRule.onNodeWithText("Xác nhận").performClick()
            assertEquals("C1", prefs().getString("cid", null))
            // Confirming the code saves cid and opens the login screen.
            assertEquals(Ac_Login::class.java.name, nextStarted(scenario))
        }
        // A second launch with cid already saved goes straight to the login screen without asking
        // again.
        ActivityScenario.launch(Ac_Cid::class.java).use { assertEquals(Ac_Login::class.java.name, nextStarted(it)) }
    }

    @Test
    fun loginWithChosenStoreOpensKitchenScreen() {
        prefs().edit().putString("cid", "C1").commit()
        server.answers["check_login"] = """{"success": true, "message": "Thành công"}"""
        ActivityScenario.launch(Ac_Login::class.java).use { scenario ->
            composeRule.onNodeWithText("Hãy chọn cửa hàng").performClick()
            composeRule.waitForText("Quán Hai")
            composeRule.onNodeWithText("Quán Hai").performClick()
            composeRule.onNodeWithText("Cửa hàng : Quán Hai").assertExists()
            assertEquals("S2", prefs().getString("storeID", null))
            composeRule.onNodeWithText("Tài khoản").performTextInput("bep1")
            composeRule.onNodeWithText("Mật khẩu").performTextInput("123")
            composeRule.onNodeWithText("Đăng nhập").performClick()
            // The login answer arrives asynchronously, so the test waits until tk is saved before
            // checking.
            composeRule.waitFor { prefs().getString("tk", null) != null }
            val login = server.sent("check_login").single()
            assertTrue(login, login.startsWith("/C1/check_login "))
            // The login body carries tk, mk and the chosen storeid "S2".
            assertTrue(login, login.contains("\"tk\":\"bep1\"") && login.contains("\"mk\":\"123\"") && login.contains("\"storeid\":\"S2\""))
            assertEquals("bep1", prefs().getString("tk", null))
            assertEquals(MainActivity::class.java.name, nextStarted(scenario))
        }
    }

    @Test
    fun refusedLoginShowsNoticeAndStays() {
        prefs().edit().putString("cid", "C1").commit()
        // The answer still has success true, but its message is not "Thành công", and the test
        // expects this to count as a refused login.
        server.answers["check_login"] = """{"success": true, "message": "Sai mật khẩu"}"""
        ActivityScenario.launch(Ac_Login::class.java).use { scenario ->
            composeRule.onNodeWithText("Đăng nhập").performClick()
            composeRule.waitForText("Đăng nhập thất bại")
            // A refused login starts no activity and saves no tk.
            assertNull(nextStarted(scenario))
            assertNull(prefs().getString("tk", null))
        }
    }
}
