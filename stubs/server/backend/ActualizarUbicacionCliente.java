// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/actualizar_ubicacion_cliente,
// keeps the phone's position (clnteLttud, clnteLngtud) as the client's (clnteId) location.
package backend;

import com.google.gson.JsonObject;

public class ActualizarUbicacionCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/actualizar_ubicacion_cliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnteId"));
        double latitud, longitud;
        try {
            latitud = Double.parseDouble(req.param("clnteLttud"));
            longitud = Double.parseDouble(req.param("clnteLngtud"));
        } catch (RuntimeException e) {
            throw new Refused("La ubicación no es válida");
        }
        if (Math.abs(latitud) > 90 || Math.abs(longitud) > 180) throw new Refused("La ubicación no es válida");
        c.latitud = latitud;
        c.longitud = longitud;
        return Wire.ok("Ubicación actualizada: " + c.nombreCompleto());
    }
}
