/*
 * Runs the install screen for a prepared watch face: it reads file paths from the launching
 * intent, registers two broadcast receivers and sends the connect button to startInstall.
 * startInstall checks for a companion app and Bluetooth permissions, then branches on the band
 * model to a key dialog, an offer dialog, a bond removal or straight to the prompt dialog.
 * Broadcasts from the install flow then swap the bonding and progress dialogs, show the outcome,
 * or open an error dialog whose button retries. The dialog fields and the waitingForBond flag are
 * shared state between these receivers, startInstall and the dialog callbacks.
 */
package com.elrorel.miband.feature.install

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.elrorel.miband.MiBandApp
import com.elrorel.miband.R
import com.elrorel.miband.databinding.ScreenInstallBinding
import com.zipoapps.permissions.MultiplePermissionsRequester
import com.zipoapps.premiumhelper.util.IconSnackbar
import app.dialog.InstallDialog
import app.dialog.InstallProgressDialog
import app.dialog.InstallPromptDialog
import app.dialog.MessageDialog
import app.dialog.PremiumOfferDialog
import app.dialog.TextDialog
import install.EncryptionKeyCallback
import install.ExtractEncryptKeyJob
import install.InstallDialogAction
import install.InstallState
import install.InstallViewModel
import install.ObserveInstallStateJob
import java.lang.reflect.Method
import kotlinx.coroutines.launch
import model.MiBandModel
import permission.PermissionChecker
import analytics.AnalyticsLogger
import util.PermissionDeniedCallback
import util.PermissionGrantedCallback
import util.PermissionRationaleCallback

class InstallActivity : AppCompatActivity() {

    lateinit var binding: ScreenInstallBinding
    val viewModel: InstallViewModel by viewModels()
    /**
     * Uses a separate preferences file; startInstall treats any stored "encryption_key" value as
     * meaning a key is available for MI_BAND_8 and MI_BAND_9.
     */
    private val prefs: SharedPreferences by lazy { getSharedPreferences("com.elrorel.miband.encryption", MODE_PRIVATE) }

    /**
     * Assigned only when the intent carries all three path extras.
     */
    lateinit var binPath: String
    lateinit var resultLauncher: ActivityResultLauncher<Intent>
    private lateinit var bluetoothPermissionsRequester: MultiplePermissionsRequester

    private var wearableSupported = false
    var bondedAddress: String? = null
    /**
     * Set just before the bond removal is invoked and cleared when the bond receiver sees the bond
     * end or return, or when the invocation throws; it makes the prompt open only in answer to
     * that removal.
     */
    private var waitingForBond = false

    /**
     * The dialog fields are created on first need and reused, so repeated taps show the same
     * instance instead of stacking new ones.
     */
    var installDialog: InstallDialog? = null
    var premiumOfferDialog: PremiumOfferDialog? = null
    var messageDialog: MessageDialog? = null
    private var progressDialog: InstallProgressDialog? = null
    var bondingDialog: TextDialog? = null
    private var installPromptDialog: InstallPromptDialog? = null

    val bluetoothAdapter: BluetoothAdapter by lazy {
        getSystemService(BluetoothManager::class.java).adapter
    }

    /**
     * Handles the install flow's own broadcast actions and is registered as not exported, so only
     * broadcasts from this app reach it.
     */
    private val installReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "com.elrorel.miband.ACTION_BONDING_SUCCESSFUL" -> {
                    bondingDialog?.dismiss()
                    bondingDialog = null
                    // Replaces the bonding dialog once bonding succeeds; it is not cancelable, so
                    // only its own callback or a later broadcast closes it.
                    progressDialog = InstallProgressDialog(this@InstallActivity) {
                        progressDialog?.dismiss()
                    }.apply {
                        setCancelable(false)
                    }
                    progressDialog?.show()
                }

