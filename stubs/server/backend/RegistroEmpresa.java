// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/registro_empresa,
// SignUpFragment's "Crear cuenta". Sent before any login exists, so no triple is checked: it creates
// the company (emprsa_nmbre, emprsa_slug) and its administrator (usrio_usrio, usrio_clve encrypted
// as the app sends it, prsna_nmbre, prsna_aplldo, prsna_crreo_elctrnco, prsna_tlfno_cllar), who then
// logs in with that triple. The app reads error and mensaje.
package backend;

import com.google.gson.JsonObject;

public class RegistroEmpresa implements Endpoint {

    public static final String PATH = "ws_usuario/v1/registro_empresa";

    @Override
    public boolean needsLogin() {
        return false;
    }

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String nombre = req.param("emprsa_nmbre"), slug = req.param(Auth.COMPANY), user = req.param(Auth.USER);
        String clave = user == null || req.param(Auth.PASSWORD) == null ? null : Auth.decrypt(user, req.param(Auth.PASSWORD));
        if (blank(nombre) || blank(slug) || blank(user) || blank(clave) || blank(req.param("prsna_nmbre")))
            throw new Refused("Faltan los datos de la empresa o de su administrador");
        if (s.empresa(slug) != null)
            throw new Refused("El código de empresa '" + slug + "' ya está en uso");
        if (s.usuario(user) != null)
            throw new Refused("El usuario '" + user + "' ya existe");

        State.Empresa e = new State.Empresa();
        e.id = s.empresa.id;
        for (State.Empresa other : s.empresas) e.id = Math.max(e.id, other.id);
        e.id++;
        e.slug = slug;
        e.nombre = nombre;
        s.empresas.add(e);

        State.Usuario u = new State.Usuario();
        for (State.Usuario other : s.usuarios) u.id = Math.max(u.id, other.id);
        u.id++;
        u.usuario = user;
        u.clave = clave;
        u.rolId = 1;
        u.empresaId = e.id;
        u.nombres = req.param("prsna_nmbre");
        u.apellidos = req.param("prsna_aplldo");
        u.correo = req.param("prsna_crreo_elctrnco");
        u.celular = req.param("prsna_tlfno_cllar");
        s.usuarios.add(u);
        return Wire.ok("Empresa " + nombre + " creada; ingrese con el usuario " + user);
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
