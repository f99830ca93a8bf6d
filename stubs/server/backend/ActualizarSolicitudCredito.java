// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/actualizar_solicitud_credito,
// CobroFragment's edit of a loan: its late-charge value, extra value and days, request type (by name) and
// renewed capital.
package backend;

import com.google.gson.JsonObject;

public class ActualizarSolicitudCredito implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/actualizar_solicitud_credito";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        sol.mora = RegistroSolicitudCredito.numero(req, "slctud_crdto_mora_vlor");
        sol.valorDiaSiniestro = RegistroSolicitudCredito.numero(req, "slctud_crdto_valor_dia_snstro");
        sol.diasSiniestro = (int) RegistroSolicitudCredito.numero(req, "slctud_crdto_dias_snstro");
        sol.capitalRenovado = RegistroSolicitudCredito.numero(req, "slctdCrdtoRnvcionCptal");
        for (State.Tipo t : req.state.tiposSolicitud)
            if (t.nombre.equalsIgnoreCase(String.valueOf(req.param("tipo")).trim())) sol.tipoSolicitudId = t.id;
        return Wire.ok("Préstamo " + sol.id + " modificado");
    }
}
