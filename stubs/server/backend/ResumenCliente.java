// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/resumen_cliente, the client's
// (clnte_id) movements by day, newest first (SummaryFragment): capital lent, additional charges and payments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class ResumenCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/resumen_cliente";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnte_id"));
        JsonObject o = Wire.ok("Resumen de " + c.nombreCompleto());
        JsonArray a = new JsonArray();
        for (Map.Entry<LocalDate, double[]> dia : dias(req.state, c).entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("fecha", dia.getKey().format(Wire.DIA));
            d.addProperty("capital", dia.getValue()[0]);
            d.addProperty("adicional", dia.getValue()[1]);
            d.addProperty("recaudo1", dia.getValue()[2]);
            a.add(d);
        }
        o.add("resumenCliente", a);
        return o;
    }

    /** Per day, newest first: {capital lent, additional charges, collected}. */
    static Map<LocalDate, double[]> dias(State s, State.Cliente c) {
        Map<LocalDate, double[]> dias = new TreeMap<>(Comparator.reverseOrder());
        for (State.Solicitud sol : s.solicitudesDe(c.id)) {
            dias.computeIfAbsent(sol.fecha, k -> new double[3])[0] += sol.valor;
            for (State.Adicional ad : s.adicionales)
                if (ad.solicitudId == sol.id) dias.computeIfAbsent(ad.fecha, k -> new double[3])[1] += ad.valor;
            for (State.Pago p : s.pagosDe(sol.id))
                dias.computeIfAbsent(p.fecha.toLocalDate(), k -> new double[3])[2] += p.valor;
        }
        return dias;
    }
}
