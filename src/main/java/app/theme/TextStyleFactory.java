package app.theme;

import app.browser.data.ServiceFactory;

import app.utils.CommonUtils;

import app.webview.FontVariations;

import composition.ColorScheme;

import db.ArrayUtils;

import fonts.AssistantSession;
import fonts.FontEntry;
import fonts.FontFamilyList;
import fonts.FontSettings;

import v2.TextStyle;

/**
 * Static fields initialize in order, so fontWeights exists before defaultStyles calls
 * createTextStyle; moving defaultStyles above it would pass a null family list.
 */
public abstract class TextStyleFactory {
   /**
    * Maps each weight to a variation axis value: normal 400, medium 500, semiBold 600, bold 700.
    */
   public static final FontFamilyList fontWeights = new FontFamilyList(ArrayUtils.asList(new FontEntry[]{new FontEntry(AssistantSession.normal, new FontSettings(FontVariations.weight(400))), new FontEntry(AssistantSession.medium, new FontSettings(FontVariations.weight(500))), new FontEntry(AssistantSession.semiBold, new FontSettings(FontVariations.weight(600))), new FontEntry(AssistantSession.bold, new FontSettings(FontVariations.weight(700)))}));
   public static final TextStyles defaultStyles = new TextStyles();
   public static final ColorScheme textCache = new ColorScheme(new ServiceFactory(12));

   /**
    * Size and line height both go through packInt; other parameters stay fixed, so every style
    * differs only in weight, size and line height.
    */
   public static final TextStyle createTextStyle(AssistantSession weight, int fontSize, int lineHeight) {
      return new TextStyle(0L, CommonUtils.packInt(fontSize), weight, fontWeights, 0L, 0, CommonUtils.packInt(lineHeight), 16646105);
   }
}
