// Stand-in for the app's backend (tests and the start command): ws_lista/v1/registroNotaCliente, adds a
// note of a note type (ntaClnteTpoNtaClnteId) with its text (ntaClnteTxto) to a client (ntaClnteClnteId).
// Smallest version, for the offline client detail (ClienteOfflineActivity); the client records own it.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;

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
        State.Nota n = new State.Nota();
        n.id = s.nextId(s.notas);
        n.clienteId = c.id;
        n.usuarioId = req.usuario.id;
        n.tipoId = tipo.id;
        n.texto = texto;
        n.fecha = LocalDateTime.now();
        s.notas.add(n);
        return Wire.ok("Nota registrada");
    }
}
