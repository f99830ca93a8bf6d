// Stand-in for the app's backend (tests and the start command): ws_pedido/v1/producto, the prices of
// the product prdctoId on each price list (RegistrarProductoFragment).
package backend;

import com.google.gson.JsonObject;

public class Producto implements Endpoint {

    public static final String PATH = "ws_pedido/v1/producto";

    @Override
    public JsonObject answer(Request req) {
        State.Producto p = producto(req, req.param("prdctoId"));
        if (p == null) throw new Refused("El producto no existe");
        return precios(req.state, p, "Producto " + p.referencia);
    }

    /** The product the id names, or null. */
    static State.Producto producto(Request req, String id) {
        for (State.Producto p : req.state.deEmpresa(req.state.productos, req.empresa)) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    static JsonObject precios(State s, State.Producto p, String mensaje) {
        JsonObject o = Wire.ok(mensaje);
        o.add("productoTipoCliente", Wire.array(p.precios, x -> Wire.precio(s, x)));
        return o;
    }
}
