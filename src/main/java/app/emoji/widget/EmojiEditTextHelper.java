package app.emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.util.Checks;

/**
 * Helper that adds Emoji support to an EditText-like widget by wrapping its {@link KeyListener}
 * and {@link InputConnection} and watching its text changes.
 */
public final class EmojiEditTextHelper
{
   private int maxEmojiCount = Integer.MAX_VALUE;
   private int minEmojiCount = 0;
   private final EditTextHelperBase helper;

   /**
    * The constructor immediately attaches a text watcher and replaces the editable factory, so a
    * second helper on the same EditText adds a second watcher.
    */
   public EmojiEditTextHelper( EditText editText, boolean expectInitializedEmojiCompat )
   {
      Checks.checkNotNull( editText, "editText cannot be null" );
      // expectInitializedEmojiCompat reaches the watcher as its flag of the same name.
      this.helper = new EmojiEditTextHelper.EnabledEmojiEditTextHelper( editText, expectInitializedEmojiCompat );
   }

   /**
    * Wraps the given key listener.
    *
    * @param keyListener key listener to wrap
    *
    * @return wrapped key listener, or null if a null listener is passed
    */
   public KeyListener wrapKeyListener( KeyListener keyListener )
   {
      return helper.wrapKeyListener( keyListener );
   }

   /**
    * Wraps the given InputConnection.
    *
    * @param inputConnection inputConnection instance provided by the super class. can be null
    * @param outAttrs editorInfo instance provided by the super class
    *
    * @return wrapped InputConnection, the passed instance if it is null
    */
   public InputConnection createInputConnection( InputConnection inputConnection, EditorInfo outAttrs )
   {
      if( inputConnection == null )
      {
         return null;
      }
      return helper.createInputConnection( inputConnection, outAttrs );
   }

   /**
    * Enables or disables Emoji processing of the EditText's text.
    *
    * @param enabled whether Emoji processing is enabled
    */
   public void setEnabled( boolean enabled )
   {
      helper.setEnabled( enabled );
   }

   private static class EnabledEmojiEditTextHelper extends EditTextHelperBase
   {
      private final EditText editText;
      private final EmojiTextWatcher watcher;

      EnabledEmojiEditTextHelper( EditText editText,
              boolean expectInitializedEmojiCompat )
      {
         this.editText = editText;
         this.watcher = new EmojiTextWatcher( editText, expectInitializedEmojiCompat );
         editText.addTextChangedListener( watcher );
         // Editables created for this EditText from here on come from EmojiSpannableFactory.
         editText.setEditableFactory( EmojiSpannableFactory.getInstance() );
      }

      @Override
      KeyListener wrapKeyListener( KeyListener keyListener )
      {
         // Already wrapped: returning it as is avoids stacking a second EmojiKeyListener.
         if( keyListener instanceof EmojiKeyListener )
         {
            return keyListener;
         }
         if( keyListener == null )
         {
            return null;
         }
         // Number key listeners stay unwrapped, so numeric fields keep their original key
         // handling.
         if( keyListener instanceof NumberKeyListener )
         {
            return keyListener;
         }
         return new EmojiKeyListener( keyListener );
      }

      @Override
      InputConnection createInputConnection( InputConnection inputConnection,
              EditorInfo outAttrs )
      {
         // Same guard against double wrapping as for key listeners.
         if( inputConnection instanceof EmojiInputConnection )
         {
            return inputConnection;
         }
         return new EmojiInputConnection( editText, inputConnection, outAttrs );
      }

      @Override
      void setEnabled( boolean enabled )
      {
         // Only the watcher is toggled; wrapped key listeners and input connections stay in place.
         watcher.setEnabled( enabled );
      }
   }

   /**
    * Base class for helpers.
    */
   abstract static class EditTextHelperBase
   {
      abstract KeyListener wrapKeyListener( KeyListener keyListener );

      abstract InputConnection createInputConnection( InputConnection inputConnection,
              EditorInfo outAttrs );

      abstract void setEnabled( boolean enabled );
   }

}
