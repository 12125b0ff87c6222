package app.theme;

import app.browser.data.ServiceFactory;

import composition.ColorScheme;

import graphics.PaintFactory;

public abstract class ColorTheme {
   /**
    * Palette entries are positional, so reordering the constructor arguments remaps every color;
    * one entry uses fromInt where the rest use fromLong, and two adjacent entries repeat the same
    * value.
    */
   public static final AppColors colorPalette = new AppColors(PaintFactory.fromLong(4293914623L), PaintFactory.fromLong(4292927487L), PaintFactory.fromLong(4284768767L), PaintFactory.fromLong(4294506744L), PaintFactory.fromLong(4293322990L), PaintFactory.fromLong(4291612371L), PaintFactory.fromLong(4288257446L), PaintFactory.fromLong(4284902778L), PaintFactory.fromLong(4281547853L), PaintFactory.fromLong(4278192929L), PaintFactory.fromLong(4278190080L), PaintFactory.fromLong(4281370111L), PaintFactory.fromLong(4294962412L), PaintFactory.fromLong(4294957529L), PaintFactory.fromLong(4294918722L), PaintFactory.fromLong(4294309365L), PaintFactory.fromLong(4294309365L), PaintFactory.fromLong(4293980661L), PaintFactory.fromLong(4293327858L), PaintFactory.fromLong(4294965739L), PaintFactory.fromLong(4294963404L), PaintFactory.fromLong(4294947584L), PaintFactory.fromLong(4294964182L), PaintFactory.fromLong(4287260392L), PaintFactory.fromLong(4282431123L), PaintFactory.fromLong(4294953040L), PaintFactory.fromLong(4294967295L), PaintFactory.fromLong(4278237215L), PaintFactory.fromInt(856625195), PaintFactory.fromLong(4293717502L), PaintFactory.fromLong(4292670463L), PaintFactory.fromLong(4292673526L), PaintFactory.fromLong(4293722067L));
   /**
    * Built eagerly when the class loads.
    */
   public static final ColorScheme defaultTheme = new ColorScheme(new ServiceFactory(11));
}
