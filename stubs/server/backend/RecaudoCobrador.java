// Stand-in for the app's backend (tests and the start command): ws_pago/v1/recaudo_cobrador, what each
// user collected in the days fechaDesde..fechaHasta (RecaudoCobradorFragment) on the clients the asking
// user may see, as "recaudoCobrador" (cobrador, pgoCtaUsrioId, slctudCrdtoEmprsaId, sum).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecaudoCobrador implements Endpoint {

    public static final String PATH = "ws_pago/v1/recaudo_cobrador";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        Map<State.Usuario, Double> sumas = new LinkedHashMap<>();
        for (State.Usuario u : s.usuarios) sumas.put(u, 0.0);
        for (State.Aplicado a : s.aplicadosDe(req.usuario))
            if (req.entre(a.pago.fecha.toLocalDate())) sumas.merge(s.usuario(a.pago.usuarioId), a.pago.valor, Double::sum);
        JsonArray a = new JsonArray();
        for (Map.Entry<State.Usuario, Double> e : sumas.entrySet()) {
            if (e.getValue() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("cobrador", e.getKey().nombres + " " + e.getKey().apellidos);
            o.addProperty("pgoCtaUsrioId", e.getKey().id);
            o.addProperty("slctudCrdtoEmprsaId", s.empresa.id);
            o.addProperty("sum", State.cents(e.getValue()));
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " cobradores");
        o.add("recaudoCobrador", a);
        return o;
    }
}
