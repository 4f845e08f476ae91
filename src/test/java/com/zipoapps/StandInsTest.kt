/*
 * Checks two helpers in isolation. ViewBindings.findChildViewById must search only below the given
 * root. MultiplePermissionsRequester must route each permission result to exactly one of its three
 * callbacks.
 */
package com.zipoapps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import com.zipoapps.permissions.MultiplePermissionsRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StandInsTest {

    /**
     * A view two levels below the root is found by id, but the root's own id finds nothing.
     */
    @Test
    fun findsChildViewsButNotTheRootItself() {
        val context = RuntimeEnvironment.getApplication()
        val text = TextView(context).apply { id = 3 }
        val root = LinearLayout(context).apply {
            id = 1
            addView(FrameLayout(context).apply { addView(text) })
        }
        assertSame(text, ViewBindings.findChildViewById(root, 3))
        assertNull(ViewBindings.findChildViewById(root, 1))
    }

    @Test
    fun permissionAnswerReachesItsCallback() {
        val permission = Manifest.permission.BLUETOOTH_CONNECT
        // The requester is built while the activity is only created, and the activity is started
        // and resumed afterwards.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val activity = controller.get()
        val requester = MultiplePermissionsRequester(activity, arrayOf(permission))
        val calls = mutableListOf<String>()
        requester.onGranted = { calls += "granted" }
        requester.onDenied = { calls += "denied" }
        requester.onRationale = { calls += "rationale" }
        controller.start().resume()

        // Sets the rationale flag, asks for the permission and answers the queued request with
        // result for that one permission.
        fun answer(result: Int, rationale: Boolean) {
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, rationale)
            requester.request()
            shadowOf(activity).receiveResult(
                shadowOf(activity).nextStartedActivityForResult.intent,
                Activity.RESULT_OK,
                Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(permission))
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
            )
        }
        answer(PackageManager.PERMISSION_DENIED, rationale = false)
        answer(PackageManager.PERMISSION_DENIED, rationale = true)
        answer(PackageManager.PERMISSION_GRANTED, rationale = false)
        // A denial without a rationale calls onDenied, a denial with one calls onRationale, and a
        // grant calls onGranted, once each.
        assertEquals(listOf("denied", "rationale", "granted"), calls)
    }
}
