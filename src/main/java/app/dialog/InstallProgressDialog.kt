package app.dialog

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import com.elrorel.miband.R
import com.elrorel.miband.feature.install.InstallActivity
import install.InstallActivityAction

/**
 * Install progress (0..100) with a stop button that sends the stop request, then runs [callback].
 */
class InstallProgressDialog(val activity: InstallActivity, val callback: () -> Unit) : BaseDialog(activity) {
  class Binding(val progressBar: ProgressBar, val stopButton: Button)

  lateinit var binding: Binding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_install_progress)
    // binding exists only after onCreate; touching it earlier throws because it is lateinit.
    binding = Binding(findViewById(R.id.install_progress), findViewById(R.id.stop_button))
    binding.stopButton.setOnClickListener {
      // The stop request (kind 0) goes out before callback runs, so callback runs with the stop
      // already requested.
      InstallActivityAction(activity, 0)()
      callback()
    }
  }
}
