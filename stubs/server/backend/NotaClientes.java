// Stand-in for the app's backend (tests and the start command): ws_lista/v1/nota_clientes, the active notes
// of the clients on the user's routes written between fechaDesde and fechaHasta ("yyyy/MM/dd HH:mm"), of
// one client (ntaClnteClnteId) or, without one, of the clients whose name holds ntaClnteTxto; newest first.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

public class NotaClientes implements Endpoint {

    public static final String PATH = "ws_lista/v1/nota_clientes";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        LocalDateTime desde = fecha(req.param("fechaDesde")), hasta = fecha(req.param("fechaHasta")).withSecond(59);
        String clienteId = req.param("ntaClnteClnteId") == null ? "" : req.param("ntaClnteClnteId").trim();
        String texto = ListaClientes.plain(req.param("ntaClnteTxto"));
        JsonArray a = new JsonArray();
        for (State.Nota n : RegistroNotaCliente.recientes(s)) {
            State.Cliente c = s.cliente(n.clienteId);
            if (!n.activa || !s.puedeVer(req.usuario, c) || c.eliminado || n.fecha.isBefore(desde) || n.fecha.isAfter(hasta)) continue;
            if (clienteId.matches("\\d+") ? n.clienteId != Integer.parseInt(clienteId)
                    : !ListaClientes.plain(c.nombreCompleto()).contains(texto)) continue;
            a.add(Wire.nota(s, n));
        }
        JsonObject o = Wire.ok(a.size() + " notas");
        o.add("notaClientes", a);
        return o;
    }

    private static LocalDateTime fecha(String text) {
        try {
            return LocalDateTime.parse(text.trim(), Wire.DIA_HORA);
        } catch (RuntimeException e) {
            throw new Refused("Fecha no válida: " + text);
        }
    }
}
