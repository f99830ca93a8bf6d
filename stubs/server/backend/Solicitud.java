// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/solicitud, one loan with
// its figures and its installments ("saldos") as LoanDetailFragment, CobroFragment and FichaFragment read it.
package backend;

import com.google.gson.JsonObject;

public class Solicitud implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/solicitud";

    @Override
    public JsonObject answer(Request req) {
        State.Solicitud sol = visible(req, req.param("slctud_crdto_id"));
        JsonObject o = Wire.ok("Préstamo " + sol.id);
        o.add("solicitud", Wire.solicitud(req.state, sol));
        o.add("saldos", Wire.saldos(req.state, sol));
        return o;
    }

    /** The loan the field names, if it is not deleted and the user works its client's route; else Refused. */
    static State.Solicitud visible(Request req, String id) {
        State.Solicitud sol = null;
        try {
            sol = req.state.solicitud(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            // not a number: no such loan
        }
        if (sol == null || sol.eliminada || !req.state.puedeVer(req.usuario, req.state.cliente(sol.clienteId)))
            throw new Refused("El préstamo no existe o no está en sus rutas");
        return sol;
    }
}
