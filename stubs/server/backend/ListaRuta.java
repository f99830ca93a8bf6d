// Stand-in for the app's backend (tests and the start command): ws_lista/v1/lista_ruta, the routes the
// user works with the sums of their clients (RutaDetalleFragment).
package backend;

import com.google.gson.JsonObject;

public class ListaRuta implements Endpoint {

    public static final String PATH = "ws_lista/v1/lista_ruta";

    @Override
    public JsonObject answer(Request req) {
        return lista(req, "Rutas");
    }

    static JsonObject lista(Request req, String mensaje) {
        JsonObject o = Wire.ok(mensaje);
        o.add("rutas", Wire.array(req.state.rutasDe(req.usuario), r -> Wire.ruta(req.state, r)));
        return o;
    }
}
