// Stand-in for the app's backend (tests and the start command): ws_lista/v1/ganancia, the profit of the
// days fechaDesde..fechaHasta (GananciaFragment): for each loan paid on in the range, on the clients the
// user may see (of the route rtaId, when given), what was paid (slctudCrdtoVlor) and its interest part
// (ganancia), with the client (id, prsnaNmbre) and the day of the last of those payments, as "ganancias".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

public class Ganancia implements Endpoint {

    public static final String PATH = "ws_lista/v1/ganancia";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        Integer ruta = req.id("rtaId");
        Map<State.Solicitud, LocalDateTime> ultimo = new LinkedHashMap<>();
        Map<State.Solicitud, double[]> sumas = new LinkedHashMap<>();
        for (State.Aplicado a : s.aplicadosDe(req.usuario)) {
            if (!req.entre(a.pago.fecha.toLocalDate()) || (ruta != null && s.cliente(a.solicitud.clienteId).rutaId != ruta)) continue;
            double[] suma = sumas.computeIfAbsent(a.solicitud, sol -> new double[2]);
            suma[0] += a.pago.valor;
            suma[1] += a.interes;
            ultimo.put(a.solicitud, a.pago.fecha);
        }
        JsonArray lista = new JsonArray();
        for (Map.Entry<State.Solicitud, double[]> e : sumas.entrySet()) {
            State.Cliente c = s.cliente(e.getKey().clienteId);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("slctudCrdtoId", e.getKey().id);
            o.addProperty("prsnaNmbre", c.nombreCompleto());
            o.addProperty("fecha", ultimo.get(e.getKey()).format(Wire.DIA));
            o.addProperty("slctudCrdtoVlor", State.cents(e.getValue()[0]));
            o.addProperty("ganancia", State.cents(e.getValue()[1]));
            lista.add(o);
        }
        JsonObject o = Wire.ok(lista.size() + " préstamos con ganancia");
        o.add("ganancias", lista);
        return o;
    }
}
