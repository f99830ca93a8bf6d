// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_adicional, an
// additional amount collected from a client (ui/adicional/RegistrarAdicionalFragment): adcnalClnteId,
// adcnalVlor, adcnalObsrvcion, adcnalFcha (yyyy/MM/dd). It is kept as a charge of the client without a
// loan, listed with the other charges (lista_adicionales). Answers mensaje.
package backend;

import com.google.gson.JsonObject;

public class RegistrarAdicional implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_adicional";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, String.valueOf(req.param("adcnalClnteId")));
        String observacion = req.param("adcnalObsrvcion");
        if (observacion == null || observacion.isBlank()) throw new Refused("Escriba la observación del adicional");
        State.Adicional a = RegistrarAdicionalV2.nuevo(req, req.valor("adcnalVlor"), req.dia("adcnalFcha"));
        a.clienteId = c.id;
        a.observacion = observacion.trim();
        req.state.adicionales.add(a);
        return Wire.ok("Adicional de " + RegistrarPago2.pesos(a.valor) + " registrado a " + c.nombreCompleto());
    }
}
