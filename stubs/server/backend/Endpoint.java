// Stand-in for the app's backend (tests and the start command): one endpoint. It gets a request whose
// login triple is already checked, works on the state, and returns the JSON answer (or throws Refused).
package backend;

import com.google.gson.JsonObject;

public interface Endpoint {
    JsonObject answer(Request req);

    /** False for the one request sent before any login exists (registro_empresa): no triple is checked. */
    default boolean needsLogin() {
        return true;
    }
}
