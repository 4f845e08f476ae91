/*
 * One listener serves several screens, choosing the action by kind and casting target to the type
 * that kind expects, so a mismatched pair throws ClassCastException. Kind 0 opens the launcher
 * activity of a fixed app package or shows a snackbar, 1 runs an optional confirm callback then
 * dismisses, 2 saves the sort choice and notifies, 3 delegates to K_2.e, and any other opens a
 * watch face's detail screen.
 */
package app.dialog

import adapter.WatchFaceAdapter
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import com.elrorel.miband.R
import com.elrorel.miband.feature.detail.WatchDetailActivity
import com.elrorel.miband.feature.favourite.FavouriteActivity
import com.elrorel.miband.feature.main.activity.MainActivity
import com.vungle.ads.K_2
import com.zipoapps.premiumhelper.e_2
import com.zipoapps.premiumhelper.util.IconSnackbar

class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
  override fun onClick(v: View) {
    when (kind) {
      0 -> {
        e_2.a_2.a().h()

        val installDialog = target as InstallDialog
        val activity = installDialog.activity
        // Null when that package is not installed or has no launcher activity, which picks the
        // snackbar branch.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.xiaomi.wearable")

        e_2.a_2.a().h()

        when (launchIntent) {
          null ->
            IconSnackbar.show(installDialog.binding.root,
                R.drawable.premium_warning,
                activity.getString(R.string.text_watch_not_available_2))
          else -> activity.startActivity(launchIntent)
        }
      }
      1 -> {
        val installPromptDialog = target as InstallPromptDialog
        installPromptDialog.onConfirm?.invoke()
        installPromptDialog.dismiss()
      }
      2 -> {
        val sortDialog = target as SortDialog
        sortDialog.dismiss()

        val sortByDate = (sortDialog.binding.isDate as RadioButton).isChecked
        sortDialog.preferences.setSortByDate(sortByDate)
        sortDialog.onSortChanged.invoke()
      }
      3 -> K_2.e(target as K_2, v)
      else -> {
        val activity = (target as WatchFaceAdapter.ViewHolder).adapter.context
        val watchFace = target.watch
        // indexOf gives -1 for a face not in the list; a context that is not MainActivity must be
        // FavouriteActivity or the cast throws.
        val index =
            when (activity) {
              is MainActivity -> activity.faces.indexOf(watchFace).toString()
              else -> (activity as FavouriteActivity).faces.indexOf(watchFace).toString()
            }

        val intent = Intent(activity, WatchDetailActivity::class.java)
        intent.putExtra("watch.face", watchFace)
        intent.putExtra("watch.index", index)
        activity.startActivity(intent)
      }
    }
  }
}
