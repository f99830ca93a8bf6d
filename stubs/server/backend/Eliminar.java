// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar, deletes a loan
// (LoanDetailFragment's "Eliminar", AdDetailFragment's loan card); it stays, marked deleted, and can be
// recovered (recuperar_credito).
package backend;

import com.google.gson.JsonObject;

public class Eliminar implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = Solicitud.visible(req, req.param("slctud_crdto_id"));
        sol.eliminada = true;
        return Wire.ok("Préstamo " + sol.id + " eliminado");
    }
}
