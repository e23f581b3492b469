/*
 * Launches Ac_Cid under Robolectric and prints the semantics tree of the first screen it composes.
 * It asserts nothing, so it passes whenever launch and first composition succeed.
 */
package vn.zalnerel.smartkitchenmanager

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test (the test command leaves it out): launches Ac_Cid as the launcher does,
 * against the server that "skm.server" names, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() = ActivityScenario.launch(Ac_Cid::class.java).use {
        println(composeRule.onRoot().printToString())
    }
}
