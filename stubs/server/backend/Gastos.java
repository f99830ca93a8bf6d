// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/gastos, the expenses
// dated fechaDesde..fechaHasta (ExpenseDetailFragment): all of his company's for the administrator, his own
// for a collector.
package backend;

import java.time.LocalDate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Gastos implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/gastos";

    @Override
    public JsonObject answer(Request req) {
        JsonObject o = Wire.ok("Gastos");
        o.add("gastos", lista(req));
        return o;
    }

    static JsonArray lista(Request req) {
        State s = req.state;
        LocalDate desde = req.dia("fechaDesde"), hasta = req.dia("fechaHasta");
        if (desde == null || hasta == null) throw new Refused("Fechas no válidas");
        List<State.Gasto> gastos = new ArrayList<>();
        for (State.Gasto g : s.deEmpresa(s.gastos, req.empresa))
            if (!g.fecha.isBefore(desde) && !g.fecha.isAfter(hasta) && (req.usuario.rolId == 1 || g.usuarioId == req.usuario.id)) gastos.add(g);
        return Wire.array(gastos, g -> Wire.gasto(s, g));
    }

    /** The expense gstoId names that the user may see, or Refused. */
    static State.Gasto gasto(Request req) {
        for (State.Gasto g : req.state.deEmpresa(req.state.gastos, req.empresa))
            if (String.valueOf(g.id).equals(req.param("gstoId")) && (req.usuario.rolId == 1 || g.usuarioId == req.usuario.id)) return g;
        throw new Refused("El gasto no existe");
    }
}
