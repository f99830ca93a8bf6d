// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/saldar, LoanDetailFragment's
// "Saldar": the loan's balance is paid in one payment today, by the user, so the loan is paid off.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;

public class Saldar implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/saldar";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        double saldo = s.figuras(sol).saldo;
        if (saldo <= 0.005) throw new Refused("El préstamo " + sol.id + " no tiene saldo");
        State.Pago p = new State.Pago();
        p.id = s.nextId(s.pagos);
        p.solicitudId = sol.id;
        p.usuarioId = req.usuario.id;
        p.fecha = LocalDateTime.now().withNano(0);
        p.valor = saldo;
        s.pagos.add(p);
        return Wire.ok("Préstamo " + sol.id + " saldado con " + saldo);
    }
}
