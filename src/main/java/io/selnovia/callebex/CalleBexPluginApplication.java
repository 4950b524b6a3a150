package io.selnovia.callebex;

import com.callebex.sdk.CalleBexApplication;

/**
 * The application class a Cordova app registers for the plugin (plugin.xml).
 */
public class CalleBexPluginApplication extends CalleBexApplication {
}
