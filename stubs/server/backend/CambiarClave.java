// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/cambiar_clave, sets the
// password of the user named by usrio_usrio_id to usrio_usrio_clave (CambiarClaveFragment).
package backend;

import com.google.gson.JsonObject;

public class CambiarClave implements Endpoint {

    public static final String PATH = "ws_usuario/v1/cambiar_clave";

    @Override
    public JsonObject answer(Request req) {
        State.Usuario u = usuario(req, "usrio_usrio_id");
        String clave = req.param("usrio_usrio_clave");
        if (clave == null || clave.trim().isEmpty()) throw new Refused("La clave es requerida");
        u.clave = clave;
        return Wire.ok("Clave de " + u.usuario + " modificada");
    }

    /** The user whose id the field holds, or Refused. */
    static State.Usuario usuario(Request req, String field) {
        for (State.Usuario u : req.state.deEmpresa(req.state.usuarios, req.empresa))
            if (String.valueOf(u.id).equals(req.param(field))) return u;
        throw new Refused("El usuario no existe");
    }
}