                "com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED" -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                    IconSnackbar.show(
                        binding.root,
                        R.drawable.ic_success,
                        getString(R.string.watch_face_installed)
                    )
                    AnalyticsLogger.trackInstall(this@InstallActivity, 1500)
                    AnalyticsLogger.logEvent("watch_face_installed_bluetooth")
                }

                "com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_PROGRESS" -> {
                    // Progress is applied only while a progress dialog exists, and a missing extra
                    // reads as 0.0. For example, 0.425 becomes 42.5 and then 42, because toInt
                    // truncates.
                    progressDialog?.let { dialog ->
                        val progress = intent.getDoubleExtra("progress", 0.0)
                        val percent = progress * 100
                        dialog.binding.progressBar.progress = percent.toInt()
                    }
                }

                "com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_FAILED" -> {
                    // A missing code reads as UNSET (0), which matches no branch and shows
                    // unknown_error. The raw code is passed on so that the error dialog can choose
                    // how to retry.
                    val error = intent.getIntExtra("error_code", UNSET)
                    val msg = when (error) {
                        1 -> R.string.bluetooth_disabled
                        2 -> R.string.device_not_connected
                        3 -> R.string.auth_failed
                        4 -> R.string.char_not_found
                        5 -> R.string.pairing_not_supported
                        22 -> R.string.corrupted_assets
                        else -> R.string.unknown_error
                    }
                    // Both the bonding and progress dialogs are closed here because a failure can
                    // arrive at either stage.
                    bondingDialog?.dismiss()
                    bondingDialog = null
                    progressDialog?.dismiss()
                    progressDialog = null
                    showInstallError(msg, error)
                }

                "com.elrorel.miband.ACTION_INSTALLATION_STOPPED" -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                    IconSnackbar.show(
                        binding.root,
                        R.drawable.ic_info,
                        getString(R.string.installation_cancelled)
                    )
                }
            }
        }
    }

    /**
     * Watches system bond-state changes to continue the flow after startInstall removes the bond
     * of the band found by name.
     */
    private val bondReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || intent.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return

            val bondState =
                intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
            val prevState = intent.getIntExtra(
                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                BluetoothDevice.BOND_NONE
            )

            val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            }

            // takeIf turns a false match into null, so the block is skipped for other devices, and
            // also for a null device or name.
            device?.name?.contains("Xiaomi Smart Band 9")?.takeIf { it }
                ?.run {
                    // The band was unpaired after removeBond; continue with the prompt
                    if (bondState == BluetoothDevice.BOND_NONE &&
                        prevState == BluetoothDevice.BOND_BONDED
                    ) {
                        // Only the bonded-to-none change that follows the removal started in
                        // startInstall opens the prompt, and it opens once because the flag is
                        // cleared first.
                        if (waitingForBond) {
                            waitingForBond = false
                            showPromptDialog()
                        }
                    } else if (bondState == BluetoothDevice.BOND_BONDED) {
                        // A device that becomes bonded again ends the wait without opening the
                        // prompt.
                        waitingForBond = false
                    }
                }
        }
    }

    /**
     * Returns true when at least one installed companion package supports the current model, and
     * shows a snackbar otherwise. getPackageInfo throws NameNotFoundException for a missing
     * package, which the code maps to false. For example, MI_BAND_6 or MI_BAND_7 passes with
     * either package, MI_BAND_8 or MI_BAND_9 needs the first, and MI_BAND_4 or MI_BAND_5 needs the
     * second.
     */
    private fun checkCompanionApp(): Boolean {
        val wearableInstalled = try {
            packageManager.getPackageInfo("com.xiaomi.wearable", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        wearableSupported = wearableInstalled &&
                (MiBandApp.bandModel(this) == MiBandModel.MI_BAND_6 ||
                        MiBandApp.bandModel(this) == MiBandModel.MI_BAND_7 ||
                        MiBandApp.bandModel(this) == MiBandModel.MI_BAND_8 ||
                        MiBandApp.bandModel(this) == MiBandModel.MI_BAND_9)

        val miFitInstalled = try {
            packageManager.getPackageInfo("com.xiaomi.hm.health", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        val miFitSupported = miFitInstalled &&
                (MiBandApp.bandModel(this) == MiBandModel.MI_BAND_4 ||
                        MiBandApp.bandModel(this) == MiBandModel.MI_BAND_5 ||
                        MiBandApp.bandModel(this) == MiBandModel.MI_BAND_6 ||
                        MiBandApp.bandModel(this) == MiBandModel.MI_BAND_7)

        if (!wearableSupported && !miFitSupported) {
            IconSnackbar.show(
                binding.root,
                R.drawable.ic_info,
                getString(R.string.companion_not_installed)
            )
            return false
        }
        return true
    }

    /**
     * Dismisses any earlier message dialog first so only one is shown. The button reopens the
     * prompt for code 3, which the receiver maps to auth_failed; any other code, including null,
     * reruns the whole startInstall check.
     */
    private fun showInstallError(msgRes: Int, errorCode: Int?) {
        messageDialog?.dismiss()
        messageDialog = MessageDialog(
            this,
            getString(R.string.install_error),
            getString(msgRes)
        ) {
            if (errorCode == 3) {
                showPromptDialog()
            } else {
                startInstall()
            }
        }.apply { show() }
    }

    /**
     * The existing prompt is dismissed and then shown again, so the same instance is reused rather
     * than rebuilt.
     */
    private fun showPromptDialog() {
        installPromptDialog?.dismiss()
        if (installPromptDialog == null) {
            installPromptDialog = InstallPromptDialog(
                this,
                getString(R.string.install_prompt_title),
                getString(R.string.install_prompt_message),
                getString(R.string.install_prompt_watch_face),
                InstallDialogAction(this, 0)
            )
        }

        installPromptDialog?.show()
    }

    /**
     * Every entry point, including retries and the permission grant, comes back through here, so
     * the companion and permission checks run again each time.
     */
    fun startInstall() {
        if (!checkCompanionApp()) return

        // Request missing Bluetooth permissions first
        if (!bluetoothPermissionsRequester.permissions.all {
                PermissionChecker.hasPermission(bluetoothPermissionsRequester.context, it)
            }
        ) {
            bluetoothPermissionsRequester.onGranted = PermissionGrantedCallback { startInstall() }
            bluetoothPermissionsRequester.onDenied =
                PermissionDeniedCallback(this, bluetoothPermissionsRequester)
            bluetoothPermissionsRequester.onRationale = PermissionRationaleCallback(this)
            bluetoothPermissionsRequester.request()
            return
        }

        when (MiBandApp.bandModel(this)) {
            MiBandModel.MI_BAND_8,
            MiBandModel.MI_BAND_9 -> {
                // Without a stored key, both models get the key dialog; with a key, MI_BAND_8 goes
                // straight to the prompt and MI_BAND_9 first has its existing bond removed.
                if (prefs.getString("encryption_key", null) != null) {
                    if (MiBandApp.bandModel(this) == MiBandModel.MI_BAND_9) {
                        if (!bluetoothAdapter.isEnabled) {
                            showInstallError(R.string.bluetooth_disabled, null)
                            return
                        }

                        // Takes the first bonded device whose name contains the band name; a
                        // disabled adapter or no match ends in the bluetooth_disabled error.
                        val device = bluetoothAdapter.bondedDevices.find {
                            it?.name?.contains("Xiaomi Smart Band 9") == true
                        }

                        if (device != null) {
                            bondedAddress = device.address
                            // The flag is set before removeBond is invoked so that the bond
                            // receiver already sees it when the state-change broadcast arrives.
                            waitingForBond = true

                            // Unbond the device
                            try {
                                // removeBond is reached through reflection rather than a direct
                                // call. If the lookup or the invocation throws, the error dialog
                                // appears and the wait ends.
                                val method: Method = device.javaClass.getMethod("removeBond")
                                method.invoke(device)
                            } catch (e: Exception) {
                                waitingForBond = false
                                showInstallError(R.string.bluetooth_disabled, null)
                            }
                        } else {
                            showInstallError(R.string.bluetooth_disabled, null)
                        }
                    } else {
                        showPromptDialog()
                    }
                } else {
                    // The key dialog gets an EncryptionKeyCallback bound to this activity and is
                    // built only once.
                    if (installDialog == null) {
                        installDialog = InstallDialog(this, EncryptionKeyCallback(this))
                    }
                    installDialog!!.show()
                }
            }

            MiBandModel.MI_BAND_6 -> {
                if (premiumOfferDialog == null) {
                    // The offer dialog's callback leads on to the same prompt that the other
                    // models reach.
                    premiumOfferDialog = PremiumOfferDialog(this) { showPromptDialog() }
                }
                premiumOfferDialog!!.show()
            }

            else -> {
                // Because the title mapping in onCreate lists six models with no else branch, this
                // branch covers MI_BAND_4, MI_BAND_5 and MI_BAND_7.
                showPromptDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScreenInstallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The three extras are checked together; if any is missing, a toast is shown and the
        // activity is asked to finish.
        if (!intent.hasExtra("bin_path") ||
            !intent.hasExtra("gif_path") ||
            !intent.hasExtra("info_path")
        ) {
            Toast.makeText(this, R.string.invalid_watch_face_png, Toast.LENGTH_SHORT).show()
            finish()
        } else {
            binPath = intent.getStringExtra("bin_path")!!
            intent.getStringExtra("gif_path")!!
            intent.getStringExtra("info_path")!!
        }

        val bondIntent = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)

        val installIntent = IntentFilter().apply {
            addAction("com.elrorel.miband.ACTION_INSTALLATION_STOPPED")
            addAction("com.elrorel.miband.ACTION_BONDING_SUCCESSFUL")
            addAction("com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED")
            addAction("com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_FAILED")
            addAction("com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_PROGRESS")
        }

        // The system bond broadcast uses plain registration, while the app's own actions use a
        // non-exported registration; onDestroy unregisters both.
        registerReceiver(bondReceiver, bondIntent)
        ContextCompat.registerReceiver(
            this,
            installReceiver,
            installIntent,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val model = (application as MiBandApp).getBandModel()
        // For example, MI_BAND_7 gives the mi_smart_band, band_6 and series strings joined by
        // spaces, which connected_to_device then formats into the title.
        val appTitle = when (model) {
            MiBandModel.MI_BAND_8, MiBandModel.MI_BAND_9 -> getString(R.string.mi_smart_band)
            MiBandModel.MI_BAND_6, MiBandModel.MI_BAND_7 -> "${
                getString(
                    R.string.mi_smart_band
                )
            } ${getString(R.string.band_6)} ${getString(R.string.series)}"

            MiBandModel.MI_BAND_4, MiBandModel.MI_BAND_5 -> getString(R.string.series)
        }
        binding.toolbarTitle.text = getString(R.string.connected_to_device, appTitle)

        // Called here only so the missing-companion snackbar appears on entry; the result is
        // ignored, and startInstall checks again.
        checkCompanionApp()

        // Below API 31, the legacy Bluetooth pair and fine location are requested; from 31 on,
        // BLUETOOTH_CONNECT is requested, plus POST_NOTIFICATIONS from 33.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            buildList {
                add(Manifest.permission.BLUETOOTH_CONNECT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
            }.toTypedArray()
        }

        bluetoothPermissionsRequester = MultiplePermissionsRequester(this, permissions)

        // Launched in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { ObserveInstallStateJob(this@InstallActivity).observeInstallState() }
        lifecycleScope.launch {
            // Collection stops when the activity leaves STARTED and restarts when it returns; a
            // Success state closes the screen.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    if (state is InstallState.Success) {
                        finish()
                    }
                }
            }
        }

        binding.backButton.setOnClickListener { finish() }
        binding.buttonConnect.setOnClickListener { startInstall() }
        // Registered during onCreate, as the result API requires before the activity is started.
        // On RESULT_OK, a returned Uri is passed for key extraction, and then startInstall runs in
        // the same coroutine, even if no Uri came back.
        resultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == RESULT_OK) lifecycleScope.launch {
                    result.data?.data?.let { ExtractEncryptKeyJob(viewModel, it).extractEncryptKey() }
                    startInstall()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(installReceiver)
        unregisterReceiver(bondReceiver)
    }

    private companion object Constants {
        /**
         * Default for a missing error code; it matches no case in the receiver's mapping.
         */
        private const val UNSET = 0
    }
}
