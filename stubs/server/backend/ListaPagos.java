// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/lista_pagos, the payments
// (PagoDetalleFragment) on the clients the user may see, filtered by loan (slctud_crdto_id), client
// (clnte_prsna_id), installment (cta_id, the screen's "estado") and the days fechaDesde..fechaHasta, each
// filter only when given; oldest first, each with its capital and interest parts and the balance after it.
// For one loan it also answers its installments and what was paid on each ("saldos", FichaFragment).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ListaPagos implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/lista_pagos";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        Integer solicitud = req.id("slctud_crdto_id"), cliente = req.id("clnte_prsna_id"), cuota = req.id("cta_id");
        JsonArray pagos = new JsonArray();
        for (State.Aplicado a : s.aplicadosDe(req.usuario)) {
            if (solicitud != null && a.solicitud.id != solicitud) continue;
            if (cliente != null && a.solicitud.clienteId != cliente) continue;
            if (cuota != null && a.cuotas.stream().noneMatch(q -> q.id == cuota)) continue;
            if (req.entre(a.pago.fecha.toLocalDate())) pagos.add(Wire.pago(s, a));
        }
        JsonObject o = Wire.ok(pagos.size() + " pagos");
        o.add("pagos", pagos);
        if (solicitud != null && s.solicitud(solicitud) != null) o.add("saldos", Wire.saldos(s, Solicitud.visible(req, String.valueOf(solicitud))));
        return o;
    }
}
