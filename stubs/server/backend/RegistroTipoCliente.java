// Stand-in for the app's backend (tests and the start command): ws_pedido/v1/registro_tipo_cliente, a
// new price list (client type) named tpoNmbre, or the one tipoClnteEmprsaTpoClnteId renamed; answers
// the price lists (PrecioListaFragment).
package backend;

import com.google.gson.JsonObject;

public class RegistroTipoCliente implements Endpoint {

    public static final String PATH = "ws_pedido/v1/registro_tipo_cliente";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String nombre = req.param("tpoNmbre") == null ? "" : req.param("tpoNmbre").trim();
        if (nombre.isEmpty()) throw new Refused("El nombre de la lista es requerido");
        String id = req.param("tipoClnteEmprsaTpoClnteId");
        if (id == null || id.isEmpty()) {
            State.Tipo t = new State.Tipo();
            t.id = s.nextId(s.tiposCliente);
            t.nombre = nombre;
            t.orden = t.id;
            t.empresaId = req.usuario.empresaId;
            s.tiposCliente.add(t);
            return TipoClientes.lista(req, "Lista de precios registrada");
        }
        State.Tipo t = s.tipoCliente(Integer.parseInt(id));
        if (t == null || !s.deEmpresa(s.tiposCliente, req.empresa).contains(t)) throw new Refused("La lista de precios no existe");
        t.nombre = nombre;
        return TipoClientes.lista(req, "Lista de precios modificada");
    }
}
