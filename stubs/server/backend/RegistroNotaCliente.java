// Stand-in for the app's backend (tests and the start command): ws_lista/v1/registroNotaCliente, adds a
// note of a note type to a client (ntaClnteId empty) or, for the administrator, changes one; answers the
// client's notes ("notaClientes"), which AdDetailFragment and NotaClienteFragment show again.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RegistroNotaCliente implements Endpoint {

    public static final String PATH = "ws_lista/v1/registroNotaCliente";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Cliente c = Cliente.visible(req, req.param("ntaClnteClnteId"));
        State.Tipo tipo = null;
        for (State.Tipo t : s.tiposNota) if (String.valueOf(t.id).equals(req.param("ntaClnteTpoNtaClnteId"))) tipo = t;
        if (tipo == null) throw new Refused("Seleccione el tipo de nota");
        String texto = req.param("ntaClnteTxto") == null ? "" : req.param("ntaClnteTxto").trim();
        if (texto.isEmpty()) throw new Refused("Escriba la nota");
        String id = req.param("ntaClnteId") == null ? "" : req.param("ntaClnteId").trim();
        State.Nota n;
        if (id.isEmpty()) {
            n = new State.Nota();
            n.id = s.nextId(s.notas);
            n.clienteId = c.id;
            n.usuarioId = req.usuario.id;
            n.fecha = LocalDateTime.now();
            s.notas.add(n);
        } else {
            n = nota(req, c, id);
        }
        n.tipoId = tipo.id;
        n.texto = texto;
        JsonObject o = Wire.ok(id.isEmpty() ? "Nota registrada" : "Nota actualizada");
        o.add("notaClientes", notas(s, c));
        return o;
    }

    /** The client's active note the id names, for the administrator only; else Refused. */
    static State.Nota nota(Request req, State.Cliente c, String id) {
        if (req.usuario.rolId != 1) throw new Refused("Solo el administrador modifica o elimina notas");
        for (State.Nota n : req.state.notas)
            if (n.activa && n.clienteId == c.id && String.valueOf(n.id).equals(id)) return n;
        throw new Refused("La nota no existe");
    }

    /** The client's active notes, newest first. */
    static JsonArray notas(State s, State.Cliente c) {
        JsonArray a = new JsonArray();
        for (State.Nota n : recientes(s)) if (n.clienteId == c.id && n.activa) a.add(Wire.nota(s, n));
        return a;
    }

    /** All notes, newest first. */
    static List<State.Nota> recientes(State s) {
        List<State.Nota> out = new ArrayList<>(s.notas);
        out.sort(Comparator.comparing((State.Nota n) -> n.fecha).thenComparingInt(n -> n.id).reversed());
        return out;
    }
}
