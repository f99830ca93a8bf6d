// Stand-in for the app's backend (tests and the start command): ws_pedido/v1/tipoClientes, the price
// lists, which are the client types (PrecioListaFragment).
package backend;

import com.google.gson.JsonObject;

public class TipoClientes implements Endpoint {

    public static final String PATH = "ws_pedido/v1/tipoClientes";

    @Override
    public JsonObject answer(Request req) {
        return lista(req.state, "Listas de precios");
    }

    static JsonObject lista(State s, String mensaje) {
        JsonObject o = Wire.ok(mensaje);
        o.add("tipoclientes", Wire.array(s.tiposCliente, t -> Wire.tipoCliente(s, t)));
        return o;
    }
}
