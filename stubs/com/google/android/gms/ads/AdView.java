// Stand-in for Google Mobile Ads' AdView: no ad service; after loadAd it shows a plain bar marked "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.rgb(224, 224, 224));
        setTextColor(Color.rgb(66, 66, 66));
        setGravity(Gravity.CENTER);
        setText("Ad");
    }
}
