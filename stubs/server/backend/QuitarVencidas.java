// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/quitar_vencidas,
// LoanDetailFragment's "Quitar vencidas": the installments due before today and not fully paid are removed
// from the loan (what was paid on them goes to the next ones, as payments go to the installments in order).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class QuitarVencidas implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/quitar_vencidas";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        State.Figuras f = req.state.figuras(sol);
        List<State.Cuota> vencidas = new ArrayList<>();
        for (int i = 0; i < sol.cuotas.size(); i++) {
            State.Cuota q = sol.cuotas.get(i);
            if (q.vencimiento.isBefore(LocalDate.now()) && State.cents(q.total - f.pagadoCuota[i]) > 0) vencidas.add(q);
        }
        if (vencidas.isEmpty()) throw new Refused("El préstamo " + sol.id + " no tiene cuotas vencidas");
        sol.cuotas.removeAll(vencidas);
        return Wire.ok(vencidas.size() + " cuotas vencidas quitadas del préstamo " + sol.id);
    }
}
