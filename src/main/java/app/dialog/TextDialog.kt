/*
 * Shows a fixed text layout as a dialog, replacing its title only when one is given.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.elrorel.miband.R

class TextDialog(context: Context, val title: String?) : BaseDialog(context) {
  /**
   * Inflated during construction, before onCreate, so the view exists as soon as the dialog does.
   */
  @SuppressLint("InflateParams")
  val view = getLayoutInflater().inflate(R.layout.dialog_text_holder, null, false)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val view = this.view
    setContentView(view)

    title?.let {
      view.findViewById<TextView>(R.id.title).text = it
    }
  }
}
