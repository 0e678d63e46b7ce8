/*
 * One shared factory builds editables through SpannableBuilder, set to track EmojiSpan, so a text
 * view given getInstance() gets emoji-aware text each time it creates an editable.
 */
package app.emoji.widget;

import android.text.Editable;

import androidx.emoji2.text.EmojiSpan;
import androidx.emoji2.text.SpannableBuilder;

/**
 * Editable.Factory whose editables keep EmojiSpans intact while the text around them changes.
 */
final class EmojiSpannableFactory extends Editable.Factory
{
   private static final EmojiSpannableFactory INSTANCE = new EmojiSpannableFactory();

   /**
    * Private, so the object from getInstance is the only one.
    */
   private EmojiSpannableFactory()
   {
   }

   public static Editable.Factory getInstance()
   {
      return INSTANCE;
   }

   @Override
   public Editable newEditable( CharSequence source )
   {
      return SpannableBuilder.create( EmojiSpan.class, source );
   }
}
