/*
 * Wraps one of several unrelated helpers behind two untyped fields, and the constructor decides
 * what they hold. Built from an EditText, it adds emoji handling to key listeners, input
 * connections and an enabled flag. Built from an array of trimmers, it shortens long stack traces.
 * Built from a ViewPager, it sends window insets to the pager's children and merges their results.
 * Each method casts the fields to the types one particular constructor stores, so calling a method
 * on an instance built another way fails with a ClassCastException.
 */
package app.pager;

import insets.InsetsDispatcher;
import insets.InsetsListener;
import insets.WindowInsetsWrapper;

import emoji.EmojiHelper;
import emoji.EmojiInputConnectionWrapper;
import emoji.EmojiKeyListenerWrapper;
import emoji.EmojiWatcher;

import trace.StackTraceTrimmer;

import util.Checks;

import res.Styleables;

import collection.CompactMap;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.viewpager.widget.ViewPager;

import com.zipoapps.premiumhelper.util.TraceTrimmer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class EmojiEditTextHelper implements InsetsListener, StackTraceTrimmer {
   public final Object helper;
   public final Object wrapped;

   /**
    * Kind 4 stores an AtomicReference and a CompactMap, and every other kind stores two
    * AtomicIntegers. No method in this class reads either of these forms.
    */
   public EmojiEditTextHelper(int kind) {
      switch (kind) {
         case 4:
            this.wrapped = new AtomicReference<>();
            this.helper = new CompactMap<>();
            return;
         default:
            this.wrapped = new AtomicInteger();
            this.helper = new AtomicInteger();
            return;
      }
   }

   /**
    * NumberKeyListener instances, null and existing emoji wrappers are all returned unchanged. Any
    * other listener is wrapped once, so calling this twice never nests the wrappers.
    */
   public KeyListener getKeyListener(KeyListener keyListener) {
      if (!(keyListener instanceof NumberKeyListener)) {
         ((EmojiHelper)this.helper).internal.getClass();
         if (!(keyListener instanceof EmojiKeyListenerWrapper)) {
            if (keyListener == null) {
               keyListener = null;
            } else if (!(keyListener instanceof NumberKeyListener)) {
               keyListener = new EmojiKeyListenerWrapper(keyListener);
            }
         }
      }
      return keyListener;
   }

   // Applies each trimmer in turn, then falls back to the default trimmer if the trace is still too long.
   @Override
   public StackTraceElement[] trim(final StackTraceElement[] trace) {
      // Traces of 1024 elements or fewer skip every trimmer.
      if (trace.length <= 1024) {
         return trace;
      } else {
         StackTraceElement[] traceElements = trace;

         // The loop stops as soon as a result fits. For example, with a 2000-element trace where
         // the first trimmer returns 1500 and the second returns 900, the loop ends and 900
         // elements are returned.
         for(int pos = 0; pos < ((StackTraceTrimmer[])this.wrapped).length; ++pos) {
            if (traceElements.length <= 1024) {
               break;
            }

            // Each trimmer gets the original trace array, not the result of the previous trimmer.
            traceElements = ((StackTraceTrimmer[])this.wrapped)[pos].trim(trace);
         }

         // If the trace still exceeds 1024 elements after trimming, the size trimmer gets the last
         // result.
         return traceElements.length > 1024 ? ((TraceTrimmer)this.helper).trim(traceElements) : traceElements;
      }
   }

   /**
    * Insets consumed by the pager itself are returned as they are. Otherwise each child gets the
    * same applied insets, and every side keeps the smallest value any child leaves. For example,
    * if the pager's top is 48 and its children return 48 and 0, the top becomes 0.
    */
   @Override
   public WindowInsetsWrapper onApplyWindowInsets(final View view, final WindowInsetsWrapper insets) {
      final WindowInsetsWrapper applied = InsetsDispatcher.applyInsets(view, insets);
      if (!applied.impl.isConsumed()) {
         ((Rect)this.wrapped).left = applied.getLeftInset();
         ((Rect)this.wrapped).top = applied.getTopInset();
         ((Rect)this.wrapped).right = applied.getRightInset();
         ((Rect)this.wrapped).bottom = applied.getBottomInset();
         ViewPager viewPager = (ViewPager)this.helper;
         int pos = 0;

         for (int lim = viewPager.getChildCount(); pos < lim; pos++) {
            WindowInsetsWrapper childInsets = InsetsDispatcher.dispatchInsets(viewPager.getChildAt(pos), applied);
            ((Rect) this.wrapped).left = Math.min(childInsets.getLeftInset(), ((Rect) this.wrapped).left);
            ((Rect) this.wrapped).top = Math.min(childInsets.getTopInset(), ((Rect) this.wrapped).top);
            ((Rect) this.wrapped).right = Math.min(childInsets.getRightInset(), ((Rect) this.wrapped).right);
            ((Rect) this.wrapped).bottom = Math.min(childInsets.getBottomInset(), ((Rect) this.wrapped).bottom);
         }
         return applied.replaceInsets(((Rect) this.wrapped).left, ((Rect) this.wrapped).top, ((Rect) this.wrapped).right, ((Rect) this.wrapped).bottom);
      } else {
         return applied;
      }
   }

   /**
    * Enabled defaults to true when the attribute at index 14 is absent. The recycle in finally
    * returns the TypedArray even if reading it throws.
    */
   public final void initAttributes(final AttributeSet classes, final int pos) {
      boolean enabled = true;
      final TypedArray obtainStyledAttributes = ((EditText)this.wrapped).getContext().obtainStyledAttributes(classes, Styleables.textView, pos, 0);
      try {
         if (obtainStyledAttributes.hasValue(14)) {
            enabled = obtainStyledAttributes.getBoolean(14, true);
         }
      } finally {
         obtainStyledAttributes.recycle();
      }
      this.setEnabled(enabled);
   }

   /**
    * A null connection gives null, and a connection that is already wrapped is returned as is. Any
    * other connection is wrapped around the helper's EditText and editorInfo.
    */
   public EmojiInputConnectionWrapper createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
      EmojiHelper helper = (EmojiHelper) this.helper;
      if (inputConnection == null) {
         helper.getClass();
         inputConnection = null;
      } else {
         EmojiHelper.Internal state = helper.internal;
         state.getClass();
         if (!(inputConnection instanceof EmojiInputConnectionWrapper)) {
            inputConnection = new EmojiInputConnectionWrapper(state.editText, inputConnection, editorInfo);
         }
      }
      return (EmojiInputConnectionWrapper) inputConnection;
   }

   /**
    * Setting the current value does nothing. On a change, any pending init listener is
    * unregistered first. Enabling then processes the existing text using EmojiCompat's current
    * load state.
    */
   public void setEnabled(final boolean e) {
      EmojiHelper helper = (EmojiHelper) this.helper;
      EmojiWatcher state = helper.internal.watcher;
      if (state.enabled != e) {
         if (state.initListener != null) {
            EmojiCompat loader = EmojiCompat.get();
            EmojiWatcher.InitListener initCallback = state.initListener;
            loader.getClass();
            Checks.notNull(initCallback, "initCallback cannot be null");
            // Removes the callback under EmojiCompat's write lock, against concurrent initialization.
            loader.unregisterInitCallback(initCallback);
         }
         state.enabled = e;
         if (e) {
            EmojiWatcher.processOnEnable(state.editText, EmojiCompat.get().getLoadState());
         }
      }
   }

   /**
    * The array is stored by reference, and the TraceTrimmer becomes the fallback for traces that
    * are still too long.
    */
   public EmojiEditTextHelper(StackTraceTrimmer... trimmers) {
      this.wrapped = trimmers;
      this.helper = new TraceTrimmer(13);
   }

   public EmojiEditTextHelper(EditText editText) {
      this.wrapped = editText;
      this.helper = new EmojiHelper(editText);
   }

   /**
    * The Rect is scratch space that every inset pass overwrites, so calls on one instance must not
    * overlap.
    */
   public EmojiEditTextHelper(ViewPager viewPager) {
      this.helper = viewPager;
      this.wrapped = new Rect();
   }
}
