// Stand-in for the app's backend (tests and the start command): ws_lista/v1/eliminarNotaCliente, the
// administrator deletes a client's note (it stays in State.notas, inactive); answers the notes left.
package backend;

import com.google.gson.JsonObject;

public class EliminarNotaCliente implements Endpoint {

    public static final String PATH = "ws_lista/v1/eliminarNotaCliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("ntaClnteClnteId"));
        RegistroNotaCliente.nota(req, c, String.valueOf(req.param("ntaClnteId")).trim()).activa = false;
        JsonObject o = Wire.ok("Nota eliminada");
        o.add("notaClientes", RegistroNotaCliente.notas(req.state, c));
        return o;
    }
}
