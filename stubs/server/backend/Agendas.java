// Stand-in for the app's backend (tests and the start command): ws_lista/v1/agendas, the visits scheduled
// between fechaDesde and fechaHasta ("yyyy/MM/dd HH:mm") with the clients of the user's routes whose name
// holds nombre, soonest first, with the client's next installment (AgendaFragment); registrar_agenda
// schedules them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Agendas implements Endpoint {

    public static final String PATH = "ws_lista/v1/agendas";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        LocalDateTime desde, hasta;
        try {
            desde = LocalDateTime.parse(req.param("fechaDesde").trim(), Wire.DIA_HORA);
            hasta = LocalDateTime.parse(req.param("fechaHasta").trim(), Wire.DIA_HORA).withSecond(59);
        } catch (RuntimeException e) {
            throw new Refused("Fechas no válidas");
        }
        String nombre = ListaClientes.plain(req.param("nombre"));
        List<State.Agenda> agendas = new ArrayList<>(s.agendas);
        agendas.sort(Comparator.comparing((State.Agenda a) -> a.fecha));
        JsonArray a = new JsonArray();
        for (State.Agenda g : agendas) {
            State.Cliente c = s.cliente(g.clienteId);
            if (!g.habilitada || !s.puedeVer(req.usuario, c) || c.eliminado || g.fecha.isBefore(desde) || g.fecha.isAfter(hasta)
                    || !ListaClientes.plain(c.nombreCompleto()).contains(nombre)) continue;
            State.Usuario u = null;
            for (State.Usuario x : s.usuarios) if (x.id == g.usuarioId) u = x;
            JsonObject o = new JsonObject();
            o.addProperty("agndaId", g.id);
            o.addProperty("agndaClnteId", c.id);
            o.addProperty("agndaHabilitada", g.habilitada);
            o.addProperty("agndaNta", g.nota);
            o.addProperty("prsnaNmbre", c.nombreCompleto());
            o.addProperty("direccion", c.direccion);
            o.addProperty("proximaCuota", s.figurasCliente(c.id).proximaCuota);
            o.addProperty("fchaPrgrmcionTxto", g.fecha.format(Wire.DIA_HORA));
            o.addProperty("usrioUsrio", u == null ? "" : u.usuario);
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " visitas agendadas");
        o.add("agenda", a);
        return o;
    }
}
