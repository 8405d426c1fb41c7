package app.js;

/**
 * A JavaScript engine that native objects can be exposed to under a name.
 */
public interface JsEngineBridge {
    /**
     * The name is what scripts call the object by.
     */
    void addJavascriptInterface(Object object, String name);
}
