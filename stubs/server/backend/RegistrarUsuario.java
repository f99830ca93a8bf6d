// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_usuario, a
// new collector (role 10) or managing partner (role 1) on a route (RegistroUsuarioFragment). He logs
// in with his document number and the password given; registroTexto is the text the app shares.
package backend;

import com.google.gson.JsonObject;

public class RegistrarUsuario implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_usuario";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String documento = req.param("prsna_nmro_idntfccion"), clave = req.param("usrioClve");
        if (documento == null || documento.trim().isEmpty() || clave == null || clave.isEmpty())
            throw new Refused("El documento y la clave son requeridos");
        if (s.usuario(documento.trim()) != null) throw new Refused("El usuario " + documento.trim() + " ya existe");
        State.Usuario u = new State.Usuario();
        u.id = s.nextId(s.usuarios);
        u.empresaId = req.usuario.empresaId;
        u.usuario = documento.trim();
        u.clave = clave;
        u.rolId = Integer.parseInt(req.param("usrio_rol_emprsa_rol_id"));
        if (s.rol(u.rolId) == null) throw new Refused("El tipo de usuario no existe");
        u.nombres = req.param("prsna_nmbre");
        u.apellidos = "";
        u.identificacion = u.usuario;
        u.correo = req.param("prsna_crreo_elctrnco");
        u.celular = req.param("prsna_tlfno_cllar");
        u.direccion = req.param("prsna_drccion");
        u.departamento = req.param("prsna_dprtmnto");
        u.foto = req.param("prsna_cmpo_3");
        String ruta = req.param("rta_id");
        if (ruta != null && !ruta.isEmpty()) {
            if (!s.deEmpresa(s.rutas, req.empresa).contains(s.ruta(Integer.parseInt(ruta)))) throw new Refused("La ruta no existe");
            u.rutas.add(Integer.parseInt(ruta));
        }
        s.usuarios.add(u);
        JsonObject o = Wire.ok("Usuario " + u.usuario + " registrado");
        o.addProperty("registroTexto", "Empresa: " + s.empresa.slug + "\nUsuario: " + u.usuario + "\nClave: " + clave);
        return o;
    }
}
