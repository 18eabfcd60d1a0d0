package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Flutter's activity. When created it makes the engine's messenger and lets the app
 * configure it; when destroyed it detaches the plugins that were attached.
 */
public class BaseActivity extends Activity {
    public BinaryMessenger messenger;
    private FlutterPluginBinding binding;
    private final ArrayList<FlutterPlugin> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryMessenger();
        binding = new FlutterPluginBinding(getApplicationContext(), messenger);
        configureFlutterEngine(messenger);
    }

    /**
     * Where the app sets up its channels and plugins.
     */
    public void configureFlutterEngine(BinaryMessenger messenger) {
    }

    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    @Override
    protected void onDestroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
        super.onDestroy();
    }
}
