// Stand-in for the Telerik chart palette: stroke colours per family and series index.
package com.telerik.widget.palettes;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class ChartPalette {
    private static final int[] DEFAULT_STROKES = { Color.rgb(51, 122, 183), Color.rgb(217, 83, 79), Color.rgb(92, 184, 92) };
    private final Map<String, PaletteEntry> entries = new HashMap<>();

    public PaletteEntry getEntry(String family, int index) {
        String key = family + "/" + index;
        PaletteEntry entry = entries.get(key);
        if (entry == null) {
            entry = new PaletteEntry(DEFAULT_STROKES[index % DEFAULT_STROKES.length]);
            entries.put(key, entry);
        }
        return entry;
    }

    @Override
    public ChartPalette clone() {
        ChartPalette copy = new ChartPalette();
        for (Map.Entry<String, PaletteEntry> e : entries.entrySet()) {
            copy.entries.put(e.getKey(), new PaletteEntry(e.getValue().getStroke()));
        }
        return copy;
    }

    public static class PaletteEntry {
        private int stroke;

        PaletteEntry(int stroke) {
            this.stroke = stroke;
        }

        public int getStroke() {
            return stroke;
        }

        public void setStroke(int stroke) {
            this.stroke = stroke;
        }
    }
}
