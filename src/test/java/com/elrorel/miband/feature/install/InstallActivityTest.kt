/*
 * Robolectric tests of InstallActivity and the dialogs it opens for each band model. start()
 * stores the model and encryption key, installs a companion package and launches the activity with
 * file paths. act() advances the fake clock 10 s before each action and idles after it, so earlier
 * snackbars time out first. shown() looks for a formatted string in the activity window and the
 * latest dialog, and showing() checks the latest dialog's type. The tests cover the companion app
 * check, permission answers, key-file parsing, service start extras, and how each service
 * broadcast and error code is shown. The view-model factory is reset before each test.
 */
package com.elrorel.miband.feature.install

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.*
import com.elrorel.miband.R
import install.*
import java.time.Duration
import kotlinx.coroutines.runBlocking
import model.MiBandModel
import model.MiBandModel.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The companion package these tests pair with MI_BAND_8 and MI_BAND_9.
 */
private const val WEAR = "com.xiaomi.wearable"
/**
 * The companion package these tests pair with MI_BAND_4 to MI_BAND_7; the MI_BAND_8 case shows it
 * is refused there.
 */
private const val FIT = "com.xiaomi.hm.health"
/**
 * The bonded device's name, which the band 9 progress text repeats.
 */
private const val BAND9 = "Xiaomi Smart Band 9"
/**
 * The bonded device's address, which must reach the service as device_address.
 */
private const val ADDRESS = "11:22:33:44:55:66"

@RunWith(RobolectricTestRunner::class)
class InstallActivityTest {
    /**
     * A getter, so every use reads the Application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preference file whose "encryption_key" entry the activity and the key parser use.
     */
    private val keys get() = app.getSharedPreferences("com.elrorel.miband.encryption", 0)
    /**
     * Each start() replaces this with a new activity; earlier ones are left running.
     */
    private lateinit var a: InstallActivity

    /** lifecycle 2.6 keeps the first test's Application in its factory; each test has a new one. */
    @Before
    fun newViewModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .run { isAccessible = true; set(null, null) }

    /**
     * Stores the enum's name under "band_model" synchronously with commit().
     */
    private fun model(m: MiBandModel) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("band_model", m.name).commit()

