package emoji

import android.text.Editable
import android.text.method.KeyListener
import android.view.KeyEvent
import android.view.View
import androidx.emoji2.text.EmojiCompat

/** Deletes a whole emoji on a delete key; every other key goes to the wrapped listener. */
class EmojiKeyListenerWrapper(private val keyListener: KeyListener) : KeyListener by keyListener {
    override fun onKeyDown(view: View, content: Editable, keyCode: Int, event: KeyEvent): Boolean =
        EmojiCompat.handleOnKeyDown(content, keyCode, event) || keyListener.onKeyDown(view, content, keyCode, event)
}
