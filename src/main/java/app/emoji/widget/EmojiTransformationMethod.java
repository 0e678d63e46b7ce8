/*
 * Chains an optional TransformationMethod with EmojiCompat processing of the shown text. Focus
 * changes go only to the wrapped method, and getOriginalTransformationMethod hands that method
 * back so a caller can unwrap it.
 */
package app.emoji.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * TransformationMethod that runs the wrapped transformation (if any) and then adds EmojiSpans to
 * the shown text once EmojiCompat is loaded.
 */
final class EmojiTransformationMethod implements TransformationMethod
{
   private final TransformationMethod transformationMethod;

   EmojiTransformationMethod( TransformationMethod transformationMethod )
   {
      this.transformationMethod = transformationMethod;
   }

   @Override
   public CharSequence getTransformation( CharSequence source, View view )
   {
      // Layout previews get the source untouched, with neither the wrapped transformation nor
      // EmojiCompat applied.
      if( view.isInEditMode() )
      {
         return source;
      }
      if( transformationMethod != null )
      {
         source = transformationMethod.getTransformation( source, view );
      }
      // Checking isConfigured first keeps get() from being called before EmojiCompat is set up.
      // Until loading has succeeded, the text stays as the wrapped method left it and nothing is
      // processed.
      if( source != null && EmojiCompat.isConfigured()
              && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED )
      {
         return EmojiCompat.get().process( source );
      }
      return source;
   }

   @Override
   public void onFocusChanged( View view, CharSequence sourceText, boolean focused, int direction,
           Rect previouslyFocusedRect )
   {
      if( transformationMethod != null )
      {
         transformationMethod.onFocusChanged( view, sourceText, focused, direction, previouslyFocusedRect );
      }
   }

   TransformationMethod getOriginalTransformationMethod()
   {
      return transformationMethod;
   }
}
