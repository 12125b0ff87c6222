package app.theme;

import fonts.AssistantSession;

import v2.TextStyle;

/**
 * Each style is built once per instance, and the instance's field initializers call
 * TextStyleFactory, so creating one runs that class's static setup.
 */
public final class TextStyles {
   /**
    * Arguments are weight, font size, line height; the line height always stays at or above the
    * size, for example 32 over 38.
    */
   public final TextStyle textStyle01 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 32, 38);
   public final TextStyle textStyle02 = TextStyleFactory.createTextStyle(AssistantSession.medium, 32, 38);
   public final TextStyle textStyle03 = TextStyleFactory.createTextStyle(AssistantSession.medium, 24, 30);
   public final TextStyle textStyle04 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 28, 34);
   public final TextStyle textStyle05 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 24, 30);
   public final TextStyle textStyle06 = TextStyleFactory.createTextStyle(AssistantSession.medium, 22, 28);
   public final TextStyle textStyle07 = TextStyleFactory.createTextStyle(AssistantSession.bold, 22, 28);
   public final TextStyle textStyle08 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 22, 28);
   public final TextStyle textStyle09 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 18, 24);
   public final TextStyle textStyle10 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 17, 22);
   public final TextStyle textStyle11 = TextStyleFactory.createTextStyle(AssistantSession.medium, 18, 24);
   public final TextStyle textStyle12 = TextStyleFactory.createTextStyle(AssistantSession.medium, 18, 22);
   public final TextStyle textStyle13 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 16, 22);
   public final TextStyle textStyle14 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 16, 24);
   public final TextStyle textStyle15 = TextStyleFactory.createTextStyle(AssistantSession.medium, 16, 24);
   public final TextStyle textStyle16 = TextStyleFactory.createTextStyle(AssistantSession.medium, 16, 22);
   public final TextStyle textStyle17 = TextStyleFactory.createTextStyle(AssistantSession.medium, 16, 20);
   public final TextStyle textStyle18 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 16, 20);
   /**
    * This is the only style whose line height is not a whole even step above its size: 14 over 17.
    */
   public final TextStyle textStyle19 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 14, 17);
   public final TextStyle textStyle20 = TextStyleFactory.createTextStyle(AssistantSession.normal, 14, 18);
   public final TextStyle textStyle21 = TextStyleFactory.createTextStyle(AssistantSession.bold, 14, 18);
   public final TextStyle textStyle22 = TextStyleFactory.createTextStyle(AssistantSession.normal, 15, 20);
   public final TextStyle textStyle23 = TextStyleFactory.createTextStyle(AssistantSession.normal, 15, 23);
   public final TextStyle textStyle24 = TextStyleFactory.createTextStyle(AssistantSession.medium, 15, 20);
   public final TextStyle textStyle25 = TextStyleFactory.createTextStyle(AssistantSession.normal, 14, 20);
   public final TextStyle textStyle26 = TextStyleFactory.createTextStyle(AssistantSession.normal, 13, 17);
   public final TextStyle textStyle27 = TextStyleFactory.createTextStyle(AssistantSession.normal, 12, 16);
   /**
    * The smallest size set here is 10 with line height 12.
    */
   public final TextStyle textStyle28 = TextStyleFactory.createTextStyle(AssistantSession.normal, 10, 12);
   public final TextStyle textStyle29 = TextStyleFactory.createTextStyle(AssistantSession.medium, 10, 12);
   public final TextStyle textStyle30 = TextStyleFactory.createTextStyle(AssistantSession.normal, 16, 24);
   public final TextStyle textStyle31 = TextStyleFactory.createTextStyle(AssistantSession.normal, 16, 20);
   public final TextStyle textStyle32 = TextStyleFactory.createTextStyle(AssistantSession.normal, 14, 21);
   public final TextStyle textStyle33 = TextStyleFactory.createTextStyle(AssistantSession.normal, 12, 18);
   public final TextStyle textStyle34 = TextStyleFactory.createTextStyle(AssistantSession.medium, 12, 16);
   public final TextStyle textStyle35 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 20, 24);
   public final TextStyle textStyle36 = TextStyleFactory.createTextStyle(AssistantSession.medium, 14, 18);
   public final TextStyle textStyle37 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 15, 20);
   public final TextStyle textStyle38 = TextStyleFactory.createTextStyle(AssistantSession.medium, 13, 17);
   public final TextStyle textStyle39 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 13, 17);
   public final TextStyle textStyle40 = TextStyleFactory.createTextStyle(AssistantSession.normal, 12, 14);
   public final TextStyle textStyle41 = TextStyleFactory.createTextStyle(AssistantSession.normal, 12, 17);
   public final TextStyle textStyle42 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 12, 16);
   public final TextStyle textStyle43 = TextStyleFactory.createTextStyle(AssistantSession.normal, 11, 14);
   public final TextStyle textStyle44 = TextStyleFactory.createTextStyle(AssistantSession.semiBold, 11, 14);

   /**
    * Only these five styles have getters; the rest are read through the public fields.
    */
   public final TextStyle getTextStyle27() {
      return this.textStyle27;
   }

   public final TextStyle getTextStyle26() {
      return this.textStyle26;
   }

   public final TextStyle getTextStyle44() {
      return this.textStyle44;
   }

   public final TextStyle getTextStyle34() {
      return this.textStyle34;
   }

   public final TextStyle getTextStyle39() {
      return this.textStyle39;
   }
}
