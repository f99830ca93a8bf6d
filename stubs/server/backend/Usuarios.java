// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/usuarios, the company's
// users as UsuarioFragment lists them.
package backend;

import com.google.gson.JsonObject;

public class Usuarios implements Endpoint {

    public static final String PATH = "ws_usuario/v1/usuarios";

    @Override
    public JsonObject answer(Request req) {
        JsonObject o = Wire.ok("Usuarios");
        o.add("usuarios", Wire.array(req.state.deEmpresa(req.state.usuarios, req.empresa), u -> Wire.usuarioLista(req.state, u)));
        return o;
    }
}
