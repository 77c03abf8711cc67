package com.app.groovemobile;

import android.app.Activity;

public class EqualizerActivity extends Activity {
}
