// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_ruta, removes
// the route rtaId when no client is on it, and from the users who worked it; answers the routes left
// (RutaDetalleFragment).
package backend;

import com.google.gson.JsonObject;

public class EliminarRuta implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_ruta";

    @Override
    public JsonObject answer(Request req) {
        State.Ruta r = RegistrarRuta.ruta(req);
        if (!req.state.clientesDeRuta(r.id).isEmpty()) throw new Refused("La ruta " + r.nombre + " tiene clientes");
        req.state.rutas.remove(r);
        for (State.Usuario u : req.state.usuarios) u.rutas.remove(Integer.valueOf(r.id));
        return ListaRuta.lista(req, "Ruta eliminada");
    }
}
