package emoji

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.TextView
import androidx.emoji2.text.EmojiCompat

/**
 * Tells the editor which emoji EmojiCompat supports and deletes whole emoji when the input method
 * deletes around the cursor.
 */
class EmojiInputConnectionWrapper(
    private val textView: TextView,
    inputConnection: InputConnection,
    editorInfo: EditorInfo,
) : InputConnectionWrapper(inputConnection, false) {

    init {
        // get() throws when nothing has configured EmojiCompat, so the editor info is then left
        // unchanged.
        if (EmojiCompat.isConfigured()) EmojiCompat.get().updateEditorInfo(editorInfo)
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean =
        EmojiCompat.handleDeleteSurroundingText(this, textView.editableText, beforeLength, afterLength, false) ||
            super.deleteSurroundingText(beforeLength, afterLength)

    override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean =
        EmojiCompat.handleDeleteSurroundingText(this, textView.editableText, beforeLength, afterLength, true) ||
            super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
}
