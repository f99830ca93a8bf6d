// Stand-in for the app's backend (tests and the start command): ws_lista/v1/bases, the bases (cash
// floats) registered, newest first (BasesFragment).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Bases implements Endpoint {

    public static final String PATH = "ws_lista/v1/bases";

    @Override
    public JsonObject answer(Request req) {
        JsonObject o = Wire.ok("Bases");
        o.add("bases", lista(req.state));
        return o;
    }

    static JsonArray lista(State s) {
        List<State.Base> bases = new ArrayList<>(s.bases);
        bases.sort(Comparator.comparing((State.Base b) -> b.fecha).thenComparingInt(b -> b.id).reversed());
        return Wire.array(bases, b -> Wire.base(s, b));
    }
}
