// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/solicitudes, the loans
// LoanDetailFragment2 lists: those of the user's routes made between fechaDesde and fechaHasta, and of the
// loan (slctud_crdto_id) or client (clnte_prsna_id) named, where one is ("" and "0" name none).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Solicitudes implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/solicitudes";

    @Override
    public JsonObject answer(Request req) {
        List<State.Solicitud> solicitudes = filtrar(req);
        JsonObject o = Wire.ok(solicitudes.size() + " préstamos");
        o.add("solicitudes", Wire.array(solicitudes, sol -> Wire.solicitud(req.state, sol)));
        return o;
    }

    /** The loans the request's filters name (not deleted, on the user's routes), newest first. */
    static List<State.Solicitud> filtrar(Request req) {
        State s = req.state;
        LocalDate desde = req.dia("fechaDesde"), hasta = req.dia("fechaHasta");
        String id = req.param("slctud_crdto_id"), cliente = req.param("clnte_prsna_id");
        List<State.Solicitud> out = new ArrayList<>();
        for (State.Solicitud sol : s.solicitudes) {
            if (sol.eliminada || !s.puedeVer(req.usuario, s.cliente(sol.clienteId))) continue;
            if (desde != null && sol.fecha.isBefore(desde) || hasta != null && sol.fecha.isAfter(hasta)) continue;
            if (nombra(id) && !id.trim().equals(String.valueOf(sol.id))) continue;
            if (nombra(cliente) && !cliente.trim().equals(String.valueOf(sol.clienteId))) continue;
            out.add(sol);
        }
        out.sort(Comparator.comparing((State.Solicitud sol) -> sol.fecha).thenComparingInt(sol -> sol.id).reversed());
        return out;
    }

    private static boolean nombra(String id) {
        return id != null && !id.isBlank() && !id.trim().equals("0");
    }
}