    /**
     * A null key removes the stored key, because SharedPreferences treats putString(key, null) as
     * a removal.
     */
    private fun start(m: MiBandModel, companion: String, key: String? = null, extras: Boolean = true) {
        model(m)
        keys.edit().putString("encryption_key", key).commit()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = companion })
        val i = Intent(app, InstallActivity::class.java)
        // With extras false no paths are passed, which missingExtrasCloseTheScreen expects to
        // close the screen.
        if (extras) i.putExtra("bin_path", "/f.bin").putExtra("gif_path", "/f.gif").putExtra("info_path", "/f.info")
        a = Robolectric.buildActivity(InstallActivity::class.java, i).setup().get()
    }

    private fun grant() = shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, POST_NOTIFICATIONS)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets earlier snackbars time out first, so the next message is shown at once. */
    private fun act(action: () -> Unit) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        action()
        idle()
    }

    private fun connect() = act { a.binding.buttonConnect.performClick() }
    /**
     * Clicks a view inside the latest dialog, and throws if there is no dialog or no such view.
     */
    private fun click(id: Int) = act { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick() }
    /**
     * The action is prefixed with "com.elrorel.miband.ACTION_" and addressed to the app package,
     * as BluetoothService's broadcasts are.
     */
    private fun send(action: String, extras: Intent.() -> Unit = {}) =
        act { app.sendBroadcast(Intent("com.elrorel.miband.ACTION_$action").setPackage(app.packageName).apply(extras)) }

    /**
     * Collects the text of every TextView depth-first, buttons included since they are TextViews.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * The string is formatted with args exactly as the screen would format it. On failure the
     * message lists every text that was found.
     */
    private fun shown(res: Int, vararg args: Any) {
        idle()
        val all = texts(a.window.decorView) + (ShadowDialog.getLatestDialog()?.window?.decorView?.let(::texts) ?: listOf())
        assertTrue(all.toString(), a.getString(res, *args) in all)
    }

    /**
     * Fails unless the latest dialog is an instance of type and is currently showing.
     */
    private fun showing(type: Class<*>) =
        ShadowDialog.getLatestDialog().let { assertTrue("$it", type.isInstance(it) && it.isShowing) }

    private fun bluetooth(on: Boolean) = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)

    /** Band 9 with a key and its band paired: the unbond, then the prompt once the bond is gone. */
    private fun band9Prompt() {
        start(MI_BAND_9, WEAR, "k")
        grant()
        val band = ShadowBluetoothDevice.newInstance(ADDRESS).also { shadowOf(it).setName(BAND9) }
        bluetooth(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(band))
        connect()
        // The bond goes from bonded to none for this device; the prompt must appear only after
        // this broadcast.
        act {
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, band)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED))
        }
        showing(InstallPromptDialog::class.java)
    }

    /**
     * Without the three path extras the activity toasts invalid_watch_face_png and finishes.
     */
    @Test
    fun missingExtrasCloseTheScreen() {
        start(MI_BAND_7, FIT, extras = false)
        assertEquals(a.getString(R.string.invalid_watch_face_png), ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    /**
     * With the same companion package, MI_BAND_8 shows a message and opens no dialog, while
     * MI_BAND_4 goes straight to the install prompt.
     */
    @Test
    fun companionAppIsRequiredPerModel() {
        grant()
        start(MI_BAND_8, FIT)
        connect()
        shown(R.string.companion_not_installed)
        assertNull(ShadowDialog.getLatestDialog())
        start(MI_BAND_4, FIT)
        connect()
        showing(InstallPromptDialog::class.java)
    }

    @Test
    fun bluetoothPermissionsAreAskedFor() {
        start(MI_BAND_7, FIT)
        // This prefix plus NAMES and RESULTS matches the extras the platform permission request
        // uses.
        val extra = "android.content.pm.extra.REQUEST_PERMISSIONS_"
        fun answer(result: Int) {
            // answer() takes the queued permission request, checks that it asks for
            // BLUETOOTH_CONNECT and answers every permission with result.
            val request = shadowOf(a).nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra(extra + "NAMES")!!
            assertTrue(BLUETOOTH_CONNECT in names)
            val answer = Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", IntArray(names.size) { result })
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer)
        }
        connect()
        answer(PERMISSION_DENIED)
        // A denial without a rationale shows bluetooth_permission_denied, a denial with one shows
        // bluetooth_permission_rationale, and a grant opens the prompt.
        shown(R.string.bluetooth_permission_denied)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(BLUETOOTH_CONNECT, true)
        connect()
        answer(PERMISSION_DENIED)
        shown(R.string.bluetooth_permission_rationale)
        connect()
        // Granting before the answer lets the activity's own permission check agree with the
        // result.
        grant()
        answer(PERMISSION_GRANTED)
        showing(InstallPromptDialog::class.java)
    }

    /**
     * Each model takes its own path to the install prompt. MI_BAND_5 goes straight there.
     * MI_BAND_6 passes through the premium offer first. MI_BAND_8 goes straight there with a key,
     * but without one opens InstallDialog. MI_BAND_9 checks Bluetooth and the bond first.
     */
    @Test
    fun eachModelHasItsFlow() {
        grant()
        start(MI_BAND_5, FIT)
        connect()
        showing(InstallPromptDialog::class.java)
        start(MI_BAND_6, FIT)
        connect()
        showing(PremiumOfferDialog::class.java)
        click(R.id.btn_offer)
        showing(InstallPromptDialog::class.java)
        start(MI_BAND_8, WEAR, "k")
        connect()
        showing(InstallPromptDialog::class.java)

        start(MI_BAND_8, WEAR)
        connect()
        showing(InstallDialog::class.java)
        shown(R.string.text_install_confirm, a.getString(R.string.text_watch))
        // With no launchable companion activity, the description link shows
        // text_watch_not_available_2. Once a launcher filter is registered, the same click starts
        // that activity.
        click(R.id.description)
        shown(R.string.text_watch_not_available_2)
        val launcher = ComponentName(WEAR, "$WEAR.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        click(R.id.description)
        assertEquals(launcher, shadowOf(a).nextStartedActivity.component)
        // cancel only dismisses the dialog.
        click(R.id.cancel)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        start(MI_BAND_9, WEAR, "k")
        bluetooth(false)
        connect()
        showing(MessageDialog::class.java)
        shown(R.string.bluetooth_disabled)
        bluetooth(true)
        connect()
        // With Bluetooth on but no bonded device set yet, a MessageDialog is still shown;
        // band9Prompt then adds the bond.
        showing(MessageDialog::class.java)
        band9Prompt()
    }

    /**
     * A picked file with no encryptKey shows key_extract_failed and leaves InstallDialog open. A
     * file with one stores the key and moves on to the prompt.
     */
    @Test
    fun keyFileIsReadAndStored() {
        grant()
        start(MI_BAND_8, WEAR)
        connect()
        fun pick(text: String) {
            click(R.id.confirm)
            // URIs differ by text length, 9 and 15 here, so the second registration does not reuse
            // the first stream.
            val uri = Uri.parse("content://keys/" + text.length)
            shadowOf(app.contentResolver).registerInputStream(uri, text.byteInputStream())
            val request = shadowOf(a).nextStartedActivityForResult.intent
            // confirm must open the system document picker, which is answered with the registered
            // URI.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        }
        pick("name=band")
        shown(R.string.key_extract_failed)
        showing(InstallDialog::class.java)
        pick("encryptKey=0a1b")
        shown(R.string.key_extracted)
        assertEquals("0a1b", keys.getString("encryption_key", null))
        showing(InstallPromptDialog::class.java)
    }

    /**
     * Confirming the prompt starts BluetoothService with bin_path as "path". For MI_BAND_7 no
     * device address is passed and install_in_progress_description2 is shown. For band 9 the
     * bonded device's address is passed and its name appears in the text.
     */
    @Test
    fun promptConfirmStartsTheService() {
        grant()
        start(MI_BAND_7, FIT)
        connect()
        click(R.id.btn_action)
        showing(TextDialog::class.java)
        shown(R.string.install_in_progress_description2)
        val service = shadowOf(app).nextStartedService
        assertEquals("com.elrorel.miband.bluetooth.BluetoothService", service.component!!.className)
        assertEquals("/f.bin", service.getStringExtra("path"))
        assertFalse(service.hasExtra("device_address"))

        band9Prompt()
        click(R.id.btn_action)
        shown(R.string.install_in_progress_description, BAND9)
        assertEquals(ADDRESS, shadowOf(app).nextStartedService.getStringExtra("device_address"))
    }

    @Test
    fun serviceBroadcastsAreShown() {
        grant()
        start(MI_BAND_9, WEAR, "k")
        // Bluetooth stays off, so any retry that starts over ends at bluetooth_disabled.
        bluetooth(false)
        send("BONDING_SUCCESSFUL")
        showing(InstallProgressDialog::class.java)
        send("WATCH_FACE_INSTALL_PROGRESS") { putExtra("progress", 0.427) }
        // A progress of 0.427 must show as 42 on the bar.
        assertEquals(42, (ShadowDialog.getLatestDialog() as InstallProgressDialog).binding.progressBar.progress)
        // Stop must close the progress dialog, show install_cancelled and send the stop broadcast.
        click(R.id.stop_button)
        shown(R.string.install_cancelled)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.elrorel.miband.ACTION_STOP_INSTALLATION" })
        send("WATCH_FACE_INSTALLED")
        shown(R.string.watch_face_installed)
        send("INSTALLATION_STOPPED")
        shown(R.string.installation_cancelled)

        // Each failure code maps to its message inside a MessageDialog; code 9 shows
        // unknown_error.
        val messages = mapOf(1 to R.string.bluetooth_disabled, 2 to R.string.device_not_connected, 3 to R.string.auth_failed,
            4 to R.string.char_not_found, 5 to R.string.pairing_not_supported, 22 to R.string.corrupted_assets, 9 to R.string.unknown_error)
        messages.forEach { (code, res) ->
            send("WATCH_FACE_INSTALL_FAILED") { putExtra("error_code", code) }
            showing(MessageDialog::class.java)
            shown(res)
        }
        // Retry after code 3 goes to the prompt; after any other code it starts over (Bluetooth is off).
        click(R.id.button)
        showing(MessageDialog::class.java)
        shown(R.string.bluetooth_disabled)
        send("WATCH_FACE_INSTALL_FAILED") { putExtra("error_code", 3) }
        click(R.id.button)
        showing(InstallPromptDialog::class.java)
    }

    @Test
    fun dialogClassesWork() {
        grant()
        // The dialogs are built directly against a MI_BAND_6 activity with the WEAR companion and
        // no key.
        start(MI_BAND_6, WEAR)
        InstallInfoDialog(a).show()
        click(R.id.btn_action)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // For model 6 the presenter shows the premium offer, whose offer_text is filled from four
        // separate tip strings.
        InstallDialogPresenter(a, 1)()
        showing(PremiumOfferDialog::class.java)
        val parts = listOf(R.string.offer_intro, R.string.offer_tip_wait, R.string.offer_tip_close, R.string.offer_tip_bluetooth)
        shown(R.string.offer_text, *parts.map(a::getString).toTypedArray())
        // After the model changes to MI_BAND_8 with no key stored, the action must hide the offer
        // and open InstallDialog.
        model(MI_BAND_8)
        InstallDialogAction(a, 1)()
        assertFalse(a.premiumOfferDialog!!.isShowing)
        showing(InstallDialog::class.java)

        var retried = false
        // The lambda passed last runs when the dialog's button is clicked, and the click also
        // dismisses the dialog.
        MessageDialog(a, "Title", "Text") { retried = true }.show()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("Title", "Text")))
        click(R.id.button)
        assertTrue(retried)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // With null text, TextDialog shows please_wait.
        TextDialog(a, null).show()
        shown(R.string.please_wait)
    }

    /**
     * Runs ExtractEncryptKeyJob against a view model built on the Application, without an
     * activity, and reads the state it leaves.
     */
    @Test
    fun keyParsingRules() = runBlocking {
        val viewModel = InstallViewModel(app)
        suspend fun parse(text: String): InstallState? {
            // URIs are keyed by the text's hashCode, so each distinct file gets its own stream.
            val uri = Uri.parse("content://keys/" + text.hashCode())
            shadowOf(app.contentResolver).registerInputStream(uri, text.byteInputStream())
            ExtractEncryptKeyJob(viewModel, uri).extractEncryptKey()
            return viewModel.state.value
        }
        // The last line with a key wins; "null" values are skipped, within a line too.
        val file = "a=1, encryptKey=ab12\nencryptKey=null\nb=2,encryptKey=null, encryptKey=cd34\nencryptKey=null"
        // KeyExtracted is compared by identity. The stored key is cd34, the last non-null value in
        // the file.
        assertSame(InstallState.KeyExtracted, parse(file))
        assertEquals("cd34", keys.getString("encryption_key", null))
        // A file with no usable value ends in Error and leaves the previously stored key as it
        // was.
        assertTrue(parse("encryptKey=null\nencryptKey=\nname=band") is InstallState.Error)
        assertEquals("cd34", keys.getString("encryption_key", null))
    }
}
