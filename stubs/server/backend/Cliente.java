// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/cliente, one client's
// detail (AdDetailFragment, FichaFragment, ClienteDetalleOfflineFragment): the client with its figures,
// its loans newest first, its notes, the catalogues the screen caches and the licence flag.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

public class Cliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/cliente";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Cliente c = visible(req, req.param("clienteid"));
        JsonObject o = Wire.ok(c.nombreCompleto());
        o.add("cliente", Wire.cliente(s, c));
        List<State.Solicitud> solicitudes = s.solicitudesDe(c.id);
        Collections.reverse(solicitudes);
        o.add("solicitudes", Wire.array(solicitudes, sol -> Wire.solicitud(s, sol)));
        JsonArray notas = new JsonArray();
        for (State.Nota n : s.notas) if (n.clienteId == c.id && n.activa) notas.add(Wire.nota(s, n));
        o.add("notaClientes", notas);
        o.add("modalidadpagos", Wire.array(s.modalidadesPago, Wire::modalidadPago));
        o.add("valorizadores", Wire.array(s.valorizadores, v -> Wire.valorizador(s, v)));
        o.add("origenTransaccion", Wire.array(s.origenesTransaccion, Wire::origenTransaccion));
        o.addProperty("emprsaFrzarPrpgnda", s.empresa.licenciaVencida());
        o.add("referenciaClientes", Wire.array(c.referencias, Wire::referencia));
        return o;
    }

    /** The client the field names, if the user works its route; else Refused. */
    static State.Cliente visible(Request req, String id) {
        State.Cliente c = null;
        try {
            c = req.state.cliente(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            // not a number: no such client
        }
        if (!req.state.puedeVer(req.usuario, c) || c.eliminado) throw new Refused("El cliente no existe o no está en sus rutas");
        return c;
    }
}
