// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/actualizar_posicion_v2,
// the route order ClientRouteFragment saves: clientes = "[text;clntePrsnaId;tipo, ...]" in the new order;
// each client listed takes its place (1, 2, ...) as its position in the route.
package backend;

import com.google.gson.JsonObject;

public class ActualizarPosicionV2 implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/actualizar_posicion_v2";

    @Override
    public JsonObject answer(Request req) {
        String list = req.param("clientes");
        if (list == null || list.replaceAll("[\\[\\]\\s]", "").isEmpty()) throw new Refused("No hay clientes para ordenar");
        String[] items = list.trim().replaceAll("^\\[|\\]$", "").split(",");
        int posicion = 0;
        for (String item : items) {
            String[] fields = item.split(";");
            State.Cliente c = Cliente.visible(req, fields.length > 1 ? fields[1] : "");
            c.posicion = ++posicion;
        }
        return Wire.ok("Ruta actualizada: " + posicion + " clientes");
    }
}
