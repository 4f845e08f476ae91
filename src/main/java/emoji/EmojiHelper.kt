package emoji

import android.widget.EditText

/** Emoji support for an EditText: its [EmojiWatcher] processes the text as it is edited. */
class EmojiHelper(editText: EditText) {

    @JvmField
    val internal = Internal(editText)

    class Internal(@JvmField val editText: EditText) {
        @JvmField
        val watcher = EmojiWatcher(editText)

        // Attached once, when the helper is made; a second helper on the same EditText adds a
        // second watcher.
        init {
            editText.addTextChangedListener(watcher)
        }
    }
}
