// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_base, removes
// the base bseId and answers the bases left (BasesFragment).
package backend;

import com.google.gson.JsonObject;

public class EliminarBase implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_base";

    @Override
    public JsonObject answer(Request req) {
        if (!req.state.bases.removeIf(b -> req.state.deEmpresa(req.state.bases, req.empresa).contains(b) && String.valueOf(b.id).equals(req.param("bseId"))))
            throw new Refused("La base no existe");
        JsonObject o = Wire.ok("Base eliminada");
        o.add("bases", Bases.lista(req));
        return o;
    }
}
