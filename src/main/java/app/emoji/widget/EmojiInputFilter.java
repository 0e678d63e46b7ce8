/*
 * Runs as an InputFilter, so every insert or replacement passes through filter. Once EmojiCompat
 * has loaded, filter returns the inserted range with EmojiSpans; otherwise it returns the source
 * unchanged. While loading is pending, it registers one callback that later reprocesses the view's
 * whole text, sets it back and restores the selection. The callback holds the view weakly, so it
 * does not keep a discarded view alive.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/**
 * InputFilter that adds EmojiSpans to text set on or typed into a TextView; while EmojiCompat is
 * still loading, the whole text is processed once loading succeeds.
 */
final class EmojiInputFilter implements InputFilter
{
   private final TextView textView;
   private EmojiCompat.InitCallback initCallback;

   EmojiInputFilter( TextView textView )
   {
      this.textView = textView;
   }

   @Override
   public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
   {
      // In the layout editor, or without a configured EmojiCompat, text passes through
      // unprocessed.
      if( textView.isInEditMode() || !EmojiCompat.isConfigured() )
      {
         return source;
      }
      switch( EmojiCompat.get().getLoadState() )
      {
         case EmojiCompat.LOAD_STATE_SUCCEEDED:
            if( source != null )
            {
               CharSequence text = source;
               // Only start..end is the inserted text; inserting chars 2 to 5 of "abcdefg"
               // processes just "cde".
               if( start != 0 || end != source.length() )
               {
                  text = source.subSequence( start, end );
               }
               // The returned sequence replaces dstart..dend of dest in place of the raw source.
               return EmojiCompat.get().process( text, 0, text.length() );
            }
            return source;
         case EmojiCompat.LOAD_STATE_LOADING:
         case EmojiCompat.LOAD_STATE_DEFAULT:
            // The text stays plain for now; the callback processes all of it once loading
            // succeeds.
            EmojiCompat.get().registerInitCallback( getInitCallback() );
            return source;
         // Any other state, such as a failed load, leaves the text plain and registers nothing.
         default:
            return source;
      }
   }

   /**
    * Built on first need, so one filter always hands EmojiCompat the same callback object.
    */
   private EmojiCompat.InitCallback getInitCallback()
   {
      if( initCallback == null )
      {
         initCallback = new InitCallbackImpl( textView );
      }
      return initCallback;
   }

   /**
    * Puts the selection back where it was after the text was reprocessed.
    */
   static void updateSelection( Spannable spannable, int start, int end )
   {
      // A negative bound means that end is absent; with only one bound valid, the cursor is placed
      // there.
      if( start >= 0 && end >= 0 )
      {
         Selection.setSelection( spannable, start, end );
      }
      else if( start >= 0 )
      {
         Selection.setSelection( spannable, start );
      }
      else if( end >= 0 )
      {
         Selection.setSelection( spannable, end );
      }
   }

   private static class InitCallbackImpl extends EmojiCompat.InitCallback
   {
      private final WeakReference<TextView> viewRef;

      InitCallbackImpl( TextView textView )
      {
         viewRef = new WeakReference<>( textView );
      }

      @Override
      public void onInitialized()
      {
         super.onInitialized();
         final TextView textView = viewRef.get();
         // Does nothing when the view was collected or is no longer attached to a window.
         if( textView != null && textView.isAttachedToWindow() )
         {
            final CharSequence result = EmojiCompat.get().process( textView.getText() );
            // The selection is read from the processed text before setText, so it can be put back
            // afterwards.
            final int selectionStart = Selection.getSelectionStart( result );
            final int selectionEnd = Selection.getSelectionEnd( result );
            textView.setText( result );
            if( result instanceof Spannable )
            {
               updateSelection( ( Spannable ) result, selectionStart, selectionEnd );
            }
         }
      }
   }
}
