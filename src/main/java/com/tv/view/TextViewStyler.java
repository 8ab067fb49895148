/*
 * Static helpers that colour a TextView's text either with a vertical shader from yellow-orange
 * down to orange or with a single parsed colour.
 */
package com.tv.view;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

public class TextViewStyler {

    public static void applyGradient(TextView textView) {
        // The gradient spans the view's current height in pixels, which is 0 until the view has
        // been laid out.
        int textHeight = textView.getHeight();
        String topRGB = "#FBCD18";
        String bottomRGB = "#FF5B01";
        Shader shader = new LinearGradient(0, 0, 0, textHeight, Color.parseColor(topRGB),
                Color.parseColor(bottomRGB), Shader.TileMode.MIRROR);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    public static void applyTextColor(TextView textView, String color) {
        // The shader is cleared first because a paint with a shader draws with the shader rather
        // than the text colour.
        textView.getPaint().setShader(null);
        textView.setTextColor(Color.parseColor(color));
        textView.invalidate();
    }
}
