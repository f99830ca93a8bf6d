// Stand-in for the app's backend (tests and the start command): ws_pago/v1/origen_transaccion, the total
// paid with each payment method in the days fechaDesde..fechaHasta (RowSelectionListener) on the clients
// the user may see, as "origenTransaccionPago" with the method's badge colours.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class OrigenTransaccion implements Endpoint {

    public static final String PATH = "ws_pago/v1/origen_transaccion";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        JsonArray a = new JsonArray();
        java.util.List<State.Aplicado> pagos = s.aplicadosDe(req.usuario);
        for (State.OrigenTransaccion t : s.origenesTransaccion) {
            double total = 0;
            for (State.Aplicado p : pagos)
                if (p.pago.origenId == t.id && req.entre(p.pago.fecha.toLocalDate())) total += p.pago.valor;
            JsonObject o = Wire.origenTransaccion(t);
            o.addProperty("pgoCtaTtalPgar", State.cents(total));
            a.add(o);
        }
        JsonObject o = Wire.ok(a.size() + " formas de pago");
        o.add("origenTransaccionPago", a);
        return o;
    }
}
