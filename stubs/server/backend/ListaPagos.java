// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/lista_pagos, the payments
// ("pagos") of a loan (slctud_crdto_id) or of a client's loans (clnte_prsna_id), oldest first, with a
// loan's installments and what was paid on each ("saldos") when one loan is asked for (FichaFragment).
// The smallest version issue 10's ficha needs; the payment lists belong to issue 12.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ListaPagos implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/lista_pagos";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String prestamo = text(req, "slctud_crdto_id"), cliente = text(req, "clnte_prsna_id");
        List<State.Solicitud> solicitudes = new ArrayList<>();
        if (!prestamo.isEmpty()) solicitudes.add(Solicitud.visible(req, prestamo));
        else if (!cliente.isEmpty()) solicitudes.addAll(s.solicitudesDe(Cliente.visible(req, cliente).id));
        else throw new Refused("Indique el préstamo o el cliente");
        JsonArray pagos = new JsonArray();
        for (State.Solicitud sol : solicitudes) {
            double antes = 0;
            for (State.Pago p : s.pagosDe(sol.id)) {
                pagos.add(Wire.pago(s, sol, p, antes));
                antes += p.valor;
            }
        }
        JsonObject o = Wire.ok(pagos.size() + " pagos");
        o.add("pagos", pagos);
        if (!prestamo.isEmpty()) o.add("saldos", Wire.saldos(s, solicitudes.get(0)));
        return o;
    }

    private static String text(Request req, String key) {
        return req.param(key) == null ? "" : req.param(key).trim();
    }
}
