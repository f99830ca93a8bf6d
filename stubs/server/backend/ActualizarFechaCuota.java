// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/actualizar_fecha_cuota,
// ModificarFechaCuotaFragment: the installment ctaId gets the due date ctaVncmnto. The screen sends the
// loan's id under clnte_prsna_id (the id its LoanDetails holds).
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;

public class ActualizarFechaCuota implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/actualizar_fecha_cuota";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("clnte_prsna_id"));
        State.Cuota q = EliminarCuota.cuota(sol, req.param("ctaId"));
        java.time.LocalDate vence = req.dia("ctaVncmnto");
        if (vence == null) throw new Refused("La fecha es requerida");
        q.vencimiento = vence;
        sol.cuotas.sort(Comparator.comparing(c -> c.vencimiento));
        return Wire.ok("Cuota " + q.numero + " vence el " + q.vencimiento.format(Wire.DIA));
    }
}
