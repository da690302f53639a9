/*
 * Static palette helpers that each return a packed ARGB colour int with a fixed RGB value and the
 * caller's alpha, which Color.argb expects in the range 0 to 255.
 */
package com.jalneren.diabeteslog;

import android.graphics.Color;

public class Colours
{
    /**
     * For example Blue(255) is fully opaque and Blue(0) fully transparent.
     */
    public static int Blue(int alpha) { return Color.argb(alpha, 0, 84, 166);}
    public static int LightBlue(int alpha) { return Color.argb(alpha, 86, 116, 185);}
    public static int LightRed(int alpha) { return Color.argb(alpha, 242, 108, 79);}
    public static int LightGreen(int alpha) { return Color.argb(alpha, 60, 184, 120);}
    public static int PastelCyanBlue(int alpha) { return Color.argb(alpha, 125, 167, 217);}
    public static int PastelBlue(int alpha) { return Color.argb(alpha, 131, 147, 217);}
    public static int PastelRed(int alpha) { return Color.argb(alpha, 246, 150, 121);}
    public static int PastelGreen(int alpha) { return Color.argb(alpha, 130, 202, 156);}
}
