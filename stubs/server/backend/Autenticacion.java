// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/autenticacion, the login.
// Answers what Utilities.login and its ResponseParser calls read: the user, the company's colours and
// the catalogues and clients the app caches. Request fields languague, version, androidid,
// _usrio_token_firebase and _usrio_token_inapp_messaging are not needed and ignored; the clients go in
// the order "ordenar" names, as in lista_clientes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Autenticacion implements Endpoint {

    public static final String PATH = "ws_usuario/v1/autenticacion";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Usuario u = req.usuario;
        State.Empresa e = req.empresa;

        JsonObject o = Wire.ok("Bienvenido(a), " + u.nombres);
        o.addProperty("id", e.id);
        o.addProperty("color", e.color);
        o.addProperty("color2", e.color2);
        o.addProperty("color3", e.color3);
        o.addProperty("color4", e.color4);
        o.addProperty("color5", e.color5);
        o.add("usuario", Wire.usuario(s, u));

        JsonArray menus = new JsonArray();
        for (State.Menu m : s.menus)
            if (m.roles.contains(u.rolId)) menus.add(Wire.menu(s, m, u));
        o.add("menus", menus);

        List<JsonObject> clientes = new ArrayList<>();
        for (State.Cliente c : s.clientesDe(u)) clientes.add(Wire.cliente(s, c));
        ListaClientes.ordenar(clientes, req.param("ordenar"));
        JsonArray clientesArray = new JsonArray();
        clientes.forEach(clientesArray::add);
        o.add("clientes", clientesArray);
        o.add("tipoclientes", Wire.array(s.deEmpresa(s.tiposCliente, req.empresa), t -> Wire.tipoCliente(s, t)));
        o.add("ordenadorCliente", Wire.array(s.ordenadores, Wire::ordenador));
        o.add("modalidadpagos", Wire.array(s.modalidadesPago, Wire::modalidadPago));
        o.add("valorizadores", Wire.array(s.valorizadores, v -> Wire.valorizador(s, v)));

        JsonArray favoritos = new JsonArray();
        for (State.Favorito f : s.favoritos)
            if (f.usuarioId == u.id) favoritos.add(Wire.favorito(f));
        o.add("favoritos", favoritos);

        o.add("tipoSolicitudes", Wire.array(s.tiposSolicitud, Wire::tipoSolicitud));
        o.add("rutas", Wire.array(s.rutasDe(u), r -> Wire.ruta(s, r)));
        o.add("tipoGasto", Wire.array(s.tiposGasto, t -> Wire.tipoGasto(s, t)));
        o.add("tipoNotaClientes", Wire.array(s.tiposNota, Wire::tipoNota));
        o.add("tipoAdicional", Wire.array(s.tiposAdicional, Wire::tipoAdicional));
        o.add("origenTransaccion", Wire.array(s.origenesTransaccion, Wire::origenTransaccion));
        return o;
    }
}
