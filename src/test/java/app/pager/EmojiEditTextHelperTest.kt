/*
 * Exercises EmojiEditTextHelper's different constructors. With an EditText, it wraps key listeners
 * and input connections and follows the emojiCompatEnabled attribute. With trimmers, it shortens
 * stack traces. With a ViewPager, it merges the window insets that its children return.
 */
package app.pager

import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.emoji2.text.EmojiCompat
import androidx.viewpager.widget.ViewPager
import emoji.EmojiHelper
import emoji.EmojiKeyListenerWrapper
import insets.WindowInsetsWrapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildAttributeSet
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import trace.StackTraceTrimmer

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class EmojiEditTextHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachRole() {
        // The loader never calls back, so EmojiCompat stays in its loading state for the rest of
        // this section.
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { }) {})
        val editText = EditText(context)
        val helper = EmojiEditTextHelper(editText)
        val wrapped = helper.getKeyListener(TextKeyListener.getInstance())
        assertTrue(wrapped is EmojiKeyListenerWrapper)
        val kept = listOf(DigitsKeyListener.getInstance(), null, wrapped)
        // A digits listener, null, and an already wrapped listener all come back unchanged; only
        // the plain text listener above was wrapped.
        assertEquals(kept, kept.map { helper.getKeyListener(it) })
        val info = EditorInfo()
        assertNull(helper.createInputConnection(null, info))
        val connection = helper.createInputConnection(BaseInputConnection(editText, true), info)
        // Passing in a connection the helper already returned gives back that same object rather
        // than wrapping it again.
        assertSame(connection, helper.createInputConnection(connection, info))

        // Typed while EmojiCompat loads: an init callback waits, until disabled.
        editText.setText("a")
        val watcher = (helper.helper as EmojiHelper).internal.watcher
        // Reflection reads EmojiCompat's private set of pending init callbacks to see whether the
        // watcher is still registered.
        val callbacks = EmojiCompat::class.java.getDeclaredField("mInitCallbacks")
            .apply { isAccessible = true }.get(EmojiCompat.get()) as Set<*>
        assertTrue(watcher.initListener in callbacks)
        // emojiCompatEnabled="false" disables the watcher and removes its pending callback; an
        // attribute set without it turns the watcher back on.
        helper.initAttributes(buildAttributeSet().addAttribute(androidx.appcompat.R.attr.emojiCompatEnabled, "false").build(), 0)
        assertFalse(watcher.enabled || watcher.initListener in callbacks)
        helper.initAttributes(buildAttributeSet().build(), 0)
        assertTrue(watcher.enabled)
        EmojiCompat.reset(null as EmojiCompat?)

        // A 2000-frame trace and a 10-frame copy of its start.
        val long = Array(2000) { StackTraceElement("C", "m", null, 1) }
        val short = long.copyOfRange(0, 10)
        assertSame(short, EmojiEditTextHelper().trim(short))
        // With two trimmers, the second one's output is what comes back.
        assertSame(short, EmojiEditTextHelper({ it }, { short }).trim(long))
        // Even when the trimmer returns all 2000 frames, the result is at most 1024 frames long.
        assertTrue(EmojiEditTextHelper(StackTraceTrimmer { it }).trim(long).size <= 1024)

        val pager = ViewPager(context)
        val paged = EmojiEditTextHelper(pager)
        // The pager receives left 10, top 20, right 30, bottom 40, and each child replaces these
        // with its own values.
        val insets = WindowInsetsWrapper(WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build())
        for (s in listOf(Insets.of(0, 20, 30, 40), Insets.of(10, 5, 30, 0))) {
            pager.addView(View(context).also {
                ViewCompat.setOnApplyWindowInsetsListener(it) { _, i -> i.replaceSystemWindowInsets(s.left, s.top, s.right, s.bottom) }
            })
        }
        // The expected 0, 5, 30, 0 is, side by side, the smaller value of the two children:
        // (0,20,30,40) and (10,5,30,0).
        assertEquals(listOf(0, 5, 30, 0), paged.onApplyWindowInsets(pager, insets).run { listOf(getLeftInset(), getTopInset(), getRightInset(), getBottomInset()) })
        // Insets that are already consumed come back still consumed.
        assertTrue(paged.onApplyWindowInsets(pager, WindowInsetsWrapper(WindowInsetsCompat.CONSUMED)).impl.isConsumed)
    }
}
