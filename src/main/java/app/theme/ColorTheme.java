/*
 * Defines the default color palette and the composition local that supplies it to Compose.
 * colorPalette is built first, before the local is created. When nothing provides a value, the
 * local's default lambda therefore returns that same palette instance.
 */
package app.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorTheme {
   /**
    * Thirty-three colors, passed in the AppColors constructor's parameter order. All of them share
    * one type, so swapping two positions compiles but silently moves a color to another role.
    * Color(Long) reads each value as a packed ARGB color.
    */
   public static final AppColors colorPalette = new AppColors(ColorKt.Color(4293914623L), ColorKt.Color(4292927487L), ColorKt.Color(4284768767L), ColorKt.Color(4294506744L), ColorKt.Color(4293322990L), ColorKt.Color(4291612371L), ColorKt.Color(4288257446L), ColorKt.Color(4284902778L), ColorKt.Color(4281547853L), ColorKt.Color(4278192929L), ColorKt.Color(4278190080L), ColorKt.Color(4281370111L), ColorKt.Color(4294962412L), ColorKt.Color(4294957529L), ColorKt.Color(4294918722L), ColorKt.Color(4294309365L), ColorKt.Color(4294309365L), ColorKt.Color(4293980661L), ColorKt.Color(4293327858L), ColorKt.Color(4294965739L), ColorKt.Color(4294963404L), ColorKt.Color(4294947584L), ColorKt.Color(4294964182L), ColorKt.Color(4287260392L), ColorKt.Color(4282431123L), ColorKt.Color(4294953040L), ColorKt.Color(4294967295L), ColorKt.Color(4278237215L), ColorKt.Color(856625195), ColorKt.Color(4293717502L), ColorKt.Color(4292670463L), ColorKt.Color(4292673526L), ColorKt.Color(4293722067L));
   /**
    * Built eagerly when the class loads; its default is the palette above (LocalAppColors).
    */
   public static final StaticProvidableCompositionLocal<AppColors> defaultTheme = new StaticProvidableCompositionLocal<>(() -> colorPalette);
}
