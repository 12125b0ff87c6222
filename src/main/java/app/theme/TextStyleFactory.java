/*
 * Builds the shared typography. It creates a font family with four weights, one default TextStyles
 * instance, and a composition local that hands that instance to Compose. createTextStyle pairs a
 * requested weight and two sizes with that same family, so every style it returns draws from one
 * set of fonts.
 */
package app.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontFamilyKt;
import androidx.compose.ui.text.font.FontVariation;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.collections.ArraysKt;

public abstract class TextStyleFactory {
   /**
    * Each Font pairs a FontWeight with a matching weight axis setting: Normal 400, Medium 500,
    * SemiBold 600 and Bold 700. For example, a SemiBold style resolves to the 600 entry.
    * TextStyles uses only these four weights, so each one has an exact match here.
    */
   public static final FontFamily fontWeights = FontFamilyKt.FontFamily(ArraysKt.asList(new Font[]{TextStyleBuilderKt.weightedFont(FontWeight.Companion.getNormal(), new FontVariation.Settings(FontVariation.INSTANCE.weight(400))), TextStyleBuilderKt.weightedFont(FontWeight.Companion.getMedium(), new FontVariation.Settings(FontVariation.INSTANCE.weight(500))), TextStyleBuilderKt.weightedFont(FontWeight.Companion.getSemiBold(), new FontVariation.Settings(FontVariation.INSTANCE.weight(600))), TextStyleBuilderKt.weightedFont(FontWeight.Companion.getBold(), new FontVariation.Settings(FontVariation.INSTANCE.weight(700)))}));
   /**
    * This line must stay below fontWeights. TextStyles field initializers call createTextStyle
    * during this static initialization. With the two lines swapped, the family they read would
    * still be null.
    */
   public static final TextStyles defaultStyles = new TextStyles();
   public static final StaticProvidableCompositionLocal<TextStyles> textCache = new StaticProvidableCompositionLocal<>(() -> defaultStyles);

   /**
    * Pass the weight, then the font size, then the line height; the family is always fontWeights.
    */
   public static final TextStyle createTextStyle(FontWeight weight, int fontSize, int lineHeight) {
      return TextStyleBuilderKt.textStyle(weight, fontWeights, fontSize, lineHeight);
   }
}
