// Stand-in for the app's backend (tests and the start command): ws_lista/v1/cancelacion_dia,
// CancelacionesFragment: per day between fechaDesde and fechaHasta, how many loans of the user's routes
// were paid off (their last payment left no balance) and what was paid on them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

public class CancelacionDia implements Endpoint {

    public static final String PATH = "ws_lista/v1/cancelacion_dia";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        LocalDate desde = req.dia("fechaDesde"), hasta = req.dia("fechaHasta");
        Map<LocalDate, double[]> dias = new TreeMap<>();
        for (State.Solicitud sol : s.solicitudes) {
            LocalDate dia = cancelada(req, sol);
            if (dia == null || desde != null && dia.isBefore(desde) || hasta != null && dia.isAfter(hasta)) continue;
            double[] d = dias.computeIfAbsent(dia, k -> new double[2]);
            d[0]++;
            d[1] += s.figuras(sol).pagado;
        }
        JsonArray a = new JsonArray();
        dias.forEach((dia, d) -> a.add(Wire.cancelacionDia(dia, (int) d[0], d[1])));
        JsonObject o = Wire.ok(a.size() + " días");
        o.add("cancelacionDia", a);
        return o;
    }

    /** The day a loan the user may see was paid off (its last payment), or null when it still owes. */
    static LocalDate cancelada(Request req, State.Solicitud sol) {
        if (sol.eliminada || !req.state.puedeVer(req.usuario, req.state.cliente(sol.clienteId))) return null;
        State.Figuras f = req.state.figuras(sol);
        return f.saldo > 0.005 || f.fechaUltimoPago == null ? null : f.fechaUltimoPago.toLocalDate();
    }
}
