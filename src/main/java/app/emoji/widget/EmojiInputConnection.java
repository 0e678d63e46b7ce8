/*
 * Wraps the editor's InputConnection and offers each surrounding-text delete to EmojiCompat first,
 * so an emoji is removed as one unit. When EmojiCompat does not handle the delete, the wrapped
 * connection performs it as usual.
 */
package app.emoji.widget;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * InputConnection whose surrounding-text deletes remove whole emojis; the rest goes to the
 * wrapped connection.
 */
final class EmojiInputConnection extends InputConnectionWrapper
{
   private final EditText editText;

   EmojiInputConnection( EditText editText, InputConnection inputConnection, EditorInfo outAttrs )
   {
      // false makes the target fixed; it cannot be swapped later.
      super( inputConnection, false );
      this.editText = editText;
      // EmojiCompat.get() is only reached when an instance is configured.
      if( EmojiCompat.isConfigured() )
      {
         // Adds EmojiCompat's settings to the EditorInfo that the keyboard receives.
         EmojiCompat.get().updateEditorInfo( outAttrs );
      }
   }

   @Override
   public boolean deleteSurroundingText( int beforeLength, int afterLength )
   {
      final boolean handled = EmojiCompat.handleDeleteSurroundingText( this, editText.getEditableText(),
              beforeLength, afterLength, false );
      return handled || super.deleteSurroundingText( beforeLength, afterLength );
   }

   @Override
   public boolean deleteSurroundingTextInCodePoints( int beforeLength, int afterLength )
   {
      // true makes the lengths count code points instead of UTF-16 chars.
      final boolean handled = EmojiCompat.handleDeleteSurroundingText( this, editText.getEditableText(),
              beforeLength, afterLength, true );
      return handled || super.deleteSurroundingTextInCodePoints( beforeLength, afterLength );
   }
}
