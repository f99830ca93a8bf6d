// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/clientes_nuevos, the
// clients created in the days fechaDesde..fechaHasta on the user's routes, oldest first
// (ClienteNuevosFragment): "clientes" as the client list sends them, with the day each was created
// (clnteFchaCrdoTexto).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ClientesNuevos implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/clientes_nuevos";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        for (State.Cliente c : clientes(req)) {
            JsonObject o = Wire.cliente(req.state, c);
            o.addProperty("clnteFchaCrdoTexto", c.creado.format(Wire.DIA));
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " clientes nuevos");
        o.add("clientes", a);
        return o;
    }

    /** The clients of the user's routes created in the request's range, oldest first. */
    static List<State.Cliente> clientes(Request req) {
        List<State.Cliente> out = new ArrayList<>();
        for (State.Cliente c : req.state.clientesDe(req.usuario))
            if (c.creado != null && req.entre(c.creado)) out.add(c);
        out.sort(Comparator.comparing((State.Cliente c) -> c.creado).thenComparingInt(c -> c.id));
        return out;
    }
}
