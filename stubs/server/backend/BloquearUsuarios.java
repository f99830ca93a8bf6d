// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/bloquear_usuarios, the
// administrator blocks (bloquear=true) or unblocks (false) every collector of his company; a blocked
// collector's next request is refused (Auth).
package backend;

import com.google.gson.JsonObject;

public class BloquearUsuarios implements Endpoint {

    public static final String PATH = "ws_usuario/v1/bloquear_usuarios";

    @Override
    public JsonObject answer(Request req) {
        if (req.usuario.rolId != 1) throw new Refused("Solo el administrador bloquea los cobradores");
        boolean bloquear = "true".equals(req.param("bloquear"));
        int n = 0;
        for (State.Usuario u : req.state.usuarios)
            if (u.rolId != 1 && u.rolId != 3 && req.state.empresaDe(u) == req.empresa) { // collectors, not client users
                u.activo = !bloquear;
                n++;
            }
        return Wire.ok(n + (bloquear ? " cobradores bloqueados" : " cobradores desbloqueados"));
    }
}
