package com.app.groovemobile;

import android.app.Activity;

public class PlansActivity extends Activity {
}
