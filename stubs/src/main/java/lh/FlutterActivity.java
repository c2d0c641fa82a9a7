package lh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import xh.Messenger;

/**
 * Stand-in for the Flutter engine: an activity that hosts a Flutter engine. No Dart VM runs and
 * nothing is rendered: the window shows the Dart route it was opened on, and its engine is a
 * messenger that configureFlutterEngine hands to the plugins.
 */
public class FlutterActivity extends Activity {
    public static final String EXTRA_INITIAL_ROUTE = "route";

    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getInitialRoute());
        setContentView(view);
        messenger = new Messenger();
        configureFlutterEngine(new a(messenger));
    }

    /** Called once the engine exists, to register the plugins with its binding. */
    public void configureFlutterEngine(a binding) {
    }

    public String getInitialRoute() {
        // Only the intent extra is read before falling back to "/". Flutter's FlutterActivity also
        // checks the manifest meta-data for an initial route before using "/".
        String route = getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        return route != null ? route : "/";
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /** Builds the Intent that opens a Flutter activity on a route. */
    public static class IntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private String route = "/";

        public IntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        /** The Dart route. */
        public IntentBuilder a(String route) {
            this.route = route;
            return this;
        }

        /** The Intent. */
        public Intent a(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_INITIAL_ROUTE, route);
        }
    }
}
