// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/clienteDias, the week's
// days with the ones the client is collected on checked (RegistroClienteFragment's day boxes); clienteid
// "-1" (a new client) checks none.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

public class ClienteDias implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/clienteDias";

    @Override
    public JsonObject answer(Request req) {
        String id = req.param("clienteid");
        State.Cliente c = "-1".equals(id) ? null : Cliente.visible(req, id);
        JsonArray dias = new JsonArray();
        for (DayOfWeek d : DayOfWeek.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("diaId", d.getValue());
            String nombre = d.getDisplayName(TextStyle.FULL, new Locale("es"));
            o.addProperty("diaNmbre", nombre.substring(0, 1).toUpperCase() + nombre.substring(1));
            o.addProperty("seleccionado", c != null && c.dias.contains(d.getValue()));
            dias.add(o);
        }
        JsonObject o = Wire.ok("Días de cobro");
        o.add("clienteDias", dias);
        return o;
    }
}
