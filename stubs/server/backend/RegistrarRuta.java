// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_ruta, a new
// route named rtaNmbre (rtaId empty) or the route rtaId renamed; answers the routes (RutaDetalleFragment).
package backend;

import com.google.gson.JsonObject;

public class RegistrarRuta implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_ruta";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String nombre = req.param("rtaNmbre") == null ? "" : req.param("rtaNmbre").trim();
        if (nombre.isEmpty()) throw new Refused("El nombre de la ruta es requerido");
        String id = req.param("rtaId");
        if (id == null || id.isEmpty()) {
            State.Ruta r = new State.Ruta();
            r.id = s.nextId(s.rutas);
            r.empresaId = req.usuario.empresaId;
            r.nombre = nombre;
            s.rutas.add(r);
            return ListaRuta.lista(req, "Ruta registrada");
        }
        ruta(req).nombre = nombre;
        return ListaRuta.lista(req, "Ruta modificada");
    }

    /** The route rtaId names, or Refused. */
    static State.Ruta ruta(Request req) {
        for (State.Ruta r : req.state.deEmpresa(req.state.rutas, req.empresa)) if (String.valueOf(r.id).equals(req.param("rtaId"))) return r;
        throw new Refused("La ruta no existe");
    }
}
