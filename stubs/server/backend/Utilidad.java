// Stand-in for the app's backend (tests and the start command): ws_pago/v1/utilidad, the cash of the days
// fechaDesde..fechaHasta (GraficoFragment, CajaFragment) on what the user may see: "utlidad" with what was
// collected (recaudo) split into its capital and interest parts, the expenses (gastado), the bases and the
// cash left (caja = bases + collected + charges - lent - expenses); the number of clients created and of
// loans renewed in the range, and the total paid with each payment method ("origenTransaccionPago").
// Bases and expenses count for the administrator all, for a collector the ones he registered.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Collection;
import java.util.TreeMap;

public class Utilidad implements Endpoint {

    public static final String PATH = "ws_pago/v1/utilidad";

    @Override
    public JsonObject answer(Request req) {
        Caja t = total(porDia(req).values());
        JsonObject row = new JsonObject();
        row.addProperty("recaudo", State.cents(t.recaudo));
        row.addProperty("capital", State.cents(t.capital));
        row.addProperty("interes", State.cents(t.interes));
        row.addProperty("gastado", State.cents(t.gastado));
        row.addProperty("caja", t.caja());
        row.addProperty("base", State.cents(t.base));
        JsonArray a = new JsonArray();
        a.add(row);
        JsonObject o = Wire.ok("Caja " + DescargarAdicionales.rango(req));
        o.add("utlidad", a);
        o.addProperty("clientesNuevos", ClientesNuevos.clientes(req).size());
        o.addProperty("clientesRenovados", Renovados.renovaciones(req).size());
        o.add("origenTransaccionPago", new OrigenTransaccion().answer(req).get("origenTransaccionPago"));
        return o;
    }

    /** What came into and went out of the cash on a day (or in a range). */
    static class Caja {
        double recaudo, capital, interes, adicional, base, gastado, prestado;

        double caja() {
            return State.cents(base + recaudo + adicional - prestado - gastado);
        }
    }

    static Caja total(Collection<Caja> dias) {
        Caja t = new Caja();
        for (Caja c : dias) {
            t.recaudo += c.recaudo;
            t.capital += c.capital;
            t.interes += c.interes;
            t.adicional += c.adicional;
            t.base += c.base;
            t.gastado += c.gastado;
            t.prestado += c.prestado;
        }
        return t;
    }

    /** The days of the request's range with some movement on what the user may see, in order. */
    static TreeMap<LocalDate, Caja> porDia(Request req) {
        State s = req.state;
        State.Usuario u = req.usuario;
        TreeMap<LocalDate, Caja> out = new TreeMap<>();
        for (State.Aplicado a : s.aplicadosDe(u)) {
            Caja c = dia(req, out, a.pago.fecha.toLocalDate());
            if (c == null) continue;
            c.recaudo += a.pago.valor;
            c.capital += a.capital;
            c.interes += a.interes;
        }
        for (State.Solicitud sol : s.solicitudes) {
            Caja c = sol.eliminada || !s.puedeVer(u, s.cliente(sol.clienteId)) ? null : dia(req, out, sol.fecha);
            if (c != null) c.prestado += sol.valor;
        }
        for (State.Adicional a : s.adicionales) {
            State.Solicitud sol = s.solicitud(a.solicitudId);
            Caja c = (sol != null && sol.eliminada) || !s.puedeVer(u, s.clienteDe(a)) ? null : dia(req, out, a.fecha);
            if (c != null) c.adicional += a.valor;
        }
        for (State.Base b : s.deEmpresa(s.bases, req.empresa)) {
            Caja c = u.rolId == 1 || b.usuarioId == u.id ? dia(req, out, b.fecha) : null;
            if (c != null) c.base += b.valor;
        }
        for (State.Gasto g : s.deEmpresa(s.gastos, req.empresa)) {
            Caja c = u.rolId == 1 || g.usuarioId == u.id ? dia(req, out, g.fecha) : null;
            if (c != null) c.gastado += g.valor;
        }
        return out;
    }

    /** The day's entry, or null when the day is out of the request's range. */
    private static Caja dia(Request req, TreeMap<LocalDate, Caja> dias, LocalDate dia) {
        return req.entre(dia) ? dias.computeIfAbsent(dia, d -> new Caja()) : null;
    }
}
