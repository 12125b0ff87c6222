/*
 * Holds the full set of text styles as one object. The first 44 fields are the numbered styles.
 * Each is built per instance by TextStyleFactory.createTextStyle from a font weight, a font size
 * and a line height. The remaining fields are role names that reuse those same objects rather than
 * building new ones. TextStyleFactory keeps one default instance and supplies it through its
 * composition local. The few getters return numbered fields directly.
 */
package app.theme;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

/**
 * Each new instance calls createTextStyle 44 times and gets its own TextStyle objects. Aliases
 * inside one instance are identical objects, but the same role taken from two different instances
 * is not.
 */
public final class TextStyles {
   /**
    * The arguments are weight, font size and line height, in that order. For example, textStyle01
    * is SemiBold at 32 with a 38 line height, and textStyle02 differs only in weight (Medium).
    */
   public final TextStyle textStyle01 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 32, 38);
   public final TextStyle textStyle02 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 32, 38);
   public final TextStyle textStyle03 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 24, 30);
   public final TextStyle textStyle04 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 28, 34);
   public final TextStyle textStyle05 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 24, 30);
   public final TextStyle textStyle06 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 22, 28);
   public final TextStyle textStyle07 = TextStyleFactory.createTextStyle(FontWeight.Companion.getBold(), 22, 28);
   public final TextStyle textStyle08 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 22, 28);
   public final TextStyle textStyle09 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 18, 24);
   public final TextStyle textStyle10 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 17, 22);
   public final TextStyle textStyle11 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 18, 24);
   public final TextStyle textStyle12 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 18, 22);
   public final TextStyle textStyle13 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 16, 22);
   public final TextStyle textStyle14 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 16, 24);
   public final TextStyle textStyle15 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 16, 24);
   public final TextStyle textStyle16 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 16, 22);
   public final TextStyle textStyle17 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 16, 20);
   public final TextStyle textStyle18 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 16, 20);
   /**
    * No two numbered styles share all three arguments. Styles with the same size differ in weight
    * or line height. For example, size 14 appears as SemiBold 14/17, Normal 14/18, Bold 14/18,
    * Medium 14/18, Normal 14/20 and Normal 14/21.
    */
   public final TextStyle textStyle19 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 14, 17);
   public final TextStyle textStyle20 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 14, 18);
   public final TextStyle textStyle21 = TextStyleFactory.createTextStyle(FontWeight.Companion.getBold(), 14, 18);
   public final TextStyle textStyle22 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 15, 20);
   public final TextStyle textStyle23 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 15, 23);
   public final TextStyle textStyle24 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 15, 20);
   public final TextStyle textStyle25 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 14, 20);
   public final TextStyle textStyle26 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 13, 17);
   public final TextStyle textStyle27 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 12, 16);
   public final TextStyle textStyle28 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 10, 12);
   public final TextStyle textStyle29 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 10, 12);
   /**
    * Normal 16/24. This one object backs four roles: body, bodyText, bodyStyle and bodyLarge.
    */
   public final TextStyle textStyle30 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 16, 24);
   public final TextStyle textStyle31 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 16, 20);
   public final TextStyle textStyle32 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 14, 21);
   public final TextStyle textStyle33 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 12, 18);
   public final TextStyle textStyle34 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 12, 16);
   public final TextStyle textStyle35 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 20, 24);
   public final TextStyle textStyle36 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 14, 18);
   public final TextStyle textStyle37 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 15, 20);
   public final TextStyle textStyle38 = TextStyleFactory.createTextStyle(FontWeight.Companion.getMedium(), 13, 17);
   public final TextStyle textStyle39 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 13, 17);
   public final TextStyle textStyle40 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 12, 14);
   public final TextStyle textStyle41 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 12, 17);
   public final TextStyle textStyle42 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 12, 16);
   public final TextStyle textStyle43 = TextStyleFactory.createTextStyle(FontWeight.Companion.getNormal(), 11, 14);
   public final TextStyle textStyle44 = TextStyleFactory.createTextStyle(FontWeight.Companion.getSemiBold(), 11, 14);

   /**
    * Named roles the screens read; each is one of the numbered styles above.
    */
   public final TextStyle headline = this.textStyle05;
   /**
    * Alias fields copy a reference in textual order, so each source field must be declared above
    * its alias. The this. prefix lets a forward reference compile. Moving an alias above its
    * source would therefore silently store null instead of failing.
    */
   public final TextStyle headlineSmall = this.textStyle08;
   public final TextStyle titleLarge = this.textStyle35;
   /**
    * title, titleText and titleStyle are one object, textStyle09 (SemiBold 18/24), so editing
    * textStyle09 restyles all three.
    */
   public final TextStyle title = this.textStyle09;
   public final TextStyle titleText = this.textStyle09;
   public final TextStyle titleStyle = this.textStyle09;
   public final TextStyle titleMedium = this.textStyle13;
   public final TextStyle titleSmall = this.textStyle37;
   public final TextStyle sectionTitle = this.textStyle10;
   public final TextStyle subtitle = this.textStyle13;
   public final TextStyle body = this.textStyle30;
   public final TextStyle bodyText = this.textStyle30;
   public final TextStyle bodyStyle = this.textStyle30;
   public final TextStyle bodyLarge = this.textStyle30;
   public final TextStyle bodyBold = this.textStyle14;
   public final TextStyle bodyMedium = this.textStyle22;
   public final TextStyle bodySmall = this.textStyle25;
   /**
    * textStyle25 (Normal 14/20) backs errorMessage, bodySmall, itemBody, rowSubtitle and
    * productDetail. Changing its arguments changes all five roles.
    */
   public final TextStyle errorMessage = this.textStyle25;
   /**
    * caption, captionStyle and itemCaption all point to textStyle27 (Normal 12/16), the same
    * object getTextStyle27 returns.
    */
   public final TextStyle caption = this.textStyle27;
   public final TextStyle captionStyle = this.textStyle27;
   public final TextStyle itemCaption = this.textStyle27;
   public final TextStyle captionSmall = this.textStyle43;
   /**
    * hintTextStyle and hint share textStyle40 (Normal 12/14).
    */
   public final TextStyle hintTextStyle = this.textStyle40;
   public final TextStyle hint = this.textStyle40;
   /**
    * label, labelMedium and buttonSmall all resolve to textStyle36 (Medium 14/18).
    */
   public final TextStyle label = this.textStyle36;
   /**
    * labelLarge and button share textStyle17 (Medium 16/20).
    */
   public final TextStyle labelLarge = this.textStyle17;
   public final TextStyle labelMedium = this.textStyle36;
   /**
    * labelSmall, rewardLabel and waitingLabel are one object, textStyle34 (Medium 12/16), also
    * returned by getTextStyle34.
    */
   public final TextStyle labelSmall = this.textStyle34;
   public final TextStyle chip = this.textStyle38;
   public final TextStyle tab = this.textStyle24;
   public final TextStyle button = this.textStyle17;
   /**
    * buttonLabel, actionLabel and accentStyle share textStyle18 (SemiBold 16/20).
    */
   public final TextStyle buttonLabel = this.textStyle18;
   public final TextStyle buttonSmall = this.textStyle36;
   public final TextStyle actionLabel = this.textStyle18;
   public final TextStyle smallActionLabel = this.textStyle39;
   /**
    * accent, titleMedium and subtitle all point to textStyle13 (SemiBold 16/22).
    */
   public final TextStyle accent = this.textStyle13;
   public final TextStyle accentStyle = this.textStyle18;
   /**
    * itemTitle and listItemLabel share textStyle16 (Medium 16/22).
    */
   public final TextStyle itemTitle = this.textStyle16;
   public final TextStyle itemBody = this.textStyle25;
   public final TextStyle rewardLabel = this.textStyle34;
   public final TextStyle waitingLabel = this.textStyle34;
   public final TextStyle listItemLabel = this.textStyle16;
   /**
    * rowTitle and productTitle share textStyle15 (Medium 16/24).
    */
   public final TextStyle rowTitle = this.textStyle15;
   public final TextStyle rowSubtitle = this.textStyle25;
   public final TextStyle productTitle = this.textStyle15;
   /**
    * productPrice is the same object as headlineSmall, textStyle08 (SemiBold 22/28).
    */
   public final TextStyle productPrice = this.textStyle08;
   public final TextStyle productDetail = this.textStyle25;

   /**
    * Returns the field's own instance, which is also reachable as caption, captionStyle and
    * itemCaption.
    */
   public final TextStyle getTextStyle27() {
      return this.textStyle27;
   }

   /**
    * textStyle26 (Normal 13/17) has no role alias; this getter returns the field itself.
    */
   public final TextStyle getTextStyle26() {
      return this.textStyle26;
   }

   /**
    * textStyle44 (SemiBold 11/14) has no role alias either.
    */
   public final TextStyle getTextStyle44() {
      return this.textStyle44;
   }

   /**
    * Returns the object that labelSmall, rewardLabel and waitingLabel also hold.
    */
   public final TextStyle getTextStyle34() {
      return this.textStyle34;
   }

   /**
    * Returns textStyle39 (SemiBold 13/17), the same object as smallActionLabel.
    */
   public final TextStyle getTextStyle39() {
      return this.textStyle39;
   }
}
