// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/recuperar_cliente, puts a
// deleted client (clienteid) back in the lists and answers the deleted clients left, which
// RecuperarClienteFragment shows again.
package backend;

import com.google.gson.JsonObject;

public class RecuperarCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/recuperar_cliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = null;
        for (State.Cliente e : req.state.clientes)
            if (e.eliminado && String.valueOf(e.id).equals(req.param("clienteid")) && req.state.puedeVer(req.usuario, e)) c = e;
        if (c == null) throw new Refused("El cliente no está eliminado o no está en sus rutas");
        c.eliminado = false;
        JsonObject o = Wire.ok("Cliente recuperado: " + c.nombreCompleto());
        o.add("clientesEliminados", ListaClientesEliminados.eliminados(req, ""));
        return o;
    }
}
