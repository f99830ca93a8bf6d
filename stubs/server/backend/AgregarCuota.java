// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/agregar_cuota,
// AddInstallmentFragment: adds an installment of the value sent (as interest) due on ctaVncmnto; the loan's
// installments stay in order of their due dates.
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;

public class AgregarCuota implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/agregar_cuota";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        State.Cuota q = new State.Cuota();
        q.vencimiento = req.dia("ctaVncmnto");
        q.interes = q.total = RegistroSolicitudCredito.numero(req, "ctaIntresCrrnte");
        if (q.vencimiento == null || q.total <= 0) throw new Refused("Fecha y valor de la cuota son requeridos");
        q.agregada = true;
        q.id = sol.id * 1000 + 1;
        for (State.Cuota c : sol.cuotas) {
            q.id = Math.max(q.id, c.id + 1);
            q.numero = Math.max(q.numero, c.numero);
        }
        q.numero++;
        sol.cuotas.add(q);
        sol.cuotas.sort(Comparator.comparing(c -> c.vencimiento));
        return Wire.ok("Cuota " + q.numero + " agregada al préstamo " + sol.id);
    }
}
