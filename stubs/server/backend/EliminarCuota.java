// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_cuota,
// AddInstallmentFragment: deletes an installment that was added to the loan (ctaId).
package backend;

import com.google.gson.JsonObject;

public class EliminarCuota implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_cuota";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        State.Cuota q = cuota(sol, req.param("ctaId"));
        if (!q.agregada) throw new Refused("Solo se eliminan cuotas agregadas");
        sol.cuotas.remove(q);
        return Wire.ok("Cuota " + q.numero + " eliminada del préstamo " + sol.id);
    }

    /** The loan's installment with that id; else Refused. */
    static State.Cuota cuota(State.Solicitud sol, String id) {
        for (State.Cuota q : sol.cuotas) if (String.valueOf(q.id).equals(String.valueOf(id).trim())) return q;
        throw new Refused("La cuota " + id + " no es del préstamo " + sol.id);
    }
}
