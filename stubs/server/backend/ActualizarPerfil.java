// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/actualizar_perfil,
// ModificarPerfilFragment ("Mi perfil"). Stores the logged-in user's names, e-mail, mobile and
// address (prsna_nmbre, prsna_aplldo, prsna_crreo_elctrnco, prsna_tlfno_cllar, prsna_drccion); the
// next login answers them. The app reads error and mensaje.
package backend;

import com.google.gson.JsonObject;

public class ActualizarPerfil implements Endpoint {

    public static final String PATH = "ws_usuario/v1/actualizar_perfil";

    @Override
    public JsonObject answer(Request req) {
        State.Usuario u = req.usuario;
        String nombre = req.param("prsna_nmbre");
        if (nombre == null || nombre.isBlank())
            throw new Refused("El nombre es obligatorio");
        u.nombres = nombre;
        u.apellidos = value(req, "prsna_aplldo", u.apellidos);
        u.correo = value(req, "prsna_crreo_elctrnco", u.correo);
        u.celular = value(req, "prsna_tlfno_cllar", u.celular);
        u.direccion = value(req, "prsna_drccion", u.direccion);
        return Wire.ok("Perfil de " + u.usuario + " actualizado");
    }

    /** The field's new value, or the stored one when the request lacks it. */
    private static String value(Request req, String key, String stored) {
        String sent = req.param(key);
        return sent == null ? stored : sent;
    }
}
