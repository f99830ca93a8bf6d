// Stand-in for the app's backend (tests and the start command): ws_pedido/v1/productos, the company's product
// catalogue (ProductosFragment).
package backend;

import com.google.gson.JsonObject;

public class Productos implements Endpoint {

    public static final String PATH = "ws_pedido/v1/productos";

    @Override
    public JsonObject answer(Request req) {
        JsonObject o = Wire.ok("Productos");
        o.add("listaProductos", Wire.array(req.state.deEmpresa(req.state.productos, req.empresa), Wire::producto));
        return o;
    }
}
