// Stand-in for the app's backend (tests and the start command): ws_lista/v1/registrar_agenda, schedules a
// visit to a client (agndaClnteId) at a moment (agndaFchaPrgrmcion, "yyyy/MM/dd H:m") with a note (agndaNta).
// Smallest version, for the offline client detail (ClienteOfflineActivity); the client records own it.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class RegistrarAgenda implements Endpoint {

    public static final String PATH = "ws_lista/v1/registrar_agenda";

    static final DateTimeFormatter MOMENTO = DateTimeFormatter.ofPattern("yyyy/MM/dd H:m");

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Cliente c = Cliente.visible(req, req.param("agndaClnteId"));
        State.Agenda a = new State.Agenda();
        try {
            a.fecha = LocalDateTime.parse(req.param("agndaFchaPrgrmcion").trim(), MOMENTO);
        } catch (RuntimeException e) {
            throw new Refused("Fecha de la visita no válida: " + req.param("agndaFchaPrgrmcion"));
        }
        a.id = s.nextId(s.agendas);
        a.clienteId = c.id;
        a.usuarioId = req.usuario.id;
        a.nota = req.param("agndaNta") == null ? "" : req.param("agndaNta").trim();
        s.agendas.add(a);
        return Wire.ok("Visita agendada: " + c.nombreCompleto() + " " + a.fecha.format(Wire.DIA_HORA));
    }
}
