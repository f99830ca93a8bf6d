// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_cliente_favorito,
// toggles the client among the user's favourites. As AdDetailFragment reads it, "error" true means the
// client is now a favourite; "favoritos" lists the user's favourites.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class RegistrarClienteFavorito implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_cliente_favorito";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Cliente c = Cliente.visible(req, req.param("clienteid"));
        boolean removed = s.favoritos.removeIf(f -> f.usuarioId == req.usuario.id && f.clienteId == c.id);
        if (!removed) {
            State.Favorito f = new State.Favorito();
            f.id = s.nextId(s.favoritos);
            f.usuarioId = req.usuario.id;
            f.clienteId = c.id;
            s.favoritos.add(f);
        }
        JsonObject o = new JsonObject();
        o.addProperty("error", !removed);
        o.addProperty("mensaje", c.nombreCompleto() + (removed ? " ya no es favorito" : " es favorito"));
        JsonArray favoritos = new JsonArray();
        for (State.Favorito f : s.favoritos) if (f.usuarioId == req.usuario.id) favoritos.add(Wire.favorito(f));
        o.add("favoritos", favoritos);
        return o;
    }
}
