// Stand-in for the app's backend (tests and the start command): ws_lista/v1/visitas_modalidad, the visits
// of the day fechaDesde..fechaHasta (VisitFragment) on the clients of the user's routes (of the route
// codigoruta, with a loan of the payment mode modalidad, whose name holds nombre; "-1" is no filter):
// porvisitar=true lists the clients with an installment due by that day who were not visited yet,
// anything else the visited ones, i.e. those who paid or got a note that day. "visitas" has the client
// (id, nombre, direccion, location), a loan (slctudCrdtoEmprsaId), the next installment, what was paid
// that day and, when the phone sends its position (clnteLttud/clnteLngtud not 0), the distance in km,
// nearest first.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VisitasModalidad implements Endpoint {

    public static final String PATH = "ws_lista/v1/visitas_modalidad";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        visitas(req).forEach(a::add);
        JsonObject o = Wire.ok(a.size() + " visitas");
        o.add("visitas", a);
        return o;
    }

    /** The visits the request names, in the order shown. */
    static List<JsonObject> visitas(Request req) {
        State s = req.state;
        LocalDate dia = req.dia("fechaDesde") == null ? LocalDate.now() : req.dia("fechaDesde");
        Integer modalidad = req.id("modalidad"), ruta = req.id("codigoruta");
        String nombre = ListaClientes.plain(req.param("nombre"));
        boolean porVisitar = "true".equals(req.param("porvisitar"));
        double lat = numero(req.param("clnteLttud")), lng = numero(req.param("clnteLngtud"));
        List<JsonObject> out = new ArrayList<>();
        for (State.Cliente c : s.clientesDe(req.usuario)) {
            if ((ruta != null && c.rutaId != ruta) || !ListaClientes.plain(c.nombreCompleto()).contains(nombre)) continue;
            State.Solicitud prestamo = null;
            double pagos = 0, proximaCuota = 0;
            boolean debe = false, deModalidad = modalidad == null;
            for (State.Solicitud sol : s.solicitudesDe(c.id)) {
                if (modalidad != null && sol.modalidadId != modalidad) continue;
                deModalidad = true;
                for (State.Pago p : s.pagosDe(sol.id)) if (req.entre(p.fecha.toLocalDate())) pagos += p.valor;
                State.Figuras f = s.figuras(sol);
                if (f.saldo <= 0.005) continue;
                if (prestamo == null) prestamo = sol;
                proximaCuota += f.proximaCuota;
                debe |= f.proximaFecha != null && !f.proximaFecha.isAfter(dia);
            }
            boolean visitado = pagos > 0;
            for (State.Nota n : s.notas) visitado |= n.activa && n.clienteId == c.id && req.entre(n.fecha.toLocalDate());
            if (porVisitar ? visitado || !debe : !visitado || !deModalidad) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("slctudCrdtoEmprsaId", prestamo == null ? 0 : prestamo.id);
            o.addProperty("nombre", c.nombreCompleto());
            o.addProperty("direccion", c.direccion);
            o.addProperty("proximaCuota", State.cents(proximaCuota));
            o.addProperty("pagos", State.cents(pagos));
            o.addProperty("clnteLttud", c.latitud);
            o.addProperty("clnteLngtud", c.longitud);
            boolean cerca = lat != 0 && lng != 0 && c.latitud != null && c.longitud != null;
            o.addProperty("distancia", cerca ? Math.round(km(lat, lng, c.latitud, c.longitud) * 100) / 100.0 : null);
            out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> o.get("distancia").isJsonNull() ? Double.MAX_VALUE : o.get("distancia").getAsDouble()));
        return out;
    }

    private static double numero(String v) {
        try {
            return v == null || v.isBlank() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("Posición no válida: " + v);
        }
    }

    /** Great-circle distance between two points, in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
