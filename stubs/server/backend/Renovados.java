// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/renovados, the loans
// renewed in the days fechaDesde..fechaHasta on the clients the user may see, oldest first
// (RenewedClientsFragment): "renovado" with the client's name and id and the day of the renewal.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Renovados implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/renovados";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        for (State.Solicitud sol : renovaciones(req)) {
            State.Cliente c = req.state.cliente(sol.clienteId);
            JsonObject o = new JsonObject();
            o.addProperty("clnteId", c.id);
            o.addProperty("prsnaNmbre", c.nombreCompleto());
            o.addProperty("rnvdoFcha", sol.fecha.format(Wire.DIA));
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " renovaciones");
        o.add("renovado", a);
        return o;
    }

    /** The renewals (loans that renew another) of the request's range on the clients the user may see. */
    static List<State.Solicitud> renovaciones(Request req) {
        State s = req.state;
        List<State.Solicitud> out = new ArrayList<>();
        for (State.Solicitud sol : s.solicitudes) {
            State.Cliente c = s.cliente(sol.clienteId);
            if (sol.anteriorId != null && !sol.eliminada && s.puedeVer(req.usuario, c) && !c.eliminado && req.entre(sol.fecha)) out.add(sol);
        }
        out.sort(Comparator.comparing((State.Solicitud sol) -> sol.fecha).thenComparingInt(sol -> sol.id));
        return out;
    }
}
