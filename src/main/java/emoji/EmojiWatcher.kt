package emoji

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.emoji2.text.EmojiCompat

/**
 * While enabled, runs edited text through EmojiCompat; before EmojiCompat has loaded, an
 * [InitListener] registered with it processes the text once loading succeeds.
 */
class EmojiWatcher(@JvmField val editText: EditText) : TextWatcher {

    @JvmField
    var enabled = true

    @JvmField
    var initListener: InitListener? = null

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // Checked first because EmojiCompat.get() throws when nothing has configured it.
        if (!enabled || !EmojiCompat.isConfigured()) return
        val emojiCompat = EmojiCompat.get()
        // Until loading ends, one listener is created and reused, but every change registers it
        // again.
        when (emojiCompat.loadState) {
            // Only the changed range is processed: inserting 3 characters at 10 processes 10 to
            // 13.
            EmojiCompat.LOAD_STATE_SUCCEEDED -> emojiCompat.process(text, start, start + count)
            // A failed load stays failed, so nothing is registered.
            EmojiCompat.LOAD_STATE_FAILED -> {}
            else -> emojiCompat.registerInitCallback(initListener ?: InitListener(editText).also { initListener = it })
        }
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(text: Editable) {}

    class InitListener(private val editText: EditText) : EmojiCompat.InitCallback() {
        /**
         * Does not check enabled, so the whole text is processed on load even if the watcher was
         * disabled in the meantime.
         */
        override fun onInitialized() = processOnEnable(editText, EmojiCompat.LOAD_STATE_SUCCEEDED)
    }

    companion object {
        /** Processes the whole text when EmojiCompat has loaded ([loadState]); otherwise nothing. */
        @JvmStatic
        fun processOnEnable(editText: EditText, loadState: Int) {
            if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) EmojiCompat.get().process(editText.editableText)
        }
    }
}
