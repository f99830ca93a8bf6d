// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_referencia, the
// client's personal references as ReferenciasFragment sends them: the whole list (referenciaClientes,
// JSON) replaces the client's (clnte_prsna_id) after an add, an edit or a delete. The client fields the
// screen sends along are not changed. Answers the client and its references.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class RegistrarReferencia implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_referencia";

    @Override
    public JsonObject answer(Request req) {
        State.Cliente c = Cliente.visible(req, req.param("clnte_prsna_id"));
        List<State.Referencia> referencias = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(req.param("referenciaClientes")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                State.Referencia r = new State.Referencia();
                r.nombre = text(o, "prsnaNmbre");
                r.celular = text(o, "prsnaTlfnoCllar");
                r.direccion = text(o, "prsnaDrccion");
                r.foto = text(o, "prsnaCmpo3");
                if (r.nombre.isEmpty()) throw new Refused("Cada referencia lleva un nombre");
                referencias.add(r);
            }
        } catch (RuntimeException e) {
            if (e instanceof Refused) throw e;
            throw new Refused("Las referencias no son una lista JSON");
        }
        c.referencias = referencias;
        JsonObject o = Wire.ok("Referencias guardadas: " + referencias.size());
        o.add("cliente", Wire.cliente(req.state, c));
        o.add("referenciaClientes", Wire.array(c.referencias, Wire::referencia));
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }
}
