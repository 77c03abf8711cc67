/*
 * Contract for producing transformed display text for a View, and for reacting when that View's
 * focus changes.
 */
package com.app.groovemobile.methods;

import android.graphics.Rect;
import android.view.View;

public interface TransformationMethodCompat {

    CharSequence getTransformation(CharSequence source, View view);
    void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                        Rect previouslyFocusedRect);

}
