/*
 * Loads each Font's file once from the assets and keeps the Typeface in a static map shared by all
 * callers.
 */
package com.sytario.toolbox;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the app's fonts, read from assets/fonts, on text views.
 */
public class FontManager {
    public enum Font {
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
        ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
        ROBOTO_LIGHT_ITALIC("fonts/Roboto-LightItalic.ttf");

        private final String path;

        Font(String path) {
            this.path = path;
        }
    }

    /**
     * Keyed by Font; a loaded typeface stays for the life of the process.
     */
    private static final Map<Font, Typeface> typefaces = new HashMap<Font, Typeface>();

    public static void setFont(TextView textView, Font font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            // Only the first use of a font reads the asset; the context of that first text view
            // supplies the AssetManager.
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), font.path);
            typefaces.put(font, typeface);
        }
        textView.setTypeface(typeface);
    }
}
