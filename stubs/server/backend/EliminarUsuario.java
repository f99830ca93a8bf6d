// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_usuario,
// removes the user named by id (UsuarioFragment); he can no longer log in.
package backend;

import com.google.gson.JsonObject;

public class EliminarUsuario implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_usuario";

    @Override
    public JsonObject answer(Request req) {
        State.Usuario u = CambiarClave.usuario(req, "id");
        if (u == req.usuario) throw new Refused("No puede eliminar su propio usuario");
        req.state.usuarios.remove(u);
        return Wire.ok("Usuario " + u.usuario + " eliminado");
    }
}
