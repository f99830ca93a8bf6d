// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/actualizar_ubicacion_cliente,
// keeps the phone's position (clnteLttud, clnteLngtud) as the client's (clnteId) location.
// Smallest version, for the offline client detail (ClienteOfflineActivity); the client records own it.
package backend;

import com.google.gson.JsonObject;

public class ActualizarUbicacionCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/actualizar_ubicacion_cliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnteId"));
        try {
            c.latitud = Double.parseDouble(req.param("clnteLttud"));
            c.longitud = Double.parseDouble(req.param("clnteLngtud"));
        } catch (RuntimeException e) {
            throw new Refused("La ubicación no es válida");
        }
        return Wire.ok("Ubicación actualizada: " + c.nombreCompleto());
    }
}
