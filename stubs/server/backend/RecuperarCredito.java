// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/recuperar_credito, a
// client's deleted loan is active again; AdDetailFragment keeps the answer as the client's detail, so it
// answers what cliente answers.
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class RecuperarCredito implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/recuperar_credito";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnte_prsna_id"));
        State.Solicitud sol = null;
        for (State.Solicitud each : req.state.solicitudes)
            if (each.clienteId == c.id && each.eliminada && String.valueOf(each.id).equals(String.valueOf(req.param("slctud_crdto_id")).trim())) sol = each;
        if (sol == null) throw new Refused("El préstamo no está entre los eliminados del cliente");
        sol.eliminada = false;
        Map<String, String> params = new HashMap<>(req.params);
        params.put("clienteid", String.valueOf(c.id));
        JsonObject o = new Cliente().answer(new Request(params, req.state, req.usuario, req.base));
        o.addProperty("mensaje", "Préstamo " + sol.id + " recuperado");
        return o;
    }
}
