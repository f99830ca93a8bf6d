// Stand-in for the app's backend (tests and the start command): ws_lista/v1/eliminar_agenda, takes the
// scheduled visit agndaId (of a client the user may see) off the agenda and answers the agenda of
// fechaDesde..fechaHasta again ("agenda", as agendas), which AgendaFragment shows.
package backend;

import com.google.gson.JsonObject;

public class EliminarAgenda implements Endpoint {

    public static final String PATH = "ws_lista/v1/eliminar_agenda";

    @Override
    public JsonObject answer(Request req) {
        State.Agenda agenda = null;
        for (State.Agenda a : req.state.agendas)
            if (a.habilitada && String.valueOf(a.id).equals(req.param("agndaId")) && req.state.puedeVer(req.usuario, req.state.cliente(a.clienteId))) agenda = a;
        if (agenda == null) throw new Refused("La visita agendada no existe");
        agenda.habilitada = false;
        JsonObject o = new Agendas().answer(req);
        o.addProperty("mensaje", "Visita agendada eliminada: " + req.state.cliente(agenda.clienteId).nombreCompleto());
        return o;
    }
}
