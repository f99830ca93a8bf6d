// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_usuario_cliente,
// creates the app user (role 3, Cliente) of a client (clnte_prsna_id) with the user name and password the
// app sends (usuario, usrioClve), or sets that password again on the client's existing user; answers the
// credentials and the text Ad_detail_activity copies and shares.
package backend;

import com.google.gson.JsonObject;

public class RegistrarUsuarioCliente implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_usuario_cliente";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Cliente c = Cliente.visible(req, req.param("clnte_prsna_id"));
        String usuario = req.param("usuario") == null ? "" : req.param("usuario").trim();
        String clave = req.param("usrioClve") == null ? "" : req.param("usrioClve").trim();
        if (usuario.isEmpty() || clave.isEmpty()) throw new Refused("Faltan el usuario o la clave");
        State.Usuario u = s.usuario(usuario);
        if (u != null && !Integer.valueOf(c.id).equals(u.clienteId))
            throw new Refused("El usuario " + usuario + " ya existe");
        if (u == null) {
            u = new State.Usuario();
            u.id = s.nextId(s.usuarios);
            u.usuario = usuario;
            u.rolId = 3;
            u.empresaId = req.usuario.empresaId;
            u.clienteId = c.id;
            u.nombres = c.nombres;
            u.apellidos = c.apellidos;
            u.identificacion = c.identificacion;
            u.correo = c.correo;
            u.celular = c.celular;
            u.direccion = c.direccion;
            u.departamento = c.departamento;
            s.usuarios.add(u);
        }
        u.clave = clave;
        JsonObject o = Wire.ok("Usuario creado para " + c.nombreCompleto());
        o.addProperty("registroUsuario", u.usuario);
        o.addProperty("registroClave", u.clave);
        o.addProperty("registroTexto", s.empresa.nombre + "\nCliente: " + c.nombreCompleto() + "\nEmpresa: "
                + s.empresa.slug + "\nUsuario: " + u.usuario + "\nClave: " + u.clave);
        return o;
    }
}
