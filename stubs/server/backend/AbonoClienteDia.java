// Stand-in for the app's backend (tests and the start command): ws_lista/v1/abono_cliente_dia, the
// collection of each day in fechaDesde..fechaHasta (AbonoClienteDiaFragment) on the clients the user may
// see: "abonoClienteDia" with the day (yyyy/MM/dd), the number of clients who paid and the total paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AbonoClienteDia implements Endpoint {

    public static final String PATH = "ws_lista/v1/abono_cliente_dia";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        for (Map.Entry<LocalDate, Dia> e : porDia(req).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("fecha", e.getKey().format(Wire.DIA));
            o.addProperty("cantidadClientes", e.getValue().clientes.size());
            o.addProperty("pgoCtaTtalPgar", State.cents(e.getValue().total));
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " días");
        o.add("abonoClienteDia", a);
        return o;
    }

    static class Dia {
        final Set<Integer> clientes = new HashSet<>();
        double total;
    }

    /** The days of the range with payments, in order. */
    static Map<LocalDate, Dia> porDia(Request req) {
        Map<LocalDate, Dia> out = new TreeMap<>();
        for (State.Aplicado a : req.state.aplicadosDe(req.usuario)) {
            LocalDate dia = a.pago.fecha.toLocalDate();
            if (!req.entre(dia)) continue;
            Dia d = out.computeIfAbsent(dia, x -> new Dia());
            d.clientes.add(a.solicitud.clienteId);
            d.total += a.pago.valor;
        }
        return out;
    }
}
