// Stand-in for appcompat-v7's ActionBarActivity, which support 28.0.0 no longer ships: the same
// empty subclass of AppCompatActivity that appcompat-v7 25.4.0 had.
package android.support.v7.app;

@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
