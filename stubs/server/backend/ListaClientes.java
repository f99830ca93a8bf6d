// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/lista_clientes, the
// clients of the user's routes with their figures (ClientListFragment, ClientRouteFragment).
// texto filters by name or identification (accents and case ignored), mostrartodos=false keeps the
// clients that still owe, ordenar ("v.<key> asc|desc", a sorter the login sends) sets the order, the
// route order (position) when it is empty. diaId (0 = Sunday .. 6, AdCallback) keeps the clients
// collected on that weekday.
// rtaId and pagina are not used: the app filters the route and pages the cached list itself.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListaClientes implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/lista_clientes";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        String texto = plain(req.param("texto"));
        boolean todos = !"false".equals(req.param("mostrartodos"));
        Integer dia = "0".equals(req.param("diaId")) ? Integer.valueOf(7) : req.id("diaId"); // the app's Sunday is 0, the client's days run 1 (Monday) .. 7
        List<JsonObject> clientes = new ArrayList<>();
        for (State.Cliente c : s.clientesDe(req.usuario)) {
            if (!texto.isEmpty() && !plain(c.nombreCompleto() + " " + c.identificacion).contains(texto)) continue;
            if (!todos && s.figurasCliente(c.id).saldo <= 0.005) continue;
            if (dia != null && !c.dias.contains(dia)) continue;
            clientes.add(Wire.cliente(s, c));
        }
        ordenar(clientes, req.param("ordenar"));

        JsonObject o = Wire.ok(clientes.size() + " clientes");
        JsonArray a = new JsonArray();
        clientes.forEach(a::add);
        o.add("clientes", a);
        o.add("modalidadpagos", Wire.array(s.modalidadesPago, Wire::modalidadPago));
        o.add("valorizadores", Wire.array(s.valorizadores, v -> Wire.valorizador(s, v)));
        return o;
    }

    /** Sorts by a sorter value such as "v.vencidas desc": the key of the JSON item, then the direction. */
    static void ordenar(List<JsonObject> items, String ordenar) {
        String[] parts = (ordenar == null || ordenar.trim().isEmpty() ? "v.clntePosicion asc" : ordenar).trim().split("\\s+");
        String key = parts[0].substring(parts[0].indexOf('.') + 1);
        Comparator<JsonObject> by = Comparator.comparing(o -> o.get(key), ListaClientes::compare);
        items.sort(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? by.reversed() : by);
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull())
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        return plain(a.getAsString()).compareTo(plain(b.getAsString()));
    }

    /** Upper case without accents, as the app's voice search sends it. */
    static String plain(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase().trim();
    }
}
