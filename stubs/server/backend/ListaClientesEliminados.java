// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/lista_clientes_eliminados,
// the deleted clients of the user's routes (RecuperarClienteFragment), filtered by texto like lista_clientes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ListaClientesEliminados implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/lista_clientes_eliminados";

    @Override
    public JsonObject answer(Request req) {
        JsonArray eliminados = eliminados(req, ListaClientes.plain(req.param("texto")));
        JsonObject o = Wire.ok(eliminados.size() + " clientes eliminados");
        o.add("clientesEliminados", eliminados);
        return o;
    }

    /** The deleted clients on the user's routes whose name or identification holds the text. */
    static JsonArray eliminados(Request req, String texto) {
        JsonArray a = new JsonArray();
        for (State.Cliente c : req.state.clientes)
            if (c.eliminado && req.state.puedeVer(req.usuario, c)
                    && ListaClientes.plain(c.nombreCompleto() + " " + c.identificacion).contains(texto))
                a.add(Wire.cliente(req.state, c));
        return a;
    }
}
