// Stand-in for the premium helper SDK's permission requester (no registry serves it): asks for the
// permissions through the activity-result API and calls back by the answer.
package com.zipoapps.permissions

import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class MultiplePermissionsRequester(activity: AppCompatActivity, val permissions: Array<String>) {

    val context: Context = activity

    var onGranted: (() -> Unit)? = null
    var onDenied: (() -> Unit)? = null
    var onRationale: (() -> Unit)? = null

    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            when {
                permissions.all { result[it] == true } -> onGranted?.invoke()
                permissions.any { activity.shouldShowRequestPermissionRationale(it) } -> onRationale?.invoke()
                else -> onDenied?.invoke()
            }
        }

    fun request() = launcher.launch(permissions)
}
