// Stand-in for the app's backend (tests and the start command): ws_pedido/v1/tipoClientes, the company's price
// lists, which are the client types (PrecioListaFragment).
package backend;

import com.google.gson.JsonObject;

public class TipoClientes implements Endpoint {

    public static final String PATH = "ws_pedido/v1/tipoClientes";

    @Override
    public JsonObject answer(Request req) {
        return lista(req, "Listas de precios");
    }

    static JsonObject lista(Request req, String mensaje) {
        State s = req.state;
        JsonObject o = Wire.ok(mensaje);
        o.add("tipoclientes", Wire.array(s.deEmpresa(s.tiposCliente, req.empresa), t -> Wire.tipoCliente(s, t)));
        return o;
    }
}
