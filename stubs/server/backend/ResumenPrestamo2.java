// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/resumen_prestamo_2,
// LoanSummaryFragment's sheet of a loan (slctud_crdto_id): its installments in two columns, each with its
// due date, what was paid on it and the balance left.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ResumenPrestamo2 implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/resumen_prestamo_2";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        State.Figuras f = req.state.figuras(sol);
        int mitad = (sol.cuotas.size() + 1) / 2;
        JsonArray ficha = new JsonArray();
        for (int i = 0; i < mitad; i++) ficha.add(Wire.fichaCredito(sol, f, i, i + mitad));
        JsonObject o = Wire.ok("Préstamo " + sol.id);
        o.add("fichaCredito", ficha);
        return o;
    }
}
