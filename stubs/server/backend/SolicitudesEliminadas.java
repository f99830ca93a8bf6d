// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/solicitudes_eliminadas,
// the deleted loans of a client (AdDetailFragment's "Préstamos eliminados").
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SolicitudesEliminadas implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/solicitudes_eliminadas";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnte_prsna_id"));
        List<State.Solicitud> eliminadas = new ArrayList<>();
        for (State.Solicitud sol : req.state.solicitudes) if (sol.clienteId == c.id && sol.eliminada) eliminadas.add(sol);
        JsonObject o = Wire.ok(eliminadas.size() + " préstamos eliminados");
        o.add("solicitudesEliminadas", Wire.array(eliminadas, sol -> Wire.solicitud(req.state, sol)));
        return o;
    }
}
