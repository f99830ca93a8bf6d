// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_adicional,
// deletes the additional charge slctudCrdtoAdcnalId (CobrosAdicionalesFragment); its loan's figures follow.
package backend;

import com.google.gson.JsonObject;

public class EliminarAdicional implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_adicional";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        Integer id = req.id("slctudCrdtoAdcnalId");
        for (State.Adicional a : s.adicionales) {
            if (id != null && a.id == id && s.puedeVer(req.usuario, s.clienteDe(a))) {
                s.adicionales.remove(a);
                return Wire.ok("Cobro adicional eliminado");
            }
        }
        throw new Refused("El cobro adicional no existe");
    }
}
