// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/abono_clientes_2, what
// each client paid in the days fechaDesde..fechaHasta (RecaudoClienteFragment), by one payment method
// (origentransaccion) or all ("-1"), on the clients the user may see: "abonoClientes" with the capital
// and interest parts and the total paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbonoClientes2 implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/abono_clientes_2";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        for (Map.Entry<State.Cliente, double[]> e : porCliente(req).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("clnteId", e.getKey().id);
            o.addProperty("prsnaNmbre", e.getKey().nombreCompleto());
            o.addProperty("pgoCtaCptal", State.cents(e.getValue()[0]));
            o.addProperty("pgoCtaIntres", State.cents(e.getValue()[1]));
            o.addProperty("pgoCtaTtalPgar", State.cents(e.getValue()[2]));
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " clientes");
        o.add("abonoClientes", a);
        return o;
    }

    /** Per client (in order of their first payment): capital, interest and total paid, for the request's range and method. */
    static Map<State.Cliente, double[]> porCliente(Request req) {
        Integer origen = req.id("origentransaccion");
        Map<State.Cliente, double[]> out = new LinkedHashMap<>();
        for (State.Aplicado a : req.state.aplicadosDe(req.usuario)) {
            if ((origen != null && a.pago.origenId != origen) || !req.entre(a.pago.fecha.toLocalDate())) continue;
            double[] sumas = out.computeIfAbsent(req.state.cliente(a.solicitud.clienteId), c -> new double[3]);
            sumas[0] += a.capital;
            sumas[1] += a.interes;
            sumas[2] += a.pago.valor;
        }
        return out;
    }
}
