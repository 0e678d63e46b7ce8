package app.emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Turns newly inserted text into emoji spans; removals and text that is not Spannable are ignored.
 */
final class EmojiTextWatcher implements TextWatcher
{
   private final EditText editText;
   private final boolean expectInitializedEmojiCompat;
   private boolean enabled;

   /**
    * Created lazily and then reused, so the same callback object is passed on every call.
    */
   private EmojiCompat.InitCallback spanner;
   /**
    * Never changed in this class, so process always gets Integer.MAX_VALUE and 0.
    */
   private int maxEmojiCount = Integer.MAX_VALUE;
   private int minEmojiCount = 0;

   EmojiTextWatcher( EditText editText, boolean expectInitializedEmojiCompat )
   {
      this.editText = editText;
      this.expectInitializedEmojiCompat = expectInitializedEmojiCompat;
      this.enabled = true;
   }

   private EmojiCompat.InitCallback getSpanner()
   {
      if( spanner == null )
      {
         spanner = new EmojiTextWatcher.EditTextSpanner( editText );
      }
      return spanner;
   }

   /**
    * Reprocesses the text of an attached EditText once loading has succeeded, keeping its selection.
    */
   static void processEditText( EditText editText, int loadState )
   {
      if( loadState == EmojiCompat.LOAD_STATE_SUCCEEDED )
      {
         // Detached views are skipped, as is null, which the weak reference in EditTextSpanner can
         // yield.
         if( editText != null && editText.isAttachedToWindow() )
         {
            final Editable editable = editText.getEditableText();
            // Selection is read before processing and restored after, so the cursor returns to
            // where it was.
            final int selectionStart = Selection.getSelectionStart( editable );
            final int selectionEnd = Selection.getSelectionEnd( editable );
            EmojiCompat.get().process( editable );
            EmojiInputFilter.updateSelection( editable, selectionStart, selectionEnd );
         }
      }
   }

   @Override
   public void beforeTextChanged( CharSequence s, int start, int count, int after )
   {

   }

   private boolean shouldSkipProcessing()
   {
      // skip while disabled, or while EmojiCompat is not configured unless told to proceed anyway
      return !enabled || ( !expectInitializedEmojiCompat && !EmojiCompat.isConfigured() );
   }

   public void setEnabled( boolean enabled )
   {
      if( this.enabled != enabled )
      {
         if( spanner != null )
         {
            // Any existing spanner is passed to unregisterInitCallback before the flag changes.
            EmojiCompat.get().unregisterInitCallback( spanner );
         }
         this.enabled = enabled;
         if( enabled )
         {
            // Re-enabling calls processEditText with the current value of getLoadState(), which acts only
            // when that value is LOAD_STATE_SUCCEEDED.
            processEditText( editText, EmojiCompat.get().getLoadState() );
         }
      }
   }

   @Override
   public void onTextChanged( CharSequence s, int start, int before, int count )
   {
      // isInEditMode is true in layout previews, and no processing runs there.
      if( editText.isInEditMode() || shouldSkipProcessing() )
      {
         return;
      }

      // For example, replacing 3 chars with 1 gives before 3 > count 1, so nothing is processed
      // even though one char was inserted.
      if( before > count )
      {
         // probably the characters are removed, not interested
         return;
      }

      if( s instanceof Spannable == false )
      {
         return;
      }

      switch( EmojiCompat.get().getLoadState() )
      {
         case EmojiCompat.LOAD_STATE_SUCCEEDED:
            final Spannable spannable =( Spannable ) s;
            // Only the inserted range [start, start + count) is processed.
            EmojiCompat.get().process( spannable, start, start + count, maxEmojiCount, minEmojiCount );
            break;
         // not loaded yet: process once loading is done
         case EmojiCompat.LOAD_STATE_LOADING:
         case EmojiCompat.LOAD_STATE_DEFAULT:
            // The same spanner every time; its onInitialized reprocesses the whole text.
            EmojiCompat.get().registerInitCallback( getSpanner() );
            break;
         default:
            //do nothing
      }
   }

   @Override
   public void afterTextChanged( Editable s )
   {

   }

   private static class EditTextSpanner extends EmojiCompat.InitCallback
   {
      /**
       * Weak, so a pending callback does not keep the EditText alive.
       */
      private final Reference editTextRef;

      EditTextSpanner( final EditText editText )
      {
         editTextRef = new WeakReference( editText );
      }

      @Override
      public void onInitialized()
      {
         super.onInitialized();
         // Passes LOAD_STATE_SUCCEEDED so processEditText goes ahead with reprocessing.
         EmojiTextWatcher.processEditText( ( EditText ) editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED );
      }
   }

}
