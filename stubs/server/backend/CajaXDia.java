// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/caja_x_dia, the cash of
// each day (tipofiltro 1) or week (2, from Monday) of fechaDesde..fechaHasta with some movement
// (GraficoFragment, ResumenCajaFragment): "cajaxDia" with the day (yyyy/MM/dd, a week as its first and
// last day), the capital lent, the expenses, the collected, the charges, the bases and the cash left.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CajaXDia implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/caja_x_dia";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Utilidad.Caja> e : periodos(req, "2".equals(req.param("tipofiltro"))).entrySet()) {
            Utilidad.Caja c = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("fecha", e.getKey());
            o.addProperty("capital", State.cents(c.prestado));
            o.addProperty("gastado", State.cents(c.gastado));
            o.addProperty("recaudo1", State.cents(c.recaudo));
            o.addProperty("adicional", State.cents(c.adicional));
            o.addProperty("base", State.cents(c.base));
            o.addProperty("caja", c.caja());
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + (a.size() == 1 ? " periodo" : " periodos"));
        o.add("cajaxDia", a);
        return o;
    }

    /** The cash of each day, or of each week, named as the app shows it, in order. */
    static Map<String, Utilidad.Caja> periodos(Request req, boolean semanas) {
        Map<String, List<Utilidad.Caja>> grupos = new TreeMap<>();
        for (Map.Entry<LocalDate, Utilidad.Caja> e : Utilidad.porDia(req).entrySet()) {
            LocalDate inicio = semanas ? e.getKey().with(DayOfWeek.MONDAY) : e.getKey();
            String nombre = inicio.format(Wire.DIA) + (semanas ? " - " + inicio.plusDays(6).format(Wire.DIA) : "");
            grupos.computeIfAbsent(nombre, n -> new ArrayList<>()).add(e.getValue());
        }
        Map<String, Utilidad.Caja> out = new LinkedHashMap<>();
        grupos.forEach((nombre, dias) -> out.put(nombre, Utilidad.total(dias)));
        return out;
    }
}
