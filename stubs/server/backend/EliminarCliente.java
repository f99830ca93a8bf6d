// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_cliente, marks a
// client (clnteId) deleted: out of the lists, with its loans, notes and references kept for recuperar_cliente.
package backend;

import com.google.gson.JsonObject;

public class EliminarCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_cliente";

    @Override
    public JsonObject answer(Request req) {
        if (req.usuario.rolId != 1) throw new Refused("Solo el administrador elimina clientes");
        State.Cliente c = Cliente.visible(req, req.param("clnteId"));
        c.eliminado = true;
        return Wire.ok("Cliente eliminado: " + c.nombreCompleto());
    }
}
