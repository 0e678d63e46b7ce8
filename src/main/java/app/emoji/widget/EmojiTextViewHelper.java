package app.emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import app.util.Checks;

/**
 * Helper that adds or removes Emoji support on a TextView during runtime by managing its
 * EmojiInputFilter and EmojiTransformationMethod.
 */
public final class EmojiTextViewHelper
{

   /**
    * Chosen once in the constructor: one variant always acts, the other acts only while
    * EmojiCompat is configured.
    */
   private final TextViewHelperBase helper;

   /**
    * Construct an instance to help enable / disable Emoji processing on TextView.
    *
    * @param textView the target view
    * @param expectInitializedEmojiCompat whether EmojiCompat is taken as configured; when false,
    * nothing is done while it is not
    */
   public EmojiTextViewHelper( TextView textView, boolean expectInitializedEmojiCompat )
   {
      Checks.checkNotNull( textView, "textView cannot be null" );
      // Both branches start with processing flagged on; expectInitializedEmojiCompat only decides
      // whether EmojiCompat configuration is checked on each call.
      if( !expectInitializedEmojiCompat )
      {
         helper = new EmojiTextViewHelper.SkippingTextViewHelper( textView );
      }
      else
      {
         helper = new EmojiTextViewHelper.EnabledTextViewHelper( textView );
      }
   }

   /**
    * Applies the filter to the given TextView.
    *
    * @param filters array of InputFilters already on {@link TextView}
    *
    * @return filtered list of filters
    */
   public InputFilter[] applyFilters( InputFilter[] filters )
   {
      return helper.applyFilters( filters );
   }

   /**
    * Returns whether TextView is enabled or disabled.
    */
   public boolean isEnabled()
   {
      return helper.isEnabled();
   }

   /**
    * Re-applies the transformation method when {@code enabled} is true; does nothing otherwise.
    */
   public void setEnabled( boolean enabled )
   {
      helper.setEnabled( enabled );
   }

   /**
    * Changes the enabled state and updates the transformation method and filters accordingly.
    */
   public void updateEnabled( boolean enabled )
   {
      helper.updateEnabled( enabled );
   }

   /**
    * Wraps the given transformation method with an
    * {@link EmojiTransformationMethod}.
    *
    * @param transformationMethod original TransformationMethod used by TextView
    *
    * @return original transformationMethod if TextView is not enabled, otherwise a wrapped one
    */
   public TransformationMethod wrapTransformationMethod(
           TransformationMethod transformationMethod )
   {
      return helper.wrapTransformationMethod( transformationMethod );
   }

   /**
    * TextViewHelper which extends TransformationMethod of the TextView and adds
    * EmojiInputFilter can be used.
    */
   private static class EnabledTextViewHelper extends EmojiTextViewHelper.TextViewHelperBase
   {
      private final TextView textView;
      /**
       * Starts true; applyFilters and wrapTransformationMethod both branch on it.
       */
      private boolean enabled;
      /**
       * One filter instance per helper, so addEmojiFilter can find it by identity.
       */
      private final EmojiInputFilter emojiFilter;

      EnabledTextViewHelper( TextView textView )
      {
         this.textView = textView;
         this.enabled = true;
         this.emojiFilter = new EmojiInputFilter( textView );
      }

      /**
       * Appends emojiFilter at the end. For example, 2 filters in gives a new array of 3 with
       * emojiFilter at index 2.
       */
      private InputFilter[] addEmojiFilter( InputFilter[] filters )
      {
         final int count = filters.length;
         for( int i = 0; i < count; i++ )
         {
            // Only this exact instance counts as present; other EmojiInputFilter instances are not
            // matched here.
            if( filters[ i ] == emojiFilter )
            {
               // filter is already added, do not duplicate
               return filters;
            }
         }
         final InputFilter[] newFilters = new InputFilter[ filters.length + 1 ];
         // The input array is never modified; a larger copy is returned.
         System.arraycopy( filters, 0, newFilters, 0, count );
         newFilters[ count ] = emojiFilter;
         return newFilters;
      }

      /**
       * Finds and returns all EmojiInputFilter instances inside the array.
       *
       * @param filters array of filters
       *
       * @return a SparseArray where index of filter is stored in key, and filter references are
       * stored in the value
       */
      private SparseArray findEmojiFilters( InputFilter[] filters )
      {
         // Keyed by array position; sized for one entry and grows as needed.
         final SparseArray emojiInputFilters = new SparseArray<>( 1 );
         for( int index = 0; index < filters.length; index++ )
         {
            final InputFilter inputFilter = filters[ index ];
            if( inputFilter instanceof EmojiInputFilter )
            {
               // Matches by type, so every EmojiInputFilter is collected, not just this helper's
               // own.
               emojiInputFilters.put( index, inputFilter );
            }
         }
         return emojiInputFilters;
      }

      /**
       * Removes all emoji filter instances from the given list.
       *
       * @return the same array if no changes are made, a new instance of array with filters removed
       * otherwise
       */
      private InputFilter[] removeEmojiFilters( InputFilter[] filters )
      {
         final SparseArray emojiInputFilters = findEmojiFilters( filters );
         if( emojiInputFilters.size() == 0 )
         {
            // no emoji filters are found return the given array
            return filters;
         }

         final int inputFilterCount = filters.length;
         // For example, 5 filters with emoji filters at positions 1 and 3 give a new array of 3
         // holding positions 0, 2 and 4 in order.
         final InputFilter[] newInputFilters = new InputFilter[ filters.length
                 - emojiInputFilters.size() ];
         int newFilterArrayCount = 0;
         for( int i = 0; i < inputFilterCount; i++ )
         {
            // A negative indexOfKey means position i holds no emoji filter.
            if( emojiInputFilters.indexOfKey( i ) < 0 )
            {
               newInputFilters[ newFilterArrayCount ] = filters[ i ];
               newFilterArrayCount++;
            }
         }
         return newInputFilters;
      }

