// Stands in for the app's backend: reads, at run time, the session error codes the server shares
// with the app (com.alsania.net.ApiPaths). They are looked up by name so that the stand-in
// compiles while ApiPaths is still off the compile list; the values are always the app's own.
package stubserver;

final class App {

    private App() {
    }

    private static int staticInt(String className, String field) {
        try {
            return Class.forName(className).getField(field).getInt(null);
        } catch (Exception | LinkageError e) {
            throw new IllegalStateException("the app has no " + className + "." + field, e);
        }
    }

    static int sessionInvalidCode() {
        return staticInt("com.alsania.net.ApiPaths", "sessionInvalidCode");
    }

    static int sessionErrorCode() {
        return staticInt("com.alsania.net.ApiPaths", "sessionErrorCode");
    }
}
