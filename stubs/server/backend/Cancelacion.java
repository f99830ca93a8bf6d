// Stand-in for the app's backend (tests and the start command): ws_lista/v1/cancelacion,
// CancelledCreditsFragment: the loans of the user's routes paid off on the day fecha (yyyy/MM/dd).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class Cancelacion implements Endpoint {

    public static final String PATH = "ws_lista/v1/cancelacion";

    @Override
    public JsonObject answer(Request req) {
        LocalDate dia = req.dia("fecha");
        JsonArray a = new JsonArray();
        for (State.Solicitud sol : req.state.solicitudes)
            if (dia != null && dia.equals(CancelacionDia.cancelada(req, sol))) a.add(Wire.cancelacion(req.state, sol, dia));
        JsonObject o = Wire.ok(a.size() + " préstamos cancelados");
        o.add("cancelaciones", a);
        return o;
    }
}
