// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/descargar_clientes, the
// portfolio (CarteraFragment): the clients of the user's routes (of the route rtaId, when given) that
// still owe, as the client list sends them with the badge colour of their next payment (css), in the
// order "ordenar" names (as lista_clientes); texto filters by name or identification.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DescargarClientes implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/descargar_clientes";

    @Override
    public JsonObject answer(Request req) {
        JsonArray a = new JsonArray();
        cartera(req).forEach(a::add);
        JsonObject o = Wire.ok(a.size() + " clientes en cartera");
        o.add("clientes", a);
        return o;
    }

    /** The portfolio's clients, in the request's order. */
    static List<JsonObject> cartera(Request req) {
        State s = req.state;
        Integer ruta = req.id("rtaId");
        String texto = ListaClientes.plain(req.param("texto"));
        List<JsonObject> out = new ArrayList<>();
        for (State.Cliente c : s.clientesDe(req.usuario)) {
            if ((ruta != null && c.rutaId != ruta) || s.figurasCliente(c.id).saldo <= 0.005
                    || !ListaClientes.plain(c.nombreCompleto() + " " + c.identificacion).contains(texto)) continue;
            JsonObject o = Wire.cliente(s, c);
            o.addProperty("css", o.get("clnteFchaPrxmoPgoCss").getAsString());
            out.add(o);
        }
        ListaClientes.ordenar(out, req.param("ordenar"));
        return out;
    }
}
