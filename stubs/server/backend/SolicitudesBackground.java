// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/solicitudes_background,
// the loans still owed by the clients of the user's routes, for work without a connection
// (ClientListFragment's daily sync, OfflineClientesFragment, ClientesOfflineFragment). The clients go in
// the order "ordenar" names; pagina is not used.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SolicitudesBackground implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/solicitudes_background";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        List<JsonObject> clientes = new ArrayList<>();
        for (State.Cliente c : s.clientesDe(req.usuario)) clientes.add(Wire.cliente(s, c));
        ListaClientes.ordenar(clientes, req.param("ordenar"));
        JsonArray solicitudes = new JsonArray();
        for (JsonObject c : clientes)
            for (State.Solicitud sol : s.vigentesDe(c.get("clntePrsnaId").getAsInt()))
                solicitudes.add(Wire.solicitud(s, sol));
        JsonObject o = Wire.ok(solicitudes.size() + " solicitudes");
        o.add("solicitudes", solicitudes);
        return o;
    }
}
