// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/lista_adicionales, the
// additional charges (CobrosAdicionalesFragment) of a loan (slctudCrdtoId) or of a client (clntePrsnaId),
// else of the days fechaDesde..fechaHasta, on the clients the user may see, oldest first, as
// "adicionalesSolicitud".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ListaAdicionales implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/lista_adicionales";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        for (State.Adicional ad : adicionales(req)) a.add(Wire.adicional(req.state, ad));
        JsonObject o = Wire.ok(a.size() + " cobros adicionales");
        o.add("adicionalesSolicitud", a);
        return o;
    }

    /** The charges the request names (see above). */
    static List<State.Adicional> adicionales(Request req) {
        State s = req.state;
        Integer solicitud = req.id("slctudCrdtoId"), cliente = req.id("clntePrsnaId");
        List<State.Adicional> out = new ArrayList<>();
        for (State.Adicional a : s.adicionales) {
            State.Cliente c = s.clienteDe(a);
            State.Solicitud sol = s.solicitud(a.solicitudId);
            if (!s.puedeVer(req.usuario, c) || (sol != null && sol.eliminada)) continue;
            if (solicitud != null ? a.solicitudId == solicitud : cliente != null ? c.id == cliente : req.entre(a.fecha))
                out.add(a);
        }
        out.sort(java.util.Comparator.comparing((State.Adicional a) -> a.fecha).thenComparingInt(a -> a.id));
        return out;
    }
}