      private TransformationMethod unwrapTransformationMethod( TransformationMethod transformationMethod )
      {
         if( transformationMethod instanceof EmojiTransformationMethod )
         {
            return ( ( EmojiTransformationMethod ) transformationMethod ).getOriginalTransformationMethod();
         }
         return transformationMethod;
      }

      /**
       * Updates the filters on the TextView to allow / disallow EmojiInputFilter
       */
      private void updateFilters()
      {
         // Starts from the view's current filters, so filters set elsewhere are kept.
         final InputFilter[] originalFilters = textView.getFilters();
         textView.setFilters( applyFilters( originalFilters ) );
      }

      private TransformationMethod wrapWithEmojiTransformation(
              TransformationMethod transformationMethod )
      {
         // Already wrapped: kept as is so wrappers do not nest.
         if( transformationMethod instanceof EmojiTransformationMethod )
         {
            return transformationMethod;
         }
         if( transformationMethod instanceof PasswordTransformationMethod )
         {
            // Do not switch out transformation for password transformations
            return transformationMethod;
         }
         // A null transformationMethod is wrapped here too.
         return new EmojiTransformationMethod( transformationMethod );
      }

      @Override
      InputFilter[] applyFilters( InputFilter[] filters )
      {
         // Enabled adds this helper's filter, disabled strips every emoji filter; either path may
         // return the input array itself.
         return enabled ? addEmojiFilter( filters ) : removeEmojiFilters( filters );
      }

      @Override
      public boolean isEnabled()
      {
         return enabled;
      }

      @Override
      void setEnabled( boolean enabled )
      {
         // Only true has an effect; false neither changes the flag nor removes wrapping, which is
         // left to updateEnabled.
         if( enabled )
         {
            updateTransformation();
         }
      }

      @Override
      void updateEnabled( boolean enabled )
      {
         // The flag is set first because updateTransformation and updateFilters both read it.
         this.enabled = enabled;

         updateTransformation();
         updateFilters();
      }

      @Override
      TransformationMethod wrapTransformationMethod(
              TransformationMethod transformationMethod )
      {
         if( enabled )
         {
            return wrapWithEmojiTransformation( transformationMethod );
         }
         else
         {
            return unwrapTransformationMethod( transformationMethod );
         }
      }

      /**
       * Changes the flag without touching the view; SkippingTextViewHelper uses this while
       * EmojiCompat is unconfigured.
       */
      void setEnabledFlag( boolean enabled )
      {
         this.enabled = enabled;
      }

      void updateTransformation()
      {
         // Wraps or unwraps the view's current method according to enabled, then sets it back on
         // the view.
         final TransformationMethod transformationMethod =
                 wrapTransformationMethod( textView.getTransformationMethod() );
         textView.setTransformationMethod( transformationMethod );
      }
   }

   /**
    * Delegates to an EnabledTextViewHelper only while EmojiCompat is configured.
    */
   private static class SkippingTextViewHelper extends EmojiTextViewHelper.TextViewHelperBase
   {
      /**
       * Holds the flag in every state, so isEnabled reflects updateEnabled calls even while
       * EmojiCompat is unconfigured.
       */
      private final EmojiTextViewHelper.EnabledTextViewHelper enabledHelper;

      SkippingTextViewHelper( TextView textView )
      {
         this.enabledHelper = new EmojiTextViewHelper.EnabledTextViewHelper( textView );
      }

      private boolean isEmojiCompatUnconfigured()
      {
         // Checked on every call, so the helper starts acting as soon as EmojiCompat becomes
         // configured.
         return !EmojiCompat.isConfigured();
      }

      @Override
      InputFilter[] applyFilters( InputFilter[] filters )
      {
         // Unconfigured: filters pass through untouched, with no adding or stripping.
         return isEmojiCompatUnconfigured() ? filters : this.enabledHelper.applyFilters( filters );
      }

      @Override
      public boolean isEnabled()
      {
         return this.enabledHelper.isEnabled();
      }

      @Override
      void setEnabled( boolean enabled )
      {
         if( isEmojiCompatUnconfigured() )
         {
            return;
         }
         this.enabledHelper.setEnabled( enabled );
      }

      @Override
      void updateEnabled( boolean enabled )
      {
         // Unconfigured: only the flag is recorded; the view is left alone until a later call runs
         // while configured.
         if( isEmojiCompatUnconfigured() )
         {
            enabledHelper.setEnabledFlag( enabled );
         }
         else
         {
            enabledHelper.updateEnabled( enabled );
         }
      }

      @Override
      TransformationMethod wrapTransformationMethod(
              TransformationMethod transformationMethod )
      {
         if( isEmojiCompatUnconfigured() )
         {
            // Unconfigured: the method is returned as is, not even unwrapped.
            return transformationMethod;
         }

         return this.enabledHelper.wrapTransformationMethod( transformationMethod );
      }
   }

   abstract static class TextViewHelperBase
   {
      abstract InputFilter[] applyFilters( InputFilter[] filters );

      abstract public boolean isEnabled();

      abstract void setEnabled( boolean enabled );

      abstract void updateEnabled( boolean enabled );

      abstract TransformationMethod wrapTransformationMethod(
              TransformationMethod transformationMethod );
   }

}
