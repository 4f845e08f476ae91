// Stand-in for the premium helper SDK's permission requester (no registry serves it): asks for the
// permissions through the activity-result API and calls back by the answer.
package com.zipoapps.permissions

import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class MultiplePermissionsRequester(activity: AppCompatActivity, val e: Array<String>) {

    val c: Context = activity

    /** Granted, denied and rationale callbacks. */
    var f: (() -> Unit)? = null
    var g: (() -> Unit)? = null
    var h: (() -> Unit)? = null

    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            when {
                e.all { result[it] == true } -> f?.invoke()
                e.any { activity.shouldShowRequestPermissionRationale(it) } -> h?.invoke()
                else -> g?.invoke()
            }
        }

    /** Requests the permissions. */
    fun f() = launcher.launch(e)
}
