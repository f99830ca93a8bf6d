// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/vencidos, the overdue loans
// VencidosDetalleFragment lists: the loans solicitudes would list (same filters) that have installments
// due before today and not paid.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Vencidos implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/vencidos";

    @Override
    public JsonObject answer(Request req) {
        List<State.Solicitud> vencidas = new ArrayList<>();
        for (State.Solicitud sol : Solicitudes.filtrar(req)) if (req.state.figuras(sol).vencidas > 0) vencidas.add(sol);
        JsonObject o = Wire.ok(vencidas.size() + " préstamos vencidos");
        o.add("solicitudes", Wire.array(vencidas, sol -> Wire.solicitud(req.state, sol)));
        return o;
    }
}
